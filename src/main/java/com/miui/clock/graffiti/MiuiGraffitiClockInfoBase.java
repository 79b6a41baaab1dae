/*
 * Builds the graffiti clock's style settings from a ClockBean: the constructor parses the bean
 * once into colors, style number, the doodle-hidden flag and the multi-window blur setting, and
 * the layout resource is fixed.
 */
package com.miui.clock.graffiti;

import android.util.Log;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public class MiuiGraffitiClockInfoBase extends ClockStyleInfo {

    int mClockStyle = 1;
    protected boolean hiddenDoodle = false;

    public boolean isHiddenDoodle() {
        return hiddenDoodle;
    }

    public void setHiddenDoodle(boolean hiddenDoodle) {
        this.hiddenDoodle = hiddenDoodle;
    }

    public MiuiGraffitiClockInfoBase(ClockBean clockBean) {
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        // With a null bean nothing is set, so mClockStyle stays 1 and hiddenDoodle stays false.
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setClockStyle(clockBean.getStyle());
        // Doodle visibility is decoded from the bean's extra flag by GraffitiStyle, not read from
        // a field of its own.
        setHiddenDoodle(GraffitiStyle.isHiddenDoodleByFlag(clockBean.getExtraFlag()));
        // The bean's primary color also serves as the animation's primary color.
        setAnimationPrimaryColor(clockBean.getPrimaryColor());
        setAnimationSecondaryColor(clockBean.getSecondaryColor());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
        Log.d("MiuiGraffitiClockInfoBase", "parseClockBean:   isHiddenDoodle: " + isHiddenDoodle());
    }

    public void setClockStyle(int clockStyle) {
        this.mClockStyle = clockStyle;
    }

    public int getClockStyle() {
        return mClockStyle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_graffiti;
    }
}
