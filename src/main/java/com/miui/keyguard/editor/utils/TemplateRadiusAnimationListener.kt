/*
 * Animates a view's corner rounding alongside a miuix transition. On each update it reads the
 * progress of one named property and interpolates per-corner radii between a fixed radius and the
 * screen's corner radii, with revert setting the direction. The radii go through a
 * RoundOutlineProvider, installed if the view lacks one, with outline clipping turned on.
 */
package com.miui.keyguard.editor.utils

import android.view.View

import com.miui.keyguard.editor.view.RoundOutlineProvider

import kotlin.math.abs

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class TemplateRadiusAnimationListener(
    private val view: View, private val radius: Float, private val revert: Boolean,
    private val viewProperty: String
): TransitionListener() {

    private val radii: FloatArray = DeviceUtil.screenRadii(view)

    override fun onUpdate(target: Any?, updateList: Collection<UpdateInfo>?) {
        val info = updateList?.firstOrNull {
            it.property.name == viewProperty
        }?.animInfo

        info?.let { updateViewCornerRadius(it.value, it.startValue, it.targetValue) }
    }

    private fun updateViewCornerRadius(value: Double, startValue: Double, targetValue: Double) {
        if (!view.clipToOutline) {
            view.clipToOutline = true
        }

        var hasProvider = true
        var provider = view.outlineProvider
        if (provider !is RoundOutlineProvider) {
            provider = RoundOutlineProvider(cornerRadius(value, startValue, targetValue))
            hasProvider = false
        }

        provider.radii = cornerRadius(value, startValue, targetValue)
        if (hasProvider) {
            view.invalidateOutline()
        } else {
            view.outlineProvider = provider
        }
    }

    private fun cornerRadius(value: Double, startValue: Double, targetValue: Double): FloatArray {
        // Equal start and target would divide by zero, so the screen radii are returned unchanged.
        if (startValue == targetValue) {
            return radii
        }

        val result = FloatArray(radii.size)
        for (i in result.indices) {
            val fromRadius = if (revert) radii[i] else radius
            val toRadius = if (revert) radius else radii[i]
            // Progress is the fraction of travel covered. For example, with start 0, target 100,
            // value 25, radius 0, screen radius 40 and revert false, the result is 0 + 0.25*40 =
            // 10.
            result[i] = fromRadius + (abs(value - startValue) / abs(startValue - targetValue) * (toRadius - fromRadius)).toFloat()
        }

        return result
    }
}
