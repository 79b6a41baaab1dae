/*
 * Extends AppWidgetHostView with one protected constructor passing a null Context.
 */
package com.miui.launcher.views;

import android.appwidget.AppWidgetHostView;

public class LauncherWidgetHostView extends AppWidgetHostView {

    protected LauncherWidgetHostView() {
        super(null);
    }

}
