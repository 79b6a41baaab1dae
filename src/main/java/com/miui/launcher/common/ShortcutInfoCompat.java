/*
 * Wraps a platform ShortcutInfo, cast from any Object, and forwards toString to it.
 */
package com.miui.launcher.common;

import android.content.pm.ShortcutInfo;

public class ShortcutInfoCompat {
    private ShortcutInfo mShortcutInfo;
    @Override
    public String toString() {
        return this.mShortcutInfo.toString();
    }

    public ShortcutInfoCompat(Object object) {
        this.mShortcutInfo = (ShortcutInfo) object;
    }

}
