/*
 * Hosts a spring touch manager and hands it every touch event: the manager sees each event before
 * normal dispatch, decides interception, and handles the events this layout then owns.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SpringLayout extends FrameLayout {

    private SpringTouchManager springTouchManager;

    public SpringLayout(Context context) {
        this(context, null);
    }

    public SpringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpringTouchManager(SpringTouchManager springTouchManager) {
        this.springTouchManager = springTouchManager;
    }

    /**
     * setSpringTouchManager must be called before the first touch reaches this view, since every
     * override here dereferences the manager.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        springTouchManager.onTouchEventDispatch(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // While the manager wants the gesture, a child's disallow request goes only to the parent,
        // so the child cannot stop this layout from intercepting.
        if (springTouchManager.isInterceptTouchEvent() && disallowIntercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = springTouchManager.isInterceptTouchEvent();
        requestDisallowInterceptTouchEvent(shouldIntercept);
        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return springTouchManager.onTouchEvent(ev);
    }
}
