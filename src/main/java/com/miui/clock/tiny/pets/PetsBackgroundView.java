/*
 * Shows a foreground image chosen from three things: a pet style number, the screen rotation and
 * whether the current locale is Chinese. The locale is checked at construction and again on every
 * configuration change. The image is changed only when the default locale has actually changed and
 * a foreground view exists. The whole locale refresh is skipped when mode is 2.
 */
package com.miui.clock.tiny.pets;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.clock.tiny.R;

import java.util.Locale;

public class PetsBackgroundView extends FrameLayout {
    private ImageView mForegroundView;
    /**
     * Style number that selects the drawable set: 2 to 6 map to their own styles, and any other
     * value falls back to style 1.
     */
    private int mType;
    /**
     * When this is 2, onConfigurationChanged does no locale tracking at all.
     */
    private int mode = 0;
    /**
     * Only Surface.ROTATION_180 selects the right-side "_180" drawables; every other value uses
     * the "_0" set.
     */
    private int mCurrentRotation = 0;
    private boolean isChinese;
    /**
     * This is the locale most recently seen; onConfigurationChanged compares against it to tell
     * whether the locale really changed.
     */
    private Locale mCurrentLocale = Locale.getDefault();
    private Context mContext;

    public PetsBackgroundView(@NonNull Context context) {
        this(context, null);
    }

    public PetsBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        Locale locale = mCurrentLocale;
        // Chinese means either an exact match with Locale.SIMPLIFIED_CHINESE (zh_CN) or one of the
        // two traditional region strings checked below.
        isChinese = Locale.SIMPLIFIED_CHINESE.equals(locale) || isTraditionalChinese();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Picks one drawable from 6 styles × 2 rotations × 2 languages. For example, mType 4 with
     * rotation 180 and an English locale gives the style4_en_180 image. The method calls
     * mForegroundView directly, so it needs that view to be non-null.
     */
    private void setForegroundResource() {
        if (mType == 2) {
            if (mCurrentRotation == Surface.ROTATION_180) {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style2_zh_180);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style2_en_180);
                }
            } else {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style2_zh_0);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style2_en_0);
                }
            }
        } else if (mType == 3) {
            if (mCurrentRotation == Surface.ROTATION_180) {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style3_zh_180);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style3_en_180);
                }
            } else {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style3_zh_0);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style3_en_0);
                }
            }
        } else if (mType == 4) {
            if (mCurrentRotation == Surface.ROTATION_180) {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style4_zh_180);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style4_en_180);
                }
            } else {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style4_zh_0);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style4_en_0);
                }
            }
        } else if (mType == 5) {
            if (mCurrentRotation == Surface.ROTATION_180) {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style5_zh_180);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style5_en_180);
                }
            } else {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style5_zh_0);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style5_en_0);
                }
            }
        } else if (mType == 6) {
            if (mCurrentRotation == Surface.ROTATION_180) {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style6_zh_180);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style6_en_180);
                }
            } else {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style6_zh_0);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style6_en_0);
                }
            }
        } else {
            // This fallback covers mType 1 and also any value outside 2 to 6, such as 0, 7 or a
            // negative number.
            if (mCurrentRotation == Surface.ROTATION_180) {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style1_zh_180);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style1_en_180);
                }
            } else {
                if (isChinese) {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style1_zh_0);
                } else {
                    mForegroundView.setImageResource(R.drawable.tiny_pets_template_foreground_style1_en_0);
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // In mode 2, mCurrentLocale and isChinese are left as they were. A locale change made
        // while in mode 2 is therefore noticed only on the first configuration change after
        // leaving that mode.
        if (mode == 2) {
            return;
        }
        boolean localeChanged = false;
        Locale locale = Locale.getDefault();
        if (!mCurrentLocale.equals(locale)) {
            mCurrentLocale = locale;
            localeChanged = true;
        }
        // This is recomputed on every configuration change, even when the locale did not change.
        isChinese = Locale.SIMPLIFIED_CHINESE.equals(mCurrentLocale) || isTraditionalChinese();
        // Setting the image again is limited to real locale changes, so a change such as rotation
        // alone does not reload the drawable.
        if (localeChanged && mForegroundView != null) {
            setForegroundResource();
        }
    }

    /**
     * Compares the whole Locale.toString() with "zh_TW" or "zh_HK". A locale string with extra
     * parts, such as a script suffix, does not match.
     */
    private boolean isTraditionalChinese() {
        return TextUtils.equals("zh_TW", Locale.getDefault().toString()) ||
                TextUtils.equals("zh_HK", Locale.getDefault().toString());
    }

}
