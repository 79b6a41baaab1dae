// Stand-in for the outside UI framework's miuix.view.HapticCompat: performs the framework's haptic kinds as the
// nearest platform View haptic feedback.
package miuix.view;

import android.view.View;

public class HapticCompat {

    static int toPlatform(int feedback) {
        switch (feedback) {
            case HapticFeedbackConstants.MIUI_MESH_NORMAL:
                return android.view.HapticFeedbackConstants.CLOCK_TICK;
            case HapticFeedbackConstants.MIUI_MESH_HEAVY:
                return android.view.HapticFeedbackConstants.LONG_PRESS;
            case HapticFeedbackConstants.MIUI_BUTTON_LARGE:
                return android.view.HapticFeedbackConstants.VIRTUAL_KEY;
            case HapticFeedbackConstants.MIUI_ALERT:
                return android.view.HapticFeedbackConstants.REJECT;
            default:
                return feedback;
        }
    }

    public static boolean performHapticFeedback(View view, int feedback) {
        return view != null && view.performHapticFeedback(toPlatform(feedback));
    }

    /** Performs the feedback, or the fallback kind when the first is not performed. */
    public static boolean performHapticFeedback(View view, int feedback, int fallback) {
        return performHapticFeedback(view, feedback) || performHapticFeedback(view, fallback);
    }
}
