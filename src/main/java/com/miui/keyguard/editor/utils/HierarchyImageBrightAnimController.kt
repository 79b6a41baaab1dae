/*
 * Briefly brightens the bitmap shown by the bound image view and then fades it back, by animating
 * a single "brightness" float with Folme and applying each value to the drawable as a color-matrix
 * scale. changeBitmapBrightNessAnim cancels any running animation, captures the current drawable
 * and starts the rise from 1.0 to 1.15. When the rise completes or is cancelled, the fall starts
 * from the last applied value back to 1.0. When the fall ends, the shared state is reset. Shared
 * fields hold the drawable being tinted, the running animation, a flag for it and the last applied
 * brightness.
 */
package com.miui.keyguard.editor.utils

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class HierarchyImageBrightAnimController(private val bindHierarchyImageView: HierarchyImageView) {

    /**
     * Captured once per call and tinted by every update; only BitmapDrawable is handled.
     */
    private var currentBitmapDrawable: BitmapDrawable? = null
    private var performingBrightNessAnim: IStateStyle? = null

    /**
     * Reused for every update; a new ColorMatrixColorFilter is built from it each time.
     */
    private val changeBrightNessColorMatrix = ColorMatrix()
    private var isPerformAnim: Boolean = false
    /**
     * Last value applied to the drawable; the fall starts from it, and 1.0 means the image is
     * unchanged.
     */
    private var currentBitmapBrightNess = 1.0f

    fun changeBitmapBrightNessAnim() {
        if (isPerformAnim) {
            performingBrightNessAnim?.cancel()
            isPerformAnim = false
        }
        // A null or non-bitmap drawable gives null here, so nothing animates and the earlier
        // drawable reference is dropped.
        currentBitmapDrawable = bindHierarchyImageView.drawable as? BitmapDrawable
        if (currentBitmapDrawable != null) {
            startInCreaseBrightNessAnim()
        }
    }

    private fun startInCreaseBrightNessAnim() {
        performingBrightNessAnim = Folme.useValue("inCreaseBitmapBrightness")
            .setup("setUp")
            .setTo("brightness", 1f)
            .to("brightness", 1.15f, getAnimConfig(0.95f, 0.22f).addListeners(object :
                TransitionListener() {

                // Setting the flag here lets the next changeBitmapBrightNessAnim call cancel this
                // animation.
                override fun onBegin(toTag: Any?) {
                    super.onBegin(toTag)
                    isPerformAnim = true
                }

                override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>?) {
                    super.onUpdate(toTag, updateList)
                    updateList?.let {
                        UpdateInfo.findByName(it, "brightness")?.let { updateInfo ->
                            updateBitmapBrightNess(updateInfo.floatValue)
                        }
                    }
                }

                // Even a cancelled rise hands over to the fall, so the image does not stay
                // brightened.
                override fun onCancel(toTag: Any?) {
                    super.onCancel(toTag)
                    startDeCreaseBrightNessAnim()
                }

                override fun onComplete(toTag: Any?) {
                    super.onComplete(toTag)
                    startDeCreaseBrightNessAnim()
                }
            }))
    }

    private fun startDeCreaseBrightNessAnim() {
        // At exactly 1.0 there is nothing to fade back, so only the state is reset.
        if (currentBitmapBrightNess == 1.0f) {
            bitmapBrightNessAnimEnd()
            return
        }
        // Starts from wherever the rise stopped, e.g. 1.08 if it was cancelled partway, rather
        // than always from 1.15.
        performingBrightNessAnim = Folme.useValue("deCreaseBitmapBrightness")
            .setup("setUp")
            .setTo("brightness", currentBitmapBrightNess)
            .to("brightness", 1.0f, getAnimConfig(0.95f, 0.4f).addListeners(object : TransitionListener() {
                override fun onBegin(toTag: Any?) {
                    super.onBegin(toTag)
                    isPerformAnim = true
                }

                override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>?) {
                    super.onUpdate(toTag, updateList)
                    updateList?.let {
                        UpdateInfo.findByName(it, "brightness")?.let { updateInfo ->
                            updateBitmapBrightNess(updateInfo.floatValue)
                        }
                    }
                }

                override fun onCancel(toTag: Any?) {
                    super.onCancel(toTag)
                    bitmapBrightNessAnimEnd()
                }

                override fun onComplete(toTag: Any?) {
                    super.onComplete(toTag)
                    bitmapBrightNessAnimEnd()
                }
            }))
    }

    private fun updateBitmapBrightNess(bitmapBrightNess: Float) {
        currentBitmapBrightNess = bitmapBrightNess
        // Multiplies R, G and B by the factor and keeps alpha, e.g. 1.15 turns a channel of 200
        // into 230; results above 255 clamp.
        changeBrightNessColorMatrix.setScale(bitmapBrightNess, bitmapBrightNess, bitmapBrightNess, 1.0f)
        currentBitmapDrawable?.colorFilter = ColorMatrixColorFilter(changeBrightNessColorMatrix)
    }

    /**
     * Resets state only; the filter last applied stays on the drawable.
     */
    private fun bitmapBrightNessAnimEnd() {
        isPerformAnim = false
        performingBrightNessAnim = null
        currentBitmapBrightNess = 1.0f
    }

}
