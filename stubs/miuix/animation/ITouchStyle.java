// Stand-in for the outside UI framework's miuix.animation.ITouchStyle: press feedback (scale, alpha, tint) of a view.
package miuix.animation;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.base.AnimConfig;

public interface ITouchStyle extends FolmeStyle {

    enum TouchType {
        UP,
        DOWN
    }

    ITouchStyle setScale(float scale, TouchType... types);

    ITouchStyle setAlpha(float alpha, TouchType... types);

    ITouchStyle setTint(float a, float r, float g, float b);

    ITouchStyle setTint(int color);

    ITouchStyle setTintMode(int mode);

    ITouchStyle clearTintColor();

    ITouchStyle setNoScale(boolean noScale);

    void handleTouchOf(View view, AnimConfig... configs);

    /** As handleTouchOf(view, configs); fodEnable asks for feedback over a fingerprint sensor, which there is not. */
    void handleTouchOf(View view, boolean fodEnable, AnimConfig... configs);

    /** Feeds one touch event of the view: down presses, up and cancel release. */
    void onMotionEvent(MotionEvent event);

    void touchDown(AnimConfig... configs);

    void touchUp(AnimConfig... configs);
}
