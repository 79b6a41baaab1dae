/*
 * Drives the surface side of a lock-screen shortcut launch from the remote animation target that
 * `checkOccludedRemoteAnimation` stores. Leash updates read the icon-circle geometry, screen size
 * and shared `transaction`/`remoteAnimMatrix` inherited from the base view. The shortcut path maps
 * the leash onto the icon circle through the applier, and the default path scales it about the
 * screen centre through the transaction. `getFullScreenAnim` grows that circle to full screen with
 * Folme, and the `AnimState` builders supply start and end values. The order is: store a target
 * first, then run the update calls, then call `doOccludedAnimationEnd`, which releases the leash
 * and clears the target.
 */
package com.miui.keyguard.shortcuts.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.IRemoteAnimationFinishedCallback
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import com.miui.keyguard.shortcuts.utils.DeviceHelper
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_BACK_ANIM_DISTANCE
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_BACK_ANIM_INACTIVE
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_BLUR_RATIO_ANIM
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_DEFAULT_LEASH_SCALE
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_FAKE_ALPHA_ANIM
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_FULL_ANIM
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_SHORTCUT_ICON_ALPHA
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_SHORTCUT_ICON_SCALE
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.TAG_SHORTCUT_LEASH_ALPHA
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.animConfigFullAnim
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils.animConfigShortcutIconScale
import com.miui.keyguard.shortcuts.utils.buildByReflection
import com.miui.keyguard.shortcuts.utils.getLocalBoundsByReflection
import com.miui.keyguard.shortcuts.utils.getRealActivityByReflection
import com.miui.keyguard.shortcuts.utils.getRunningTaskInfoByReflection
import com.miui.keyguard.shortcuts.utils.newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection
import com.miui.keyguard.shortcuts.utils.scheduleApplyByReflection
import com.miui.keyguard.shortcuts.utils.setCornerRadiusByReflection
import com.miui.keyguard.shortcuts.utils.setMatrixByReflection
import com.miui.keyguard.shortcuts.utils.setWindowCropByReflection
import com.miui.keyguard.shortcuts.utils.withAlphaByReflection
import com.miui.keyguard.shortcuts.utils.withCornerRadiusByReflection
import com.miui.keyguard.shortcuts.utils.withMatrixByReflection
import com.miui.keyguard.shortcuts.utils.withWindowCropByReflection
import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

@SuppressLint("ViewConstructor")
open class ShortcutOccludedAnimView(context: Context) : BaseShortcutAnimView(context) {

    /**
     * Set by `checkOccludedRemoteAnimation` and cleared by `doOccludedAnimationEnd`. While it is
     * null, every leash update in this class returns without doing anything.
     */
    private var remoteAnimationTarget: RemoteAnimationTarget? = null
    private var hasReparent = false //是否处于reparent状态

    /**
     * The applier is only created once a target exists, so calling this earlier does nothing.
     */
    override fun initSynSurfaceTransactionApplier() {
        if (null != remoteAnimationTarget) {
            super.initSynSurfaceTransactionApplier()
        }
    }

    override fun doSurfaceControlReparent(surfaceControl: SurfaceControl, parentSc: SurfaceControl) {
        // If either surface is invalid, this returns before touching the transaction.
        // `hasReparent` stays false, so a later call can try again.
        if (!surfaceControl.isValid || !parentSc.isValid) {
            LogUtils.logE(TAG, "parentSc.isNotValid!!!!!")
            return
        }
        // The flag is reset by `checkOccludedRemoteAnimation` and `doOccludedAnimationEnd`, so
        // each new target gets reparented exactly once.
        if (!hasReparent) {
            //reparent绑定父子SurfaceControl，父子关系只绑定一次
            hasReparent = true
            // Both steps only queue operations on the shared transaction. Nothing here applies it.
            transaction.show(parentSc)
            transaction.reparent(surfaceControl, parentSc)
            LogUtils.logD(TAG, "doSurfaceControlReparentApply success!")
        }
    }

