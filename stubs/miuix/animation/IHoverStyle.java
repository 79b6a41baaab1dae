// Stand-in for the outside UI framework's miuix.animation.IHoverStyle: pointer-hover feedback of a view.
package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

public interface IHoverStyle extends FolmeStyle {

    enum HoverEffect {
        NORMAL,
        FLOATED,
        FLOATED_WRAPPED
    }

    IHoverStyle setEffect(HoverEffect effect);

    void handleHoverOf(View view, AnimConfig... configs);

    void hoverEnter(AnimConfig... configs);

    void hoverExit(AnimConfig... configs);
}
