/*
 * Base for per-process application behaviour: getDelegate picks an implementation from the current
 * process name, and subclasses override the create and configuration hooks.
 */
package com.miui.aod;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import miuix.app.Application;

public class ApplicationDelegate {

    /**
     * Set by attachBaseContext and read by getSharedPreferences and subclasses, so it must be
     * attached before they run.
     */
    protected Context base;

    protected void attachBaseContext(Context base) {
        this.base = base;
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return base.getSharedPreferences(name, mode);
    }

    public void onCreateBeforeSuper() {
    }

    public void onCreateAfterSuper() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public static ApplicationDelegate getDelegate(Application application) {
        // The keyguard editor and tiny keyguard editor processes get their own delegates; every
        // other process gets AODApplicationDelegate.
        if ("com.miui.aod:keyguardeditor".equals(Application.getProcessName()))
            return new KgEditorApplicationDelegate(application);
        else if ("com.miui.aod:tinykeyguardeditor".equals(Application.getProcessName()))
            return new TinyKgEditorApplicationDelegate(application);
        else
            return new AODApplicationDelegate(application);

    }

}
