/*
 * Sliding switch that becomes focusable from touch and keyboard once inflated, and that announces
 * itself to accessibility services when a hover pointer enters it.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import miuix.slidingwidget.widget.SlidingButton;

public class SlidingButtonWrapper extends SlidingButton {
    public SlidingButtonWrapper(Context context) {
        super(context);
    }

    public SlidingButtonWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButtonWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set here, after the XML attributes have been applied, so the view stays focusable
        // whatever the layout says.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // report a focus event to accessibility services when hover enters
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        // The event is still passed on so the base switch keeps its normal hover handling.
        return super.dispatchHoverEvent(event);
    }
}
