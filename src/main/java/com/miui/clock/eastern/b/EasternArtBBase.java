/*
 * Abstract base for a family of gallery clock views that keeps the style info as an
 * EasternArtBBaseInfo, caches the locale, and records whether the current minute is zero so
 * getTimeTextSize can pick a big or small text size. setClockPalette is the main path: it first
 * applies high-text-contrast colours, then derives primary, secondary, blend, AOD and full-AOD
 * colours from the clock effect, theme and palette map, writes them into the shared mClockInfo and
 * calls updateColor. setClockStyleInfo must run before setClockPalette, because with a null
 * mClockInfo the palette call returns after the high-contrast step without deriving anything.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.fonts.FontVariationAxis;
import android.os.Trace;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miuix.pickerwidget.date.Calendar;

public abstract class EasternArtBBase extends MiuiGalleryBaseClock {
    /**
     * Set only by setClockStyleInfo and null until then; the subclass draws from the colours that
     * setClockPalette and updateHighTextColors write into this object.
     */
    protected EasternArtBBaseInfo mClockInfo;
    /**
     * Starts true, so the big time text size is used until the first updateTime call.
     */
    protected boolean mIsOnHour = true;
    /**
     * Secondary colour written into the info wherever the auto secondary colour flag is set.
     */
    protected int mSecondaryColor = Color.parseColor("#FA2A2A");
    /**
     * Only the two-argument constructor and onLanguageChanged fill these, so with the other
     * constructors they stay null and both locale checks return false until the language changes.
     */
    protected String mLanguage;
    protected String mCountry;

    public EasternArtBBase(Context context) {
        super(context);
    }

    public EasternArtBBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLanguage = Locale.getDefault().getLanguage();
        this.mCountry = Locale.getDefault().getCountry();
    }

    public EasternArtBBase(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // A style info of any other type throws ClassCastException here, while a null passes
        // through and leaves mClockInfo null.
        mClockInfo = (EasternArtBBaseInfo) clockStyleInfo;
    }

    @Override
    public void updateTime() {
        long currentTimeMillis = System.currentTimeMillis();
        this.mCalendar.setTimeInMillis(currentTimeMillis);
        // For example, 14:00 sets mIsOnHour to true and 14:01 sets it to false.
        this.mIsOnHour = this.mCalendar.get(Calendar.MINUTE) == 0;
    }

    @Override
    protected void onLanguageChanged() {
        mLanguage = Locale.getDefault().getLanguage();
        mCountry = Locale.getDefault().getCountry();
    }

    /**
     * Both parts must match, so zh with a CN, HK or TW country is true, while zh-SG or a bare zh
     * without a country is false.
     */
    protected boolean isChineseLanguageOrCountry() {
        return "zh".equals(mLanguage) && ("CN".equals(mCountry) || "HK".equals(mCountry) || "TW".equals(mCountry));
    }

    protected boolean isEnglishLanguage() {
        return "en".equals(mLanguage);
    }

    /**
     * With is24Hour the field is returned unchanged; otherwise 0 maps to 12, values 1 to 12 stay
     * as they are, and 13 and above lose 12, so 15 gives 3.
     */
    public int getHourInt(boolean is24Hour, Calendar calendar) {
        if (is24Hour) {
            return calendar.get(Calendar.HOUR);
        }
        int hourOfDay = calendar.get(Calendar.HOUR);
        return hourOfDay == 0 ? 12 : (hourOfDay < 13) ? hourOfDay : hourOfDay - 12;
    }

    /**
     * is24Hour has no effect on the result.
     */
    public int getMinuteInt(boolean is24Hour, Calendar calendar) {
        return calendar.get(Calendar.MINUTE);
    }

    @Override
    public void setClockPalette(int clockType, boolean isLightTheme, Map<String, Integer> map,
            boolean isSingleClockScene) {
        super.setClockPalette(clockType, isLightTheme, map, isSingleClockScene);
        // updateHighTextColors does nothing unless high text contrast is enabled and the info is
        // non-null.
        updateHighTextColors(this.mClockInfo);
        if (this.mClockInfo != null) {
            // With high text contrast or super save on, the colours are left as they are and the
            // method returns before the updateColor call at the end.
            if (DeviceConfig.isHighTextContrastEnabled(this.mContext) || this.mClockInfo.isSuperSaveOpen()) {
                return;
            }
        }
        if (this.mClockInfo == null) {
            return;
        }
        boolean supportBackgroundBlur = DeviceConfig.supportBackgroundBlur(this.mContext);
        int clockEffect = this.mClockInfo.getClockEffect();
        // Colours are derived only when the effect is neither gradual nor glow on a device that
        // supports advanced visual effects; in those two cases nothing is changed and only
        // updateColor runs.
        if ((!ClockEffectUtils.isGradualType(this.mClockInfo.getClockEffect()) || !DeviceConfig.supportAdvanceVisualEffect(this.mContext))
                && (!ClockEffectUtils.isGlowType(this.mClockInfo.getClockEffect()) || !DeviceConfig.supportAdvanceVisualEffect(this.mContext))) {
            // For the difference effect an auto primary takes palette key secondary15 in light
            // theme or secondary85 in dark theme, and a missing key leaves the colour unchanged. A
            // manual primary only recomputes the AOD and full-AOD blend colours from the stored
            // blend colour.
            if (ClockEffectUtils.isDifferenceType(this.mClockInfo.getClockEffect())) {
                if (this.mClockInfo.isAutoPrimaryColor()) {
                    if (isLightTheme) {
                        if (map != null && map.get("secondary15") != null) {
                            setPrimaryColor(map.get("secondary15"));
                        }
                    } else if (map != null && map.get("secondary85") != null) {
                        setPrimaryColor(map.get("secondary85"));
                    }
                } else {
                    this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getBlendColor()));
                    this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getBlendColor()));
                }
                if (this.mClockInfo.isAutoSecondaryColor()) {
                    setSecondaryColor(this.mSecondaryColor);
                }
                this.mClockInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryColor()));
                this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryColor()));
                this.mClockInfo.setOriginMagazineColor(this.mClockInfo.getPrimaryColor());
            } else {
                boolean needPickSolidColor = ClockEffectUtils.needPickSolidColor(this.mClockInfo.getClockEffect(), supportBackgroundBlur);
                if (needPickSolidColor) {
                    // For the blur-mix effect, manual colours are converted through the blend
                    // colour before the AOD variants below are computed from them.
                    if (ClockEffectUtils.isBlurMixType(clockEffect)) {
                        if (!this.mClockInfo.isAutoPrimaryColor()) {
                            this.mClockInfo.convertPrimaryColorByBlendColor(true);
                        }
                        if (!this.mClockInfo.isAutoSecondaryColor()) {
                            this.mClockInfo.convertSecondaryColorByBlendColor(true);
                        }
                    }
                    if (this.mClockInfo.isAutoPrimaryColor()) {
                        // An auto primary becomes -1, opaque white, in dark theme; in light theme
                        // it becomes palette key secondary30, or keeps the current primary if that
                        // key is missing.
                        int color = -1;
                        if (isLightTheme) {
                            color = (map == null || map.get("secondary30") == null) ? this.mClockInfo.getPrimaryColor() : map.get("secondary30");
                        }
                        this.mClockInfo.setPrimaryColor(color);
                    }
                    if (this.mClockInfo.isAutoSecondaryColor()) {
                        this.mClockInfo.setSecondaryColor(this.mSecondaryColor);
                    }
                    // Secondary blend mirrors the secondary colour, and the full-AOD info colour
                    // follows the full-AOD primary.
                    this.mClockInfo.setSecondaryBlendColor(this.mClockInfo.getSecondaryColor());
                    this.mClockInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getPrimaryColor()));
                    this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getPrimaryColor()));
                    this.mClockInfo.setFullAodInfoColor(this.mClockInfo.getFullAodPrimaryColor());
                    this.mClockInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryColor()));
                    this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryColor()));
                    this.mClockInfo.setOriginMagazineColor(this.mClockInfo.getPrimaryColor());
                } else {
                    // The primary is forced to -1 first, so the fallbacks that read
                    // getPrimaryColor below see -1 rather than the colour from the bean.
                    this.mClockInfo.setPrimaryColor(-1);
                    if (this.mClockInfo.isAutoPrimaryColor()) {
                        // For an auto primary, dark theme uses fixed greys for the blend and AOD
                        // colours. Light theme uses palette key neutral-variant30 for the blend
                        // and secondary70 for AOD; if a key is missing, the blend falls back to -1
                        // and the AOD colour falls back to the blend. The full-AOD blend is a
                        // fixed grey in both themes.
                        int color2 = this.mClockInfo.getPrimaryColor();
                        if (!isLightTheme) {
                            color2 = Color.parseColor("#FFABABAB");
                        } else if (map != null && map.get("neutral-variant30") != null) {
                            color2 = map.get("neutral-variant30");
                        }
                        int color3 = color2;
                        if (!isLightTheme) {
                            color3 = Color.parseColor("#FFBEBEBE");
                        } else if (map != null && map.get("secondary70") != null) {
                            color3 = map.get("secondary70");
                        }
                        this.mClockInfo.setBlendColor(color2);
                        this.mClockInfo.setAodPrimaryColor(color3);
                        this.mClockInfo.setAodBlendColor(color3);
                        int parseColor = Color.parseColor("#FFABABAB");
                        this.mClockInfo.setFullAodBlendColor(parseColor);
                    } else {
                        // With a manual primary, the AOD primary and the AOD blend are both taken
                        // from the stored blend colour.
                        int blendColor = this.mClockInfo.getBlendColor();
                        this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(blendColor));
                        this.mClockInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(blendColor));
                        this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(blendColor));
                    }
                    if (this.mClockInfo.isAutoSecondaryColor()) {
                        this.mClockInfo.setSecondaryColor(this.mSecondaryColor);
                        this.mClockInfo.setSecondaryBlendColor(this.mSecondaryColor);
                    }
                    this.mClockInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryColor()));
                    this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryColor()));
                    this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryBlendColor()));
                    this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryBlendColor()));
                    // The magazine colour follows the same rule as the solid-colour branch for an
                    // auto primary: secondary30 in light theme, else the primary, which is -1
                    // here, and -1 in dark theme. A manual primary uses the blend colour.
                    if (this.mClockInfo.isAutoPrimaryColor()) {
                        int primaryColor = -1;
                        if (isLightTheme) {
                            if (map != null && map.get("secondary30") != null) {
                                primaryColor = map.get("secondary30");
                            } else {
                                primaryColor = this.mClockInfo.getPrimaryColor();
                            }
                        }
                        this.mClockInfo.setOriginMagazineColor(primaryColor);
                    } else {
                        this.mClockInfo.setOriginMagazineColor(this.mClockInfo.getBlendColor());
                    }
                }
            }
        }
        // This is also reached when the gradual or glow check skips all derivation.
        updateColor();
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return this.mClockInfo;
    }

    protected int getTimeTextSize() {
        // The size follows the mIsOnHour value from the last updateTime call.
        return getDimen(mIsOnHour ?
                R.dimen.miui_eastern_art_time_big_text_size : R.dimen.miui_eastern_art_time_small_text_size);
    }

    /**
     * A fontStyle of 2 picks the traditional or simplified serif font from
     * FontUtils.isTraditionalChinese, and any other style always picks the traditional one. When
     * the mix flag is set and the default locale's language is neither zh nor en, MiSans at the
     * given weight is used instead; this reads Locale directly rather than the cached mLanguage. A
     * positive weight is written to the wght axis and a positive width to the opsz axis, and if
     * neither is positive the view's variation settings are not changed.
     */
    protected void setTextTypeFace(TextView view, int fontStyle, int weight, int width, boolean useMixChineseAndLatinFont) {
        Typeface cachedTypefaceIfAvailable = fontStyle != 2 ? FontUtils.getOtherFont("miclock-miserif-tc-vf") : FontUtils.isTraditionalChinese() ? FontUtils.getOtherFont("miclock-miserif-tc-vf") : FontUtils.getOtherFont("miclock-miserif-sc-vf");
        String language = Locale.getDefault().getLanguage();
        if (!language.equals("zh") && !language.equals("en") && useMixChineseAndLatinFont) {
            cachedTypefaceIfAvailable = FontUtils.getMiSans(weight);
        }
        view.setTypeface(cachedTypefaceIfAvailable);
        List<FontVariationAxis> arrayList = new ArrayList<>();
        if (weight > 0) {
            arrayList.add(new FontVariationAxis("wght", weight));
        }
        if (width > 0) {
            arrayList.add(new FontVariationAxis("opsz", width));
        }
        Trace.beginSection("fontVariationAxisArrayList");
        if (!arrayList.isEmpty()) {
            view.setFontVariationSettings(null);
            view.setFontVariationSettings(FontVariationAxis.toFontVariationSettings(arrayList.toArray(new FontVariationAxis[0])));
        }
        Trace.endSection();
    }

    @Override
    protected void updateHighTextColors(ClockStyleInfo clockStyleInfo) {
        // Runs only with high text contrast enabled and a non-null info, and every secondary,
        // secondary-blend, AOD and full-AOD secondary variant is derived from the single secondary
        // colour.
        if (!DeviceConfig.isHighTextContrastEnabled(this.mContext) || clockStyleInfo == null) {
            return;
        }
        if (clockStyleInfo.isAutoSecondaryColor()) {
            clockStyleInfo.setSecondaryColor(this.mSecondaryColor);
        }
        clockStyleInfo.setSecondaryBlendColor(clockStyleInfo.getSecondaryColor());
        clockStyleInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(clockStyleInfo.getSecondaryColor()));
        clockStyleInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(clockStyleInfo.getSecondaryColor()));
        clockStyleInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(clockStyleInfo.getSecondaryColor()));
        clockStyleInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(clockStyleInfo.getSecondaryColor()));
        // An AOD primary of 0, which is fully transparent, is replaced by -1, opaque white.
        if (clockStyleInfo.getAodPrimaryColor() == 0) {
            clockStyleInfo.setAodPrimaryColor(-1);
        }
        updateColor();
    }

    /**
     * Keeps the primary and blend colours equal and recomputes both AOD blend variants from them.
     */
    private void setPrimaryColor(int primaryColor) {
        this.mClockInfo.setPrimaryColor(primaryColor);
        this.mClockInfo.setBlendColor(primaryColor);
        this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(primaryColor));
        this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(primaryColor));
    }

    /**
     * Keeps the secondary and secondary blend equal; the plain AOD secondary colours are set
     * separately by the callers.
     */
    private void setSecondaryColor(int secondaryColor) {
        this.mClockInfo.setSecondaryColor(secondaryColor);
        this.mClockInfo.setSecondaryBlendColor(secondaryColor);
        this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryColor));
        this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
    }

    @Override
    public abstract int getNotificationClockBottom();
}
