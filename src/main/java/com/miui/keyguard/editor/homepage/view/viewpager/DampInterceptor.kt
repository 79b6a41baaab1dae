/*
 * Maps animation progress to the displacement of a damped spring. omega is the angular frequency
 * taken from the period. settleTime stretches input 0..1 over four decay time constants. Below
 * critical damping the underdamped formula applies; otherwise the critically damped one does.
 */
package com.miui.keyguard.editor.homepage.view.viewpager

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A spring curve for snapping pages: damping is the damping ratio (below 1 it overshoots a
 * little), response the spring's period in seconds. The whole input range covers the time the
 * spring takes to settle.
 */
class DampInterceptor(private val damping: Float, private val response: Float) : Interpolator {
    private val omega = 2.0 * PI / response
    /**
     * settleTime is 4/(zeta*omega), so at its end the envelope exp(-zeta*omega*t) is exp(-4),
     * about 1.8%. For example, damping 0.8 and response 0.4 give omega of about 15.7 and a
     * settleTime of about 0.32 s.
     */
    private val settleTime = 4.0 / (damping * omega)

    override fun getInterpolation(input: Float): Float {
        // Input at or past 1 returns exactly 1, because the curve only comes within about 2% of 1
        // by the end.
        if (input >= 1f) return 1f
        val t = input * settleTime
        val zeta = damping.toDouble()
        val value = if (zeta < 1.0) {
            val omegaD = omega * sqrt(1 - zeta * zeta)
            1 - exp(-zeta * omega * t) * (cos(omegaD * t) + zeta * omega / omegaD * sin(omegaD * t))
        } else {
            // The critically damped form, which rises without overshoot.
            1 - exp(-omega * t) * (1 + omega * t)
        }
        return value.toFloat()
    }
}
