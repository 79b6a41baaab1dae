/*
 * Base style info for the D clocks. The constructor records the display type and then copies
 * colors, effects and blur flags from a ClockBean into the inherited setters. Unlike the C base,
 * it keeps no clock style field.
 */
package com.miui.clock.eastern.d;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class EasternArtDBaseInfo extends ClockStyleInfo {

    protected int displayType;

    public EasternArtDBaseInfo(ClockBean clockBean, int displayType) {
        this.displayType = displayType;
        parseClockBean(clockBean);
    }

    /**
     * With a null bean, every copied property keeps its default, and only displayType, which is
     * assigned before this call, is set.
     */
    private void parseClockBean(ClockBean clockBean) {
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }



}
