/*
 * Gives a smart-frame clock info built from a ClockBean the single-clock layout resource, passing
 * the bean to the base class unchanged.
 */
package com.miui.clock.smartframe;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiSmartFrameSingleClockInfo extends MiuiSmartFrameClockBaseInfo {
    public MiuiSmartFrameSingleClockInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_smart_frame_single;
    }
}
