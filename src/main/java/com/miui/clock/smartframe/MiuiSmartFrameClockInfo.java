/*
 * Supplies the smart-frame clock's layout resource; all of the bean parsing happens in the base
 * constructor.
 */
package com.miui.clock.smartframe;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class MiuiSmartFrameClockInfo extends MiuiSmartFrameClockBaseInfo {
    public MiuiSmartFrameClockInfo(ClockBean clockBean) {
        super(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_smart_frame;
    }
}
