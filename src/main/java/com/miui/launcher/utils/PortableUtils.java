/*
 * Adapts platform LauncherApps types for launcher code. ComponentAndUser pairs a component with a
 * user as a map key, and WrappedCallback is a LauncherApps.Callback that forwards package events
 * to a LauncherAppsCallback, converting shortcut lists to ShortcutInfoCompat on the way. mCallback
 * must be set before the callback is registered, since each forwarding method dereferences it.
 */
package com.miui.launcher.utils;

import android.content.ComponentName;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.ArrayList;
import java.util.List;

public class PortableUtils {

    public static class ComponentAndUser {
        public ComponentName componentName;
        public UserHandle user;

        /**
         * XOR of the two hashes gives equal pairs equal codes; both fields must be non-null.
         */
        public int hashCode() {
            return this.componentName.hashCode() ^ this.user.hashCode();
        }

        public boolean equals(Object o) {
            // Requires a non-null ComponentAndUser argument; any other object makes the cast
            // throw.
            ComponentAndUser ct = (ComponentAndUser) o;
            return this.componentName.equals(ct.componentName) && this.user.equals(ct.user);
        }
    }

    public static class WrappedCallback extends LauncherApps.Callback {
        protected LauncherAppsCallback mCallback;

        public void onPackageRemoved(String packageName, UserHandle user) {
            this.mCallback.onPackageRemoved(packageName, user);
        }

        public void onPackageAdded(String packageName, UserHandle user) {
            this.mCallback.onPackageAdded(packageName, user);
        }

        public void onPackageChanged(String packageName, UserHandle user) {
            this.mCallback.onPackageChanged(packageName, user);
        }

        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            this.mCallback.onPackagesAvailable(packageNames, user, replacing);
        }

        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            this.mCallback.onPackagesUnavailable(packageNames, user, replacing);
        }

        /**
         * Suspension events stop here, since LauncherAppsCallback has no handler for them.
         */
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
        }

        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        }

        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
            // Presized to the input count; each ShortcutInfo becomes one ShortcutInfoCompat in the
            // same order.
            List<ShortcutInfoCompat> newShortcuts = new ArrayList(shortcuts.size());
            for (ShortcutInfo shortcut : shortcuts) {
                newShortcuts.add(new ShortcutInfoCompat(shortcut));
            }
            this.mCallback.onShortcutsChanged(packageName, newShortcuts, user);
        }
    }
}
