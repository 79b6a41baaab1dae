/*
 * Small classic-plus variant that overrides only its layout and type key; the protected
 * constructor passes a null bean to the parent.
 */
package com.miui.clock.module;

import com.miui.clock.R;

@Deprecated
public class MiuiClassicPlusClockSmall2ndInfo extends MiuiClassicPlusClockInfo {
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_plus_small;
    }

    public String getType() {
        return "classic_plus_small";
    }

    protected MiuiClassicPlusClockSmall2ndInfo() {
        super(null);
    }
}
