/*
 * Holds style data for magazine C clocks. The constructor stores the display type, then copies
 * colors, style, diffusion, blur and effect flags from a ClockBean. A style value of 5 selects the
 * MagazineCStyle1Effect gradient tables and any other value selects Style2. mGradientIndex picks
 * one of four lock or AOD tables, which are rescaled before being returned. Super save mode
 * replaces the secondary color with a fixed gray.
 */
package com.miui.clock.magazine;

import android.graphics.Color;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public abstract class MiuiMagazineCBaseInfo extends ClockStyleInfo {

    protected boolean enableDiffusion;
    /**
     * Defaults to 5, which stays in effect when the bean is null and selects the Style1 gradient
     * tables.
     */
    protected int mClockStyle = 5;

    protected int displayType;

    public MiuiMagazineCBaseInfo(ClockBean clockbean, int displaytype) {
        // Assigned before parsing so the display type is set even when the bean is null.
        displayType = displaytype;
        parseClockBean(clockbean);
    }

    private void parseClockBean(ClockBean clockBean) {
        // A null bean leaves all inherited values at their defaults and mClockStyle at 5.
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setClockStyle(clockBean.getStyle());
        setEnableDiffusion(clockBean.isEnableDiffusion());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        // Animation colors start out equal to the bean's static primary and secondary colors.
        setAnimationPrimaryColor(clockBean.getPrimaryColor());
        setAnimationSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    @Override
    public int getSecondaryColor() {
        // While super save is on, this fixed gray is returned whatever secondary color is stored;
        // otherwise the inherited value is used.
        if (isSuperSaveOpen()) {
            return Color.parseColor("#757575");
        }
        return super.getSecondaryColor();
    }

    public void setClockStyle(int clockStyle) {
        mClockStyle = clockStyle;
    }

    public int getClockStyle() {
        return mClockStyle;
    }

    public boolean isEnableDiffusion() {
        return enableDiffusion;
    }

    public void setEnableDiffusion(boolean enabled) {
        this.enableDiffusion = enabled;
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }

    @Override
    public float[] getLockGradientParams() {
        float[] originParams;
        // Only style 5 uses Style1; for example, a style of 6 falls to the Style2 tables.
        if (mClockStyle == 5) {
            // Indexes 0 to 3 each map to their own table; any other value, such as -1 or 7, falls
            // through to default and gets the index-0 table.
            switch (mGradientIndex) {
                case 0:
                default:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_NORMAL_PARAMS_0;
                    break;
                case 1:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_NORMAL_PARAMS_1;
                    break;
                case 2:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_NORMAL_PARAMS_2;
                    break;
                case 3:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_NORMAL_PARAMS_3;
                    break;
            }
        } else {
            switch (mGradientIndex) {
                case 0:
                default:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_NORMAL_PARAMS_0;
                    break;
                case 1:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_NORMAL_PARAMS_1;
                    break;
                case 2:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_NORMAL_PARAMS_2;
                    break;
                case 3:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_NORMAL_PARAMS_3;
                    break;
            }
        }
        // The chosen table is passed with a factor of 0.5f to
        // ClockEffectUtils.scaleGradientParamsRadius, and its result is returned instead of the
        // table itself.
        return ClockEffectUtils.scaleGradientParamsRadius(originParams, 0.5f);
    }

    @Override
    public float[] getAodGradientParams() {
        float[] originParams;
        // Same style and index selection as the lock-screen method, but drawing from the AOD
        // tables.
        if (mClockStyle == 5) {
            switch (mGradientIndex) {
                case 0:
                default:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_AOD_PARAMS_0;
                    break;
                case 1:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_AOD_PARAMS_1;
                    break;
                case 2:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_AOD_PARAMS_2;
                    break;
                case 3:
                    originParams = Effect.MagazineCStyle1Effect.Gradient_AOD_PARAMS_3;
                    break;
            }
        } else {
            switch (mGradientIndex) {
                case 0:
                default:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_AOD_PARAMS_0;
                    break;
                case 1:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_AOD_PARAMS_1;
                    break;
                case 2:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_AOD_PARAMS_2;
                    break;
                case 3:
                    originParams = Effect.MagazineCStyle2Effect.Gradient_AOD_PARAMS_3;
                    break;
            }
        }
        // Scaled with the same 0.5f factor as the lock-screen params.
        return ClockEffectUtils.scaleGradientParamsRadius(originParams, 0.5f);
    }

    // secondaryColor 为 0 时，转换为白色
    @Override
    public void updateAodHighTextColors() {
        // Only zero is replaced and any other color is left as is; the field itself changes, so
        // later getSecondaryColor calls outside super save return white.
        if (secondaryColor == 0) {
            secondaryColor = Color.WHITE;
        }
    }
}
