// Stand-in for the outside UI framework's miuix.view.HapticFeedbackConstants: the framework's own haptic feedback
// kinds (HapticCompat maps each to a platform android.view.HapticFeedbackConstants kind).
package miuix.view;

public class HapticFeedbackConstants {

    static final int MIUI_BASE = 0x10000000;

    public static final int MIUI_MESH_NORMAL = MIUI_BASE + 1;
    public static final int MIUI_MESH_HEAVY = MIUI_BASE + 2;
    public static final int MIUI_BUTTON_LARGE = MIUI_BASE + 3;
    public static final int MIUI_ALERT = MIUI_BASE + 4;
}
