/*
 * Extends RelativeLayout with one protected constructor passing a null Context.
 */
package com.miui.launcher.views;

import android.widget.RelativeLayout;

public class LauncherRelativeLayout extends RelativeLayout {


    protected LauncherRelativeLayout() {
        super(null);
    }
}
