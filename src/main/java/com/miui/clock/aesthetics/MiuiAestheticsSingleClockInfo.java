/*
 * Info variant that selects the single-clock layout; the base parses the ClockBean before this
 * constructor stores displayType.
 */
package com.miui.clock.aesthetics;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiAestheticsSingleClockInfo extends MiuiAestheticsClockBaseInfo {
    public MiuiAestheticsSingleClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.displayType = displayType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_aesthetics_a_single;
    }
}
