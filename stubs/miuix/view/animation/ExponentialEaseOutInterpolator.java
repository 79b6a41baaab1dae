// Stand-in for the outside UI framework's miuix.view.animation.ExponentialEaseOutInterpolator: the exponential ease out curve.
package miuix.view.animation;

import android.view.animation.Interpolator;

public class ExponentialEaseOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
    }
}
