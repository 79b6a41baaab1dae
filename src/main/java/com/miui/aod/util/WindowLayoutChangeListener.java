/*
 * Detects the soft keyboard on each global layout pass by comparing the window's visible bottom
 * with the last bottom seen without a keyboard, then calls the matching abstract hook.
 */
package com.miui.aod.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public abstract class WindowLayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View root;
    private Window window;
    private Rect rect = new Rect();
    private int windowVisibleBottomWithoutKeyboard;
    private boolean isSoftKeyboardShowing;

    public WindowLayoutChangeListener(View root, Window window) {
        this.root = root;
        this.window = window;
    }

    @Override
    public void onGlobalLayout() {
        rect.setEmpty();
        root.getWindowVisibleDisplayFrame(rect);
        int decorViewHeight = window.getDecorView().getHeight();
        // Example: decor height 1800, baseline 1800, visible bottom 900; the drop of 900 exceeds
        // 600, so the keyboard counts as shown.
        if ((this.windowVisibleBottomWithoutKeyboard - rect.bottom) > (decorViewHeight / 3)) {
            isSoftKeyboardShowing = true;
            onSoftKeyboardAppeared();
        } else {
            isSoftKeyboardShowing = false;
            // The baseline starts at 0, so the first pass always lands here; it then moves only
            // while no keyboard is seen.
            windowVisibleBottomWithoutKeyboard = rect.bottom;
            onSoftKeyboardHide();
        }
    }

    public abstract void onSoftKeyboardAppeared();

    public abstract void onSoftKeyboardHide();
}
