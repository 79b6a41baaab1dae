/*
 * Describes the standard pad-exclusive A clock: it inflates its own layout and chooses lock
 * gradient tables. In landscape gradient mode it uses the land tables; otherwise it uses the A
 * tables, keyed by mGradientIndex.
 */
package com.miui.clock.padexclusive.a.clockinfo;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.Effect;

public class PadExclusiveAClockInfo extends PadExclusiveABaseInfo {

    public PadExclusiveAClockInfo(ClockBean clockBean,int displayType) {
        super(clockBean,displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_pad_exclusive_a;
    }

    @Override
    public float[] getLockGradientParams() {
        // Landscape gradient mode takes priority over the index, so the portrait tables below are
        // used only for other gradient types.
        if (this.getGradientType() == Effect.LAND_GRADIENT) {
            return getLockLandGradientParams();
        }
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

    @Override
    public float[] getLockLandGradientParams() {
        // Same index mapping as the portrait tables: 1, 2 or 3 select their table, and every other
        // index gets PARAMS_0.
        if (this.mGradientIndex == 1) {
            return Effect.PadExclusiveALandEffect.Gradient_NORMAL_PARAMS_1;
        } else if (this.mGradientIndex == 2) {
            return Effect.PadExclusiveALandEffect.Gradient_NORMAL_PARAMS_2;
        } else if (this.mGradientIndex == 3) {
            return Effect.PadExclusiveALandEffect.Gradient_NORMAL_PARAMS_3;
        } else {
            return Effect.PadExclusiveALandEffect.Gradient_NORMAL_PARAMS_0;
        }
    }

}