    /**
     * Prepares for a press: refreshes the icon, hides the scrim by setting its alpha to zero, and
     * shows this view.
     */
    fun onTouchDown(init: Boolean) {
        updateCurrentShortcutIcon(init)
        appAnimationScrimView?.alpha = 0F
        visibility = VISIBLE
    }

    @Suppress("DEPRECATION")
    fun doOccludedAnimationForShortcut(
        leashAlpha: Float,
        iconAlpha: Float,
        circleAlpha: Float
    ) {
        remoteAnimationTarget?.also {
            if (null == it.leash) return
            // The matrix moves the full-screen leash to the circle's top-left corner, then scales
            // it by circle size over screen size about that corner. Example: a 1080x2400 screen
            // with a 180x180 circle centred at (540,2000) gives x=450 and y=1910, with scales 1/6
            // and 0.075. The leash then covers 450..630 horizontally and 1910..2090 vertically.
            val x = iconCircleCenterX - iconCircleWidth / 2
            val y = iconCircleCenterY - iconCircleHeight / 2
            remoteAnimMatrix.setTranslate(x, y)
            remoteAnimMatrix.postScale(
                iconCircleWidth / screenWidth.toFloat(),
                iconCircleHeight / screenHeight.toFloat(), x, y
            )
            //先设置matrix矩阵，再进行reparent绑定
            doSurfaceControlReparentApply(it.leash)
            //刷新matrix矩阵，显示动画
            //  这里还是用了反射
            newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection(
                it.leash
            )?.withAlphaByReflection(leashAlpha)?.withWindowCropByReflection(
                it.getLocalBoundsByReflection()
            )?.withMatrixByReflection(remoteAnimMatrix)?.withCornerRadiusByReflection(
                iconCircleRadius
            )?.buildByReflection()?.also { surfaceParams ->
                synSurfaceTransactionApplier?.scheduleApplyByReflection(surfaceParams)
            }
        }

        // This is queued on the view's message queue rather than set inline. It runs even when
        // there is no target or leash, because the early return only leaves the `also` block.
        post {
            iconView?.alpha = iconAlpha
            iconCircleAlpha = circleAlpha
            invalidate()
        }
    }

    /**
     * Full-screen progress runs from 0 to 1 and icon scale from 1 to 1.8. Both values are read
     * back in the `onUpdate` of `getFullScreenAnim`.
     */
    fun buildFullAnimStateStart(): AnimState {
        return AnimState("buildFullAnimStateStart")
            .add(TAG_FULL_ANIM, 0.0f)
            .add(TAG_SHORTCUT_ICON_SCALE, 1.0f)
    }

    fun buildFullAnimStateEnd(): AnimState {
        return AnimState("buildFullAnimStateEnd")
            .add(TAG_FULL_ANIM, 1.0f)
            .add(TAG_SHORTCUT_ICON_SCALE, 1.8f)
    }

    /**
     * A single value target shared by `getFullScreenAnim` and `cancelFullAnim`, so cancelling
     * stops whichever full-screen run is active.
     */
    private val fullAnimFolme = Folme.useValue(TAG_FULL_ANIM)

    /**
     * The back animation starts at the given vertical distance and ends at 0, while the inactive
     * value goes from 0 to 1.
     */
    fun buildBackAnimStateStart(distanceY: Float): AnimState {
        return AnimState("buildBackAnimStateStart")
            .add(TAG_BACK_ANIM_INACTIVE, 0.0f)
            .add(TAG_BACK_ANIM_DISTANCE, distanceY)
    }

    fun buildBackAnimStateEnd(): AnimState {
        return AnimState("buildBackAnimStateEnd")
            .add(TAG_BACK_ANIM_INACTIVE, 1.0f)
            .add(TAG_BACK_ANIM_DISTANCE, 0.0f)
    }

