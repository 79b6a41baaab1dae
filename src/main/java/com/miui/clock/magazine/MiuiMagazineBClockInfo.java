/*
 * Magazine B style info that passes the caller's display type to the base and selects the magazine
 * B layout.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineBClockInfo extends MiuiMagazineBBaseInfo{
    public MiuiMagazineBClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_b;
    }
}
