/*
 * Runs the surface animation for the windows handed over as remote animation targets, either
 * shrinking them into a shortcut icon circle or fading and scaling them in place.
 * checkUnoccludedRemoteAnimation stores the targets and finish callback, and must come first,
 * because initSynSurfaceTransactionApplier and every update method do nothing while no targets are
 * held. Each frame, the update methods reparent each leash once, then send alpha, crop, matrix and
 * corner radius through synSurfaceTransactionApplier, or write alpha straight into the shared
 * transaction in the Async variants. doUnoccludedAnimationEnd finishes the remote animation,
 * releases the leashes and drops the targets. hasReparentMap, remoteAnimMatrix and the icon circle
 * fields are shared by all these paths.
 */
package com.miui.keyguard.shortcuts.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.IRemoteAnimationFinishedCallback
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.view.View
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.UnoccludedAnimationUtils
import com.miui.keyguard.shortcuts.utils.buildByReflection
import com.miui.keyguard.shortcuts.utils.getLocalBoundsByReflection
import com.miui.keyguard.shortcuts.utils.getRealActivityByReflection
import com.miui.keyguard.shortcuts.utils.getRunningTaskInfoByReflection
import com.miui.keyguard.shortcuts.utils.newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection
import com.miui.keyguard.shortcuts.utils.scheduleApplyByReflection
import com.miui.keyguard.shortcuts.utils.withAlphaByReflection
import com.miui.keyguard.shortcuts.utils.withCornerRadiusByReflection
import com.miui.keyguard.shortcuts.utils.withMatrixByReflection
import com.miui.keyguard.shortcuts.utils.withWindowCropByReflection
import miuix.animation.controller.AnimState

@SuppressLint("ViewConstructor")
class ShortcutUnoccludedAnimView(context: Context) : BaseShortcutAnimView(context) {

    /**
     * Null outside an animation run: set by checkUnoccludedRemoteAnimation and cleared by
     * doUnoccludedAnimationEnd.
     */
    private var remoteAnimationTargetArray: Array<RemoteAnimationTarget>? = null
    /**
     * Marks leashes already reparented so that per-frame calls queue the reparent only once per
     * run; both checkUnoccludedRemoteAnimation and doUnoccludedAnimationEnd clear it.
     */
    private val hasReparentMap = mutableMapOf<SurfaceControl, Boolean>()

    /**
     * With the end state below, the default animation fades leashes from alpha 1 to 0 and scales
     * them from 1 to 0.95.
     */
    val unoccludedAnimDefaultStartState by lazy {
        AnimState("UnoccludedAnimDefaultStartState")
            .add(UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA, 1.0f)
            .add(UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_SCALE, 1.0f)
    }

    val unoccludedAnimDefaultEndState by lazy {
        AnimState("buildUnoccludedAnimDefaultEndState")
            .add(UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA, 0.0f)
            .add(UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_SCALE, 0.95f)
    }

    /**
     * The Async states animate alpha only, matching doUnoccludedAnimationUpdateForDefaultAsync,
     * which applies no matrix.
     */
    val unoccludedAnimDefaultEndStateAsync by lazy {
        AnimState("UnoccludedAnimDefaultEndStateAsync")
            .add(UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA, 0.0f)
    }

    val unoccludedAnimDefaultStartStateAsync by lazy {
        AnimState("UnoccludedAnimDefaultStartStateAsync")
            .add(UnoccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA, 1.0f)
    }

    override fun getAnimAppPackageName(): String? {
        // Only the first target is read; the result is null when there are no targets or when a
        // reflection step yields null.
        val packageName = remoteAnimationTargetArray?.first()?.getRunningTaskInfoByReflection()
            ?.getRealActivityByReflection()?.packageName

        LogUtils.logD(TAG, "getAnimAppPackageName, packageName: $packageName")
        return packageName
    }

    override fun initSynSurfaceTransactionApplier() {
        if (remoteAnimationTargetArray != null) super.initSynSurfaceTransactionApplier()
    }

    override fun doSurfaceControlReparent(surfaceControl: SurfaceControl, parentSc: SurfaceControl) {
        // Nothing is marked on this path, so a later call can still reparent once both surfaces
        // are valid.
        if (!surfaceControl.isValid || !parentSc.isValid) {
            LogUtils.logE(TAG, "parentSc.isNotValid!!!!!")
            return
        }
        // The entry is marked before the show and reparent are queued; they are only added to the
        // shared transaction here, not applied.
        if (hasReparentMap[surfaceControl] != true) {
            hasReparentMap[surfaceControl] = true
            transaction.show(parentSc)
            transaction.reparent(surfaceControl, parentSc)
            LogUtils.logD(TAG, "doSurfaceControlReparentApply success!")
        }
    }

