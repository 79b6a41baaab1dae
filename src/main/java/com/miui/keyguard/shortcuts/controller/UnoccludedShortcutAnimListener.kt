/*
 * Transition listener for the shortcut unocclude animation. Each frame it reads five leash values
 * (width, height, x, y, alpha) and three icon values (scale, alpha, circle alpha) and passes all
 * eight to the anim view in one call. On begin it logs under the controller's tag, initialises the
 * surface transaction applier and reparents the unoccluded surface. Completion and cancellation
 * both end through the controller's handleAnimEnd, which resets its flags and removes the view.
 */
package com.miui.keyguard.shortcuts.controller

import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.UnoccludedAnimationUtils

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

/**
 * Drives the shortcut unocclude leash and icon animation on the controller's anim view.
 */
class UnoccludedShortcutAnimListener(
    private val controller: ShortcutUnoccludedAnimController,
) : TransitionListener() {

    override fun onUpdate(target: Any, propertyValues: Collection<UpdateInfo>) {
        val infoLeaseWidth = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_LEASH_WIDTH)
        val infoLeaseHeight = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_LEASH_HEIGHT)
        val infoLeasePosX = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_LEASH_X)
        val infoLeasePosY = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_LEASH_Y)
        val infoLeaseAlpha = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_LEASH_ALPHA)

        val infoIconScale = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_ICON_SCALE)
        val infoIconAlpha = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_ICON_ALPHA)
        val infoIconCircleAlpha = UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_SHORTCUT_ICON_CIRCLE_ALPHA)

        // Each value falls back on its own when a frame lacks it: 1 for width, height and leash
        // alpha, NaN for both positions, 1.8 for icon scale, 0 for icon alpha and 0.4 for circle
        // alpha.
        val leaseWidth = infoLeaseWidth?.floatValue ?: 1f
        val leaseHeight = infoLeaseHeight?.floatValue ?: 1f
        val leasePosX = infoLeasePosX?.floatValue ?: Float.NaN
        val leasePosY = infoLeasePosY?.floatValue ?: Float.NaN

        val leaseAlpha = infoLeaseAlpha?.floatValue ?: 1f

        val iconScale = infoIconScale?.floatValue ?: 1.8f
        val iconAlpha = infoIconAlpha?.floatValue ?: 0f
        val iconCircleAlpha = infoIconCircleAlpha?.floatValue ?: 0.4f
        // All eight values go to the view in one call, so leash and icon state are updated
        // together for each frame.
        with(controller.shortcutAnimView) {
            doUnoccludedAnimationUpdateForShortcut(
                leaseWidth,
                leaseHeight,
                leasePosX,
                leasePosY,
                leaseAlpha,
                iconScale,
                iconAlpha,
                iconCircleAlpha,
            )
        }
    }

    override fun onBegin(target: Any) {
        LogUtils.logD("ShortcutUnoccludedAnimController", "doUnoccludedAnimationForShortcut, onUnoccludedAnimationStart")
        with(controller) {
            shortcutAnimView.initSynSurfaceTransactionApplier()
            shortcutAnimView.reparentUnoccludedSurfaceControl()
        }
    }

    /**
     * A cancelled animation tears down exactly like a completed one, so the flags are still
     * cleared and the view removed.
     */
    override fun onComplete(target: Any) {
        controller.handleAnimEnd("doUnoccludedAnimationForShortcut#onComplete")
    }

    override fun onCancel(target: Any) {
        controller.handleAnimEnd("doUnoccludedAnimationForShortcut#onCancel")
    }
}
