/*
 * Supplies the time-below layout resource id and passes the clock bean and display type unchanged
 * to the base info constructor.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtBTimeBelowInfo extends EasternArtBBaseInfo {
    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_b_time_below;
    }

    public EasternArtBTimeBelowInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }
}
