/*
 * Abstract base for a four-digit oversize clock: it holds the hour and minute digit views, the
 * current time digits and the localized weekday string, and derives every color variant (lock
 * screen, AOD, full AOD, blend, magazine) from the wallpaper palette according to the effect type
 * in mClockInfo. setClockStyleInfo installs the style info and refreshes font and color.
 * setClockPalette then picks setSolidColor, setBlurMixColor or setDifferenceColor, which write
 * colors into mClockInfo and end with updateInfoColors, before updateColor and
 * updateClockBlendColor apply them. updateTime fills mCurrentTimeArray and mWeekStr, and
 * getAdaptMargin measures mWeekStr with mWeekMeasurePaint.
 */
package com.miui.clock.oversize.a;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;
import com.miui.clock.module.FontNeumaticCompressedB;
import com.miui.clock.oversize.OversizeSvgView;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.Map;

public abstract class OversizeABase extends MiuiGalleryBaseClock {
    /**
     * Style info for this clock, assigned only by setClockStyleInfo; it stays null until then,
     * which is why the public color and gradient getters check it first.
     */
    protected OversizeABaseInfo mClockInfo;

    /**
     * Font style returned by getFontStyle; it is protected and non-final, so a subclass may assign
     * another one.
     */
    protected BaseFontStyle fontStyle = new FontNeumaticCompressedB();

    /**
     * The four digit views are looked up in onFinishInflate by the ids hour1, hour2, minute1 and
     * minute2, and are null before inflation finishes.
     */
    protected OversizeSvgView mHour1View;

    protected OversizeSvgView mHour2View;

    protected OversizeSvgView mMinute1View;

    protected OversizeSvgView mMinute2View;

    protected String mWeekStr;

    /**
     * One decimal digit per slot in the order hour tens, hour units, minute tens, minute units,
     * filled by updateTime; for example 09:41 in 24-hour mode gives {0, 9, 4, 1}.
     */
    protected int[] mCurrentTimeArray = new int[4];

    /**
     * Paint used only to measure the upper-cased weekday width in getAdaptMargin; its typeface is
     * set in init and set again in onLanguageChanged.
     */
    protected Paint mWeekMeasurePaint;

    public OversizeABase(Context context) {
        super(context);
    }

