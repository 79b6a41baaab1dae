/*
 * Extends FrameLayout with one protected constructor that passes a null Context.
 */
package com.miui.launcher.views;

import android.widget.FrameLayout;

public class LauncherFrameLayout extends FrameLayout {


    protected LauncherFrameLayout() {
        super(null);
    }
}
