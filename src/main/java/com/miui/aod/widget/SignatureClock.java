/*
 * Shows a clock next to a signature on the always-on display, choosing its layout from the size,
 * the dual flag and whether the style names a clock background. getLayoutResource must run before
 * bindView and update, because both branch on the mLayoutId it stores. For the small background
 * layout only an ImageView is bound, and update loads the background into it. Otherwise the
 * SignatureAodView container receives the time text, signature updates and content queries.
 * updateTime formats the time through one or two calendars, using the zones given to setTimeZone
 * and setTimeZone2. Methods that need mSignatureAodView do nothing or return null while it is
 * unbound.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewKt;

import com.android.systemui.miui.statusbar.BatteryMeterIconView;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.TextStyleCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.VerticalTextView;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.util.ImageUtils;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class SignatureClock implements ISignatureAodClock {

    private final int mSize;
    private final boolean mIsDual;
    /**
     * Holds the layout picked by getLayoutResource; it stays zero until that call, so bindView
     * would then match no layout-specific branch.
     */
    private int mLayoutId;
    private TextView mCity;
    private TextView mCity2;
    private TextView mTimeView;
    private TextView mDateView;
    private TextView mDateViewDual;
    private View mSignatureContainer;
    private Calendar mCal;
    private Calendar mCalDual;
    private ImageView mImageView;
    private TimeZone mTimeZone;
    private TimeZone mTimeZoneDual;
    private SignatureAodView mSignatureAodView;

    public SignatureClock(boolean isDual, int size) {
        mSize = size;
        mIsDual = isDual;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // Traced: size 2 with a background name gives small_bg and size 2 without one gives
        // small_img; dual at size 3 gives dual_vertical; dual at size 4, or any non-dual size
        // other than 2, gives the plain signature layout.
        if (2 == mSize) {
            if (!TextUtils.isEmpty(styleInfo.getClockBgName())) {
                mLayoutId = R.layout.aod_signature_clock_small_bg;
            } else {
                mLayoutId = R.layout.aod_signature_clock_small_img;
            }
        } else if (mIsDual && 4 != mSize) {
            mLayoutId = R.layout.aod_signature_clock_dual_vertical;
        } else {
            mLayoutId = R.layout.aod_signature_clock;
        }
        return mLayoutId;
    }

    @Override
    public void bindView(View view) {
        // The background layout binds only the image and returns early, so the time views and
        // mSignatureAodView stay null: updateTime does nothing and update takes the image branch.
        if (mLayoutId == R.layout.aod_signature_clock_small_bg) {
            mImageView = view.findViewById(R.id.bg);
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            // The width and height are written into the image's existing LayoutParams object.
            layoutParams.width = Utils.getSmallViewWidth(view.getContext());
            layoutParams.height = Utils.getSmallViewHeight(mImageView.getContext());
            return;
        }
        mSignatureContainer = view.findViewById(R.id.signature_container);
        // mSignatureAodView is set only when the container really is a SignatureAodView; otherwise
        // time and signature updates are skipped.
        if (mSignatureContainer instanceof SignatureAodView) {
            mSignatureAodView = (SignatureAodView) mSignatureContainer;
            ViewGroup.LayoutParams params = mSignatureAodView.getLayoutParams();
            // At size 2 the container is anchored top-start, but only when its parent is a
            // LinearLayout.
            if (params instanceof LinearLayout.LayoutParams && mSize == 2) {
                ((LinearLayout.LayoutParams) params).gravity = Gravity.START | Gravity.TOP;
            }
            LinearLayout llSignatureContainerV = mSignatureAodView.findViewById(R.id.signature_container_v);
            if (llSignatureContainerV != null && mLayoutId == R.layout.aod_signature_clock_dual_vertical) {
                llSignatureContainerV.setOrientation(LinearLayout.VERTICAL);
            }
        }
        mTimeView = view.findViewById(R.id.time);
        mDateView = view.findViewById(R.id.date);
        // City and second-date views are looked up only in dual mode, so in single mode they stay
        // null and are never touched.
        if (mIsDual) {
            mCity = view.findViewById(R.id.city);
            mCity2 = view.findViewById(R.id.city2);
            mDateViewDual = view.findViewById(R.id.date_dual);
        }
    }

    @Override
    public void updateTime(boolean is24Format) {
        if (mSignatureAodView != null) {
            mSignatureAodView.set24GradientColor(AodDrawables.get24GradientDrawableRes());
            // Falls back to the device default zone when setTimeZone was never called or was given
            // null.
            TimeZone tzLocal = mTimeZone == null ? TimeZone.getDefault() : mTimeZone;
            long timeMillis = System.currentTimeMillis();
            // mCal is passed in and replaced by the result, so the lambdas below read whatever
            // calendar mCal holds when they run.
            mCal = Utils.refreshCalendar(mCal, tzLocal, timeMillis);
            Context context = mSignatureAodView.getContext();

            if (mIsDual) {
                if (mCity != null && ViewKt.isVisible(mCity)) {
                    ICUManager.INSTANCE.loadCity(context, tzLocal, city -> {
                        String longFormat = context.getResources().getString(is24Format ? R.string.aod_time_format_long_24 : R.string.aod_signature_time_format_long);
                        String shortFormat = context.getResources().getString(R.string.aod_signature_time_format_short);
                        // The text is the city, a space, the time in the long format, a space, and
                        // the date in the short format.
                        StringBuilder cityAndTimeAndDate = new StringBuilder().append(city);
                        cityAndTimeAndDate.append(" " + mCal.format(context, longFormat));
                        cityAndTimeAndDate.append(" " + mCal.format(context, shortFormat));
                        mCity.setText(cityAndTimeAndDate);
                    });
                }
                if (mCity2 != null && ViewKt.isVisible(mCity2)) {
                    // The second city line is filled by ICUManager from the zone given to
                    // setTimeZone2.
                    ICUManager.INSTANCE.loadCity(mCity2, context, mTimeZoneDual);
                }
                if (mDateViewDual != null) {
                    String shortFormat = context.getResources().getString(is24Format ? R.string.aod_date_format_short_hour24 : R.string.aod_date_format_short);
                    String longFormat = shortFormat;
                    mCalDual = Utils.refreshCalendar(mCalDual, mTimeZoneDual, timeMillis);
                    // When both zones share a calendar date, the dual line switches to the
                    // time-format string; otherwise it keeps the date-format string.
                    if (AODSettings.isSameDate(mCal, mCalDual)) {
                        longFormat = context.getResources().getString(is24Format ? R.string.aod_time_format_long_24 : R.string.aod_time_format_long);
                    }
                    mDateViewDual.setText(mCalDual.format(context, longFormat));
                }
            } else {
                // In single mode the time and date views are each formatted from mCal, and a
                // missing view is skipped.
                ViewUtil.doIfNotNull(mTimeView, textView -> {
                    String timeFormat = context.getResources().getString(is24Format ? R.string.aod_time_format_long_24 : R.string.aod_signature_time_format_long);
                    textView.setText(mCal.format(context, timeFormat));
                });

                ViewUtil.doIfNotNull(mDateView, textView -> {
                    String dateFormat = context.getResources().getString(R.string.aod_signature_time_format_short);
                    textView.setText(mCal.format(context, dateFormat));
                });
            }
        }

    }

    @Override
    public void onInflateBatteryComplete() {
        if (mSignatureContainer != null) {
            View root = (View) mSignatureContainer.getParent();
            // Climbs parents until it reaches the status_bar view or a parent that is not a View,
            // then searches for the battery icon from that ancestor.
            while (null != root.getParent() && root.getParent() instanceof View && root.getId() != R.id.status_bar) {
                root = (View) root.getParent();
            }
            BatteryMeterIconView iv = root.findViewById(R.id.battery_icon);
            if (iv != null) {
                // Dims the battery icon to 60% opacity.
                iv.setAlpha(0.6f);
            }
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public void setTimeZone2(TimeZone timeZone) {
        mTimeZoneDual = timeZone;
    }

    @Override
    public void update(StyleInfo styleInfo, int id) {
        if (mSignatureAodView != null) {
            mSignatureAodView.update(styleInfo, id);
            if (mLayoutId == R.layout.aod_signature_clock_dual_vertical) {
                TextView tvSignatureContent = mSignatureAodView.getSignatureContent();
                // Only the dual vertical layout with a vertical text style is adjusted: each
                // nonzero padding side becomes the dimension and zero sides stay zero, so padding
                // (8, 0, 8, 0) becomes (p, 0, p, 0).
                if (tvSignatureContent != null && styleInfo instanceof TextStyleCategoryInfo &&
                        ((TextStyleCategoryInfo) styleInfo).isVertical()) {
                    int paddingStart = mSignatureAodView.getResources().getDimensionPixelSize(
                            R.dimen.miuix_appcompat_input_outline_stroke_width_focused);
                    tvSignatureContent.setPadding(
                            /* left: */ tvSignatureContent.getPaddingLeft() == 0 ? 0 : paddingStart,
                            /* top: */ tvSignatureContent.getPaddingTop() == 0 ? 0 : paddingStart,
                            /* right: */ tvSignatureContent.getPaddingRight() == 0 ? 0 : paddingStart,
                            /* bottom: */ tvSignatureContent.getPaddingBottom() == 0 ? 0 : paddingStart
                    );
                }
            }
        } else if (mImageView != null) {
            // Image path: resolves the drawable registered under the style's background name.
            int resId = AodDrawables.getDrawableDataByName(styleInfo.getClockBgName()).mResId;
            ImageUtils.loadIntoImage(mImageView, resId, 0);
        }
    }

    @Override
    public String getShowedContent() {
        if (mSignatureAodView != null) {
            return mSignatureAodView.getShowContent();
        }
        return null;
    }

    @Override
    public VerticalTextView.TextFormat getTextFormat() {
        if (mSignatureAodView != null) {
            return mSignatureAodView.getShowTextFormat();
        }
        return null;
    }

    public SignatureAodView getView() {
        return mSignatureAodView;
    }

    @Override
    public void releaseDrawable() {
        if (mImageView != null) {
            // Clears both the bitmap and the drawable so the image view keeps no reference to the
            // background.
            mImageView.setImageBitmap(null);
            mImageView.setImageDrawable(null);
        }
    }
}
