// Stand-in for the outside UI framework's miuix.animation.IVisibleStyle: shows and hides a view by fading its alpha
// (and scale, when one is set) and its visibility.
package miuix.animation;

import miuix.animation.base.AnimConfig;

public interface IVisibleStyle extends FolmeStyle {

    enum VisibleType {
        SHOW,
        HIDE
    }

    IVisibleStyle setAlpha(float alpha, VisibleType... types);

    IVisibleStyle setScale(float scale, VisibleType... types);

    IVisibleStyle setShow();

    IVisibleStyle setHide();

    void show(AnimConfig... configs);

    void hide(AnimConfig... configs);
}
