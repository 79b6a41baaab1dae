package com.miui.keyguard.editor.homepage.view.viewpager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class FloorHotspotForSettingsDelegate {
    private View child;
    private float translateX;
    private float translateY;
    private final int mSlop;

    public FloorHotspotForSettingsDelegate(View view){
        child = view;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        int width = this.child.getWidth();
        int height = this.child.getHeight();

        float x = event.getX();
        float y = event.getY();

        // The shift is set on DOWN and then kept for the rest of the gesture.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            translateX = 0;
            translateY = 0;
            if (x > width) {
                translateX = width - x - mSlop;
            }
            if (y > height) {
                translateY = height - y - mSlop;
            }
        }

        // A shifted copy of the event is dispatched to the child; the caller's event is left as is.
        MotionEvent shifted = MotionEvent.obtain(event);
        shifted.setLocation(x + translateX, y + translateY);

        // The child's result is reported as the handled state.
        boolean handled = child.dispatchTouchEvent(shifted);
        shifted.recycle();
        return handled;
    }
}
