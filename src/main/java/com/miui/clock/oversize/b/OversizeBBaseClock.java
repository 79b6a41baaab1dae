/*
 * Abstract lock-screen clock view that shows the time in four digit views and takes its colours
 * from a wallpaper palette. updateTime reads the current time into hour and minute strings and a
 * four-digit array. setClockStyleInfo stores an OversizeBBaseInfo, which the colour, gradient and
 * magazine-colour methods then read and write. setClockPalette rewrites that info's primary,
 * secondary, blend, AOD and full-AOD colours based on the clock effect and the auto-colour flags,
 * then passes control to subclasses through updateBlendColor. Layout helpers choose dimensions by
 * face-unlock state, magazine visibility, fold large screen, orientation and text direction.
 */
package com.miui.clock.oversize.b;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.CallSuper;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;
import com.miui.clock.module.FontHumaneMono;
import com.miui.clock.module.FontHumaneRegularMono;
import com.miui.clock.oversize.OversizeSvgView;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.Map;

/**
 * Subclasses supply updateBlendColor, which setClockPalette calls after it has rewritten the blend
 * colours in mClockInfo. The digit views, time strings and colour info reach subclasses through
 * protected fields.
 */
public abstract class OversizeBBaseClock extends MiuiGalleryBaseClock {
    protected OversizeSvgView mHour1View;
    protected OversizeSvgView mHour2View;
    protected String mHourStr;
    /**
     * Read by getNotificationClockBottom to choose the face-unlock variants of the notification
     * offsets.
     */
    protected boolean mInFaceUnlockStatus;
    /**
     * Null until setClockStyleInfo runs. The colour, magazine and gradient methods check for null
     * and fall back: -1, an early return or an empty gradient.
     */
    protected OversizeBBaseInfo mClockInfo;
    protected OversizeSvgView mMinute1View;
    protected OversizeSvgView mMinute2View;
    protected String mMinuteStr;
    /**
     * Holds one slot per digit of the hhmm or HHmm string built in updateTime, so 09:05 in 24-hour
     * mode becomes {0, 9, 0, 5}.
     */
    protected int[] mCurrentTimeArray = new int[4];
    /**
     * Starts as the regular mono font; updateTimeFontType may replace it with FontHumaneMono on a
     * fold device in its large screen.
     */
    protected BaseFontStyle mTimeFontStyle = new FontHumaneRegularMono();

    public OversizeBBaseClock(Context context) {
        super(context);
    }

