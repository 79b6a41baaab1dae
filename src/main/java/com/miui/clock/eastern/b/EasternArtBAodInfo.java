/*
 * Supplies the always-on-display layout resource for this clock style; both constructors pass
 * their arguments straight to the base info class.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtBAodInfo extends EasternArtBBaseInfo {

    public EasternArtBAodInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
    }

    public EasternArtBAodInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_b_aod;
    }

}
