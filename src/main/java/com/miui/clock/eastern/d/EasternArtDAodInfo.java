/*
 * Style info for the D clock's Aod view, pointing at the Aod layout; EasternArtDBaseInfo parses
 * the colors and the display type.
 */
package com.miui.clock.eastern.d;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtDAodInfo extends EasternArtDBaseInfo {

    public EasternArtDAodInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_d_aod;
    }
}
