// Stand-in for the outside UI framework's miuix.view.animation.SineEaseInInterpolator: the sine ease in curve.
package miuix.view.animation;

import android.view.animation.Interpolator;

public class SineEaseInInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return 1 - (float) Math.cos(t * Math.PI / 2);
    }
}
