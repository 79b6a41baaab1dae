/*
 * Caches one wrapper in a static field and rebuilds it when either the base context or the
 * application differs from the cached pair. Every Context call goes to the base except
 * getApplicationContext.
 */
package com.miui.aod.doze;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The plug-in's context as the display code uses it: its application context is the plug-in's
 * own Application.
 */
public class PluginContextWrapper extends ContextWrapper {
    private static PluginContextWrapper sInstance;

    private final Application mApplication;

    private PluginContextWrapper(Context base, Application application) {
        super(base);
        mApplication = application;
    }

    public static synchronized PluginContextWrapper getInstance(Context pluginContext,
            Application application) {
        // Both arguments are compared by reference, so an equal but distinct object still rebuilds
        // the wrapper.
        if (sInstance == null || sInstance.getBaseContext() != pluginContext
                || sInstance.mApplication != application) {
            sInstance = new PluginContextWrapper(pluginContext, application);
        }
        return sInstance;
    }

    @Override
    public Context getApplicationContext() {
        // Always the given Application, never the base context's own, so code asking for the
        // application gets the plug-in's.
        return mApplication;
    }
}
