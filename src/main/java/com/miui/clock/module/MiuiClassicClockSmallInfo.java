/*
 * Deprecated small variant of the classic clock, with type key "classic_small" and its own layout;
 * the base class does all bean conversion.
 */
package com.miui.clock.module;

import com.miui.clock.R;

@Deprecated
public class MiuiClassicClockSmallInfo extends MiuiClassicClockInfoBase {

    public MiuiClassicClockSmallInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public String getType() {
        return "classic_small";
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_small;
    }

}
