/*
 * Shared state for the spring touch managers: the host layout, its first child as the scrolled
 * content, a helper that translates the host itself, and the device touch slop. Subclasses set the
 * consume flag, which the host reads through isInterceptTouchEvent.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public abstract class SpringTouchManager implements ISpringTouch {

    protected Context context;
    protected ViewGroup springLayout;
    protected View springLayoutContent;
    protected SpringLayoutHelper springLayoutHelper;

    protected int touchSlop;

    protected boolean shouldConsumeTouchEventBySelf;

    public SpringTouchManager(Context context, ViewGroup springLayout) {
        this.context = context;
        this.springLayout = springLayout;
        this.springLayoutHelper = new SpringLayoutHelper(context, springLayout);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The content is captured only here, so the layout must already have its child when a
        // manager is built; a child added later leaves the field null.
        if (springLayout.getChildCount() > 0) {
            springLayoutContent = springLayout.getChildAt(0);
        }
    }

    public void setSpringScrollListener(SpringScrollListener springScrollListener) {
        springLayoutHelper.setSpringScrollListener(springScrollListener);
    }

    public boolean isInterceptTouchEvent() {
        return shouldConsumeTouchEventBySelf;
    }
}
