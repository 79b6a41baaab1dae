/*
 * Style info for the magazine A clock: it keeps the caller's display type and selects the standard
 * magazine A layout.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineAClockInfo extends MiuiMagazineAInfoBase{
    public MiuiMagazineAClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.displayType = displayType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_a;
    }
}
