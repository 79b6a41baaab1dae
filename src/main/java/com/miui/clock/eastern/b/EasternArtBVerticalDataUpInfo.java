/*
 * Supplies the base info with the ClockBean and names the layout resource for the vertical
 * date-upper variant of this clock.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtBVerticalDataUpInfo extends EasternArtBBaseInfo {
    public EasternArtBVerticalDataUpInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_b_vertical_data_upper;
    }
}
