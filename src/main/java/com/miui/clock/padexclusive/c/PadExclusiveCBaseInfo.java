/*
 * Defines the base style info for the pad-exclusive C clocks. The constructor copies colors,
 * effect and blur flags from a ClockBean. Lock gradient parameters are taken from the C hour
 * tables, keyed by mGradientIndex.
 */
package com.miui.clock.padexclusive.c;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;

public abstract class PadExclusiveCBaseInfo extends ClockStyleInfo {

    public PadExclusiveCBaseInfo(ClockBean clockBean) {
        parseClockBean(clockBean);
    }

    /**
     * Private, so subclasses cannot override this copying; a null bean leaves every field at its
     * default.
     */
    private void parseClockBean(ClockBean clockBean) {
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

    @Override
    public float[] getLockGradientParams() {
        // Indices 1 to 3 pick their hour table, and any other index, including 0 or a negative
        // one, gets PARAMS_0.
        if (this.mGradientIndex == 1) {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_1;
        } else if (this.mGradientIndex == 2) {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_2;
        } else if (this.mGradientIndex == 3) {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_3;
        } else {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_0;
        }
    }
}
