/*
 * Info for the base aesthetics layout; the shared base copies the ClockBean settings, then this
 * constructor records displayType for getDisplayType.
 */
package com.miui.clock.aesthetics;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiAestheticsClockInfo extends MiuiAestheticsClockBaseInfo {
    public MiuiAestheticsClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.displayType = displayType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_aesthetics_a;
    }
}
