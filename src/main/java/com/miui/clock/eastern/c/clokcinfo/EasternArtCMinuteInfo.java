/*
 * Style info for the C clock's minute variant: it supplies the minute layout resource, while
 * EasternArtCBaseInfo parses the bean and stores the display type.
 */
package com.miui.clock.eastern.c.clokcinfo;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtCMinuteInfo extends EasternArtCBaseInfo {

    public EasternArtCMinuteInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_c_minute;
    }
}
