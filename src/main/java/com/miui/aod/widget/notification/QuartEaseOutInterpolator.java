/*
 * Eases out with 1 - (1 - t)^4, so 0 maps to 0, 0.5 to 0.9375, and 1 to 1.
 */
package com.miui.aod.widget.notification;

import android.view.animation.Interpolator;

public class QuartEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return -((input - 1) * (input - 1) * (input - 1) * (input - 1) - 1);
    }
}
