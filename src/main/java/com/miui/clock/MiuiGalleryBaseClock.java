/*
 * Base for gallery-style clock views that keeps the wallpaper palette, the gradient parameters and
 * the magazine-info container in one place for subclasses. Palette values from setClockPalette are
 * stored so that turning high text contrast off can replay them, while turning it on clears the
 * effect and applies high-contrast colors instead. Gradient parameters set through
 * updateGradientEffectColor are kept only in a SystemUI context and take precedence over the
 * style's own parameters until resetGradientParams is called.
 */
package com.miui.clock;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Arrays;
import java.util.Map;

public abstract class MiuiGalleryBaseClock extends MiuiBaseClock2 implements MiuiClockController.IClockView {

    private boolean mInAnimationToFullAod = false;
    private boolean isToFullAod = false;
    private int mTextDarkAlpha = 255;

    protected int mChoosePaletteType;
    protected boolean mTextDark;
    protected Map mPalette;
    protected boolean mWallpaperSupportDepth;
    /**
     * Non-null only after updateGradientEffectColor ran in a SystemUI context; read first by
     * getCurrentGradientParams.
     */
    private float[] userAnimGradientParams;

    protected ViewGroup mMagazineGroup;
    protected boolean mMagazineInfoVisible;

    public MiuiGalleryBaseClock(Context context) {
        super(context);
    }

    public MiuiGalleryBaseClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiGalleryBaseClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stays null if the inflated layout has no such container, so every user null-checks it or
        // passes it on.
        mMagazineGroup = findViewById(R.id.magazine_info_container);
    }

    @Override
    public void setMagazineInfoVisible(boolean isVisible) {
        mMagazineInfoVisible = isVisible;
        ViewGroup viewGroup = mMagazineGroup;
        if (viewGroup != null) {
            viewGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        // Refreshes the time after the visibility change.
        updateTime();
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        // MAGAZINE_INFO may yield null when the container was not found.
        return viewType == ClockViewType.MAGAZINE_INFO ? mMagazineGroup : super.getIClockView(viewType);
    }

    @Override
    public void updateGradientEffectColor(float[] params) {
        super.updateGradientEffectColor(params);
        if (DateFormatUtils.isSystemUI(getContext())) {
            userAnimGradientParams = params;
        }
    }

    protected void resetGradientParams() {
        userAnimGradientParams = null;
    }

    protected int getDimen(int id) {
        return super.getDimen(id);
    }

    protected float[] getCurrentGradientParams() {
        // Stored params win over getGradientParams until resetGradientParams clears them.
        return userAnimGradientParams == null ? getGradientParams() : userAnimGradientParams;
    }

    protected float getScaleByGradientDesign() {
        float designDp = DeviceConfig.getDesignDp(mContext);
        // Example: a smallest width of 1080 and a design dp of 400 give 2.7 / 2.7551022 ≈ 0.98.
        return (mSmallestScreenWidth / designDp) / 2.7551022f;
    }

    @Override
    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        mChoosePaletteType = choosePaletteType;
        mTextDark = textDark;
        mPalette = palette;
        mWallpaperSupportDepth = wallpaperSupportDepth;
        // Only the "secondary60" entry of the palette is logged.
        StringBuilder sb = new StringBuilder("setClockPalette: type = ").append(choosePaletteType).append(", textDark = ").append(textDark).append(", palette = ");
        String paletteDescription = "null";
        if (palette != null) {
            paletteDescription = "secondary60=" + palette.get("secondary60");
        }
        Log.d("ClockPalette", sb.append(paletteDescription).toString());
    }

    @Override
    public abstract int getNotificationClockBottom();

    @Override
    public void setGradientIndex(int index) {
        ClockStyleInfo clockStyleInfo = getClockStyleInfo();
        if (clockStyleInfo == null) {
            return;
        }
        // The index is stored before the params are read and reapplied; with stored params in a
        // SystemUI context, the same array is written back to the field.
        clockStyleInfo.setGradientIndex(index);
        float[] currentGradientParams = getCurrentGradientParams();
        Log.d("MiuiGalleryBaseClock", "setGradientIndex update " + Arrays.toString(currentGradientParams));
        updateGradientEffectColor(currentGradientParams);
    }

    protected void updateHighTextColors(final ClockStyleInfo clockStyleInfo) {
        // Does nothing unless high text contrast is on and a style info exists.
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            if (clockStyleInfo != null) {
                clockStyleInfo.updateAodHighTextColors();
                if (ClockEffectUtils.isBlurMixType(clockStyleInfo.getClockEffect())) {
                    // For blur-mix effects, only colors not chosen automatically are converted
                    // from the blend color.
                    if (!clockStyleInfo.isAutoPrimaryColor()) {
                        clockStyleInfo.convertPrimaryColorByBlendColor(true);
                    }
                    if (!clockStyleInfo.isAutoSecondaryColor()) {
                        clockStyleInfo.convertSecondaryColorByBlendColor(true);
                    }
                }
                updateColor();
            }
        }
    }

    @Override
    public void updateClockBlendColor(int startColor, int endColor) {
        super.updateClockBlendColor(startColor, endColor);
    }

    // While animating towards full AOD, dark text is dropped; while animating away from it, dark text is forced.
    public boolean updateTextDark(boolean textDark) {
        // Returns false only when animating, heading to full AOD and textDark is true; every other
        // case returns textDark unchanged.
        return (!mInAnimationToFullAod || !isToFullAod || !textDark) ? (!mInAnimationToFullAod || isToFullAod || !textDark) ? textDark : true : false;
    }

    public int getTextDarkAlpha(boolean textDark) {
        // Example: animating with textDark true yields mTextDarkAlpha in both directions; not
        // animating or textDark false yields 255.
        return (!mInAnimationToFullAod || !isToFullAod || !textDark) ? (!mInAnimationToFullAod || isToFullAod || !textDark) ? 255 : mTextDarkAlpha : mTextDarkAlpha;
    }

    @Override
    public void onHighTextContrastEnabledChanged(boolean enabled) {
        super.onHighTextContrastEnabledChanged(enabled);
        if (enabled) {
            // The color effect is cleared before the high-contrast colors are applied.
            clearColorEffect();
            updateHighTextColors(getClockStyleInfo());
        } else {
            // Replays the last stored palette, which may be null if none was ever set.
            setClockPalette(mChoosePaletteType, mTextDark, mPalette, mWallpaperSupportDepth);
        }
    }

    /** Drops the container's pass-through blur. */
    protected void clearPassBlur() {
        MiuiBlurUtils.clearContainerPassBlur(this);
    }

    public boolean isToFullAod() {
        return isToFullAod;
    }

    public int getmTextDarkAlpha() {
        return mTextDarkAlpha;
    }
}
