/*
 * Shared base for magazine A style info. The constructor copies colors, style, blur, effect and
 * multi-window settings out of a ClockBean. Subclasses supply the layout and may set displayType
 * once this constructor returns.
 */
package com.miui.clock.magazine;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class MiuiMagazineAInfoBase extends ClockStyleInfo {
    protected int displayType;
    /**
     * Starts at 1 and stays 1 when the bean is null.
     */
    private int mClockStyle = 1;

    public MiuiMagazineAInfoBase(ClockBean clockBean) {
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        // A null bean leaves every setting at its default, and displayType stays 0 unless a
        // subclass assigns it.
        if (clockBean == null) return;
        setPrimaryColor(clockBean.getPrimaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setClockStyle(clockBean.getStyle());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setAnimationPrimaryColor(clockBean.getPrimaryColor());
        setAnimationSecondaryColor(clockBean.getSecondaryColor());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    public void setClockStyle(int style) {
        mClockStyle = style;
    }

    public int getClockStyle() {
        return mClockStyle;
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }
}
