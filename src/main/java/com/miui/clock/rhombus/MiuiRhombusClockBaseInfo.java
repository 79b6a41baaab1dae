/*
 * Holds the rhombus template's style number and whether hours and minutes differ in colour, both
 * read once from the ClockBean at construction, and turns them into the layout id and the colours
 * the view applies.
 */
package com.miui.clock.rhombus;

import android.content.Context;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

/**
 * Style info of the rhombus (digit art) clock.
 */
public class MiuiRhombusClockBaseInfo extends ClockStyleInfo {
    private final int mStyle;
    private final boolean mDiffHourMinuteColor;

    public MiuiRhombusClockBaseInfo(ClockBean clockBean, int displayType) {
        super(clockBean, displayType);
        // A null bean gives style 0, which createFontStyle maps to the default font, and shared
        // hour and minute colours.
        mStyle = clockBean == null ? 0 : clockBean.getStyle();
        mDiffHourMinuteColor = clockBean != null && clockBean.isDiffHourMinuteColor();
    }

    public int getStyle() {
        return mStyle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_rhombus;
    }

    /**
     * Index 0 colours the hour digits, index 1 the minute digits: the secondary colour when the
     * template gives hour and minute different colours, else both the primary colour.
     */
    public int[] getHourAndMinuteColor(Context context) {
        // With split colours, primary P and secondary S give {P, S}; otherwise the result is {P,
        // P}.
        int hour = getPrimaryColor();
        return new int[]{hour, mDiffHourMinuteColor ? getSecondaryColor() : hour};
    }
}
