/*
 * Style info for this clock family that is filled from a ClockBean at construction, copying its
 * colours, style, auto-colour flags, blur settings and clock effect. The display type is stored
 * only by the two-argument constructor and returned by getDisplayType, so it stays 0 with the
 * one-argument form.
 */
package com.miui.clock.eastern.b;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class EasternArtBBaseInfo extends ClockStyleInfo {

    protected int style;
    protected int displayType;

    public EasternArtBBaseInfo(ClockBean clockBean, int type) {
        // The display type is stored before parsing the bean, so it is kept even when the bean is
        // null.
        this.displayType = type;
        parseClockBean(clockBean);
    }

    public EasternArtBBaseInfo(ClockBean clockBean) {
        parseClockBean(clockBean);
    }

    public void setClockStyle(int style) {
        this.style = style;
    }

    private void parseClockBean(ClockBean clockBean) {
        // A null bean leaves every colour and flag at the defaults of ClockStyleInfo.
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());

        setClockStyle(clockBean.getStyle());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }
}
