/*
 * Style info for the hour-only oversize clock. It names the layout to inflate and picks
 * lock-screen or AOD gradient parameters from mGradientIndex, halving their radius.
 */
package com.miui.clock.oversize.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class OversizeBHourInfo extends OversizeBBaseInfo {

    public OversizeBHourInfo(ClockBean clock, int style) {
        super(clock, style);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_oversize_b_hour;
    }

    /**
     * Indices 1 to 3 pick their own set; 0 or any other value falls back to set 0. The radius is
     * then scaled by 0.5.
     */
    @Override
    public float[] getLockGradientParams() {
        float[] params;
        if (mGradientIndex == 1) {
            params = Effect.OversizeBHourEffect.Gradient_NORMAL_PARAMS_1;
        } else if (mGradientIndex == 2) {
            params = Effect.OversizeBHourEffect.Gradient_NORMAL_PARAMS_2;
        } else if (mGradientIndex == 3) {
            params = Effect.OversizeBHourEffect.Gradient_NORMAL_PARAMS_3;
        } else {
            params = Effect.OversizeBHourEffect.Gradient_NORMAL_PARAMS_0;
        }
        return ClockEffectUtils.scaleGradientParamsRadius(params, 0.5f);
    }

    /**
     * AOD counterpart of getLockGradientParams, with the same index fallback and halved radius.
     */
    @Override
    public float[] getAodGradientParams() {
        float[] params;
        if (mGradientIndex == 1) {
            params = Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_1;
        } else if (mGradientIndex == 2) {
            params = Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_2;
        } else if (mGradientIndex == 3) {
            params = Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_3;
        } else {
            params = Effect.OversizeBHourEffect.Gradient_AOD_PARAMS_0;
        }
        return ClockEffectUtils.scaleGradientParamsRadius(params, 0.5f);
    }
}
