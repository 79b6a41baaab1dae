/*
 * Concrete magazine C clock info that hands the bean and display type to the shared parser and
 * supplies its own layout resource.
 */
package com.miui.clock.magazine;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiMagazineCClockInfo extends MiuiMagazineCBaseInfo {
    
    public MiuiMagazineCClockInfo(ClockBean clockbean, int displaytype) {
        super(clockbean, displaytype);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_magazine_c;
    }
}
