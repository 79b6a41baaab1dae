/*
 * Holds a package-deletion binder stub whose callback ignores the package name and return code.
 */
package com.miui.launcher.common;

import android.content.pm.IPackageDeleteObserver;

public class PackageDeleteObserverDelegate {

    private IPackageDeleteObserver.Stub mDeleteObserver = new IPackageDeleteObserver.Stub() {
        public void packageDeleted(String packageName, int returnCode) {
        }
    };
}
