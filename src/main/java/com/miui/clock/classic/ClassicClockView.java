package com.miui.clock.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.clock.module.ClockStyleInfo;

/**
 * The classic clock: line 1 in the text area and lines 2 to 4 (the time and two free content
 * lines) in the content areas area1 to area3. The editor may hide lines 3 and 4 whatever the
 * template holds.
 */
public class ClassicClockView extends ClassicClockBaseView {
    private boolean mShowLine3 = true;
    private boolean mShowLine4 = true;

    public ClassicClockView(Context context) {
        super(context);
    }

    public ClassicClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Runs after the base has set visibility from the template, so the switches have the final
        // say.
        applyUserDefinedLines();
        updateTime();
    }

    public void setUserDefineShowLine3(boolean show) {
        mShowLine3 = show;
        // Before any style info is set this only stores the flag; it takes effect at the next
        // setClockStyleInfo.
        applyUserDefinedLines();
    }

    public void setUserDefineShowLine4(boolean show) {
        mShowLine4 = show;
        applyUserDefinedLines();
    }

    private void applyUserDefinedLines() {
        if (mClockStyleInfo == null) {
            return;
        }
        // An area shown again by a switch keeps its last text until the next updateTime, which
        // skips hidden areas.
        hideLine(mContentAreas[1], mShowLine3 && mClockStyleInfo.getClassicLine3() != 0);
        hideLine(mContentAreas[2], mShowLine4 && mClockStyleInfo.getClassicLine4() != 0);
    }

    private static void hideLine(View area, boolean show) {
        if (area != null) {
            area.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
