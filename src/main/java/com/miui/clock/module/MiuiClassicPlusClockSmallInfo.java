/*
 * Deprecated small variant of the classic plus clock; it keeps the parent's conversion and time
 * style but uses type "classic_plus_small".
 */
package com.miui.clock.module;

import com.miui.clock.R;

@Deprecated
public class MiuiClassicPlusClockSmallInfo extends MiuiClassicPlusClockInfo {

    public MiuiClassicPlusClockSmallInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public String getType() {
        return "classic_plus_small";
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_plus_small;
    }

}
