/*
 * Ignores all touches while unselected and otherwise routes its own touch handling to a
 * FloorHotspotDelegate built on its first child. It also refuses focus and accessibility-focus
 * actions.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

public class TouchLayout extends FrameLayout {

    public TouchLayout(Context context) {
        super(context);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    FloorHotspotDelegate floorHotspotDelegate;
    private boolean isSelected = false;

    /**
     * Only stores the flag read by dispatchTouchEvent; super.setSelected is not called.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void init() {

        // Posted to the view's message queue, so it runs later and overwrites any delegate
        // onTouchEvent has already created.
        post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount()>0){
                    floorHotspotDelegate = new FloorHotspotDelegate(getChildAt(0));
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning false rejects the whole gesture, so neither children nor onTouchEvent see it;
        // each rejected event is logged.
        if(!isSelected){
            Log.i("Keyguard-Editor-TouchLayout", "dispatchTouchEvent: isSelected = false");
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (floorHotspotDelegate == null && getChildCount() > 0) {
            floorHotspotDelegate = new FloorHotspotDelegate(getChildAt(0));
        }

        // Once a delegate exists its result is final and super.onTouchEvent is skipped; only a
        // childless layout gets the default handling.
        if (floorHotspotDelegate != null) {
            return floorHotspotDelegate.onTouchEvent(ev);
        }


        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {

        // Both focus requests report failure without reaching the default implementation.
        if (action == AccessibilityNodeInfo.ACTION_FOCUS  || action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS){
            return false;
        }
        return super.performAccessibilityAction(action, arguments);
    }
}
