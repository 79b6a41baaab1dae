/*
 * A ViewGroup base whose layout does nothing and whose drawing first runs
 * ensureChildrenVisibility, an empty hook for subclasses.
 */
package com.miui.launcher.views;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class LauncherViewGroup extends ViewGroup {
    protected void ensureChildrenVisibility() {
    }

    protected LauncherViewGroup() {
        super(null);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    protected void dispatchDraw(Canvas canvas) {
        // Running the hook before super.dispatchDraw lets visibility changes show in this same
        // frame.
        ensureChildrenVisibility();
        super.dispatchDraw(canvas);
    }

    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }
}
