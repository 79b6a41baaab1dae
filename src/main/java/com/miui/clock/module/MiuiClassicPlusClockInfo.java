package com.miui.clock.module;

import com.miui.clock.R;

public class MiuiClassicPlusClockInfo extends MiuiClassicClockInfoBase {

    /**
     * Assigned from convertFromClockBean while super() runs. It has no initializer, so an added
     * initializer would reset it once super() returned.
     */
    private int mTimeStyle;
    private ClockBean mClockBean;
    public MiuiClassicPlusClockInfo(ClockBean clockBean) {
        super(clockBean);
        this.mClockBean = clockBean;
    }

    public MiuiClassicPlusClockInfo(ClockBean clockBean, int displayType){
        super(clockBean);
        this.mClockBean = clockBean;
        this.displayType = displayType;
    }

    @Override
    public void convertFromClockBean(ClockBean clockBean) {
        super.convertFromClockBean(clockBean);
        if (clockBean == null) return;
        mTimeStyle = clockBean.getClassicLine2();
    }

    @Override
    public String getType() {
        return "classic_plus";
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_classic_plus;
    }

}
