/*
 * Creates the plug-in in the order start shows and passes actions straight to onSystemUIAction.
 * Every call the plug-in makes back is answered by recording its action name, and
 * bouncerPreviewAlpha lets a test choose the one value returned.
 */
package com.miui.keyguard.shortcuts;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;

import com.android.systemui.plugins.miui.keyguard.MiuiShortcutPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-side stand-in of the system UI, the host that loads the lock-screen shortcut plug-in: it creates
 * ShortcutPluginImpl as the host does (onCreate with its own and the plug-in's context, then the plug-in
 * callback), sends actions by name and records what the plug-in reports back.
 */
public class SystemUiShortcutHost implements MiuiShortcutPlugin.ShortcutPluginCallback {
    public final MiuiShortcutPlugin plugin = new ShortcutPluginImpl();
    public final List<String> reports = new ArrayList<>();
    /**
     * Returned, boxed as a Float, only for getBouncerPreviewAlpha; starts at 0.
     */
    public float bouncerPreviewAlpha = 0f;
    private final Context mSysuiContext;

    /** The system UI's context shows on the default display, as the lock screen does. */
    public SystemUiShortcutHost(Context context) {
        DisplayManager displays = context.getSystemService(DisplayManager.class);
        mSysuiContext = context.createDisplayContext(displays.getDisplay(Display.DEFAULT_DISPLAY));
    }

    public ViewGroup start() {
        // The same display context serves as both the system UI context and the plug-in context.
        plugin.onCreate(mSysuiContext, mSysuiContext);
        plugin.registerPluginCallback(this);
        return plugin.getShortcutContentView();
    }

    public Object send(String action, Bundle bundle) {
        return plugin.onSystemUIAction(action, bundle);
    }

    public void stop() {
        plugin.unregisterPluginCallback(this);
        plugin.onDestroy();
    }

    @Override
    public Object onShortcutPluginCallback(String action, Bundle bundle) {
        reports.add(action);
        // Every other callback answers null.
        return "getBouncerPreviewAlpha".equals(action) ? bouncerPreviewAlpha : null;
    }
}
