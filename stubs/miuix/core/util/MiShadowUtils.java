// Stand-in for the outside UI framework's miuix.core.util.MiShadowUtils: gives a view a shadow of this color and
// reach through the platform's elevation shadow.
package miuix.core.util;

import android.view.View;

public class MiShadowUtils {

    public static void setShadowConfig(View view, MaterialConfig.ShadowConfig config) {
        if (view == null || config == null) {
            return;
        }
        view.setOutlineAmbientShadowColor(config.color);
        view.setOutlineSpotShadowColor(config.color);
        view.setElevation(config.radius);
        view.setTranslationZ(config.offsetY);
    }
}
