/*
 * Holds the settings for the minute-only oversize B clock: the layout to inflate and the
 * lock-screen and AOD gradient parameter sets, both chosen by the gradient index.
 */
package com.miui.clock.oversize.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class OversizeBMinuteInfo extends OversizeBBaseInfo {
    public OversizeBMinuteInfo(ClockBean clockBean, int pagePosition) {
        super(clockBean, pagePosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_oversize_b_minute;
    }

    @Override
    public float[] getLockGradientParams() {
        // Indexes 1 to 3 pick their own set; any other value, such as 0, 5 or -1, falls back to
        // set 0.
        final float[] params = (mGradientIndex == 1)
                ? Effect.OversizeBMinuteEffect.Gradient_NORMAL_PARAMS_1
                : (mGradientIndex == 2)
                    ? Effect.OversizeBMinuteEffect.Gradient_NORMAL_PARAMS_2
                    : (mGradientIndex == 3)
                        ? Effect.OversizeBMinuteEffect.Gradient_NORMAL_PARAMS_3
                        : Effect.OversizeBMinuteEffect.Gradient_NORMAL_PARAMS_0;

        // The chosen set goes to scaleGradientParamsRadius with a factor of 0.5 before it is
        // returned.
        return ClockEffectUtils.scaleGradientParamsRadius(params, 0.5f);
    }

    @Override
    public float[] getAodGradientParams() {
        // Picks the AOD set by the same index rule as the lock-screen set, so an index of 4 falls
        // back to set 0.
        final float[] params = (mGradientIndex == 1)
                ? Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_1
                : (mGradientIndex == 2)
                    ? Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_2
                    : (mGradientIndex == 3)
                        ? Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_3
                        : Effect.OversizeBMinuteEffect.Gradient_AOD_PARAMS_0;

        return ClockEffectUtils.scaleGradientParamsRadius(params, 0.5f);
    }
}
