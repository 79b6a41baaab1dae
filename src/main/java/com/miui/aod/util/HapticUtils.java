/*
 * Plays the normal mesh haptic feedback on the given view, as a tap response.
 */
package com.miui.aod.util;

import android.view.View;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

public final class HapticUtils {
    public static void setClickHapticFeedback(View view) {
        HapticCompat.performHapticFeedback(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }
}
