/*
 * Drawable option tied to a gravity value. Its name is the gravity as a string, set once, so later
 * changes to the mutable gravity field leave the name unchanged.
 */
package com.miui.aod.components;

public class DrawableGravityData extends DrawableData {
    public final String mAlignNameForAnalytic;
    public final int mDescriptionId;
    public int gravity;

    public DrawableGravityData(int resId, int gravity, String description, int descriptionId) {
        super(resId, String.valueOf(gravity));
        this.gravity = gravity;
        this.mAlignNameForAnalytic = description;
        this.mDescriptionId = descriptionId;
    }
}
