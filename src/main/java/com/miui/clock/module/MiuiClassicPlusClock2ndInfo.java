/*
 * Holds the settings for the second classic-plus clock variant, keeping its bean and display type.
 * Its time style is read from the bean's line-2 value during conversion, and it reports a fixed
 * layout and type key.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiClassicPlusClock2ndInfo extends MiuiClassicClockInfoBase {
    private ClockBean mClockBean;
    private int mTimeStyle;

    public MiuiClassicPlusClock2ndInfo(ClockBean clockBean, int displayType) {
        super(clockBean);
        this.mClockBean = clockBean;
        this.displayType = displayType;
    }

    public void convertFromClockBean(ClockBean clockBean) {
        super.convertFromClockBean(clockBean);
        // mTimeStyle changes only when this conversion runs, after the base class has converted
        // the rest of the bean.
        this.mTimeStyle = clockBean.getClassicLine2();
    }

    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_plus_2nd;
    }

    public String getType() {
        return "classic_plus_2nd";
    }
}
