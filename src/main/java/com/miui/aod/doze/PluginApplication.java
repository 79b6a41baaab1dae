/*
 * Keeps one Application in a static field, rebuilt whenever getInstance gets a different plug-in
 * context. The private constructor makes getInstance the only way to obtain one.
 */
package com.miui.aod.doze;

import android.app.Application;
import android.content.Context;

/**
 * The plug-in's Application while it runs inside the system UI, where the plug-in has none of its
 * own: code that asks its context for the application gets this one, based on the plug-in's
 * context.
 */
public class PluginApplication extends Application {
    private static PluginApplication sInstance;

    private PluginApplication(Context pluginContext) {
        // attachBaseContext makes the plug-in context serve every Context call made on this
        // Application.
        attachBaseContext(pluginContext);
    }

    public static synchronized PluginApplication getInstance(Context pluginContext) {
        // Compared by identity: a different context object replaces the cached instance, and the
        // old one is dropped.
        if (sInstance == null || sInstance.getBaseContext() != pluginContext) {
            sInstance = new PluginApplication(pluginContext);
        }
        return sInstance;
    }
}
