/*
 * Style info for the magazine B notification clock, which hands the bean and display type to the B
 * base info and supplies its own layout resource.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineBNotificationClockInfo extends MiuiMagazineBBaseInfo {
    public MiuiMagazineBNotificationClockInfo(ClockBean clockbean, int displaytype) {
        super(clockbean, displaytype);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_b_notification;
    }
}
