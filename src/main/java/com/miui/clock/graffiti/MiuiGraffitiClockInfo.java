/*
 * Graffiti clock style info that inherits all bean parsing from its base and reports the same
 * graffiti layout resource.
 */
package com.miui.clock.graffiti;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiGraffitiClockInfo extends MiuiGraffitiClockInfoBase {


    public MiuiGraffitiClockInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_graffiti;
    }
}
