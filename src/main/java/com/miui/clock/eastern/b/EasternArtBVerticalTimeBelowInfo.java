/*
 * Supplies the layout resource for this vertical time-below clock, and all other clock data
 * handling comes from the base info class.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtBVerticalTimeBelowInfo extends EasternArtBBaseInfo {
    public EasternArtBVerticalTimeBelowInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_b_vertical_time_below;
    }
}
