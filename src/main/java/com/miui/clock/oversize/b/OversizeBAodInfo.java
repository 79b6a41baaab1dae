/*
 * Provides the layout and AOD gradient parameters for the oversize B clock. The gradient index
 * picks one of four parameter sets, and the radius of the chosen set is halved.
 */
package com.miui.clock.oversize.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class OversizeBAodInfo extends OversizeBBaseInfo {

    public OversizeBAodInfo(ClockBean style, int gradientIndex) {
        super(style, gradientIndex);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_oversize_b_aod;
    }

    @Override
    public float[] getAodGradientParams() {
        // Indexes 1 to 3 pick their matching set; any other value, including 0 or a negative one,
        // falls back to set 0.
        float[] raidus = mGradientIndex == 1 ? Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_1
                : (mGradientIndex == 2) ? Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_2
                : (mGradientIndex == 3) ? Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_3
                : Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_0;
        return ClockEffectUtils.scaleGradientParamsRadius(raidus, 0.5F);
    }

    public float[] getAodHourGradientParams() {
        float[] raidus = mGradientIndex == 1 ? Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_1
                : (mGradientIndex == 2) ? Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_2
                : (mGradientIndex == 3) ? Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_3
                : Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_0;
        float[] hourRadius = ClockEffectUtils.scaleGradientParamsRadius(raidus, 0.5F);
        // After the radius is halved, the whole parameter set is scaled by 0.432, so the hour
        // group gets smaller values than getAodGradientParams returns.
        return ClockEffectUtils.scaleGradientParams(hourRadius, 0.432F);
    }

    public float[] getAodMinuteGradientParams() {
        // Minutes use their own effect arrays but the same index mapping and the same scaling as
        // the hour group.
        float[] raidus = mGradientIndex == 1 ? Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_1
                : (mGradientIndex == 2) ? Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_2
                : (mGradientIndex == 3) ? Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_3
                : Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_0;
        float[] minuteRadius = ClockEffectUtils.scaleGradientParamsRadius(raidus, 0.5F);
        return ClockEffectUtils.scaleGradientParams(minuteRadius, 0.432F);
    }
}
