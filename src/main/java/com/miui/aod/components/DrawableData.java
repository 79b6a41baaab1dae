/*
 * Immutable description of a drawable option: its resource id, a name, and an accessibility
 * description resource id, where 0 means none was given.
 */
package com.miui.aod.components;

import androidx.annotation.DrawableRes;

public class DrawableData {
    @DrawableRes
    public final int mResId;

    public final String mName;

    public final int mAccessibilityDescriptionResId;

    public DrawableData(@DrawableRes int resId, String name, int accessibilityDescriptionResId) {
        this.mResId = resId;
        this.mName = name;
        this.mAccessibilityDescriptionResId = accessibilityDescriptionResId;
    }

    public DrawableData(@DrawableRes int resId, String name) {
        this(resId, name, 0);
    }

    public DrawableData(@DrawableRes int resId) {
        // The name defaults to the id written in decimal.
        this(resId, String.valueOf(resId), 0);
    }
}
