/*
 * Keeps static toggle-notification state: a lock object, weakly held listeners that can be
 * collected without unregistering, and one ToggleManager listener instance.
 */
package com.miui.launcher.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import miui.app.ToggleManager;

public class ToggleManagerUtils {
    private static Object sLock = new Object();
    private static ArrayList<WeakReference<MiuiToggleChangedListener>> sListeners = new ArrayList();
    private static ToggleManager.OnToggleChangedListener sToggleChangedListener = new ToggleManager.OnToggleChangedListener() {
    };

    public interface MiuiToggleChangedListener {
    }

}
