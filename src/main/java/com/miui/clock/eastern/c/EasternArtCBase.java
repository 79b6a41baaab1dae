/*
 * Shared base for eastern-art clock variants that holds the style info, tracks whether the current
 * minute is zero, picks typefaces per style and derives clock colors from the wallpaper palette.
 * updateTime resets the calendar and on-hour flag that subclasses read for texts, sizes and
 * margins. setClockPalette writes primary, secondary, blend and AOD colors into mClockInfo, then
 * calls the subclass's updateColor. This only happens when style info is present, high text
 * contrast is off and super save is closed. Subclasses must supply getNotificationClockBottom and
 * may override getTimeTextSize.
 */
package com.miui.clock.eastern.c;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.fonts.FontVariationAxis;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.eastern.c.clokcinfo.EasternArtCBaseInfo;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.Locale;
import java.util.Map;

public abstract class EasternArtCBase extends MiuiGalleryBaseClock {
    /**
     * Null until setClockStyleInfo; setClockPalette writes its derived colors into this same
     * object, so subclasses read the results from here.
     */
    protected EasternArtCBaseInfo mClockInfo;
    /**
     * Starts true, so before the first updateTime every size and margin lookup uses the big,
     * on-hour dimens.
     */
    protected boolean mIsOnHour = true;
    /**
     * Holds the last style passed to setTextTypeFace, or -1 if no typeface was applied yet.
     */
    protected int mFontStyle = -1;
    /**
     * Set only by the two-argument constructor; the single-argument constructor leaves it null.
     */
    protected String mCountry;

    public EasternArtCBase(Context context) {
        super(context);
    }

