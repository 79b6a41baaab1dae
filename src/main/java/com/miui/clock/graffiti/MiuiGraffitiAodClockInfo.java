/*
 * Style info for the graffiti AOD clock that reuses the base graffiti info and only supplies its
 * own layout resource.
 */
package com.miui.clock.graffiti;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiGraffitiAodClockInfo extends MiuiGraffitiClockInfoBase {

    public MiuiGraffitiAodClockInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_graffiti_aod;
    }

}
