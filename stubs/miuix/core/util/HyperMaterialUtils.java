// Stand-in for the outside UI framework's miuix.core.util.HyperMaterialUtils: applies the system's blurred materials
// to views. Plain Android has no such materials (nor blur of what lies behind a view), so views keep their own
// background and the calls report that nothing was applied.
package miuix.core.util;

import android.view.View;

public class HyperMaterialUtils {

    public static boolean applyContainer(View view, float blurRadius) {
        return MiuiBlurUtils.setBackgroundBlur(view, Math.round(blurRadius));
    }

    public static boolean applyElement(View view, MaterialConfig config) {
        return false;
    }

    public static boolean applyViewMaterial(View view, MaterialConfig config) {
        return false;
    }
}
