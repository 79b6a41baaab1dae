/*
 * Holds style data for the hour variant of the oversize A clock: it names the hour layout and
 * picks gradient parameters by mGradientIndex.
 */
package com.miui.clock.oversize.a;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class OversizeAHourInfo extends OversizeABaseInfo {

    public OversizeAHourInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_oversize_a_hour;
    }

    @Override
    public float[] getLockGradientParams() {
        // Indices 1 to 3 select their matching set; any other value, including 0, falls back to
        // set 0.
        float[] sourceParams = mGradientIndex == 1 ? Effect.OversizeAHourEffect.Gradient_NORMAL_PARAMS_1
                : mGradientIndex == 2 ? Effect.OversizeAHourEffect.Gradient_NORMAL_PARAMS_2
                : mGradientIndex == 3 ? Effect.OversizeAHourEffect.Gradient_NORMAL_PARAMS_3
                : Effect.OversizeAHourEffect.Gradient_NORMAL_PARAMS_0;
        // The chosen parameters are returned with their radius scaled by 0.5.
        return ClockEffectUtils.scaleGradientParamsRadius(sourceParams, 0.5F);
    }

    @Override
    public float[] getAodGradientParams() {
        // Same selection and fallback as the lock-screen parameters, but drawn from the AOD sets.
        float[] sourceParams =  mGradientIndex == 1 ? Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_1
                : mGradientIndex == 2 ? Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_2
                : mGradientIndex == 3 ? Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_3
                : Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_0;
        // AOD parameters get the same 0.5 radius scaling as the lock-screen ones.
        return ClockEffectUtils.scaleGradientParamsRadius(sourceParams, 0.5F);
    }
}
