/*
 * Touch hooks a spring manager exposes to the layout hosting it.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.view.MotionEvent;

public interface ISpringTouch {
    void onTouchEventDispatch(MotionEvent ev);
    boolean onTouchEvent(MotionEvent ev);
}
