/*
 * Defines no-op handlers for package and shortcut change events, so subclasses override only those
 * they need; PortableUtils.WrappedCallback forwards platform callbacks to these methods.
 */
package com.miui.launcher.utils;

import android.os.UserHandle;

import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.List;

public class LauncherAppsCallback {
    public void onPackageRemoved(String packageName, UserHandle user) {

    }

    public void onPackageAdded(String packageName, UserHandle user) {

    }

    public void onPackageChanged(String packageName, UserHandle user) {

    }

    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {

    }

    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {

    }

    /**
     * Shortcuts arrive already wrapped, one ShortcutInfoCompat per platform ShortcutInfo.
     */
    public void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandle user) {

    }
}
