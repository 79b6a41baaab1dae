/*
 * Supplies the layout and lock-screen gradient parameters for the minute clock, choosing among
 * preset float arrays in Effect by gradient type and gradient index.
 */
package com.miui.clock.padexclusive.c;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;

public class PadExclusiveCMinuteInfo extends PadExclusiveCBaseInfo {

    public PadExclusiveCMinuteInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_pad_exclusive_c_minute;
    }

    @Override
    public float[] getLockGradientParams() {
        // Land gradient type uses the landscape preset table instead of the normal one.
        if (getGradientType() == Effect.LAND_GRADIENT) {
            return getLockLandGradientParams();
        }
        // Indexes 1 to 3 map to their own presets; 0 or any other value falls through to PARAMS_0.
        if (mGradientIndex == 1) return Effect.PadExclusiveCMinuteEffect.Gradient_NORMAL_PARAMS_1;
        if (mGradientIndex == 2) return Effect.PadExclusiveCMinuteEffect.Gradient_NORMAL_PARAMS_2;
        if (mGradientIndex == 3) return Effect.PadExclusiveCMinuteEffect.Gradient_NORMAL_PARAMS_3;
        return Effect.PadExclusiveCMinuteEffect.Gradient_NORMAL_PARAMS_0;
    }

    @Override
    public float[] getLockLandGradientParams() {
        // Same index mapping as the normal table: 1 to 3 pick their presets, anything else gets
        // PARAMS_0.
        if (mGradientIndex == 1) return Effect.PadExclusiveCLandMinuteEffect.Gradient_NORMAL_PARAMS_1;
        if (mGradientIndex == 2) return Effect.PadExclusiveCLandMinuteEffect.Gradient_NORMAL_PARAMS_2;
        if (mGradientIndex == 3) return Effect.PadExclusiveCLandMinuteEffect.Gradient_NORMAL_PARAMS_3;
        return Effect.PadExclusiveCLandMinuteEffect.Gradient_NORMAL_PARAMS_0;
    }

}