    public EasternArtCBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountry = Locale.getDefault().getCountry();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        // The cast throws if the info is of another type; a null passes through and leaves the
        // palette code below skipped.
        mClockInfo = (EasternArtCBaseInfo) clockInfo;
    }

    @Override
    public void updateTime() {
        // Reads the wall clock, then marks the on-hour state when the minute is 0: 10:00 gives
        // true and 10:01 gives false.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mIsOnHour = mCalendar.get(Calendar.MINUTE) == 0;
    }

    @Override
    public void setClockPalette(
            int type,
            boolean isDark,
            Map<String, Integer> customColor,
            boolean useAutoColor) {
        super.setClockPalette(type, isDark, customColor, useAutoColor);
        // Only the secondary30 entry of the palette is logged.
        Log.d(
                "EasternArtCBase ClockPalette",
                "setClockPalette: type = "
                        + type
                        + ", textDark = "
                        + isDark
                        + ", palette = "
                        + (customColor != null
                                ? "secondary30=" + customColor.get("secondary30")
                                : "null"));
        // Runs on every call, before the guard below, even when the info is null.
        updateHighTextColors(mClockInfo);
        // With no info, high text contrast on or super save open, no colors are derived and
        // updateColor is not called, so the views keep their previous colors.
        if (mClockInfo != null
                && !DeviceConfig.isHighTextContrastEnabled(mContext)
                && !mClockInfo.isSuperSaveOpen()) {
            boolean supportBgBlur = DeviceConfig.supportBackgroundBlur(mContext);
            if (mClockInfo != null) {
                int clockEffect = mClockInfo.getClockEffect();
                // A gradual effect on a device with advanced visual effects skips all derivation;
                // only the magazine color below is set.
                if (!(ClockEffectUtils.isGradualType(mClockInfo.getClockEffect())
                                && DeviceConfig.supportAdvanceVisualEffect(mContext))) {
                    // Difference effect: an auto primary color takes secondary15 in dark mode or
                    // secondary85 in light mode as both primary and blend color, and stays
                    // unchanged if that key is missing.
                    if (ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect())) {
                        if (mClockInfo.isAutoPrimaryColor()) {
                            if (isDark) {
                                if (customColor != null
                                        && customColor.get("secondary15") != null) {
                                    int color = customColor.get("secondary15");
                                    mClockInfo.setPrimaryColor(color);
                                    mClockInfo.setBlendColor(color);
                                }
                            } else {
                                if (customColor != null
                                        && customColor.get("secondary85") != null) {
                                    int color = customColor.get("secondary85");
                                    mClockInfo.setPrimaryColor(color);
                                    mClockInfo.setBlendColor(color);
                                }
                            }
                        } else {
                            // Only a manually chosen color refreshes the full-AOD blend here; the
                            // AOD blend below is refreshed in both cases.
                            mClockInfo.setFullAodBlendColor(
                                    GlobalColorUtils.transformFullAodColor(
                                            mClockInfo.getBlendColor()));
                        }
                        mClockInfo.setAodBlendColor(
                                GlobalColorUtils.transformAodColor(mClockInfo.getBlendColor()));
                        // Same rule as the primary color: auto picks secondary15 or secondary85 by
                        // mode, manual refreshes the full-AOD secondary blend.
                        if (mClockInfo.isAutoSecondaryColor()) {
                            if (isDark) {
                                if (customColor != null
                                        && customColor.get("secondary15") != null) {
                                    int color = customColor.get("secondary15");
                                    mClockInfo.setSecondaryColor(color);
                                    mClockInfo.setSecondaryBlendColor(color);
                                }
                            } else {
                                if (customColor != null
                                        && customColor.get("secondary85") != null) {
                                    int color = customColor.get("secondary85");
                                    mClockInfo.setSecondaryColor(color);
                                    mClockInfo.setSecondaryBlendColor(color);
                                }
                            }
                        } else {
                            mClockInfo.setFullAodSecondaryBlendColor(
                                    GlobalColorUtils.transformFullAodColor(
                                            mClockInfo.getSecondaryBlendColor()));
                        }
                        mClockInfo.setAodSecondaryBlendColor(
                                GlobalColorUtils.transformAodColor(
                                        mClockInfo.getSecondaryBlendColor()));
                    } else if (!(ClockEffectUtils.isGlowType(mClockInfo.getClockEffect())
                                && DeviceConfig.supportAdvanceVisualEffect(mContext))) {
                        // Decides between solid colors (this branch) and blend colors (else
                        // branch), based on the effect and background blur support.
                        if (ClockEffectUtils.needPickSolidColor(
                                mClockInfo.getClockEffect(), supportBgBlur)) {
                            // For a blur-mix effect, manual colors are converted from their blend
                            // colors before the AOD variants are derived.
                            if (ClockEffectUtils.isBlurMixType(clockEffect)) {
                                if (!mClockInfo.isAutoPrimaryColor()) {
                                    mClockInfo.convertPrimaryColorByBlendColor(true);
                                }
                                if (!mClockInfo.isAutoSecondaryColor()) {
                                    mClockInfo.convertSecondaryColorByBlendColor(true);
                                }
                            }
                            // Auto color: in dark mode use secondary30, or keep the current color
                            // if it is absent; in light mode use -1, which as an ARGB int is
                            // opaque white.
                            if (mClockInfo.isAutoPrimaryColor()) {
                                int color;
                                if (isDark) {
                                    if (customColor != null
                                            && customColor.get("secondary30") != null) {
                                        color = customColor.get("secondary30");
                                    } else {
                                        color = mClockInfo.getPrimaryColor();
                                    }
                                } else {
                                    color = -1;
                                }
                                mClockInfo.setPrimaryColor(color);
                            }
                            if (mClockInfo.isAutoSecondaryColor()) {
                                int color;
                                if (isDark) {
                                    if (customColor != null
                                            && customColor.get("secondary30") != null) {
                                        color = customColor.get("secondary30");
                                    } else {
                                        color = mClockInfo.getSecondaryColor();
                                    }
                                } else {
                                    color = -1;
                                }
                                mClockInfo.setSecondaryColor(color);
                            }
                            // AOD and full-AOD variants are derived from the final primary and
                            // secondary colors, so they follow the auto choices made just above.
                            mClockInfo.setAodPrimaryColor(
                                    GlobalColorUtils.transformAodColor(mClockInfo.getPrimaryColor()));
                            mClockInfo.setFullAodPrimaryColor(
                                    GlobalColorUtils.transformFullAodColor(
                                            mClockInfo.getPrimaryColor()));
                            mClockInfo.setAodSecondaryColor(
                                    GlobalColorUtils.transformAodColor(mClockInfo.getSecondaryColor()));
                            mClockInfo.setFullAodSecondaryColor(
                                    GlobalColorUtils.transformFullAodColor(
                                            mClockInfo.getSecondaryColor()));
                            // The full-AOD info color mirrors the full-AOD primary color.
                            mClockInfo.setFullAodInfoColor(mClockInfo.getFullAodPrimaryColor());
                        } else {
                            // Both colors are reset to -1 first, so the dark-mode fallbacks below
                            // read -1: with no neutral-variant30 and no secondary70, pColor1 and
                            // pColor2 are both -1.
                            mClockInfo.setPrimaryColor(-1);
                            mClockInfo.setSecondaryColor(-1);
                            if (mClockInfo.isAutoPrimaryColor()) {
                                int pColor1;
                                if (isDark) {
                                    if (customColor != null
                                            && customColor.get("neutral-variant30") != null) {
                                        pColor1 = customColor.get("neutral-variant30");
                                    } else {
                                        pColor1 = mClockInfo.getPrimaryColor();
                                    }
                                } else {
                                    // Light mode uses fixed constants: one value for the blend
                                    // color and another for the AOD blend and AOD primary.
                                    pColor1 = Color.parseColor("#FFABABAB");
                                }
                                int pColor2;
                                if (isDark) {
                                    if (customColor != null
                                            && customColor.get("secondary70") != null) {
                                        pColor2 = customColor.get("secondary70");
                                    } else {
                                        // Without secondary70 the AOD color falls back to the
                                        // blend color picked just above.
                                        pColor2 = pColor1;
                                    }
                                } else {
                                    pColor2 = Color.parseColor("#FFBEBEBE");
                                }
                                mClockInfo.setBlendColor(pColor1);
                                mClockInfo.setAodBlendColor(pColor2);
                                mClockInfo.setAodPrimaryColor(pColor2);
                                mClockInfo.setFullAodBlendColor(Color.parseColor("#FFABABAB"));
                            } else {
                                // A manual color keeps its blend color; the AOD blend and AOD
                                // primary both take its AOD transform, and the full-AOD blend
                                // takes its full-AOD transform.
                                int pColor = mClockInfo.getBlendColor();
                                int pColor2 = GlobalColorUtils.transformAodColor(pColor);
                                mClockInfo.setAodBlendColor(pColor2);
                                mClockInfo.setAodPrimaryColor(pColor2);
                                mClockInfo.setFullAodBlendColor(
                                        GlobalColorUtils.transformFullAodColor(pColor));
                            }
                            // Same derivation for the secondary color, using the same palette keys
                            // and light-mode constants as the primary color.
                            if (mClockInfo.isAutoSecondaryColor()) {
                                int sColor1;
                                if (isDark) {
                                    if (customColor != null
                                            && customColor.get("neutral-variant30") != null) {
                                        sColor1 = customColor.get("neutral-variant30");
                                    } else {
                                        sColor1 = mClockInfo.getSecondaryColor();
                                    }
                                } else {
                                    sColor1 = Color.parseColor("#FFABABAB");
                                }
                                int sColor2;
                                if (isDark) {
                                    if (customColor != null
                                            && customColor.get("secondary70") != null) {
                                        sColor2 = customColor.get("secondary70");
                                    } else {
                                        sColor2 = sColor1;
                                    }
                                } else {
                                    sColor2 = Color.parseColor("#FFBEBEBE");
                                }
                                mClockInfo.setSecondaryBlendColor(sColor1);
                                mClockInfo.setAodSecondaryBlendColor(sColor2);
                                mClockInfo.setAodSecondaryColor(sColor2);
                                mClockInfo.setFullAodSecondaryBlendColor(Color.parseColor("#FFABABAB"));
                            } else {
                                // A manual secondary keeps its blend color; the AOD secondary
                                // blend and AOD secondary both come from its AOD transform.
                                int sColor = mClockInfo.getSecondaryBlendColor();
                                int sColor1 = GlobalColorUtils.transformAodColor(sColor);
                                mClockInfo.setAodSecondaryBlendColor(sColor1);
                                mClockInfo.setAodSecondaryColor(sColor1);
                                mClockInfo.setFullAodSecondaryBlendColor(
                                        GlobalColorUtils.transformFullAodColor(sColor));
                            }
                        }
                    }
                }
                // Runs on every guarded path, including the gradual and glow skips: light mode
                // stores -1, dark mode stores black.
                if (!isDark) {
                    mClockInfo.setOriginMagazineColor(-1);
                } else {
                    mClockInfo.setOriginMagazineColor(Color.BLACK);
                }
            }
            // Lets the subclass apply the derived colors; it is never reached when the guard above
            // fails.
            updateColor();
        }
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    /**
     * Default sizes: style 2 uses cursive dimens and all other styles the regular ones, each
     * taking the big size at minute zero.
     */
    protected int getTimeTextSize(int clockStyle) {
        int size;
        switch (clockStyle) {
            case 2:
                size = getDimen(isOnHour() ?
                        R.dimen.miui_eastern_art_cursive_time_big_text_size
                        : R.dimen.miui_eastern_art_cursive_time_small_text_size);
                break;
            default:
                size =
                        getDimen(
                                isOnHour()
                                        ? R.dimen.miui_eastern_art_time_big_text_size
                                        : R.dimen.miui_eastern_art_time_small_text_size);
                break;
        }
        return size;
    }

    /**
     * Style 1 uses the serif font at weight 500, style 2 the cursive font, style 3 the sans font
     * at weight 330, and any other style a named font; only styles 1 and 3 set a weight.
     */
    protected void setTextTypeFace(TextView view, int clockStyle) {
        mFontStyle = clockStyle;
        int weight = 0;
        Typeface typeface;
        switch (clockStyle) {
            case 1:
                weight = 500;
                typeface = FontUtils.getMiSerifTcVfByWeight(500);
                break;
            case 2:
                typeface = FontUtils.getCursiveRegular(getContext());
                break;
            case 3:
                weight = 330;
                typeface = FontUtils.getMiSans(weight);
                break;
            default:
                typeface = FontUtils.getOtherFont("miclock-miserif-tc-vf");
                break;
        }
        view.setTypeface(typeface);
        if (weight > 0) {
            // Clears earlier settings, then applies a single wght axis, e.g. 330 for style 3;
            // styles 2 and default leave any earlier variation settings in place.
            view.setFontVariationSettings(null);
            FontVariationAxis axis = new FontVariationAxis("wght", weight);
            view.setFontVariationSettings(FontVariationAxis.toFontVariationSettings(new FontVariationAxis[]{axis}));
        }
    }

    /**
     * Reflects the last updateTime call, and is true before the first one.
     */
    public boolean isOnHour() {
        return mIsOnHour;
    }

    @Override
    public int getGalleryGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Each variant supplies its own offset for the notification area below the clock.
     */
    @Override
    public abstract int getNotificationClockBottom();
}
