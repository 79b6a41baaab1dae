/*
 * Adds nothing to GradientLinearLayout. Its three constructors pass straight to the parent's,
 * which set up the SRC_IN paint, so it draws and takes an overlay exactly as the parent does.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gradient container of a clock panel: the panel, its hands and its date lines share one
 * overlay that spans the whole panel.
 */
public class GradientLinearLayoutForPanel extends GradientLinearLayout {

    public GradientLinearLayoutForPanel(Context context) {
        super(context);
    }

    public GradientLinearLayoutForPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientLinearLayoutForPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
