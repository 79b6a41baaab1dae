/*
 * Forwards a touch gesture to a child view after shifting it, so that a press landing right of or
 * below the child lands just inside its edge. The offset is computed only on ACTION_DOWN and
 * applied to every later event of the same gesture. The caller's event is moved in place before
 * being dispatched.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class FloorHotspotDelegate {
    private View child;
    private float translateX;
    private float translateY;
    /**
     * Scaled touch slop, used to land the shifted point that far inside the edge.
     */
    private final int mSlop;

    public FloorHotspotDelegate(View view){
        child = view;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        int width = this.child.getWidth();
        int height = this.child.getHeight();

        float x = event.getX();
        float y = event.getY();

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            translateX = 0;
            translateY = 0;
            if (x > width) {
                // Example: width 300, x 350, slop 8 gives −58, so x becomes 292.
                translateX = width - x - mSlop;
            }
            if (y > height) {
                translateY = height - y - mSlop;
            }
        }

        // This changes the caller's event object, so the caller sees the shifted coordinates after
        // dispatch.
        event.setLocation(x + translateX, y + translateY);
        return this.child.dispatchTouchEvent(event);
    }
}
