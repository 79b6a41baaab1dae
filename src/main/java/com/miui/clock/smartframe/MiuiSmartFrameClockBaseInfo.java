/*
 * Holds the style settings for an abstract smart-frame clock and copies colors, style and blur
 * support from a ClockBean in its constructor; subclasses supply the layout.
 */
package com.miui.clock.smartframe;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class MiuiSmartFrameClockBaseInfo extends ClockStyleInfo {
    private int mClockStyle = 1;

    public MiuiSmartFrameClockBaseInfo(ClockBean clockBean) {
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        // With a null bean nothing is copied, so mClockStyle stays 1 and the inherited settings
        // keep their defaults.
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setClockStyle(clockBean.getStyle());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    public void setClockStyle(int style) {
        mClockStyle = style;
    }

    public int getClockStyle() {
        return mClockStyle;
    }
}
