/*
 * Magazine A style info for the notification layout; it never sets displayType, so that field
 * keeps Java's default of 0.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineANotificationClockInfo extends MiuiMagazineAInfoBase{
    public MiuiMagazineANotificationClockInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_a_notification;
    }
}
