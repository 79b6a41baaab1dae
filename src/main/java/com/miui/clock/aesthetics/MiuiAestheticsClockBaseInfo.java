/*
 * Shared clock info for the aesthetics clocks. The constructor copies colors, style, preset
 * weather JSON, effect and blur flags from a ClockBean into the inherited ClockStyleInfo setters.
 * A null bean leaves the defaults, so the style stays 1 and weatherJson stays null. Subclasses
 * supply getLayoutId and assign displayType after super() returns, and getDisplayType then reports
 * that value.
 */
package com.miui.clock.aesthetics;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

public abstract class MiuiAestheticsClockBaseInfo extends ClockStyleInfo {
    protected int displayType;
    private String weatherJson;
    /**
     * Default style, kept when no bean is given and until setClockStyle runs.
     */
    int mClockStyle = 1;

    public MiuiAestheticsClockBaseInfo(ClockBean clockBean) {
        super();
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        if (clockBean == null) {
            return;
        }
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setClockStyle(clockBean.getStyle());
        setWeatherJson(clockBean.getPresetWeatherJson());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    public void setClockStyle(int clockStyle) {
        this.mClockStyle = clockStyle;
    }

    public int getClockStyle() {
        return this.mClockStyle;
    }

    public String getWeatherJson() {
        return this.weatherJson;
    }

    public void setWeatherJson(String weatherJson) {
        this.weatherJson = weatherJson;
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }
}
