/*
 * Style info for the minute variant of this clock family; it changes nothing from the base except
 * the layout resource to inflate.
 */
package com.miui.clock.eastern.d;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtDMinuteInfo extends EasternArtDBaseInfo {

    public EasternArtDMinuteInfo(ClockBean clockBean, int id) {
        super(clockBean, id);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_d_minute;
    }

}
