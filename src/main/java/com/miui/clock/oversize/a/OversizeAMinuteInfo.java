/*
 * Supplies the layout and gradient settings for the minute-only oversize A clock, choosing preset
 * gradient arrays for lock and AOD from mGradientIndex.
 */
package com.miui.clock.oversize.a;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class OversizeAMinuteInfo extends OversizeABaseInfo {
    public OversizeAMinuteInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_oversize_a_minute;
    }

    /**
     * Indices 1 to 3 pick the matching preset, and any other index, such as 0 or 7, falls back to
     * PARAMS_0. The chosen array is passed with 0.5f to scaleGradientParamsRadius.
     */
    @Override
    public float[] getLockGradientParams() {
        int i = this.mGradientIndex;
        return ClockEffectUtils.scaleGradientParamsRadius(i == 1 ? Effect.OversizeAMinuteEffect.Gradient_NORMAL_PARAMS_1 : i == 2 ? Effect.OversizeAMinuteEffect.Gradient_NORMAL_PARAMS_2 : i == 3 ? Effect.OversizeAMinuteEffect.Gradient_NORMAL_PARAMS_3 : Effect.OversizeAMinuteEffect.Gradient_NORMAL_PARAMS_0, 0.5f);
    }

    /**
     * The same index rules as the lock variant, but the AOD presets are used.
     */
    @Override
    public float[] getAodGradientParams() {
        int i = this.mGradientIndex;
        return ClockEffectUtils.scaleGradientParamsRadius(i == 1 ? Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_1 : i == 2 ? Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_2 : i == 3 ? Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_3 : Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_0, 0.5f);
    }
}
