/*
 * Shared base for magazine B style info: it stores the caller's display type first, then copies
 * colors, blur, effect and multi-window settings from a ClockBean; subclasses only supply the
 * layout.
 */
package com.miui.clock.magazine;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class MiuiMagazineBBaseInfo extends ClockStyleInfo {
    protected int displayType;

    public MiuiMagazineBBaseInfo(ClockBean clockBean, int displayType) {
        this.displayType = displayType;
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        // A null bean still leaves displayType set, because it is assigned before parsing, while
        // all color and effect settings keep their defaults.
        if (clockBean == null) return;
        setPrimaryColor(clockBean.getPrimaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setAnimationPrimaryColor(clockBean.getPrimaryColor());
        setAnimationSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }
}
