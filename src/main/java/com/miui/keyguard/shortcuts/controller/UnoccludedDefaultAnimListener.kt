/*
 * Transition listener for the default unocclude animation. On each frame it forwards the leash
 * alpha and scale to the controller's anim view. On begin it initialises the view's surface
 * transaction applier and reparents the unoccluded surface. Completion and cancellation both go to
 * the controller's handleAnimEnd, so either ending tears down the same way.
 */
package com.miui.keyguard.shortcuts.controller

import com.miui.keyguard.shortcuts.utils.UnoccludedAnimationUtils

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

/**
 * Drives the default unocclude leash alpha/scale animation on the controller's anim view.
 */
class UnoccludedDefaultAnimListener(
    private val controller: ShortcutUnoccludedAnimController,
) : TransitionListener() {

    /**
     * A frame missing either value falls back to 1 for it, so the view gets full alpha and unit
     * scale.
     */
    override fun onUpdate(target: Any, propertyValues: Collection<UpdateInfo>) {
        val infoAlpha = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA)
        val infoScale = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_SCALE)
        val leashAlpha = infoAlpha?.floatValue ?: 1f
        val leashScale = infoScale?.floatValue ?: 1f
        with(controller) {
            shortcutAnimView.doUnoccludedAnimationUpdateForDefault(leashAlpha, leashScale)
        }
    }

    /**
     * The applier is initialised here before the reparent, as the controller's non-async bouncer
     * path does on begin.
     */
    override fun onBegin(target: Any) {
        with(controller) {
            shortcutAnimView.initSynSurfaceTransactionApplier()
            shortcutAnimView.reparentUnoccludedSurfaceControl()
        }
    }

    override fun onComplete(target: Any) {
        controller.handleAnimEnd("doUnoccludedAnimationForDefault#onComplete")
    }

    override fun onCancel(target: Any) {
        controller.handleAnimEnd("doUnoccludedAnimationForDefault#onCancel")
    }
}