    private fun doUnoccludedSurfaceControlForShortcutSync(
        targetApp: RemoteAnimationTarget,
        leashTargetWidth: Float,
        leashTargetHeight: Float,
        offsetX: Float, offsetY: Float,
        alpha: Float
    ) {
        if (targetApp.leash == null) {
            return
        }
        // Ratio of target width to screen width, e.g. 540 / 1080 = 0.5.
        val leashScale = leashTargetWidth / screenWidth
        // True for a square or wide target, which uses a square circle of side leashTargetWidth.
        val isFullScreen = leashTargetWidth >= leashTargetHeight
        iconCircleWidth = leashTargetWidth
        if (isFullScreen) {
            iconCircleHeight = leashTargetWidth
        } else {
            iconCircleHeight = leashTargetHeight
        }
        val startBound = targetApp.getLocalBoundsByReflection()

        if (isFullScreen) {
            iconCircleWidth = leashTargetWidth
            iconCircleHeight = leashTargetWidth
            // A radius of the full screen width makes the crop a fully rounded shape.
            iconCircleRadius = screenWidth.toFloat()

            // Crop the window to a vertically centered square
            if (startBound.width() != startBound.height()) {
                // E.g. bounds 1080x2400 give halfDiff 660, so the crop becomes rows 660..1740, a
                // centered 1080x1080 square.
                val halfDiff = (startBound.height() - startBound.width()) / 2
                startBound.top += halfDiff
                startBound.bottom -= halfDiff
            }
        } else {
            // Trims the crop so that its height after scaling equals leashTargetHeight: height
            // 2400, target 600, scale 0.5 gives 600 / 0.5 = 1200 rows kept and dy = 600.
            val dy = ((startBound.height() - leashTargetHeight / leashScale) / 2f)
            startBound.top += dy.toInt()
            startBound.bottom -= dy.toInt()

            // If the trim left the crop wider than tall, it is grown back vertically into a
            // centered square.
            if (startBound.width() > startBound.height()) {
                val halfDiff = (startBound.width() - startBound.height()) / 2
                startBound.top -= halfDiff
                startBound.bottom += halfDiff
            }

            // The radius grows as the window shrinks: scale 0.5 and width 540 give 270 plus
            // windowTopRadius.
            iconCircleRadius = ((1 - leashScale) * iconCircleWidth) + windowTopRadius
        }

        // NaN offsets mean no icon position was given, so the circle is centered on the screen.
        iconCircleCenterX = if (offsetX.isNaN()) screenWidth / 2f else offsetX
        iconCircleCenterY = if (offsetY.isNaN()) screenHeight / 2f else offsetY

        val leash = targetApp.leash
        // dx and dy are the top-left corner that centers a scaled window of leashTargetWidth by
        // screenHeight times leashScale on the circle center.
        val dx = iconCircleCenterX - leashTargetWidth / 2f
        val dy = iconCircleCenterY - ((screenHeight.toFloat() * leashScale) / 2f)

        remoteAnimMatrix.setTranslate(dx, dy)
        // The pivot is the translated corner, so scaling shrinks the window toward (dx, dy)
        // without moving that corner.
        remoteAnimMatrix.postScale(leashScale, leashScale, dx, dy)

        // The reparent is queued before the frame parameters are scheduled for the same leash.
        doSurfaceControlReparentApply(targetApp.leash)

        // A null at any reflection step, or a missing applier, silently skips this frame for this
        // leash.
        newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection(leash)
            ?.withAlphaByReflection(alpha)
            ?.withWindowCropByReflection(startBound)
            ?.withMatrixByReflection(remoteAnimMatrix)
            ?.withCornerRadiusByReflection(iconCircleRadius)
            ?.buildByReflection()
            ?.let { synSurfaceTransactionApplier?.scheduleApplyByReflection(it) }
    }

    /**
     * Catches targets whose leash was not reparented by an earlier frame.
     */
    fun reparentUnoccludedSurfaceControl() {
        remoteAnimationTargetArray?.forEach { targetApp ->
            if (hasReparentMap[targetApp.leash] != true) {
                doSurfaceControlReparentApply(targetApp.leash)
            }
        }
    }

    /**
     * Changes only alpha; the crop and matrix from earlier frames stay on the leash.
     */
    fun doUnoccludedLeashAnimationForBouncerShowing(alpha: Float) {
        remoteAnimationTargetArray?.forEach {
            val leash = it.leash
            if (leash == null || !leash.isValid) {
                return@forEach
            }
            newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection(leash)
                ?.withAlphaByReflection(alpha)
                ?.buildByReflection()
                ?.let { synSurfaceTransactionApplier?.scheduleApplyByReflection(it) }
        }
    }

