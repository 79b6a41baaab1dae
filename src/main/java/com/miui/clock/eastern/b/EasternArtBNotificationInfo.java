/*
 * Binds the Eastern Art B clock info to the notification layout resource, inheriting all other
 * behaviour from EasternArtBBaseInfo.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class EasternArtBNotificationInfo extends EasternArtBBaseInfo {
    public EasternArtBNotificationInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_eastern_art_b_notification;
    }
}
