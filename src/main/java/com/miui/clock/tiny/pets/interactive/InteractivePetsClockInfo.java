/*
 * Info for the interactive pets clock: it maps the clock style to a pet index, draws a random
 * action index at construction and picks the AOD or normal layout.
 */
package com.miui.clock.tiny.pets.interactive;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;

import java.util.Random;

public class InteractivePetsClockInfo extends InteractivePetClockInfoBase {
    private int actionIndex = -1;

    public InteractivePetsClockInfo(TinyClockBean clockStyleInfo, int mClockStyle) {
        super(clockStyleInfo, mClockStyle);
        actionIndex = new Random().nextInt(InteractivePetsStyle.mPetsAodStaticAnimationFrameResource[getPetsIndex()].length);
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public int getPetsIndex() {
        if (getClockStyle() < 1) {
            return 0;
        }
        // Styles below 1 map to pet 0; higher styles cycle through the arrays, so with three
        // arrays style 4 wraps back to 0.
        return (getClockStyle() - 1) % InteractivePetsStyle.mPetsAodStaticAnimationFrameResource.length;
    }

    @Override
    public int getLayoutId(int rotation) {
        if (isAODType()) {
            return R.layout.layout_interactive_pets_aod_clock;
        }
        return R.layout.layout_pets_interactive_clock_view;
    }
}
