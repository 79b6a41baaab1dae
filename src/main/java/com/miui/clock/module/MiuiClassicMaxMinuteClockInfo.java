/*
 * Classic clock info for type "classic_max_minute" on the max minute layout; the base class copies
 * the bean, then the constructor sets the display type.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiClassicMaxMinuteClockInfo extends MiuiClassicClockInfoBase {

    private ClockBean mClockBean;

    public MiuiClassicMaxMinuteClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.mClockBean = clockBean;
        this.displayType = displayType;
    }

    @Override
    public String getType() {
        return "classic_max_minute";
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_max_minute;
    }

}