    /**
     * The leash fades in while the icon fades out. Fake alpha goes from 0.4 to 0 and blur ratio
     * from 1 to 0.
     */
    fun buildOccludedAnimForShortcutStateStart(): AnimState {
        return AnimState("buildOccludedAnimForShortcutStateStart")
            .add(TAG_SHORTCUT_LEASH_ALPHA, 0.0f)
            .add(TAG_SHORTCUT_ICON_ALPHA, 1.0f)
            .add(TAG_FAKE_ALPHA_ANIM, 0.4f)
            .add(TAG_BLUR_RATIO_ANIM, 1.0f)
    }

    fun buildOccludedAnimForShortcutStateEnd(): AnimState {
        return AnimState("buildOccludedAnimForShortcutStateEnd")
            .add(TAG_SHORTCUT_LEASH_ALPHA, 1.0f)
            .add(TAG_SHORTCUT_ICON_ALPHA, 0.0f)
            .add(TAG_FAKE_ALPHA_ANIM, 0.0f)
            .add(TAG_BLUR_RATIO_ANIM, 0.0f)
    }

    /**
     * The default launch grows the leash from 0.9 to full scale while fading it in from 0.
     */
    fun buildOccludedAnimForDefaultStateStart(): AnimState {
        return AnimState("buildOccludedAnimForDefaultStateStart")
            .add(TAG_DEFAULT_LEASH_SCALE, 0.9f)
            .add(TAG_DEFAULT_LEASH_ALPHA, 0.0f)
    }

    fun buildOccludedAnimForDefaultStateEnd(): AnimState {
        return AnimState("buildOccludedAnimForDefaultStateEnd")
            .add(TAG_DEFAULT_LEASH_SCALE, 1.0f)
            .add(TAG_DEFAULT_LEASH_ALPHA, 1.0f)
    }

    @Suppress("HiddenApi")
    @SuppressLint("Range")
    fun doOccludedAnimationForDefault(leashScale: Float, leashAlpha: Float) {
        remoteAnimationTarget?.also {
            if (null == it.leash) return
            // Scaling about the screen centre keeps the window centred. For example, 0.9 on a
            // 1080x2400 screen gives 972x2160, inset by 54 on each side horizontally and 120
            // vertically.
            remoteAnimMatrix.setScale(
                leashScale,
                leashScale,
                screenWidth / 2f, screenHeight / 2f
            )
            // Crop, corner radius, matrix and alpha are all queued on the shared transaction
            // before the reparent-apply. `FloatArray(9)` is a scratch buffer for the 3x3 matrix
            // values.
            val transaction = transaction
            transaction.setWindowCropByReflection(it.leash, it.getLocalBoundsByReflection())
            transaction.setCornerRadiusByReflection(it.leash, windowTopRadius)
            transaction.setMatrixByReflection(it.leash, remoteAnimMatrix, FloatArray(9))
            transaction.setAlpha(it.leash, leashAlpha)
            doSurfaceControlReparentApply(it.leash)
        }
    }

    /**
     * Ends the remote animation first, then releases the leash and drops the target so later
     * update calls do nothing. The reset flag lets the next target reparent.
     */
    fun doOccludedAnimationEnd() {
        doRemoteAnimationEnd()
        remoteAnimationTarget?.also {
            it.leash.release()
            remoteAnimationTarget = null
        }
        hasReparent = false
    }

    fun getFullScreenAnim(
        onAnimationStart: () -> Unit,
        onAnimationEnd: () -> Unit,
    ): IStateStyle {
        // The start values are the circle geometry captured at call time. The end values are the
        // full screen size and centre, and the radius goes from the current value to
        // `iconCircleInitRadius`. The result is kept in `folmeAnim`.
        folmeAnim = getFullScreenAnim(
            iconCircleWidth,
            screenWidth.toFloat(),
            iconCircleHeight,
            screenHeight.toFloat(),
            iconCircleCenterX,
            screenWidth / 2f,
            iconCircleCenterY,
            screenHeight / 2f,
            iconCircleRadius,
            iconCircleInitRadius,
            onAnimationStart,
            onAnimationEnd
        )
        return folmeAnim!!
    }

