/*
 * Runs the animation played when an app opened from a keyguard shortcut is unoccluded.
 * checkUnoccludedRemoteAnimation asks the anim view whether it accepts the remote targets and
 * stores the answer in a local flag and in MiuiShortcutManager.isInAppExiting. When the answer is
 * yes, a posted main-thread block adds the anim view and starts one of two Folme value animations.
 * With the bouncer showing, it plays a leash alpha fade. Otherwise it plays the default async
 * leash animation, plus a panel blur ramp on some devices. Completion and cancellation both go
 * through handleAnimEnd, which ends the view's animation, clears the flags through reset and
 * removes the view.
 */
package com.miui.keyguard.shortcuts.controller

import android.content.Context
import android.view.IRemoteAnimationFinishedCallback
import android.view.RemoteAnimationTarget
import android.view.ViewGroup

import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.utils.DeviceHelper
import com.miui.keyguard.shortcuts.utils.UnoccludedAnimationUtils
import com.miui.keyguard.shortcuts.view.ShortcutUnoccludedAnimView

import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class ShortcutUnoccludedAnimController(
    context: Context,
    viewGroup: ViewGroup,
    private val callback: Callback
) : BaseShortcutAnimController<ShortcutUnoccludedAnimView>(context, viewGroup) {

    companion object

    /**
     * Hooks into the host: start and end notifications, and the bouncer wallpaper preview alpha,
     * which sets where the bouncer-showing fade begins.
     */
    interface Callback {
        fun onUnoccludedAnimationStart()
        fun onUnoccludedAnimationEnd()
        fun getBouncerWallpaperPreviewAlpha(): Float
    }

    override val shortcutAnimView: ShortcutUnoccludedAnimView = ShortcutUnoccludedAnimView(context)

    /**
     * Each animation has its own named Folme value target so it can be cancelled on its own;
     * cancelAnimations cancels the alpha-hide, shortcut and default targets.
     */
    private val unoccludedAlphaHideFolme: IStateStyle = Folme.useValue("TAG_UNOCCLUDED_ALPHA_HIDE")
    private val unoccludedAnimForShortcutFolme: IStateStyle =
        Folme.useValue("TAG_UNOCCLUDED_ANIM_SHORTCUT")
    private val unoccludedAnimForDefaultFolme: IStateStyle =
        Folme.useValue("TAG_UNOCCLUDED_ANIM_DEFAULT")
    private val unoccludedPanelBlurFolme: IStateStyle =
        Folme.useValue("TAG_UNOCCLUDED_PANEL_BLUR_ANIM")

    /**
     * isUnoccludedAnimStarting holds the view's verdict on the latest remote targets,
     * isUnoccludedAnimStarted gates the host callbacks, and isLeashAnimPlaying is true from the
     * start of a leash animation until handleAnimEnd.
     */
    private var isUnoccludedAnimStarting = false
    private var isUnoccludedAnimStarted = false
    private var isLeashAnimPlaying = false

    /**
     * The callback fires only when the value changes, so repeated reset calls send at most one end
     * notification per start. Start is reported at once on the calling thread, while end is posted
     * to mainHandler and runs after the current main-thread work.
     */
    private fun setUnoccludedAnimStarted(started: Boolean) {
        if (isUnoccludedAnimStarted != started) {
            isUnoccludedAnimStarted = started
            if (started) {
                callback.onUnoccludedAnimationStart()
            } else {
                mainHandler.post {
                    callback.onUnoccludedAnimationEnd()
                }
            }
        }
    }

    fun onBouncerShownChanged(shown: Boolean) {
        // no-op
    }

    /**
     * Folding cancels the running animations before resetting, so no later frame drives a removed
     * view; unfolding changes nothing.
     */
    fun onFoldStateChanged(isFolded: Boolean) {
        if (isFolded) {
            cancelAnimations()
            reset("onFoldStateChanged->True")
        }
    }

    /**
     * Besides the base reset, this clears both start flags, which may post the end callback, and
     * clears the shared isInAppExiting flag.
     */
    override fun reset(reason: String) {
        super.reset(reason)
        isUnoccludedAnimStarting = false
        setUnoccludedAnimStarted(false)
        MiuiShortcutManager.isInAppExiting = false
    }

    override fun destroy() {
        super.destroy()
        cancelAnimations()
    }

    private fun cancelAnimations() {
        unoccludedAlphaHideFolme.cancel()
        unoccludedAnimForShortcutFolme.cancel()
        unoccludedAnimForDefaultFolme.cancel()
    }

    /**
     * The verdict is stored before the post so the posted block reads it. That block starts an
     * animation only if no start is already recorded, so a second accepted call during a running
     * animation starts nothing. If a later call stores false before the block runs, nothing starts
     * either. The return value is the same verdict.
     */
    fun checkUnoccludedRemoteAnimation(
        targets: Array<RemoteAnimationTarget>?,
        callback: IRemoteAnimationFinishedCallback?
    ): Boolean {
        isUnoccludedAnimStarting =
            shortcutAnimView.checkUnoccludedRemoteAnimation(targets, callback)
        MiuiShortcutManager.isInAppExiting = isUnoccludedAnimStarting
        mainHandler.post {
            if (isUnoccludedAnimStarting && !isUnoccludedAnimStarted) {
                setUnoccludedAnimStarted(true)
                addAnimShortcutView {
                    doUnoccludedAnimationAsync()
                }
            }
        }
        return isUnoccludedAnimStarting
    }

    fun isUnoccludedAnimStartOrPlaying(): Boolean = isUnoccludedAnimStarting

    /**
     * The step value is set to 1 and animated to 0. onBegin pushes 1 so the blur ratio starts
     * full, and each update passes the current step to updateBlurRatio, skipping frames without
     * it. Nothing here calls handleAnimEnd, so the leash animation alone decides when teardown
     * happens.
     */
    private fun doPanelViewBlurAnimation() {
        unoccludedPanelBlurFolme
            .setTo("ANIM_STEP_VALUE", 1f)
            .to(
                "ANIM_STEP_VALUE",
                0f,
                AnimConfig().addListeners(object : TransitionListener() {
                    override fun onBegin(target: Any, propertyValues: Collection<UpdateInfo>) {
                        doPanelViewBlurAnimationInner(1f)
                    }

                    override fun onUpdate(target: Any, propertyValues: Collection<UpdateInfo>) {
                        val info =
                            UpdateInfo.findByName(propertyValues, "ANIM_STEP_VALUE")
                                ?: return
                        val stepValue = info.floatValue
                        doPanelViewBlurAnimationInner(stepValue)
                    }
                })
            )
    }

    private fun doPanelViewBlurAnimationInner(stepValue: Float) {
        updateBlurRatio(stepValue)
    }

    /**
     * A preview alpha of exactly 1 ends the animation at once with no fade. Otherwise the leash
     * starts at 1 minus that alpha, floored at 0, and fades to 0; for example, a preview alpha of
     * 0.3 gives a start of 0.7. Frames without the value use 1. async selects the view's async
     * update method, and only the non-async path initialises the surface transaction applier on
     * begin.
     */
    private fun doUnoccludeAnimationForBouncerShowing(async: Boolean) {
        isLeashAnimPlaying = true
        val bouncerWallpaperPreviewAlpha = callback.getBouncerWallpaperPreviewAlpha()
        if (bouncerWallpaperPreviewAlpha == 1f) {
            handleAnimEnd("doUnoccludeAnimationForBouncerShowing wallpaper preview occluded")
            return
        }
        val startAlpha = (1f - bouncerWallpaperPreviewAlpha).coerceAtLeast(0f)
        unoccludedAlphaHideFolme
            .setTo(UnoccludedAnimationUtils.TAG_LEASH_ALPHA, startAlpha)
            .to(
                UnoccludedAnimationUtils.TAG_LEASH_ALPHA,
                0f,
                AnimConfig()
                    .setEase(UnoccludedAnimationUtils.leashAlphaHideEase)
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(target: Any, propertyValues: Collection<UpdateInfo>) {
                            val info =
                                UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_LEASH_ALPHA)
                            val leaseAlpha = info?.floatValue ?: 1f
                            if (async) {
                                shortcutAnimView
                                    .doUnoccludedLeashAnimationForBouncerShowingAsync(leaseAlpha)
                            } else {
                                shortcutAnimView.doUnoccludedLeashAnimationForBouncerShowing(leaseAlpha)
                            }
                        }

                        override fun onBegin(target: Any) {
                            if (!async) {
                                shortcutAnimView.initSynSurfaceTransactionApplier()
                            }
                        }

                        override fun onCancel(target: Any) {
                            handleAnimEnd("doUnoccludeAnimationForBouncerShowing#onCancel")
                        }

                        override fun onComplete(target: Any) {
                            handleAnimEnd("doUnoccludeAnimationForBouncerShowing#onComplete")
                        }
                    })
            )
    }

    /**
     * The animation runs from the view's default async start state to its end state. On begin the
     * unoccluded surface is reparented, and each frame passes the default leash alpha, or 1 when
     * missing, to the view.
     */
    private fun doUnoccludedAnimationForDefaultAsync() {
        isLeashAnimPlaying = true
        unoccludedAnimForDefaultFolme
            .setTo(shortcutAnimView.unoccludedAnimDefaultStartStateAsync)
            .to(
                shortcutAnimView.unoccludedAnimDefaultEndStateAsync,
                AnimConfig()
                    .setEase(UnoccludedAnimationUtils.getLeashAlphaAsyncEase())
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(target: Any, propertyValues: Collection<UpdateInfo>) {
                            val info =
                                UpdateInfo.findBy(propertyValues, UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA)
                            val leaseAlpha = info?.floatValue ?: 1f
                            shortcutAnimView.doUnoccludedAnimationUpdateForDefaultAsync(leaseAlpha)
                        }

                        override fun onBegin(target: Any) {
                            shortcutAnimView.reparentUnoccludedSurfaceControl()
                        }

                        override fun onComplete(target: Any) {
                            handleAnimEnd("doUnoccludedAnimationForDefault#onComplete")
                        }

                        override fun onCancel(target: Any) {
                            handleAnimEnd("doUnoccludedAnimationForDefault#onCancel")
                        }
                    })
            )
    }

    /**
     * With the bouncer showing, only the alpha fade runs, in async mode and with no blur.
     * Otherwise the default leash animation runs, and the blur ramp runs beside it when
     * needBgBlurHideAnim allows.
     */
    private fun doUnoccludedAnimationAsync() {
        if (MiuiShortcutManager.isBouncerShowing) {
            doUnoccludeAnimationForBouncerShowing(true)
        } else {
            doUnoccludedAnimationForDefaultAsync()
            if (needBgBlurHideAnim()) {
                doPanelViewBlurAnimation()
            }
        }
    }

    /**
     * Blur hiding needs both a high-level CPU and GPU and a left or right shortcut app taking part
     * in the animation.
     */
    private fun needBgBlurHideAnim(): Boolean {
        return DeviceHelper.isCpuAndGpuHighLevel() &&
            (shortcutAnimView.isRightShortcutAppInAnim() ||
                shortcutAnimView.isLeftShortcutAppInAnim())
    }

    /**
     * This is public so the listener classes can end an animation through the controller. The
     * order is: clear the leash flag, let the view finish, reset the flags (which posts the end
     * callback), then remove the anim view.
     */
    fun handleAnimEnd(reason: String) {
        isLeashAnimPlaying = false
        shortcutAnimView.doUnoccludedAnimationEnd()
        reset(reason)
        removeAnimShortcutView()
    }
}
