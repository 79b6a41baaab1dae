/*
 * Classic clock info for type "classic_signature" with its signature layout; the base class copies
 * the bean, then the constructor sets the display type.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiClassicSignatureClockInfo extends MiuiClassicClockInfoBase {
    private ClockBean mClockBean;

    public MiuiClassicSignatureClockInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.mClockBean = clockBean;
        this.displayType = displayType;
    }

    @Override
    public String getType() {
        return "classic_signature";
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_signature;
    }
}