    private fun getFullScreenAnim(
        startWidth: Float,
        endWidth: Float,
        startHeight: Float,
        endHeight: Float,
        startX: Float,
        endX: Float,
        startY: Float,
        endY: Float,
        startRadius: Float,
        endRadius: Float,
        onAnimationStart: () -> Unit,
        onAnimationEnd: () -> Unit
    ): IStateStyle {
        // Each tag gets its own special config, so progress and icon scale can follow different
        // curves.
        val config = AnimConfig().setSpecial(TAG_FULL_ANIM, animConfigFullAnim as AnimSpecialConfig)
            .setSpecial(TAG_SHORTCUT_ICON_SCALE, animConfigShortcutIconScale as AnimSpecialConfig)
        // `setTo` snaps to the start state first, so every run begins at progress 0 no matter
        // where a previous run stopped.
        return fullAnimFolme.setTo(buildFullAnimStateStart())
            .to(buildFullAnimStateEnd(), config.addListeners(object : TransitionListener() {
                override fun onUpdate(
                    toTag: Any?,
                    updateList: MutableCollection<UpdateInfo>
                ) {
                    // These defaults apply when a tag is missing from this frame's update list.
                    var fullScreenProgress = 0.0f
                    var iconScale = 1.0f
                    UpdateInfo.findBy(updateList, TAG_FULL_ANIM)?.also {
                        fullScreenProgress = it.floatValue
                    }
                    UpdateInfo.findBy(updateList, TAG_SHORTCUT_ICON_SCALE)?.also {
                        iconScale = it.floatValue
                    }
                    // Each property is a linear blend of start and end values. For example, a
                    // width going from 180 to 1080 at progress 0.5 gives 180 + 0.5 × 900 = 630.
                    iconCircleWidth =
                        startWidth + fullScreenProgress * (endWidth - startWidth)
                    iconCircleHeight =
                        startHeight + fullScreenProgress * (endHeight - startHeight)
                    iconCircleCenterX = startX + fullScreenProgress * (endX - startX)
                    iconCircleCenterY = startY + fullScreenProgress * (endY - startY)
                    iconCircleRadius =
                        startRadius + fullScreenProgress * (endRadius - startRadius)
                    updateIconViewPositionAndScale(iconScale)
                    invalidate()
                }

                override fun onBegin(toTag: Any?) {
                    super.onBegin(toTag)
                    onAnimationStart()
                }

                override fun onComplete(toTag: Any?) {
                    onAnimationEnd()
                }

                // Cancelling also reports the end, so the caller's end handler runs whether the
                // animation completes or is cancelled.
                override fun onCancel(toTag: Any?) {
                    onAnimationEnd()
                }
            }))

    }

    fun cancelFullAnim() {
        fullAnimFolme.cancel()
    }

    fun checkOccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>,
        callback: IRemoteAnimationFinishedCallback?
    ): Boolean {
        // An empty array returns false and leaves any previous target and callback in place.
        // Otherwise only the first target is used.
        if (targetApps.isEmpty()) return false
        remoteAnimationTarget = targetApps[0]
        remoteAnimationTarget?.also {
            finishedCallback = callback
        }
        // Cleared so the new target's leash gets reparented on the next update.
        hasReparent = false
        LogUtils.logD(TAG, "checkOccludedRemoteAnimation, target.package=${remoteAnimationTarget?.getRunningTaskInfoByReflection()?.getRealActivityByReflection()?.packageName}")
        return true
    }

    /**
     * Without blur this always returns true. With blur it returns true only when the target's
     * activity package is "miui.systemui.plugin", so it is false when there is no target.
     */
    fun isNeedHideBlurWhenOccludedAnim(): Boolean {
        return if (DeviceHelper.isDeviceUseBlur()) "miui.systemui.plugin" == remoteAnimationTarget?.getRunningTaskInfoByReflection()?.getRealActivityByReflection()?.packageName else true
    }

    companion object {
        private const val TAG = "ShortcutOccludedAnimView"
    }
}
