/*
 * Sorts a template id and style number into the bubble 3D, bubble solid 3D and pets families, and
 * tells from the context's package name whether the clock runs in the AOD package.
 */
package com.miui.clock.tiny;

import android.content.Context;

/**
 * Template checks of the tiny clocks.
 */
public class Util {
    private static final String AOD_PACKAGE = "com.miui.aod";

    /** Bubble styles 0 and 1 draw their digits through the 3D shader. */
    public static boolean isBubble3DTemplate(String templateId, int style) {
        // A null id gives false, and any id that begins with "bubble" qualifies. The style ranges
        // of this check and the solid one do not overlap, so the two never both hold.
        return templateId != null && templateId.startsWith("bubble") && (style == 0 || style == 1);
    }

    /** Bubble styles 2 to 5 use the solid 3D digit images. */
    public static boolean isBubbleSolid3DTemplate(String templateId, int style) {
        return templateId != null && templateId.startsWith("bubble") && style >= 2 && style <= 5;
    }

    /** "pets", "pets_top", "ai_pets" and "interactive_pets". */
    public static boolean isPetsTemplate(String templateId) {
        // Matching is by substring, so any id containing "pets" anywhere is true, not only the
        // four listed; null is false.
        return templateId != null && templateId.contains("pets");
    }

    /** True when the clock is drawn by the always-on display rather than the lock screen. */
    public static boolean isAOD(Context context) {
        // Compares the context's own package name, so a null context counts as not AOD.
        return context != null && AOD_PACKAGE.equals(context.getPackageName());
    }
}
