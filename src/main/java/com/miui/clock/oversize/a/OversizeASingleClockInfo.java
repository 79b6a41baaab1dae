/*
 * Supplies the layout and the gradient parameters for the single oversize A clock. mGradientIndex
 * chooses among four preset sets: 1, 2 and 3 pick their own set, and any other value falls back to
 * set 0.
 */
package com.miui.clock.oversize.a;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class OversizeASingleClockInfo extends OversizeABaseInfo {
    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_oversize_a_single;
    }

    public OversizeASingleClockInfo(ClockBean clockBean, int gradientIndex) {
        super(clockBean, gradientIndex);
    }

    @Override
    public float[] getAodGradientParams() {
        int i = this.mGradientIndex;
        if (i == 1) {
            return Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_1;
        }
        if (i == 2) {
            return Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_2;
        }
        return i == 3 ? Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_3 : Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_0;
    }

    public float[] getAodHourGradientParams() {
        float[] gradientHourParams;
        int i = this.mGradientIndex;
        if (i == 1) {
            gradientHourParams = Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_1;
        } else if (i == 2) {
            gradientHourParams = Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_2;
        } else if (i == 3) {
            gradientHourParams = Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_3;
        } else {
            gradientHourParams = Effect.OversizeAHourEffect.Gradient_AOD_PARAMS_0;
        }
        // The radius values are halved first, and then the whole set is scaled by 0.4, the same
        // factor OversizeASingleClock applies to digit size.
        return ClockEffectUtils.scaleGradientParams(ClockEffectUtils.scaleGradientParamsRadius(gradientHourParams, 0.5f), 0.4f);
    }

    public float[] getAodMinuteGradientParams() {
        float[] gradientMinuteParams;
        int i = this.mGradientIndex;
        if (i == 1) {
            gradientMinuteParams = Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_1;
        } else if (i == 2) {
            gradientMinuteParams = Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_2;
        } else if (i == 3) {
            gradientMinuteParams = Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_3;
        } else {
            gradientMinuteParams = Effect.OversizeAMinuteEffect.Gradient_AOD_PARAMS_0;
        }
        // The minute presets get the same selection and the same 0.5-then-0.4 scaling as the hour
        // parameters.
        return ClockEffectUtils.scaleGradientParams(ClockEffectUtils.scaleGradientParamsRadius(gradientMinuteParams, 0.5f), 0.4f);
    }
}