    fun doUnoccludedAnimationUpdateForShortcut(
        leashTargetWidth: Float, leashTargetHeight: Float,
        offsetX: Float, offsetY: Float,
        leashAlpha: Float, iconViewMoveProcess: Float,
        iconViewAlpha: Float, iconCircleViewAlpha: Float
    ) {
        // With no targets the icon view is not updated either.
        val targetApps = remoteAnimationTargetArray ?: return
        targetApps.forEach {
            doUnoccludedSurfaceControlForShortcutSync(
                it, leashTargetWidth, leashTargetHeight, offsetX, offsetY, leashAlpha
            )
        }

        iconView?.run {
            alpha = iconViewAlpha
            // The icon stays visible only while the keyguard shows without the bouncer.
            visibility = if (MiuiShortcutManager.isKeyguardShowing &&
                !MiuiShortcutManager.isBouncerShowing) {
                View.VISIBLE
            } else {
                View.GONE
            }
            updateIconViewPositionAndScale(iconViewMoveProcess)
        }
        iconCircleAlpha = iconCircleViewAlpha
        // Redraws the view so the circle uses the new iconCircleAlpha.
        invalidate()
    }

    fun doUnoccludedAnimationUpdateForDefault(alpha: Float, scale: Float) {
        remoteAnimationTargetArray?.forEach {
            val leash = it.leash
            if (leash == null || !leash.isValid) {
                return@forEach
            }

            // The shared matrix is rebuilt for each target, scaling about the screen center; 0.95
            // shrinks the window by 5% toward the middle.
            remoteAnimMatrix.setScale(scale, scale, screenWidth / 2f, screenHeight / 2f)
            doSurfaceControlReparentApply(it.leash)

            newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection(leash)
                ?.withWindowCropByReflection(it.getLocalBoundsByReflection())
                ?.withCornerRadiusByReflection(windowTopRadius)
                ?.withMatrixByReflection(remoteAnimMatrix)
                ?.withAlphaByReflection(alpha)
                ?.buildByReflection()
                ?.let { synSurfaceTransactionApplier?.scheduleApplyByReflection(it) }
        }
    }

    fun doUnoccludedAnimationUpdateForDefaultAsync(alpha: Float) {
        remoteAnimationTargetArray?.forEach {
            val leash = it.leash
            if (leash == null || !leash.isValid) {
                return@forEach
            }
            // The alpha and the reparent go into the same shared transaction; nothing in this
            // method applies it.
            transaction.setAlpha(it.leash, alpha)
            doSurfaceControlReparentApply(it.leash)
        }
    }

    fun doUnoccludedLeashAnimationForBouncerShowingAsync(alpha: Float) {
        remoteAnimationTargetArray?.forEach {
            val leash = it.leash
            if (leash == null || !leash.isValid) {
                return@forEach
            }
            // Unlike the non-Async variant, this applies the transaction at once for each target.
            transaction.setAlpha(it.leash, alpha).apply()
        }
    }

    fun doUnoccludedAnimationEnd() {
        // The remote animation is finished before the leashes are released; afterwards every
        // update method does nothing until the next check.
        doRemoteAnimationEnd()

        hasReparentMap.clear()
        remoteAnimationTargetArray?.forEach {
            it.leash.release()
        }

        remoteAnimationTargetArray = null
    }

    fun checkUnoccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>?,
        finishedCallback: IRemoteAnimationFinishedCallback?
    ): Boolean {
        // Null or empty input leaves earlier targets and callback untouched.
        if (targetApps == null || targetApps.isEmpty()) {
            return false
        }

        remoteAnimationTargetArray = targetApps

        targetApps?.let {
            this.finishedCallback = finishedCallback
            LogUtils.logD(TAG, "checkUnoccludedRemoteAnimation, targetApps.size=${it.size}, " +
                    "${it.map { target ->
                        "[target.package=${target.getRunningTaskInfoByReflection()?.getRealActivityByReflection()?.packageName}, " +
                        "target.realActivity=${target.getRunningTaskInfoByReflection()?.getRealActivityByReflection().toString()}]"
                    }}")
        }

        // Leashes still recorded from an earlier run are released, and the map is cleared so that
        // the new targets are reparented afresh.
        hasReparentMap.forEach {
            it.key.release()
        }

        hasReparentMap.clear()
        return true
    }

    companion object {
        private const val TAG = "ShortcutUnoccludedAnimView"
    }
}