    public OversizeBBaseClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OversizeBBaseClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain views with these four ids; otherwise findViewById
        // leaves the matching field null.
        mHour1View = findViewById(R.id.hour1);
        mHour2View = findViewById(R.id.hour2);
        mMinute1View = findViewById(R.id.minute1);
        mMinute2View = findViewById(R.id.minute2);
    }

    @Override
    public void updateTime() {
        // The shared calendar is refreshed first because both time strings below are read from it.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The hour passes through getHourInt with m24HourFormat, so 12-hour and 24-hour modes can
        // give different hour strings for the same calendar time.
        this.mHourStr = ClassicClockTimeUtils.getTimeString(ClassicClockTimeUtils.getHourInt(this.m24HourFormat,this.mCalendar),true);
        this.mMinuteStr = ClassicClockTimeUtils.getTimeString(ClassicClockTimeUtils.getMinInt(this.mCalendar),true);
        // The digit array comes from a separately formatted string, not the calendar, with a
        // 12-hour or 24-hour pattern to match m24HourFormat. Either pattern gives four characters,
        // which fill all four array slots.
        String time = DateFormatUtils.formatTime(this.m24HourFormat ? "HHmm" : "hhmm");
        for(int i = 0; i < time.length(); i++){
            char num = time.charAt(i);
            // Each character is parsed on its own, so 13:45 with the hhmm pattern gives the digits
            // 0, 1, 4, 5.
            mCurrentTimeArray[i] = Integer.parseInt(String.valueOf(num));
        }
    }

    @Override
    public int getMagazineColor() {
        // Blends the origin magazine colour, set in setClockPalette, with a 0.6 factor. Without
        // clock info it returns -1, which as an ARGB int is opaque white.
        return this.mClockInfo != null ? ColorUtils.blendColor(this.mClockInfo.getOriginMagazineColor(),0.6f) : -1;
    }

    @Override
    @CallSuper
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // The cast requires an OversizeBBaseInfo; any other ClockStyleInfo subtype throws
        // ClassCastException here.
        this.mClockInfo = (OversizeBBaseInfo) clockStyleInfo;
        // This clear is not forced, so gradient parameters are reset only when the new info's
        // effect is not a gradual type, and a gradual effect keeps its gradient.
        clearColorEffect(false);
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return this.mClockInfo;
    }

    public void updateTimeFontType() {
       // A font style with user-defined resources is kept and never replaced by the defaults
       // below.
       if (this.mTimeFontStyle != null && this.mTimeFontStyle.getUserDefinedResources() != null) {
            return;
        }
        // FontHumaneMono is chosen only when the device is a fold device and is in its large
        // screen; every other case gets the regular mono font.
        if (!DeviceConfig.FOLD_DEVICE || !DeviceConfig.inFoldLargeScreen(this.mContext)){
            this.mTimeFontStyle = new FontHumaneRegularMono();
        } else {
            this.mTimeFontStyle = new FontHumaneMono();
        }
    }

    @Override
    public void setClockPalette(int type, boolean textDark, Map<String, Integer> map, boolean refresh) {
        super.setClockPalette(type, textDark, map, refresh);
        StringBuilder builder = new StringBuilder();
        builder.append("setClockPalette: type = ").append(type);
        builder.append(", textDark = ").append(textDark);
        builder.append(", palette = ");
        builder.append(map != null ? "neutral-variant20" + String.valueOf(map.get("neutral-variant20"))
                                       + ",neutral-variant60=" + String.valueOf(map.get("neutral-variant60"))
                                       + ",primary85=" + String.valueOf(map.get("primary85"))
                                       + ",primary97=" + String.valueOf(map.get("primary97")) : "null");
        Log.d("ClockPalette", builder.toString());
        // High-text colours are updated before the early return, so they refresh even when the
        // palette colours below are left unchanged.
        updateHighTextColors(this.mClockInfo);
        // No palette colours are applied when there is no clock info, when high text contrast is
        // on, or while super-save is open.
        if (this.mClockInfo == null || DeviceConfig.isHighTextContrastEnabled(this.mContext) || this.mClockInfo.isSuperSaveOpen()) {
            return;
        }
        int clockEffect = this.mClockInfo.getClockEffect();
        // Whether a solid colour must be picked depends on the effect and on background-blur
        // support. That result selects the first of four branches: solid colour, blur mix,
        // difference, and all remaining effects.
        boolean needPickSolidColor = ClockEffectUtils.needPickSolidColor(clockEffect, DeviceConfig.supportBackgroundBlur(this.mContext));
        // These offsets apply when only one colour is automatic: the automatic colour is the user
        // colour shifted by +12 for primary or -12 for secondary, changed to -40 and +40 when the
        // text is dark.
        double primaryToneOffset = 12.0;
        double secondaryToneOffset = -12.0;
        Integer secondary = null;
        Integer primary = null;
        if (needPickSolidColor) {
            // For blur-mix effects, the user-chosen colours are first converted through their
            // blend colours, before they are read below.
            if (ClockEffectUtils.isBlurMixType(clockEffect)) {
                if (!this.mClockInfo.isAutoPrimaryColor()) {
                    this.mClockInfo.convertPrimaryColorByBlendColor(true);
                }
                if (!this.mClockInfo.isAutoSecondaryColor()) {
                    this.mClockInfo.convertSecondaryColorByBlendColor(true);
                }
            }
            // When both colours are automatic, the palette tones are used: neutral-variant20/60
            // for dark text, primary97/85 for light text. A null map or a missing key leaves the
            // value null, and the stored colour is used instead.
            if (this.mClockInfo.isAutoPrimaryColor() && this.mClockInfo.isAutoSecondaryColor()) {
                if (map != null) {
                    primary = textDark ? map.get("neutral-variant20") : map.get("primary97");
                    secondary = textDark ? map.get("neutral-variant60") : map.get("primary85");
                }
            } else if (this.mClockInfo.isAutoPrimaryColor()) {
                int secondaryColor = this.mClockInfo.getSecondaryColor();
                secondary = secondaryColor;
                if (textDark) {
                    primaryToneOffset = -40.0d;
                }
                primary = GlobalColorUtils.addColorTone(secondaryColor, primaryToneOffset);
            } else if (this.mClockInfo.isAutoSecondaryColor()) {
                int primaryColor = this.mClockInfo.getPrimaryColor();
                primary = primaryColor;
                if (textDark) {
                    secondaryToneOffset = 40.0d;
                }
                secondary = GlobalColorUtils.addColorTone(primaryColor, secondaryToneOffset);
            }
            // If neither flag is set, or palette values are missing, the colours already stored in
            // the info are used.
            if (primary == null) {
                primary = this.mClockInfo.getPrimaryColor();
            }
            if (secondary == null) {
                secondary = this.mClockInfo.getSecondaryColor();
            }
            // All AOD and full-AOD variants come from this same final pair, and the magazine
            // colour follows primary, so getMagazineColor reflects it.
            this.mClockInfo.setPrimaryColor(primary);
            this.mClockInfo.setSecondaryColor(secondary);
            this.mClockInfo.setOriginMagazineColor(primary);
            this.mClockInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(primary));
            this.mClockInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(secondary));
            this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(primary));
            this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(secondary));
            // updateColor runs first. Blend colours are pushed afterwards only for gradual effects
            // on devices that support advanced visual effects.
            updateColor();
            if (ClockEffectUtils.isGradualType(this.mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(this.mContext)) {
                updateBlendColor();
            }
        } else if (ClockEffectUtils.isBlurMixType(clockEffect)) {
            int primaryColor = textDark ? Color.parseColor("#FFFFFF") : Color.parseColor("#E6E6E6");
            int secondaryColor = textDark ? Color.parseColor("#666666") : Color.parseColor("#4C4C4C");
            this.mClockInfo.setPrimaryColor(primaryColor);
            this.mClockInfo.setSecondaryColor(secondaryColor);
            int fullAodPrimaryColor = Color.parseColor("#E6E6E6");
            int fullAodSecondaryColor = Color.parseColor("#4C4C4C");
            int fullAodBlendColor = Color.parseColor("#A1A1A1");
            this.mClockInfo.setFullAodPrimaryColor(fullAodPrimaryColor);
            this.mClockInfo.setFullAodSecondaryColor(fullAodSecondaryColor);
            if (this.mClockInfo.isAutoPrimaryColor() && this.mClockInfo.isAutoSecondaryColor()) {
                // When both colours are automatic, the blend colour is neutral-variant20 with dark
                // text (-1 if the map or key is absent) and the fixed grey with light text.
                // Primary and secondary blend share this value.
                int autoBlendColor = textDark ? map != null && map.get("neutral-variant20") != null ? map.get("neutral-variant20").intValue() : -1 : Color.parseColor("#A1A1A1");
                this.mClockInfo.setBlendColor(autoBlendColor);
                this.mClockInfo.setSecondaryBlendColor(autoBlendColor);
                if (map != null && map.get("primary95") != null) {
                    // primary95 and primary80 from the palette replace the fixed greys only for
                    // the AOD colours; the primary and secondary colours set above keep their
                    // fixed values.
                    primaryColor = map.get("primary95").intValue();
                }
                this.mClockInfo.setAodPrimaryColor(primaryColor);
                this.mClockInfo.setAodBlendColor(primaryColor);
                this.mClockInfo.setFullAodBlendColor(fullAodBlendColor);
                if (map != null && map.get("primary80") != null) {
                    secondaryColor = map.get("primary80").intValue();
                }
                this.mClockInfo.setAodSecondaryColor(secondaryColor);
                this.mClockInfo.setAodSecondaryBlendColor(secondaryColor);
                this.mClockInfo.setFullAodSecondaryBlendColor(fullAodBlendColor);
            } else if (this.mClockInfo.isAutoPrimaryColor()) {
                int secondaryBlendColor = this.mClockInfo.getSecondaryBlendColor();
                this.mClockInfo.setBlendColor(secondaryBlendColor);
                int transformAodColor = GlobalColorUtils.transformAodColor(secondaryBlendColor);
                int transformFullAodColor = GlobalColorUtils.transformFullAodColor(secondaryBlendColor);
                this.mClockInfo.setAodPrimaryColor(transformAodColor);
                this.mClockInfo.setAodBlendColor(transformAodColor);
                this.mClockInfo.setAodSecondaryColor(transformAodColor);
                this.mClockInfo.setAodSecondaryBlendColor(transformAodColor);
                this.mClockInfo.setFullAodBlendColor(transformFullAodColor);
                this.mClockInfo.setFullAodSecondaryBlendColor(transformFullAodColor);
            } else if (this.mClockInfo.isAutoSecondaryColor()) {
                int blendColor = this.mClockInfo.getBlendColor();
                this.mClockInfo.setSecondaryBlendColor(blendColor);
                int transformAodColor = GlobalColorUtils.transformAodColor(blendColor);
                int transformFullAodColor = GlobalColorUtils.transformFullAodColor(blendColor);
                this.mClockInfo.setAodPrimaryColor(transformAodColor);
                this.mClockInfo.setAodBlendColor(transformAodColor);
                this.mClockInfo.setAodSecondaryColor(transformAodColor);
                this.mClockInfo.setAodSecondaryBlendColor(transformAodColor);
                this.mClockInfo.setFullAodBlendColor(transformFullAodColor);
                this.mClockInfo.setFullAodSecondaryBlendColor(transformFullAodColor);
            } else {
                int primaryAodColor = GlobalColorUtils.transformAodColor(this.mClockInfo.getBlendColor());
                this.mClockInfo.setAodPrimaryColor(primaryAodColor);
                this.mClockInfo.setAodBlendColor(primaryAodColor);
                this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getBlendColor()));
                int secondaryAodColor = GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryBlendColor());
                this.mClockInfo.setAodSecondaryColor(secondaryAodColor);
                this.mClockInfo.setAodSecondaryBlendColor(secondaryAodColor);
                this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryBlendColor()));
            }
            // primary is still null in this branch. The magazine colour comes from the palette
            // only with an automatic primary and a map: neutral-variant20 for dark text, primary95
            // otherwise. In other cases, or when that key is absent, it is the blend colour.
            if (this.mClockInfo.isAutoPrimaryColor() && map != null) {
                primary = textDark ? map.get("neutral-variant20") : map.get("primary95");
            }
            this.mClockInfo.setOriginMagazineColor(primary != null ? primary.intValue() : this.mClockInfo.getBlendColor());
            updateBlendColor();
        } else if (ClockEffectUtils.isDifferenceType(this.mClockInfo.getClockEffect())) {
            if (this.mClockInfo.isAutoPrimaryColor() && this.mClockInfo.isAutoSecondaryColor()) {
                // Dark text uses neutral-variant15/40 and light text uses secondary97/85. Each
                // half is applied only when its key is present, so a missing key leaves that
                // colour as it was.
                if (textDark) {
                    if (map != null && map.get("neutral-variant15") != null) {
                        int intValue = map.get("neutral-variant15").intValue();
                        this.mClockInfo.setPrimaryColor(intValue);
                        this.mClockInfo.setBlendColor(intValue);
                        this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(intValue));
                        this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(intValue));
                        this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(intValue));
                    }
                    if (map != null && map.get("neutral-variant40") != null) {
                        int intValue = map.get("neutral-variant40").intValue();
                        this.mClockInfo.setSecondaryColor(intValue);
                        this.mClockInfo.setSecondaryBlendColor(intValue);
                        this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(intValue));
                        this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(intValue));
                        this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(intValue));
                    }
                } else {
                    if (map != null && map.get("secondary97") != null) {
                        int intValue = map.get("secondary97").intValue();
                        this.mClockInfo.setPrimaryColor(intValue);
                        this.mClockInfo.setBlendColor(intValue);
                        this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(intValue));
                        this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(intValue));
                        this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(intValue));
                    }
                    if (map != null && map.get("secondary85") != null) {
                        int intValue = map.get("secondary85").intValue();
                        this.mClockInfo.setSecondaryColor(intValue);
                        this.mClockInfo.setSecondaryBlendColor(intValue);
                        this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(intValue));
                        this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(intValue));
                        this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(intValue));
                    }
                }
            } else if (this.mClockInfo.isAutoPrimaryColor()) {
                int secondaryBlendColor = this.mClockInfo.getSecondaryBlendColor();
                // Primary is the secondary blend colour shifted by -25 with dark text, or by +12
                // otherwise. The secondary side keeps its colour and only gets AOD transforms.
                int addColorTone = textDark ? GlobalColorUtils.addColorTone(secondaryBlendColor, -25.0d) : GlobalColorUtils.addColorTone(secondaryBlendColor, 12.0d);
                this.mClockInfo.setPrimaryColor(addColorTone);
                this.mClockInfo.setBlendColor(addColorTone);
                this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(addColorTone));
                this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryBlendColor));
                this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(addColorTone));
                this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(secondaryBlendColor));
                this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(addColorTone));
                this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryBlendColor));
            } else if (this.mClockInfo.isAutoSecondaryColor()) {
                int blendColor = this.mClockInfo.getBlendColor();
                // In the opposite case, secondary is the primary blend colour shifted by +25 with
                // dark text, or by -12 otherwise.
                int addColorTone = textDark ? GlobalColorUtils.addColorTone(blendColor, 25.0d) : GlobalColorUtils.addColorTone(blendColor, -12.0d);
                this.mClockInfo.setSecondaryColor(addColorTone);
                this.mClockInfo.setSecondaryBlendColor(addColorTone);
                this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(blendColor));
                this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(addColorTone));
                this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(blendColor));
                this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(addColorTone));
                this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(blendColor));
                this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(addColorTone));
            } else {
                // When neither is automatic, the user colours stay; only the AOD and full-AOD
                // variants are recomputed from the blend colours.
                this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getBlendColor()));
                this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getBlendColor()));
                this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryBlendColor()));
                this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryBlendColor()));
                this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getBlendColor()));
                this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryBlendColor()));
            }
            updateBlendColor();
        } else {
            // Other effects change no colours here; only a glow effect on a device with advanced
            // visual effects has its blend colours pushed.
            if (ClockEffectUtils.isGlowType(this.mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(this.mContext)) {
                updateBlendColor();
            }
        }
    }

    public BaseFontStyle getFontStyle() {
        return this.mTimeFontStyle;
    }

    @Override
    public int getNotificationClockBottom() {
        // There are four offsets: magazine-info visibility picks the pair, and face-unlock status
        // picks within it.
        if (this.mMagazineInfoVisible) {
            return this.mInFaceUnlockStatus ? getDimen(R.dimen.oversize_b_notify_top_with_magazine_face) : getDimen(R.dimen.oversize_b_notify_top_with_magazine);
        }
        return this.mInFaceUnlockStatus ? getDimen(R.dimen.oversize_b_notify_top_with_face) : getDimen(R.dimen.oversize_b_notify_top);
    }
    /**
     * Outside the fold large screen, LTR uses the date start margin and RTL starts at half the
     * screen width. In the large screen, RTL subtracts two time widths and the margin from the
     * screen width; for example, width 2000, time width 300 and margin 100 give 2000 - 600 - 100 =
     * 1300.
     */
    public int getBatteryMarginStart() {
        if (!DeviceConfig.inFoldLargeScreen(this.mContext))
            return !DeviceConfig.isRTL() ? getDimen(R.dimen.oversize_b_date_margin_start) : getScreenWidth() / 2;
        else
            return !DeviceConfig.isRTL() ? getDimen(R.dimen.oversize_b_time_margin_start) : getScreenWidth() - getDimen(R.dimen.miui_oversize_b_time_w) * 2 - getDimen(R.dimen.oversize_b_time_margin_start);
    }

    protected int getScreenWidth() {
        // When the device is not in the fold large screen and is in landscape, the rect's height
        // is returned instead of its width; otherwise the width is returned.
        return (!DeviceConfig.inFoldLargeScreen(this.mContext) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? DeviceConfig.getScreenRect(this.mContext).height() : DeviceConfig.getScreenRect(this.mContext).width();
    }

    protected boolean isFoldLandscape() {
        // True only when all three hold: a fold device, in its large screen, in landscape
        // orientation.
        return DeviceConfig.FOLD_DEVICE && DeviceConfig.inFoldLargeScreen(this.mContext) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public float[] getGradientParams() {
        // With no info, the shared empty gradient is returned.
        if (this.mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        // AOD display types read the AOD gradient parameters and other types the lock-screen ones;
        // either set is scaled by getScaleByGradientDesign.
        return ClockEffectUtils.scaleGradientParams(ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()) ? this.mClockInfo.getAodGradientParams() : this.mClockInfo.getLockGradientParams(), getScaleByGradientDesign());
    }

    @Override
    public void clearColorEffect(boolean force) {
        ClockStyleInfo clockStyleInfo = this.mClockInfo;
        if (clockStyleInfo == null) {
            return;
        }
        int clockEffect = clockStyleInfo.getClockEffect();
        // force resets even a gradual effect's gradient. Without it, gradual effects keep theirs,
        // which setClockStyleInfo relies on.
        if (force || !ClockEffectUtils.isGradualType(clockEffect)) {
            resetGradientParams();
        }
    }

    /**
     * Called from setClockPalette after the blend colours in mClockInfo have been written.
     */
    protected abstract void updateBlendColor();
}
