/*
 * Clock info for the AI pets clock: it picks the AOD layout when isAODType() is true and the
 * shared interactive pets layout otherwise, and both methods ignore the rotation argument.
 */
package com.miui.clock.tiny.pets.ai;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.pets.interactive.InteractivePetsClockInfo;
import com.miui.clock.tiny.pets.interactive.InteractivePetsStyle;

public class AiPetsClockInfo extends InteractivePetsClockInfo {

    public AiPetsClockInfo(TinyClockBean clockBean, int rotation) {
        super(clockBean, rotation);
    }

    @Override
    public int getLayoutId(int rotation) {
        if (isAODType()) {
            return R.layout.layout_ai_pets_aod_clock;
        }
        return R.layout.layout_pets_interactive_clock_view;
    }

    @Override
    public InteractivePetsStyle.InteractivePetsClockViewColorStyle getClockColorStyleInfo(int rotation) {
        // Each call builds a new color style that wraps the current primary color.
        return new InteractivePetsStyle.InteractivePetsClockViewColorStyle(getPrimaryColor());
    }
}
