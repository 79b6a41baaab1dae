// Stand-in for the outside UI framework's miuix.view.animation.ExponentialEaseInOutInterpolator: the exponential ease in and out curve.
package miuix.view.animation;

import android.view.animation.Interpolator;

public class ExponentialEaseInOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return t == 0 ? 0 : t == 1 ? 1 : t < 0.5f ? (float) Math.pow(2, 20 * t - 10) / 2 : (2 - (float) Math.pow(2, -20 * t + 10)) / 2;
    }
}
