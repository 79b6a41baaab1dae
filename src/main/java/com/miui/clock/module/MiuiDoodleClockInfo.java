/*
 * Doodle clock style that only supplies its layout resource.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiDoodleClockInfo extends ClockStyleInfo {

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_doodle;
    }

}
