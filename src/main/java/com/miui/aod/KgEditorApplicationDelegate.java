/*
 * Forwards the keyguard editor process's create and configuration-change hooks to an
 * EditorApplicationProxy built from the application.
 */
package com.miui.aod;

import android.app.Application;
import android.content.res.Configuration;

import com.miui.keyguard.editor.EditorApplicationProxy;

public class KgEditorApplicationDelegate extends ApplicationDelegate {

    private EditorApplicationProxy proxy;

    public KgEditorApplicationDelegate(Application application) {
        proxy = new EditorApplicationProxy(application);
    }

    @Override
    public void onCreateAfterSuper() {
        // The base hooks are empty; the proxy is called after them.
        super.onCreateAfterSuper();
        proxy.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(newConfig);
    }
}
