/*
 * Base style info shared by the C clock variants. The constructor stores the display type and then
 * copies colors, effects and blur flags from a ClockBean into the inherited ClockStyleInfo
 * setters. Subclasses add only their layout resource.
 */
package com.miui.clock.eastern.c.clokcinfo;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class EasternArtCBaseInfo extends ClockStyleInfo {

    protected int displayType;
    /**
     * Clock style number copied from the bean through setClockStyle; it stays 0 when the bean is
     * null.
     */
    protected int style;

    public EasternArtCBaseInfo(ClockBean clockBean, int displayType) {
        this.displayType = displayType;
        parseClockBean(clockBean);
    }

    /**
     * A null bean returns early, so every copied property keeps its default while displayType is
     * still set, because the constructor assigns it before this call.
     */
    private void parseClockBean(ClockBean clockBean) {
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        // The bean's style is kept in the style field of this class, where getClockStyle can read
        // it.
        setClockStyle(clockBean.getStyle());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    public int getClockStyle() {
        return this.style;
    }

    public void setClockStyle(int style) {
        this.style = style;
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }
}
