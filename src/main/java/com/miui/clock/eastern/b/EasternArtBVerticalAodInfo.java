/*
 * Supplies the vertical AOD layout resource id and passes only the clock bean to the base info
 * constructor.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtBVerticalAodInfo extends EasternArtBBaseInfo {
    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_b_vertical_aod;
    }

    public EasternArtBVerticalAodInfo(ClockBean clockBean) {
        super(clockBean);
    }
}
