/*
 * Clock info for the magazine C notification clock; it differs from its base only in returning the
 * notification layout resource.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineCNotificationClockInfo extends MiuiMagazineCBaseInfo {
    public MiuiMagazineCNotificationClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_c_notification;
    }
}
