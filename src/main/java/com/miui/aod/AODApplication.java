package com.miui.aod;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import miuix.app.Application;

/**
 * The app's Application. Each process gets its delegate from {@link ApplicationDelegate#getDelegate}; the contexts
 * that the display code reads are this application in the app's own processes, and the system UI's and the
 * plug-in's contexts once the plug-in calls {@link #initContext}.
 */
public class AODApplication extends Application {

    public static Context sInstance;
    public static Context sysuiContext;
    public static Context aodSettingDensityContext;

    private ApplicationDelegate mDelegate;

    public static void initContext(Context sysui, Context plugin) {
        sysuiContext = sysui;
        sInstance = plugin;
        aodSettingDensityContext = plugin;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mDelegate = ApplicationDelegate.getDelegate(this);
        mDelegate.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        sInstance = this;
        sysuiContext = this;
        aodSettingDensityContext = this;
        mDelegate.onCreateBeforeSuper();
        super.onCreate();
        mDelegate.onCreateAfterSuper();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return mDelegate == null ? super.getSharedPreferences(name, mode) : mDelegate.getSharedPreferences(name, mode);
    }
}
