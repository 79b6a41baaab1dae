/*
 * Frame layout holding the sun clock's time text; setSize() picks that text's style and top
 * padding from the clock size.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;

public class SunClockView extends FrameLayout {

    public SunClockView(Context context) {
        super(context);
    }

    public SunClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size SMALL gets the mono style, size LARGE the small gap, and other sizes the default gap.
     */
    public void setSize(int size) {
        // If no child has id time, the calls below throw NullPointerException.
        TextView textView = findViewById(R.id.time);
        int res;
        int paddingTop;
        if(size == CategoryConstants.SMALL) {
            // Letter spacing is in ems, so 1 adds a full em between characters.
            textView.setLetterSpacing(1);
            res = R.style.sitoanClockMonoLayout;
            // paddingTop holds a dimension resource id, not pixels, until it is resolved below.
            paddingTop = R.dimen.clock_gap_middle_stamp_sunclock;
        } else {
            res = R.style.sitoanClockLayout;
            paddingTop = R.dimen.clock_gap_middle_sunclock;
            if(size == CategoryConstants.LARGE) paddingTop = R.dimen.clock_gap_middle_sunclock_small;
        }
        // getDimensionPixelOffset truncates the scaled value to whole pixels.
        int paddingTopPx = getResources().getDimensionPixelOffset(paddingTop);
        textView.setTextAppearance(res);
        textView.setPadding(0, paddingTopPx, 0, 0);
    }
}