    public OversizeABase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The paint is created here rather than at the field declaration so it exists before
        // onLanguageChanged or getAdaptMargin dereference it.
        mWeekMeasurePaint = new Paint();
        mWeekMeasurePaint.setTypeface(getMiSansDemiBold());
        mWeekMeasurePaint.setTextSize(getDimen(R.dimen.miui_oversize_a_date_size));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHour1View = findViewById(R.id.hour1);
        mHour2View = findViewById(R.id.hour2);
        mMinute1View = findViewById(R.id.minute1);
        mMinute2View = findViewById(R.id.minute2);
    }

    /**
     * Empty hook that setClockStyleInfo calls after clearColorEffect and before updateColor, so a
     * subclass override sees the new mClockInfo.
     */
    public void updateFontType() {
    }

    /**
     * Clips the view to a rounded outline; the radius is read from the view width each time the
     * outline is queried, so it follows later size changes.
     */
    public void setRoundRect(final View view) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerRadius = view.getWidth();
                outline.setRoundRect(0, 0, cornerRadius, view.getHeight(), cornerRadius);
            }
        });
    }

    /**
     * Exact, null-safe string comparisons against mLanguage, because the literal is the receiver;
     * a null mLanguage simply yields false.
     */
    public boolean isEastAsiaLanguage() {
        return "zh".equals(mLanguage) ||
                "ko".equals(mLanguage) || "ja".equals(mLanguage);
    }

    public boolean isCnLanguage() {
        return "zh".equals(mLanguage);
    }

    @Override
    public void updateTime() {
        long nowTime = System.currentTimeMillis();
        mCalendar.setTimeInMillis(nowTime);
        // In 12-hour mode "hh" gives 01 to 12, so 1:05 PM becomes "0105" and then {0, 1, 0, 5};
        // the loop needs exactly four ASCII digits, since parseInt throws on any other character
        // and the array has four slots.
        String hhmm = DateFormatUtils.formatTime(m24HourFormat ? "HHmm" : "hhmm");
        for (int i = 0; i < hhmm.length(); i++) {
            char ch = hhmm.charAt(i);
            mCurrentTimeArray[i] = Integer.parseInt(String.valueOf(ch));
        }
        // The weekday text is formatted from mCalendar, set just above, using the localized
        // pattern resource, and is later measured by getAdaptMargin.
        mWeekStr = mCalendar.format(mContext,
                mContext.getString(R.string.miui_smart_frame_clock_week));
    }

    /**
     * Returns 0 unless the device is a fold large screen. In that case it starts from an
     * orientation-specific dimension, then overrides it when the layout is RTL or super save is on
     * and the weekday text is too long.
     */
    public int getAdaptMargin() {
        int adaptedPaddingTop = 0;
        if (DeviceConfig.inFoldLargeScreen(mContext)) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                adaptedPaddingTop =
                        getDimen(R.dimen.miui_oversize_a_fold_left_landscape);
            } else {
                adaptedPaddingTop =
                        getDimen(R.dimen.miui_oversize_a_fold_left);
            }
        }
        // The override uses mWeekStr, so updateTime must have run before this path is reached.
        // Example: with a max height of 200 px and a top padding of 20 px, the limit is 160 px,
        // and a weekday measuring 170 px switches the result to date width plus date right margin.
        if (DeviceConfig.inFoldLargeScreen(mContext)
                && (DeviceConfig.isRTL() || (mClockInfo != null && mClockInfo.isSuperSaveOpen()))) {
            if (mWeekMeasurePaint.measureText(mWeekStr.toUpperCase())
                    > (getDimen(R.dimen.miui_oversize_a_week_max_height)
                    - getDimen(R.dimen.miui_oversize_a_week_padding_top) * 2)) {
                adaptedPaddingTop =
                        getDimen(R.dimen.miui_oversize_a_date_width)
                                + getDimen(R.dimen.miui_oversize_a_date_margin_right);
            }
        }
        return adaptedPaddingTop;
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // The cast needs an OversizeABaseInfo, or it throws ClassCastException. The order matters:
        // clearColorEffect(false) resets gradients only for non-gradual effects, then the font
        // hook runs, then colors are applied from the new info.
        mClockInfo = (OversizeABaseInfo) clockStyleInfo;
        clearColorEffect(false);
        updateFontType();
        updateColor();
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // The measuring paint is given the typeface again after a language change, so
        // getAdaptMargin measures the weekday with the current font.
        mWeekMeasurePaint.setTypeface(getMiSansDemiBold());
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void setClockPalette(int type, boolean isDarkText, Map<String, Integer> palette, boolean hasEarlyPicture) {
        super.setClockPalette(type, isDarkText, palette, hasEarlyPicture);

        // Logs only four palette keys; other keys read below, such as secondary40 or
        // neutral-variant30, do not appear in this line.
        Log.d("ClockPalette", "setClockPalette: type = " + type
                + ", textDark = " + isDarkText
                + ", palette = " + (palette != null
                ? "secondary60=" + palette.get("secondary60")
                + ",secondary70=" + palette.get("secondary70")
                + ",primary85=" + palette.get("primary85")
                + ",primary93=" + palette.get("primary93")
                : "null"));
        // This runs before the null check, so it receives mClockInfo even when that is null.
        updateHighTextColors(mClockInfo);
        // With no style info, high text contrast enabled, or super save on, palette colors are
        // ignored and only the high-text-color update above applies.
        if (mClockInfo == null || DeviceConfig.isHighTextContrastEnabled(mContext)
                || mClockInfo.isSuperSaveOpen()) {
            return;
        }

        // Each effect family fills colors differently. Gradual and solid both use palette-based
        // solid colors, and gradual also refreshes blend colors when advanced visual effects are
        // supported. Blur mix and difference have their own derivations. Glow only refreshes blend
        // colors, and only with advanced effect support. Any other effect type changes nothing
        // here.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect())) {
            setSolidColor(isDarkText, palette);
            updateColor();
            if (DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
            }
        } else if (ClockEffectUtils.isSolidType(mClockInfo.getClockEffect())) {
            setSolidColor(isDarkText, palette);
            updateColor();
        } else if (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())) {
            setBlurMixColor(isDarkText, palette);
            if (DeviceConfig.supportBackgroundBlur(mContext)) {
                updateColor();
                updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
            } else {
                // Without background blur, the blur-mix result is turned into a solid look.
                // adaptMixToSolid copies the blend colors over the gray constants that
                // setBlurMixColor just wrote for manually chosen channels, so setSolidColor then
                // derives tones from those blend colors. When both channels are automatic,
                // setSolidColor replaces both with palette colors instead.
                adaptMixToSolid();
                setSolidColor(isDarkText, palette);
                updateColor();
            }
        } else if (ClockEffectUtils.isGlowType(mClockInfo.getClockEffect())
                && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
        } else if (ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect())) {
            setDifferenceColor(isDarkText, palette);
            updateColor();
            if (DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
            }
        }
    }

    /**
     * Four cases, chosen by which channels are automatic. With both automatic, the palette picks
     * both colors: secondary40 and secondary50 for dark text, primary85 and primary93 for light
     * text. With one automatic channel, that channel is the other blend color shifted by tone
     * (primary by -10 or -8, secondary by +10 or +8, dark or light text). With neither, only AOD
     * and full AOD variants are derived from the existing blend colors.
     */
    private void setDifferenceColor(boolean darkText, Map<?, ?> palette) {
        if (mClockInfo.isAutoPrimaryColor() && mClockInfo.isAutoSecondaryColor()) {
            if (darkText) {
                if (palette != null && palette.get("secondary40") != null) {
                    // Palette values are cast straight to int, so a present key must map to an
                    // Integer; a missing key leaves all five related colors untouched.
                    int primaryColor = (int) palette.get("secondary40");
                    mClockInfo.setPrimaryColor(primaryColor);
                    mClockInfo.setBlendColor(primaryColor);
                    mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(primaryColor));
                    mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                    mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                }
                if (palette != null && palette.get("secondary50") != null) {
                    int secondaryColor = (int) palette.get("secondary50");
                    mClockInfo.setSecondaryColor(secondaryColor);
                    mClockInfo.setSecondaryBlendColor(secondaryColor);
                    mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryColor));
                    mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                    mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                }
            } else {
                if (palette != null && palette.get("primary85") != null) {
                    int primaryColor = (int) palette.get("primary85");
                    mClockInfo.setPrimaryColor(primaryColor);
                    mClockInfo.setBlendColor(primaryColor);
                    mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(primaryColor));
                    mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                    mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                }
                if (palette != null && palette.get("primary93") != null) {
                    int secondaryColor = (int) palette.get("primary93");
                    mClockInfo.setSecondaryColor(secondaryColor);
                    mClockInfo.setSecondaryBlendColor(secondaryColor);
                    mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryColor));
                    mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                    mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                }
            }
        } else if (mClockInfo.isAutoPrimaryColor()) {
            // Only the primary channel is automatic: it follows the secondary blend color, and the
            // AOD secondary variants come from that unshifted color.
            int color = mClockInfo.getSecondaryBlendColor();
            int newColor = darkText
                    ? GlobalColorUtils.addColorTone(color, -10D)
                    : GlobalColorUtils.addColorTone(color, -8D);
            mClockInfo.setPrimaryColor(newColor);
            mClockInfo.setBlendColor(newColor);
            mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(newColor));
            mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(color));
            mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(newColor));
            mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(color));
            mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(newColor));
            mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(color));
        } else if (mClockInfo.isAutoSecondaryColor()) {
            // Only the secondary channel is automatic: it is derived from the primary blend color,
            // while the AOD primary variants keep using the unshifted original.
            int color = mClockInfo.getBlendColor();
            int newColor = darkText
                    ? GlobalColorUtils.addColorTone(color, 10D)
                    : GlobalColorUtils.addColorTone(color, 8D);
            mClockInfo.setSecondaryColor(newColor);
            mClockInfo.setSecondaryBlendColor(newColor);
            mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(color));
            mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(newColor));
            mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(color));
            mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(newColor));
            mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(color));
            mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(newColor));
        } else {
            // Both colors are chosen by hand, so only their AOD and full AOD versions are
            // recomputed, from the current blend colors.
            mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(mClockInfo.getBlendColor()));
            mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(mClockInfo.getSecondaryBlendColor()));
            mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(mClockInfo.getBlendColor()));
            mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(mClockInfo.getSecondaryBlendColor()));
            mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(mClockInfo.getBlendColor()));
            mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(mClockInfo.getSecondaryBlendColor()));
        }
        mClockInfo.updateInfoColors();
    }

    /**
     * Primary and secondary always become fixed constants (mid gray and white for dark text, two
     * grays for light text), and the full AOD primary and secondary are fixed grays. The palette
     * feeds the blend color and the AOD colors: neutral-variant30 and secondary60/70 for dark
     * text, primary85/93 for light text. A missing key keeps the current value.
     */
    private void setBlurMixColor(boolean darkText, Map<?, ?> palette) {
        int primaryColor;
        int secondaryColor;
        int blendColor;
        int aodFirstColor = Color.parseColor("#666666");
        int aodSecondColor = Color.parseColor("#B3B3B3");
        int aodBlendColor = Color.parseColor("#ABABAB");
        int originMagazinePrimaryAutoColor;
        int originMagazineSecondaryAutoColor;
        int originMagazineAutoBlendColor;
        if (darkText) {
            primaryColor = Color.parseColor("#808080");
            secondaryColor = Color.parseColor("#FFFFFF");
            blendColor = getPaletteColor(palette,
                    "neutral-variant30", mClockInfo.getPrimaryColor());
            originMagazinePrimaryAutoColor = getPaletteColor(
                    palette, "secondary60", mClockInfo.getPrimaryColor());
            originMagazineSecondaryAutoColor = getPaletteColor(
                    palette, "secondary70", mClockInfo.getSecondaryColor());
            originMagazineAutoBlendColor = getPaletteColor(
                    palette, "neutral-variant30", mClockInfo.getBlendColor());
        } else {
            primaryColor = Color.parseColor("#666666");
            secondaryColor = Color.parseColor("#B3B3B3");
            blendColor = Color.parseColor("#ABABAB");
            originMagazinePrimaryAutoColor = getPaletteColor(palette,
                    "primary85", mClockInfo.getPrimaryColor());
            originMagazineSecondaryAutoColor = getPaletteColor(palette,
                    "primary93", mClockInfo.getSecondaryColor());
            originMagazineAutoBlendColor = Color.parseColor("#FFFFFF");
        }

        mClockInfo.setPrimaryColor(primaryColor);
        mClockInfo.setSecondaryColor(secondaryColor);
        // This is set before any blend color change below, so when the primary channel is manual,
        // the magazine color uses the blend color from before this call.
        mClockInfo.setOriginMagazineColor(mClockInfo.isAutoPrimaryColor() ? originMagazineAutoBlendColor : mClockInfo.getBlendColor());
        mClockInfo.setFullAodPrimaryColor(aodFirstColor);
        mClockInfo.setFullAodSecondaryColor(aodSecondColor);
        // When both channels are automatic, the blend colors use the mode's blend color, and the
        // AOD colors take the palette-based values computed above.
        if (mClockInfo.isAutoPrimaryColor() && mClockInfo.isAutoSecondaryColor()) {
            mClockInfo.setBlendColor(blendColor);
            mClockInfo.setSecondaryBlendColor(blendColor);
            mClockInfo.setAodPrimaryColor(originMagazinePrimaryAutoColor);
            mClockInfo.setAodBlendColor(originMagazinePrimaryAutoColor);
            mClockInfo.setAodSecondaryColor(originMagazineSecondaryAutoColor);
            mClockInfo.setAodSecondaryBlendColor(originMagazineSecondaryAutoColor);
            mClockInfo.setFullAodBlendColor(aodBlendColor);
            mClockInfo.setFullAodSecondaryBlendColor(aodBlendColor);
        } else if (mClockInfo.isAutoPrimaryColor()) {
            // Only the primary channel is automatic: its blend color follows the secondary blend
            // color, and all four AOD slots share one transformed value, as do both full AOD blend
            // slots.
            blendColor = mClockInfo.getSecondaryBlendColor();
            mClockInfo.setBlendColor(blendColor);
            int autoBlendColor = GlobalColorUtils.transformAodColor(blendColor);
            int autoPrimarySecondaryColor =
                    GlobalColorUtils.transformFullAodColor(blendColor);
            mClockInfo.setAodPrimaryColor(autoBlendColor);
            mClockInfo.setAodBlendColor(autoBlendColor);
            mClockInfo.setAodSecondaryColor(autoBlendColor);
            mClockInfo.setAodSecondaryBlendColor(autoBlendColor);
            mClockInfo.setFullAodBlendColor(autoPrimarySecondaryColor);
            mClockInfo.setFullAodSecondaryBlendColor(autoPrimarySecondaryColor);
        } else if (mClockInfo.isAutoSecondaryColor()) {
            // Mirror of the branch above: the secondary blend color follows the primary blend
            // color.
            blendColor = mClockInfo.getBlendColor();
            mClockInfo.setSecondaryBlendColor(blendColor);
            int autoBlendColor = GlobalColorUtils.transformAodColor(blendColor);
            int autoPrimarySecondaryColor =
                    GlobalColorUtils.transformFullAodColor(blendColor);
            mClockInfo.setAodPrimaryColor(autoBlendColor);
            mClockInfo.setAodBlendColor(autoBlendColor);
            mClockInfo.setAodSecondaryColor(autoBlendColor);
            mClockInfo.setAodSecondaryBlendColor(autoBlendColor);
            mClockInfo.setFullAodBlendColor(autoPrimarySecondaryColor);
            mClockInfo.setFullAodSecondaryBlendColor(autoPrimarySecondaryColor);
        } else {
            // blendColor is reused as a scratch value, first for the AOD form of the primary blend
            // color and then for the secondary one.
            blendColor = GlobalColorUtils.transformAodColor(mClockInfo.getBlendColor());
            mClockInfo.setAodPrimaryColor(blendColor);
            mClockInfo.setAodBlendColor(blendColor);
            mClockInfo.setFullAodBlendColor(
                    GlobalColorUtils.transformFullAodColor(mClockInfo.getBlendColor()));
            blendColor = GlobalColorUtils.transformAodColor(mClockInfo.getSecondaryBlendColor());
            mClockInfo.setAodSecondaryColor(blendColor);
            mClockInfo.setAodSecondaryBlendColor(blendColor);
            mClockInfo.setFullAodSecondaryBlendColor(
                    GlobalColorUtils.transformFullAodColor(mClockInfo.getSecondaryBlendColor()));
        }
        mClockInfo.updateInfoColors();
    }

    /**
     * Light text draws on primary85 and primary93 and dark text on secondary60 and secondary70
     * when both channels are automatic. A single automatic channel is the other color shifted by
     * tone: -8 or +8 for light text, -10 or +10 for dark text. With neither automatic, the chosen
     * colors are kept.
     */
    private void setSolidColor(boolean darkText, Map<?, ?> palette) {
        if (!darkText) {
            if (mClockInfo.isAutoPrimaryColor() && mClockInfo.isAutoSecondaryColor()) {
                int primaryColor =
                        getPaletteColor(palette, "primary85", mClockInfo.getPrimaryColor());
                int secondaryColor =
                        getPaletteColor(palette, "primary93", mClockInfo.getSecondaryColor());
                mClockInfo.setPrimaryColor(primaryColor);
                mClockInfo.setSecondaryColor(secondaryColor);
            } else if (mClockInfo.isAutoPrimaryColor()) {
                int newColor = GlobalColorUtils.addColorTone(mClockInfo.getSecondaryColor(), -8D);
                mClockInfo.setPrimaryColor(newColor);
            } else if (mClockInfo.isAutoSecondaryColor()) {
                int newColor = GlobalColorUtils.addColorTone(mClockInfo.getPrimaryColor(), 8D);
                mClockInfo.setSecondaryColor(newColor);
            }
        } else {
            if (mClockInfo.isAutoPrimaryColor() && mClockInfo.isAutoSecondaryColor()) {
                int primaryColor = getPaletteColor(palette, "secondary60", mClockInfo.getPrimaryColor());
                int secondaryColor = getPaletteColor(palette, "secondary70", mClockInfo.getSecondaryColor());
                mClockInfo.setPrimaryColor(primaryColor);
                mClockInfo.setSecondaryColor(secondaryColor);
            } else if (mClockInfo.isAutoPrimaryColor()) {
                int newColor = GlobalColorUtils.addColorTone(mClockInfo.getSecondaryColor(), -10D);
                mClockInfo.setPrimaryColor(newColor);
            } else if (mClockInfo.isAutoSecondaryColor()) {
                int newColor = GlobalColorUtils.addColorTone(mClockInfo.getPrimaryColor(), 10D);
                mClockInfo.setSecondaryColor(newColor);
            }
        }
        // This runs after the branch, so the magazine and AOD colors reflect the primary and
        // secondary values just chosen.
        mClockInfo.setOriginMagazineColor(mClockInfo.getPrimaryColor());
        mClockInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(mClockInfo.getPrimaryColor()));
        mClockInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(mClockInfo.getSecondaryColor()));
        mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(mClockInfo.getPrimaryColor()));
        mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(mClockInfo.getSecondaryColor()));
        mClockInfo.updateInfoColors();
    }

    /**
     * Nothing happens when both channels are automatic, because setSolidColor then takes both from
     * the palette. Otherwise every manually chosen channel gets its blend color back as its solid
     * color.
     */
    private void adaptMixToSolid() {
        if (mClockInfo.isAutoPrimaryColor() && mClockInfo.isAutoSecondaryColor()) {
            return;
        }
        if (mClockInfo.isAutoPrimaryColor()) {
            mClockInfo.setSecondaryColor(mClockInfo.getSecondaryBlendColor());
        } else if (mClockInfo.isAutoSecondaryColor()) {
            mClockInfo.setPrimaryColor(mClockInfo.getBlendColor());
        } else {
            mClockInfo.setPrimaryColor(mClockInfo.getBlendColor());
            mClockInfo.setSecondaryColor(mClockInfo.getSecondaryBlendColor());
        }
    }

    /**
     * Falls back to defColor when the palette or the name is null, or the key maps to null. For
     * example, a palette without "primary85" returns the current primary color, so that color
     * stays unchanged.
     */
    private int getPaletteColor(Map<?, ?> palette, String name, int defColor) {
        if (palette == null || name == null || palette.get(name) == null) {
            return defColor;
        }
        return (int) palette.get(name);
    }

    public BaseFontStyle getFontStyle() {
        return fontStyle;
    }

    public Typeface getMiSansDemiBold() {
        return FontUtils.getMiSans(520);
    }

    @Override
    public int getMagazineColor() {
        if (mClockInfo != null) {
            // Returns the origin magazine color passed through ColorUtils.blendColor with factor
            // 0.6. The base class value is used only before any style info is set.
            return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
        }
        return super.getMagazineColor();
    }

    @Override
    public int getNotificationClockBottom() {
        // A larger or smaller top margin is chosen depending on whether the magazine info is
        // shown.
        return mMagazineInfoVisible ?
                getDimen(R.dimen.miui_oversize_a_notification_magazine_margin_top) :
                getDimen(R.dimen.miui_oversize_a_notification_margin_top);
    }

    /**
     * Get gradient color params for the current display type.
     */
    @Override
    public float[] getGradientParams() {
        float[] params;
        if (mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        // AOD display types read the AOD gradient, and every other display type reads the
        // lock-screen gradient.
        if (ClockStyleInfo.isAODType(mClockInfo.getDisplayType())) {
            params = mClockInfo.getAodGradientParams();
        } else {
            params = mClockInfo.getLockGradientParams();
        }
        return params;
    }

    @Override
    public float[] getGradientAnimationParams() {
        if (mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        // Unlike getGradientParams, this returns the AOD gradient whatever the display type.
        return mClockInfo.getAodGradientParams();
    }

    @Override
    public void clearColorEffect(boolean isSetClockStyle) {
        // setClockStyleInfo calls this with false right after assigning mClockInfo, so switching
        // to a gradual style keeps its gradient parameters.
        if (mClockInfo == null) {
            return;
        }
        int type = mClockInfo.getClockEffect();
        // Gradual effects keep their gradient params unless a reset is forced
        if (isSetClockStyle || !ClockEffectUtils.isGradualType(type)) {
            resetGradientParams();
        }
    }
}
