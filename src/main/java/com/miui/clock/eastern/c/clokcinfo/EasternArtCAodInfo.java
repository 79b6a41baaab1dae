/*
 * Style info for the C clock's Aod variant: it adds only its layout resource, and
 * EasternArtCBaseInfo does all of the bean parsing.
 */
package com.miui.clock.eastern.c.clokcinfo;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtCAodInfo extends EasternArtCBaseInfo {

    public EasternArtCAodInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_c_aod;
    }
}
