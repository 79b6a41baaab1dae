/*
 * Keeps the base context handed to the application and passes creation and configuration changes
 * on to an EditorApplicationProxy. The proxy is built only in onCreate, and onConfigurationChanged
 * uses it, so onCreate must run before any configuration change reaches this class.
 */
package com.miui.kg.editor;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.miui.keyguard.editor.EditorApplicationProxy;

public class EditorApplication extends Application {

    protected Context base;

    private EditorApplicationProxy proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        this.base = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The proxy gets this application, so it is created after super.onCreate.
        proxy = new EditorApplicationProxy(this);
        proxy.onCreate();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(newConfig);
    }
}
