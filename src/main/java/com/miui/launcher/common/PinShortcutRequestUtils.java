/*
 * Keeps one shared static Canvas and exposes nothing else.
 */
package com.miui.launcher.common;

import android.graphics.Canvas;

public class PinShortcutRequestUtils {
    private static final Canvas sCanvas = new Canvas();
}
