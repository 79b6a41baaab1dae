/*
 * Holds colour and effect state for this clock family, copied once from a ClockBean when it is
 * constructed, together with a fixed display type.
 */
package com.miui.clock.oversize.b;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

abstract class OversizeBBaseInfo extends ClockStyleInfo {
    protected int displayType;

    /**
     * The bean is read right away, so it must not be null; the display type is stored directly and
     * returned by getDisplayType.
     */
    public OversizeBBaseInfo(ClockBean bean, int displayType) {
        this.displayType = displayType;
        setAutoPrimaryColor(bean.isAutoPrimaryColor());
        setPrimaryColor(bean.getPrimaryColor());
        setAutoSecondaryColor(bean.isAutoSecondaryColor());
        setSecondaryColor(bean.getSecondaryColor());
        setBlendColor(bean.getBlendColor());
        setSecondaryBlendColor(bean.getSecondaryBlendColor());
        setInfoAreaColor(bean.getInfoAreaColor());
        setClockEffect(bean.getClockEffect());
        setDisableContainerPassBlur(bean.isDisableContainerPassBlur());
        setMultiWindowBlur(bean.supportMultiWindowBlur());
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }

    @Override
    public int getSecondaryColor() {
        // A stored secondary colour of 0 is returned as -1, so a zero value never reaches callers
        // as transparent black.
        if (this.secondaryColor == 0) {
            return -1;
        }
        return super.getSecondaryColor();
    }
}
