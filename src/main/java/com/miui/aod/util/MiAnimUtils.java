/*
 * Attaches Folme touch animations to a view: either the default press tint and scale, or only the
 * scale with the tint set to zero.
 */
package com.miui.aod.util;

import android.view.View;

import miuix.animation.Folme;

public final class MiAnimUtils {
    public static void applyPressedTintAndScaleStyle(View view) {
        Folme.useAt(view).touch().handleTouchOf(view);
    }

    public static void applyScaleStyle(View view) {
        Folme.useAt(view).touch().setTint(0f, 0f, 0f, 0f).handleTouchOf(view);
    }
}
