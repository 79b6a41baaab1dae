/*
 * Describes the "classic" clock style with its layout resource; the base class copies every bean
 * field, and this constructor then sets the display type, so the conversion runs while the display
 * type is still 0.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiClassicClockInfo extends MiuiClassicClockInfoBase {

    private ClockBean mClockBean;

    public MiuiClassicClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.mClockBean = clockBean;
        this.displayType = displayType;
    }

    public MiuiClassicClockInfo(){}

    @Override
    public void convertFromClockBean(ClockBean clockBean) {
        super.convertFromClockBean(clockBean);
    }

    @Override
    public String getType() {
        return "classic";
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic;
    }

}
