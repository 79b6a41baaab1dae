/*
 * Describes the dual clock: from the bean it copies only the primary colour, the info area colour
 * and the local city name. With a null bean these stay at their defaults, and the city is null.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiDualClockInfo extends ClockStyleInfo {

    protected String mLocalCity;

    public MiuiDualClockInfo(ClockBean clockBean) {
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        mLocalCity = clockBean.getDualClockLocalCity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_dual_clock;
    }

    public String getLocalCity() {
        return mLocalCity;
    }
}
