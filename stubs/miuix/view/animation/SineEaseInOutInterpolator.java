// Stand-in for the outside UI framework's miuix.view.animation.SineEaseInOutInterpolator: the sine ease in and out curve.
package miuix.view.animation;

import android.view.animation.Interpolator;

public class SineEaseInOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return (float) (-(Math.cos(Math.PI * t) - 1) / 2);
    }
}
