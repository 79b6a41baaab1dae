/*
 * Magazine A style info for the single layout; it fixes displayType at 1 after the base has parsed
 * the bean.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineASingleClockInfo extends MiuiMagazineAInfoBase {

    public MiuiMagazineASingleClockInfo(ClockBean clockBean) {
        super(clockBean);
        displayType = 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_a_single;
    }
}
