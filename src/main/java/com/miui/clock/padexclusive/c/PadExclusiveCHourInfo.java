/*
 * Describes the hour-only variant of this clock style. It supplies the layout to inflate and
 * chooses gradient parameter arrays by gradient type and by mGradientIndex.
 */
package com.miui.clock.padexclusive.c;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;

public class PadExclusiveCHourInfo extends PadExclusiveCBaseInfo {

    public PadExclusiveCHourInfo(ClockBean clockInfo) {
        super(clockInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_pad_exclusive_c_hour;
    }

    @Override
    public float[] getLockGradientParams() {
        // The land gradient type takes its values from the separate land table.
        if (getGradientType() == Effect.LAND_GRADIENT) {
            return getLockLandGradientParams();
        }
        // Indices 1 to 3 map to arrays of the same number. For example, mGradientIndex 2 returns
        // Gradient_NORMAL_PARAMS_2. Any other value, including 0 or one out of range, falls back
        // to set 0.
        if (mGradientIndex == 1) {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_1;
        }
        if (mGradientIndex == 2) {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_2;
        }
        if (mGradientIndex == 3) {
            return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_3;
        }
        return Effect.PadExclusiveCHourEffect.Gradient_NORMAL_PARAMS_0;
    }

    @Override
    public float[] getLockLandGradientParams() {
        // Uses the same index mapping as the normal table. Unmatched indices fall back to
        // Gradient_NORMAL_PARAMS_0.
        if (mGradientIndex == 1) {
            return Effect.PadExclusiveCLandHourEffect.Gradient_NORMAL_PARAMS_1;
        }
        if (mGradientIndex == 2) {
            return Effect.PadExclusiveCLandHourEffect.Gradient_NORMAL_PARAMS_2;
        }
        if (mGradientIndex == 3) {
            return Effect.PadExclusiveCLandHourEffect.Gradient_NORMAL_PARAMS_3;
        }
        return Effect.PadExclusiveCLandHourEffect.Gradient_NORMAL_PARAMS_0;
    }
}
