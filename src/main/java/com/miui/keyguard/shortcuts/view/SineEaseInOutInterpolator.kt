/*
 * Maps animation progress onto a sine ease-in-out curve: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
 */
package com.miui.keyguard.shortcuts.view

import android.view.animation.Interpolator
import kotlin.math.cos

class SineEaseInOutInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return (cos(Math.PI * input) - 1.0).toFloat() * -0.5f
    }
}
