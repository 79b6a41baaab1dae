package com.miui.aod;

import android.app.Application;

/**
 * The delegate of the small-screen lock-screen editor process (":tinykeyguardeditor"). That
 * process sets up nothing beyond the Application itself; its activities are left unobserved (see
 * AODAppComponentFactory).
 */
public class TinyKgEditorApplicationDelegate extends ApplicationDelegate {

    public TinyKgEditorApplicationDelegate(Application application) {
    }
}
