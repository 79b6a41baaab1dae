/*
 * Holds the style settings shared by the pad-exclusive A clock variants. The constructor stores
 * the display type and then calls parseClockBean, which copies colors, effect and blur flags from
 * a ClockBean. Subclass overrides of parseClockBean run inside this constructor. The lock gradient
 * table is chosen from mGradientIndex.
 */
package com.miui.clock.padexclusive.a.clockinfo;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;

public abstract class PadExclusiveABaseInfo extends ClockStyleInfo {

    /**
     * Starts at -1; the setter never stores 0, so the value is -1 or the last non-zero color set.
     */
    private int plainBlendColor = -1;
    protected  int plainColor = -1;
    protected int displayType;

    /**
     * Assigns displayType before parsing so that an overriding parseClockBean can already read it.
     */
    public PadExclusiveABaseInfo(ClockBean clockBean,int displayType) {
        this.displayType = displayType;
        parseClockBean(clockBean);
    }

    protected void parseClockBean(ClockBean clockBean) {
        // A null bean leaves every inherited color and flag at its default.
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    public int getPlainColor() {
        return this.plainColor;
    }

    public void setPlainColor(int color) {
        // A zero color is ignored, keeping the previous value; for example, setPlainColor(0) after
        // the default leaves -1.
        if (color != 0) {
            this.plainColor = color;
        }
    }

    public int getPlainBlendColor() {
        // Reports -1 in place of 0.
        return this.plainBlendColor == 0 ? -1 : this.plainBlendColor;
    }

    public void setPlainBlendColor(int color) {
        if (color != 0) {
            this.plainBlendColor = color;
        }
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }

    @Override
    public float[] getLockGradientParams() {
        // Indices 1 to 3 pick the matching table; any other value, including 0 or a negative one,
        // falls to PARAMS_0.
        if (this.mGradientIndex == 1) {
            return Effect.PadExclusiveAEffect.Gradient_NORMAL_PARAMS_1;
        } else if (this.mGradientIndex == 2) {
            return Effect.PadExclusiveAEffect.Gradient_NORMAL_PARAMS_2;
        } else if (this.mGradientIndex == 3) {
            return Effect.PadExclusiveAEffect.Gradient_NORMAL_PARAMS_3;
        } else {
            return Effect.PadExclusiveAEffect.Gradient_NORMAL_PARAMS_0;
        }

    }
}
