/*
 * Drives the lock-screen shortcut gesture: a drag on a left or right shortcut scales and blurs an
 * overlay view, a release past the threshold plays a full-screen animation and launches the
 * shortcut activity, and a short release springs back. Touch calls arrive in order onTouchDown,
 * onMoveDistanceUpdate, onTouchUp, and each recomputes the shared drag values in
 * handleMoveDistanceChanged before pushing them to ShortcutOccludedAnimView. When the launched app
 * occludes the keyguard, checkOccludedRemoteAnimation hands the remote leash to a second animation
 * whose style depends on fakeImageAnimState. Keyguard, sleep, bouncer, fold and charge events tear
 * the overlay down through dismissShortcutAnimView or reset, and events reach the external
 * Callback through the MainThreadCallback wrapper.
 */
package com.miui.keyguard.shortcuts.controller

import android.content.Context
import android.os.Handler
import android.os.Trace
import android.view.IRemoteAnimationFinishedCallback
import android.view.RemoteAnimationTarget
import android.view.ViewGroup

import com.miui.keyguard.shortcuts.R
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.utils.AnimationUtils
import com.miui.keyguard.shortcuts.utils.HapticFeedbackUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.OccludedAnimationUtils
import com.miui.keyguard.shortcuts.utils.ToastUtils
import com.miui.keyguard.shortcuts.view.ShortcutOccludedAnimView

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.IFolme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.view.HapticFeedbackConstants

/**
 * The callback passed in is kept both as a public property and, wrapped, as mainThreadCallback;
 * the full-screen start and end events go to it directly, while the other events go through the
 * wrapper.
 */
class ShortcutOccludedAnimController(
    context: Context,
    viewGroup: ViewGroup,
    val callback: Callback
) : BaseShortcutAnimController<ShortcutOccludedAnimView>(context, viewGroup) {

    /**
     * Each tag names its own value target in the animation library, so the shortcut leash, default
     * leash, active, back and full-screen animations can run and be cancelled without touching one
     * another.
     */
    companion object {
        private const val TAG = "ShortcutOccludedAnimController"
        private const val TAG_OCCLUDED_ANIM_FOR_SHORTCUT =
            "TAG_OCCLUDED_ANIM_FOR_SHORTCUT"
        private const val TAG_OCCLUDED_ANIM_FOR_DEFAULT = "TAG_OCCLUDED_ANIM_FOR_DEFAULT"
        private const val TAG_ACTIVE_ANIM = "TAG_ACTIVE_ANIM"
        private const val TAG_BACK_ANIM = "TAG_BACK_ANIM"
        private const val STEP_VALUE_KEY = "ANIM_STEP_VALUE"
        /**
         * Drag distance at which the blur ratio reaches 1; for example, a drag of 135 gives a
         * ratio of 0.5, and 400 is clamped to 1.
         */
        private const val BLUR_WHEN_BACK = 270f

        /**
         * Delay before dismissRunnable fires when the shortcut launch reports that the keyguard is
         * still to be shown; otherwise the delay is 0.
         */
        private const val DELAY_TO_DISMISS_MS = 5000L
    }

    /**
     * Events reported to the owner of the overlay; the last three have empty defaults, so
     * implementers need only the first five.
     */
    interface Callback {
        fun onOccludedAnimationStart()
        fun onOccludedAnimationEnd()
        fun onBackAnimationUpdate(distance: Float)
        fun onBackAnimationEnd()
        fun onDismissAnimationEnd()
        fun onFullscreenAnimationStart() {}
        fun onFullscreenAnimationEnd() {}
        fun reset(reason: String) {}
    }

    override val shortcutAnimView: ShortcutOccludedAnimView = ShortcutOccludedAnimView(context)
    private val occludedAnimForShortcutFolme: IStateStyle =
        Folme.useValue(TAG_OCCLUDED_ANIM_FOR_SHORTCUT)
    private val occludedAnimForDefaultFolme: IStateStyle =
        Folme.useValue(TAG_OCCLUDED_ANIM_FOR_DEFAULT)
    private val fullAnimFolme: IStateStyle = Folme.useValue(OccludedAnimationUtils.TAG_FULL_ANIM)
    private val activeAnimFolme: IStateStyle = Folme.useValue(TAG_ACTIVE_ANIM)
    private val backAnimFolme: IStateStyle = Folme.useValue(TAG_BACK_ANIM)
    /**
     * Animates properties of the overlay view itself, which is used for the hide-on-dismiss and
     * the scale-down when going to sleep.
     */
    private val shortcutViewAnimFolme: IFolme = Folme.useAt(shortcutAnimView)

    /**
     * Only changed through setOccludedAnimStarted, so the start and end events fire once per
     * transition.
     */
    private var isOccludedAnimStarted = false
    /**
     * True while the drag (excluding the active boost) is past the 0.6 threshold; onTouchUp reads
     * it to choose between launching and springing back.
     */
    var isActive = false
        private set
    /**
     * Value of isActive before the latest update, compared with it to detect threshold crossings.
     */
    private var lastIsActive = false

    /**
     * True from onTouchDown or checkOccludedRemoteAnimation until reset; most teardown paths
     * return early when it is false.
     */
    private var shortcutAnimViewShowing = false
    private var isDismissAnimPlaying = false
    private var isActiveAnimPlaying = false
    private var isBackAnimPlaying = false
    private var isLeashAnimPlaying = false

    /**
     * Tracks the full-screen fake image animation: IDLE before it starts, PLAYING while it runs
     * and FINISHED after it ends with the overlay still showing, which later selects the
     * shortcut-style occluded animation.
     */
    private var fakeImageAnimState = FakeImageAnimState.IDLE

    /**
     * Set on touch down for the side being dragged and cleared on touch up or reset; several
     * events dismiss the overlay only while a finger is still on a shortcut.
     */
    private var isRightShortcutTouched = false
    private var isLeftShortcutTouched = false

    private enum class FakeImageAnimState {
        IDLE, PLAYING, FINISHED,
    }

    /**
     * Reports only real transitions; when the occluded animation starts while a shortcut is still
     * held, the overlay is dismissed in a posted task so the dismiss runs on the main thread after
     * the current call returns.
     */
    private fun setOccludedAnimStarted(started: Boolean) {
        if (isOccludedAnimStarted != started) {
            isOccludedAnimStarted = started
            if (started) {
                if (isRightShortcutTouched || isLeftShortcutTouched) {
                    mainHandler.post {
                        dismissShortcutAnimView("OccludedAnimStarted")
                    }
                }
                mainThreadCallback.onOccludedAnimationStart()
            } else {
                mainThreadCallback.onOccludedAnimationEnd()
            }
        }
    }

    /**
     * A new gesture is ignored while the overlay is still showing or the fake image is playing, so
     * a second touch cannot restart a launch in progress.
     */
    fun onTouchDown(startX: Float, startY: Float, isLeftShortcut: Boolean) {
        if (shortcutAnimViewShowing || fakeImageAnimState == FakeImageAnimState.PLAYING) {
            return
        }
        MiuiShortcutManager.startTraceForOccluded()
        // Per-gesture values start from zero so a leftover active or vertical state from the
        // previous drag does not show on the first frame.
        moveYPer = 0f
        isActive = false
        lastIsActive = false
        activeAnimPer = 0f

        if (!shortcutAnimViewShowing) {
            shortcutAnimViewShowing = true
            addAnimShortcutView()
            // Kept invisible until the first handleMoveDistanceChanged sets alpha to 1, so the
            // view appears only once it has real drag values.
            shortcutAnimView.alpha = 0f

            if (isLeftShortcut) {
                isLeftShortcutTouched = true
            } else {
                isRightShortcutTouched = true
            }
            shortcutAnimView.onTouchDown(isLeftShortcut)
            updateShortcutView(if (isLeftShortcut) R.id.shortcut_view_left else R.id.shortcut_view_right)

            // Records which side was dragged and marks an app launch as in progress, which reset
            // clears again.
            MiuiShortcutManager.setOccludedMovedShortcut(isLeftShortcut)
            MiuiShortcutManager.isInAppOpening = true
        }
    }

    /**
     * Stores the raw horizontal and vertical drag and recomputes all derived values at once.
     */
    fun onMoveDistanceUpdate(moveX: Float, moveY: Float) {
        moveDistance = moveX
        moveDistanceY = moveY
        handleMoveDistanceChanged()
    }

    /**
     * Both touched flags are cleared first, because later dismiss and sleep paths use them to know
     * whether a finger is still down.
     */
    fun onTouchUp(x: Float, y: Float) {
        isRightShortcutTouched = false
        isLeftShortcutTouched = false
        // Past the threshold the full-screen animation and the activity launch begin; otherwise
        // the drag springs back and the recorded side is cleared.
        if (isActive) {
            startFullScreenAnim()
        } else {
            startBackAnim()
            MiuiShortcutManager.resetOccludedMovedShortcut()
        }
    }

    /**
     * Does nothing unless the overlay is showing, so repeated resets from several completion paths
     * are harmless.
     */
    override fun reset(reason: String) {
        if (!shortcutAnimViewShowing) {
            return
        }
        super.reset(reason)
        shortcutAnimView.apply {
            scaleX = 1.0f
            scaleY = 1.0f
        }
        shortcutAnimViewShowing = false
        // Recomputing with zero distance redraws the views at rest before the full animation is
        // cancelled and the fake image state returns to IDLE.
        moveDistance = 0f
        handleMoveDistanceChanged()
        shortcutAnimView.cancelFullAnim()
        fakeImageAnimState = FakeImageAnimState.IDLE
        isRightShortcutTouched = false
        isLeftShortcutTouched = false

        // Fires onOccludedAnimationEnd only if an occluded animation had started, and the play
        // flags are cleared after it.
        setOccludedAnimStarted(false)
        isActiveAnimPlaying = false
        isBackAnimPlaying = false
        isLeashAnimPlaying = false
        MiuiShortcutManager.isInAppOpening = false
    }

    /**
     * Removes the pending launch-timeout runnable and stops both leash animations so no callback
     * runs after teardown.
     */
    override fun destroy() {
        super.destroy()
        mainHandler.removeCallbacks(dismissRunnable)
        occludedAnimForShortcutFolme.cancel()
        occludedAnimForDefaultFolme.cancel()
    }

    /**
     * FINISHED still counts as playing, so this stays true after the fake image ends until reset
     * returns the state to IDLE.
     */
    fun isAnyAnimPlaying(): Boolean {
        return isActiveAnimPlaying || isBackAnimPlaying || isLeashAnimPlaying || fakeImageAnimState != FakeImageAnimState.IDLE
    }

    /**
     * When the keyguard hides, the timeout is dropped and the overlay dismissed; a started
     * occluded animation is also reset directly.
     */
    override fun onKeyguardShowingChanged(showing: Boolean) {
        if (!showing) {
            mainHandler.removeCallbacks(dismissRunnable)
            dismissShortcutAnimView("keyguardShowing.not")
            if (isOccludedAnimStarted) {
                reset("keyguardShowing")
            }
        }
    }

    /**
     * The keyguard is leaving, so the pending timeout toast is cancelled and the overlay hidden.
     */
    override fun keyguardGoingAway() {
        super.keyguardGoingAway()
        mainHandler.removeCallbacks(dismissRunnable)
        dismissShortcutAnimView("keyguardGoingAway")
    }

    /**
     * Chooses the teardown by how far the launch got when the screen turned off.
     */
    override fun onFinishedGoingToSleep() {
        super.onFinishedGoingToSleep()
        mainHandler.removeCallbacks(dismissRunnable)
        when (fakeImageAnimState) {
            // No fake image yet: with full AOD the back animation plays, which also shrinks the
            // view for sleep; without it, a held shortcut just reports the back animation as
            // ended.
            FakeImageAnimState.IDLE -> {
                if (MiuiShortcutManager.fullAodEnable(context)) {
                    startBackAnim()
                } else if (isLeftShortcutTouched || isRightShortcutTouched) {
                    mainThreadCallback.onBackAnimationEnd()
                }
            }

            // With the fake image shown, the running full-screen animation is cancelled and the
            // overlay is dismissed, animated only when full AOD is enabled.
            FakeImageAnimState.FINISHED,
            FakeImageAnimState.PLAYING,
            -> {
                if (fakeImageAnimState == FakeImageAnimState.PLAYING) {
                    fullAnimFolme.cancel()
                }
                dismissShortcutAnimView("onFinishedGoingToSleep", MiuiShortcutManager.fullAodEnable(context))
            }
        }
    }

    /**
     * Waking during a back animation jumps both the view and the back value animation to their end
     * states instead of letting them continue.
     */
    override fun onStartedWakingUp() {
        super.onStartedWakingUp()
        //end when head start
        if (isBackAnimPlaying) {
            Folme.end(shortcutAnimView)
            Folme.end(TAG_BACK_ANIM)
        }
    }

    /**
     * Occlusion while the timeout runnable is pending means the launched app has appeared, so the
     * failure toast is cancelled and the overlay dismissed.
     */
    override fun onKeyguardOccludedChanged(occluded: Boolean) {
        super.onKeyguardOccludedChanged(occluded)
        if (occluded && mainHandler.hasCallbacks(dismissRunnable)) {
            LogUtils.logI(
                TAG,
                "onKeyguardOccludedChanged true has dismissRunnable, isDismissAnimPlaying: $isDismissAnimPlaying"
            )
            mainHandler.removeCallbacks(dismissRunnable)
            dismissShortcutAnimView("onKeyguardOccludedChanged#true")
        }
    }

    /**
     * Returns whether the view takes over the remote app animation; the result also sets
     * isOccludedAnimStarted, so a false result ends a previously started occluded animation.
     */
    fun checkOccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>,
        callback: IRemoteAnimationFinishedCallback?
    ): Boolean {
        setOccludedAnimStarted(shortcutAnimView.checkOccludedRemoteAnimation(targetApps, callback))
        if (isOccludedAnimStarted) {
            MiuiShortcutManager.isInAppOpening = true
            LogUtils.logD(
                TAG,
                "checkOccludedRemoteAnimation, fakeImageAnimState=$fakeImageAnimState"
            )
            // The timeout is cancelled because the app has arrived; the leash animation is posted
            // to the main thread and, when the overlay is not attached yet, runs only after
            // addAnimShortcutView has added it.
            mainHandler.removeCallbacks(dismissRunnable)
            mainHandler.post {
                if (!shortcutAnimViewShowing) {
                    shortcutAnimViewShowing = true
                    addAnimShortcutView { doOccludedAnimationInternal() }
                } else {
                    doOccludedAnimationInternal()
                }
            }
        }
        LogUtils.logD(TAG, "checkOccludedRemoteAnimation, isOccludedAnimStarted=$isOccludedAnimStarted")
        return isOccludedAnimStarted
    }

    /**
     * IDLE means the app opened without the full-screen fake image, so the default scale-and-fade
     * leash animation runs; PLAYING or FINISHED continues from the fake image with the shortcut
     * leash animation.
     */
    private fun doOccludedAnimationInternal() {
        when (fakeImageAnimState) {
            FakeImageAnimState.IDLE -> {
                doOccludedAnimationForDefault()
            }

            FakeImageAnimState.FINISHED,
            FakeImageAnimState.PLAYING,
            -> {
                doOccludedAnimationForShortcut()
            }

            else -> {
            }
        }
    }

    /**
     * Returns only the started flag, which stays true until reset or a failed remote-animation
     * check clears it.
     */
    fun isOccludedAnimStartOrPlaying(): Boolean {
        return isOccludedAnimStarted
    }

    /**
     * A shown bouncer cancels the timeout and hides the overlay.
     */
    fun onBouncerShownChanged(show: Boolean) {
        if (show) {
            mainHandler.removeCallbacks(dismissRunnable)
            dismissShortcutAnimView("onBouncerShow")
        }
    }

    /**
     * Folding the device cancels the timeout and hides the overlay; unfolding does nothing here.
     */
    fun onFoldStateChanged(isFolded: Boolean) {
        if (isFolded) {
            mainHandler.removeCallbacks(dismissRunnable)
            dismissShortcutAnimView("onFoldStateChanged->True")
        }
    }

    /**
     * @param reason 触发点
     * @param withAnim 是否阻断动画后走反向动画 √：播放反向动画（默认）  ×： 直接走结束逻辑dismissAnimEnd
     */
    private fun dismissShortcutAnimView(reason: String, withAnim: Boolean = true) {
        // The completion first posts the external reset, then clears the playing flag and reports
        // the dismiss end; onCancel skips the reset.
        LogUtils.logD(
            TAG,
            "dismissShortcutAnimView" +
                " reason:$reason" +
                ", isDismissAnimPlaying:$isDismissAnimPlaying" +
                ", shortcutAnimViewShowing:$shortcutAnimViewShowing" +
                "， withAnim:$withAnim" +
                ""
        )

        //在播放中且需要播放阻断动画，直接忽略
        if (isDismissAnimPlaying && withAnim) {
            return
        }

        //退出立即执行，不做播放
        if (!shortcutAnimViewShowing) {
            return
        }
        val onAnimCompleteRunnable = {
            mainThreadCallback.reset(reason)
            isDismissAnimPlaying = false
            mainThreadCallback.onDismissAnimationEnd()
        }
        // In the animated path, the blur follows the view's auto-alpha as it fades, so the blur
        // ratio drops to 0 along with the view.
        val iVisibleStyle = shortcutViewAnimFolme.visible()
        if (withAnim) {
            isDismissAnimPlaying = true
            iVisibleStyle.hide(
                AnimConfig()
                    .setEase(
                        FolmeEase.spring(
                            0.9f,
                            0.3f
                        )
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any?,
                            updateList: MutableCollection<UpdateInfo>?
                        ) {
                            super.onUpdate(toTag, updateList)
                            updateBlurRatio(
                                UpdateInfo.findBy(updateList, ViewProperty.AUTO_ALPHA)?.floatValue ?: 0f
                            )
                        }

                        override fun onComplete(toTag: Any?) {
                            super.onComplete(toTag)
                            onAnimCompleteRunnable()
                        }

                        override fun onCancel(toTag: Any?) {
                            super.onCancel(toTag)
                            isDismissAnimPlaying = false
                            mainThreadCallback.onDismissAnimationEnd()
                        }
                    })
            )
        } else {
            // Without animation the view is set hidden at once; a hide already running is ended
            // and keeps its own completion, otherwise the completion runs here.
            iVisibleStyle.setHide()
            if (isDismissAnimPlaying) {
                iVisibleStyle.end()
            } else {
                onAnimCompleteRunnable()
            }
        }
    }

    /**
     * Skipped while the fake image plays, so drag updates cannot disturb the full-screen
     * animation.
     */
    private fun handleMoveDistanceChanged() {
        if (fakeImageAnimState == FakeImageAnimState.PLAYING) {
            return
        }

        val width = shortcutAnimView.getCurrentScreenWidth()
        // Horizontal progress is measured against a third of the current screen width.
        var calculateWidth = width / 3
        movePer = AnimationUtils.perFromVal(moveDistance, 0f, calculateWidth.toFloat())

        //back_anim
        if (!isDismissAnimPlaying) {
            // Blur tracks raw distance unless a dismiss is fading it, so the two do not fight over
            // the blur ratio.
            updateBlurRatio((moveDistance / BLUR_WHEN_BACK).coerceIn(0f, 1f))
        }

        //active_anim
        updateActiveAnim()
        // The boost is added after updateActiveAnim, so the 0.6 threshold sees only the drag; for
        // example, a drag value of 0.5 with activeAnimPer at 1 gives the view 0.9.
        movePer += activeAnimPer * 0.4f
        movePer = max(movePer, 0f)

        //moveYPer
        val maxDistance = shortcutAnimView.getCurrentScreenHeight()
        // Only upward drags count, as a negative fraction of screen height; for example, -480 on a
        // 2400 high screen gives -0.2, and any downward drag gives 0.
        moveYPer = min(0f, moveDistanceY) / maxDistance

        //notify view
        shortcutAnimView.apply {
            alpha = 1f
            updateViews(movePer, moveYPer, activeAnimPer)
        }
    }

    /**
     * Icon alpha falls linearly with progress but stops at 0.4; for example, 0.3 gives 0.7 and
     * anything from 0.6 up gives 0.4.
     */
    private fun updateActiveAnim() {
        lastIsActive = isActive
        isActive = movePer > 0.6f

        shortcutAnimView.setIconAlpha(1 - min(movePer, 0.6f))

        // Only threshold crossings start the active spring: leaving the threshold springs
        // activeAnimPer toward 0, entering springs it toward 1 and plays a heavy haptic.
        if (!isActive && lastIsActive) {
            //point is out: start back-anim
            startActiveAnim(activeAnimPer, 0f)
        } else if (isActive && !lastIsActive) {
            //point is in: start active-anim
            startActiveAnim(activeAnimPer, 1f)
            HapticFeedbackUtils.performHapticFeedback(
                shortcutAnimView,
                HapticFeedbackConstants.MIUI_ALERT,
                HapticFeedbackConstants.MIUI_MESH_HEAVY, 150
            )
        }
    }

    /**
     * Equal start and target means nothing to animate, and returning early keeps
     * isActiveAnimPlaying from being set without a listener to clear it.
     */
    private fun startActiveAnim(start: Float, target: Float) {
        if (start == target) {
            return
        }
        isActiveAnimPlaying = true
        activeAnimFolme
            .setTo(STEP_VALUE_KEY, start)
            .to(
                STEP_VALUE_KEY,
                target,
                AnimConfig()
                    .setEase(
                        FolmeEase.spring(
                            0.9f,
                            0.2f
                        )
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any?,
                            updateList: MutableCollection<UpdateInfo>?
                        ) {
                            // Each frame clamps the animated step to 0..1 and recomputes the view,
                            // which drives the boost in handleMoveDistanceChanged.
                            val updateInfo = UpdateInfo.findByName(updateList, STEP_VALUE_KEY) ?: return
                            activeAnimPer = updateInfo.floatValue.coerceAtMost(1f).coerceAtLeast(0f)
                            handleMoveDistanceChanged()
                        }

                        override fun onComplete(toTag: Any?) {
                            isActiveAnimPlaying = false
                        }

                        override fun onCancel(toTag: Any?) {
                            isActiveAnimPlaying = false
                        }
                    })
            )
    }

    /**
     * The activity launch starts right after the full-screen animation begins, not after it ends.
     */
    private fun startFullScreenAnim() {
        LogUtils.logD(TAG, "startFullScreenAnim")
        callback.onFullscreenAnimationStart()
        shortcutAnimView.getFullScreenAnim(
            {
                // Moves to PLAYING only if the overlay is still showing and nothing else has
                // changed the state.
                if (shortcutAnimViewShowing && fakeImageAnimState == FakeImageAnimState.IDLE) {
                    fakeImageAnimState = FakeImageAnimState.PLAYING
                }
            }, {
                // Ends as FINISHED only when it was still PLAYING with the overlay showing; any
                // teardown in between leaves IDLE, so a later occluded animation uses the default
                // style.
                fakeImageAnimState = if (shortcutAnimViewShowing && fakeImageAnimState == FakeImageAnimState.PLAYING) {
                    FakeImageAnimState.FINISHED
                } else {
                    FakeImageAnimState.IDLE
                }
                // If the screen turned off during the animation and full AOD is on, the overlay is
                // dismissed with animation unless a dismiss is already running.
                if (!MiuiShortcutManager.interactive) {
                    if (!isDismissAnimPlaying && MiuiShortcutManager.fullAodEnable(context)) {
                        dismissShortcutAnimView("startFullScreenAnim end")
                    }
                }
                callback.onFullscreenAnimationEnd()
            }
        )
        startShortcutActivity()
    }

    /**
     * With no horizontal distance there is nothing to spring back, so the end is reported at once.
     */
    private fun startBackAnim() {
        if (moveDistance <= 0f) {
            mainThreadCallback.onBackAnimationEnd()
            return
        }
        isBackAnimPlaying = true
        backAnimFolme
            .setTo(shortcutAnimView.buildBackAnimStateStart(moveDistance))
            .to(
                shortcutAnimView.buildBackAnimStateEnd(),
                AnimConfig()
                    .setSpecial(
                        OccludedAnimationUtils.TAG_BACK_ANIM_INACTIVE,
                        OccludedAnimationUtils.animConfigBackAnimInactive as AnimSpecialConfig
                    )
                    .setSpecial(
                        OccludedAnimationUtils.TAG_BACK_ANIM_DISTANCE,
                        OccludedAnimationUtils.animConfigBackAnimDistance as AnimSpecialConfig
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any?,
                            updateList: MutableCollection<UpdateInfo>?
                        ) {
                            // Both values come from separate spring configs; the inactive fraction
                            // scales activeAnimPer and moveYPer down again on every frame, so they
                            // shrink together; for example, an inactive fraction of 0.5 halves
                            // both on that frame.
                            val inactivePer = UpdateInfo.findBy(
                                updateList,
                                OccludedAnimationUtils.TAG_BACK_ANIM_INACTIVE
                            )?.floatValue ?: 0f
                            val moveDistance = UpdateInfo.findBy(
                                updateList,
                                OccludedAnimationUtils.TAG_BACK_ANIM_DISTANCE
                            )?.floatValue ?: 0f
                            val scaleX = 1 - inactivePer
                            activeAnimPer *= scaleX
                            activeAnimPer = if (activeAnimPer < 0f) 0f else activeAnimPer
                            moveYPer *= scaleX
                            // Writes the animated distance into the controller field, not the
                            // local shadowing value, so handleMoveDistanceChanged and the callback
                            // see it.
                            this@ShortcutOccludedAnimController.moveDistance = moveDistance
                            handleMoveDistanceChanged()
                            mainThreadCallback.onBackAnimationUpdate(this@ShortcutOccludedAnimController.moveDistance)
                        }

                        override fun onComplete(toTag: Any?) {
                            isBackAnimPlaying = false
                            mainThreadCallback.onBackAnimationEnd()
                        }

                        override fun onCancel(toTag: Any?) {
                            isBackAnimPlaying = false
                            mainThreadCallback.onBackAnimationEnd()
                        }
                    })
            )
        // When the screen is already off with full AOD, the view also scales toward the sleep
        // state, and the scrim scale is set when that animation begins.
        if (!MiuiShortcutManager.interactive &&
            shortcutAnimViewShowing && MiuiShortcutManager.fullAodEnable(context)
        ) {
            shortcutViewAnimFolme.state().to(
                OccludedAnimationUtils.animStateScaleByGoToSleep,
                AnimConfig()
                    .setEase(
                        FolmeEase.spring(
                            0.93f,
                            0.3f
                        )
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onBegin(toTag: Any?) {
                            super.onBegin(toTag)
                            shortcutAnimView.setScrimScale(1.0526316f, 1.0526316f)
                        }
                    })
            )
        }
    }

    /**
     * Runs the launch off the main thread and does nothing if the keyguard is already going away.
     */
    private fun startShortcutActivity() {
        CoroutineScope(Dispatchers.Default).launch {
            if (MiuiShortcutManager.isKeyguardGoingAway) {
                return@launch
            }
            Trace.beginSection("startShortcutActivity")
            val showKeyguard = MiuiShortcutManager.startShortcutActivity()
            // When the launch reports that the keyguard is still shown, the failure toast waits
            // five seconds for occlusion, bouncer or keyguard events to cancel it; otherwise it is
            // queued with no delay.
            val delayToDismiss = if (showKeyguard) DELAY_TO_DISMISS_MS else 0L
            Trace.endSection()
            // If the app already occludes the keyguard, the overlay is dismissed on the main
            // thread instead of scheduling the timeout.
            if (!MiuiShortcutManager.isOccluded) {
                mainHandler.postDelayed(dismissRunnable, delayToDismiss)
            } else {
                withContext(Dispatchers.Main) {
                    dismissShortcutAnimView("startShortcutActivity")
                }
            }
        }
    }

    private fun doOccludedAnimationForShortcut() {
        isLeashAnimPlaying = true
        // Read once before the animation, so the blur choice stays fixed for its whole run.
        val needHideBlurWhenOccludedAnim = shortcutAnimView.isNeedHideBlurWhenOccludedAnim()

        occludedAnimForShortcutFolme
            .setTo(shortcutAnimView.buildOccludedAnimForShortcutStateStart())
            .to(
                shortcutAnimView.buildOccludedAnimForShortcutStateEnd(),
                AnimConfig().setSpecial(
                    OccludedAnimationUtils.TAG_SHORTCUT_LEASH_ALPHA,
                    OccludedAnimationUtils.animConfigShortcutLeashAlpha as AnimSpecialConfig
                )
                    .setSpecial(
                        OccludedAnimationUtils.TAG_SHORTCUT_ICON_ALPHA,
                        OccludedAnimationUtils.animConfigShortcutIconAlpha as AnimSpecialConfig
                    )
                    .setSpecial(
                        OccludedAnimationUtils.TAG_BLUR_RATIO_ANIM,
                        OccludedAnimationUtils.animConfigBlurRatio as AnimSpecialConfig
                    )
                    .setSpecial(
                        OccludedAnimationUtils.TAG_FAKE_ALPHA_ANIM,
                        OccludedAnimationUtils.animConfigFakeAlpha as AnimSpecialConfig
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any?,
                            updateList: MutableCollection<UpdateInfo>?
                        ) {
                            // Missing values fall back to a hidden leash, a fully opaque icon and
                            // a fake-image alpha of 0.4.
                            val leashAlpha =
                                UpdateInfo.findBy(
                                    updateList,
                                    OccludedAnimationUtils.TAG_SHORTCUT_LEASH_ALPHA
                                )?.floatValue
                                    ?: 0f
                            val iconAlpha =
                                UpdateInfo.findBy(updateList, OccludedAnimationUtils.TAG_SHORTCUT_ICON_ALPHA)?.floatValue
                                    ?: 1f
                            val fakeAlphaAnim =
                                UpdateInfo.findBy(updateList, OccludedAnimationUtils.TAG_FAKE_ALPHA_ANIM)?.floatValue
                                    ?: 0.4f
                            shortcutAnimView.doOccludedAnimationForShortcut(
                                leashAlpha,
                                iconAlpha,
                                fakeAlphaAnim
                            )
                            // When the view asks for it, the blur animates with the leash;
                            // otherwise it is left as is until completion.
                            if (needHideBlurWhenOccludedAnim) {
                                val blurRatio =
                                    UpdateInfo.findBy(
                                        updateList,
                                        OccludedAnimationUtils.TAG_BLUR_RATIO_ANIM
                                    )?.floatValue
                                        ?: 1f
                                updateBlurRatio(blurRatio)
                            }
                        }

                        // The surface transaction applier is set up before the first frame, which
                        // applies leash changes through it.
                        override fun onBegin(toTag: Any?) {
                            shortcutAnimView.initSynSurfaceTransactionApplier()
                        }

                        // Reset is posted so it runs on the main thread after the listener
                        // returns, whether the animation completes or is cancelled.
                        override fun onComplete(toTag: Any?) {
                            isLeashAnimPlaying = false
                            //确认时马上还原blur
                            if (!needHideBlurWhenOccludedAnim) {
                                updateBlurRatio(0f)
                            }
                            shortcutAnimView.doOccludedAnimationEnd()
                            mainHandler.post {
                                reset("doOccludedAnimationForShortcut#onComplete")
                            }
                        }

                        override fun onCancel(toTag: Any?) {
                            isLeashAnimPlaying = false
                            shortcutAnimView.doOccludedAnimationEnd()
                            mainHandler.post {
                                reset("doOccludedAnimationForShortcut#onCancel")
                            }
                        }
                    })
            )
    }

    /**
     * Missing values fall back to a leash scale of 0.9 and alpha 0, the start of the
     * scale-and-fade.
     */
    private fun doOccludedAnimationForDefault() {
        isLeashAnimPlaying = true
        occludedAnimForDefaultFolme
            .setTo(shortcutAnimView.buildOccludedAnimForDefaultStateStart())
            .to(
                shortcutAnimView.buildOccludedAnimForDefaultStateEnd(),
                AnimConfig().setSpecial(
                    OccludedAnimationUtils.TAG_DEFAULT_LEASH_SCALE,
                    OccludedAnimationUtils.animConfigDefaultLeashScale as AnimSpecialConfig
                )
                    .setSpecial(
                        OccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA,
                        OccludedAnimationUtils.animConfigDefaultLeashAlpha as AnimSpecialConfig
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any?,
                            updateList: MutableCollection<UpdateInfo>?
                        ) {
                            val leashScale =
                                UpdateInfo.findBy(
                                    updateList,
                                    OccludedAnimationUtils.TAG_DEFAULT_LEASH_SCALE
                                )?.floatValue
                                    ?: 0.9f
                            val leashAlpha =
                                UpdateInfo.findBy(
                                    updateList,
                                    OccludedAnimationUtils.TAG_DEFAULT_LEASH_ALPHA
                                )?.floatValue
                                    ?: 0f
                            shortcutAnimView.doOccludedAnimationForDefault(leashScale, leashAlpha)
                        }

                        // Like the shortcut path, the end is applied to the view and reset is
                        // posted to the main thread.
                        override fun onComplete(toTag: Any?) {
                            isLeashAnimPlaying = false
                            shortcutAnimView.doOccludedAnimationEnd()
                            mainHandler.post {
                                reset("doOccludedAnimationForDefault#onComplete")
                            }
                        }

                        override fun onCancel(toTag: Any?) {
                            isLeashAnimPlaying = false
                            shortcutAnimView.doOccludedAnimationEnd()
                            mainHandler.post {
                                reset("doOccludedAnimationForDefault#onCancel")
                            }
                        }
                    })
            )
    }

    /**
     * Fires when the launched app has not occluded the keyguard in time: shows the open-failed
     * toast, reports the back end and resets the overlay.
     */
    private val dismissRunnable = Runnable {
        ToastUtils.show(context, R.string.keyguard_shortcut_open_failed)
        mainThreadCallback.onBackAnimationEnd()
        reset("dismissRunnable")
    }

    /**
     * A charging animation interrupts the gesture only while a finger is still on a shortcut.
     */
    override fun onChargeAnimationStart() {
        super.onChargeAnimationStart()
        if (isRightShortcutTouched || isLeftShortcutTouched) {
            dismissShortcutAnimView("onChargeAnimationStart")
        }
    }

    /**
     * Initialized after the other fields and used only from methods and listeners, so it exists
     * before any event reaches it.
     */
    private var mainThreadCallback = MainThreadCallback(callback, mainHandler)

    /**
     * Forwards each event to the wrapped callback through the handler, so listeners and coroutines
     * can report from any thread.
     */
    class MainThreadCallback(
        private val callback: Callback,
        private val mainHandler: Handler
    ) : Callback {

        override fun onOccludedAnimationStart() {
            mainHandler.post {
                callback.onOccludedAnimationStart()
            }
        }

        // Ending events stop the occluded trace immediately on the calling thread, and only the
        // callback itself is deferred.
        override fun onOccludedAnimationEnd() {
            MiuiShortcutManager.endTraceForOccluded()
            mainHandler.post {
                callback.onOccludedAnimationEnd()
            }
        }

        override fun onBackAnimationUpdate(distance: Float) {
            mainHandler.post {
                callback.onBackAnimationUpdate(distance)
            }
        }

        override fun onBackAnimationEnd() {
            MiuiShortcutManager.endTraceForOccluded()
            mainHandler.post {
                callback.onBackAnimationEnd()
            }
        }

        override fun onDismissAnimationEnd() {
            MiuiShortcutManager.endTraceForOccluded()
            mainHandler.post {
                callback.onDismissAnimationEnd()
            }
        }

        // Calls the interface's empty default first, then posts the wrapped callback's reset with
        // the same reason.
        override fun reset(reason: String) {
            super.reset(reason)
            mainHandler.post {
                callback.reset(reason)
            }
        }
    }

}
