/*
 * Tracks one touch on the lock screen's left or right shortcut icon, turns a drag toward the
 * screen centre into a damped move distance and hands the gesture to
 * ShortcutOccludedAnimController, which runs the occluded, back, dismiss and fullscreen
 * animations. onTouchEvent records which icon was hit on ACTION_DOWN, then sends moves through
 * onTouchMove and the release through onTouchUp. The animation controller reports back through an
 * inner callback that forwards to the outer Callback and calls reset. Touch flags and distances
 * are shared by these paths and cleared by onTouchUp and reset, while keyguard, sleep, bouncer,
 * fold and configuration events are passed straight to the animation controller.
 */
package com.miui.keyguard.shortcuts.controller

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.IRemoteAnimationFinishedCallback
import android.view.MotionEvent
import android.view.RemoteAnimationTarget
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import com.miui.keyguard.shortcuts.R
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.ViewUtils
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * viewGroup must contain shortcut_view_left and shortcut_view_right; if either is missing the icon
 * is null and touches on that side are never treated as icon hits.
 */
class ShortcutMoveController(
    private val context: Context, private val viewGroup: ViewGroup,
    val callback: Callback,
) {
    interface Callback {
        /**
         * Has an empty default body, so implementers may skip it; every other Callback method must
         * be implemented.
         */
        fun updateSwipingInProgress(inProgress: Boolean) {}

        // 生物识别功能是否可用
        fun updateCanShowBiometricAuthentication(
            canShow: Boolean, inAppOpening: Boolean = false,
        )

        fun onMoveDistanceUpdate(distance: Float)

        fun onOccludedAnimationStart()

        fun onOccludedAnimationEnd()

        fun onBackAnimationEnd()

        fun onDismissAnimationEnd()

        fun onFullscreenAnimationStart()

        fun onFullscreenAnimationEnd()
    }


    // 遮挡动画的回调
    private val mShortcutOccludedAnimCallback: ShortcutOccludedAnimController.Callback =
        object : ShortcutOccludedAnimController.Callback {
            // Biometric UI is hidden as soon as the occluding animation starts so it does not
            // overlap the moving shortcut.
            override fun onOccludedAnimationStart() {
                callback.onOccludedAnimationStart()
                callback.updateCanShowBiometricAuthentication(false)
            }

            // Once the app covers the keyguard, biometric visibility follows MiuiShortcutManager
            // and all touch state is cleared.
            override fun onOccludedAnimationEnd() {
                callback.onOccludedAnimationEnd()
                callback.updateCanShowBiometricAuthentication(MiuiShortcutManager.shouldShowFingerprintOrFaceIcon())
                reset("shortcutOccludedAnimCallback#onOccludedAnimationEnd")
            }

            // Back-animation progress is reported as a move distance so the host can follow the
            // icon as it returns.
            override fun onBackAnimationUpdate(animProgress: Float) {
                callback.onMoveDistanceUpdate(animProgress)
            }

            // State is reset before the host is told, and biometric UI is re-shown with
            // inAppOpening set to true.
            override fun onBackAnimationEnd() {
                reset("shortcutOccludedAnimCallback#onBackAnimationEnd")
                callback.onBackAnimationEnd()
                callback.updateCanShowBiometricAuthentication(true, true)
            }

            override fun onDismissAnimationEnd() {
                callback.onDismissAnimationEnd()
            }

            override fun onFullscreenAnimationStart() {
                callback.onFullscreenAnimationStart()
            }

            override fun onFullscreenAnimationEnd() {
                callback.onFullscreenAnimationEnd()
            }

            // Runs the interface's default reset and then this controller's reset, so a reset
            // raised by the animation side also clears touch flags and restores the icons.
            override fun reset(reason: String) {
                super.reset(reason)
                this@ShortcutMoveController.reset(reason)
            }
        }

    /**
     * Treats the icon as a circle with radius width/2, centred at its screen position plus that
     * radius on both axes. Example: icon at (100, 2000), width 120, gives centre (160, 2060);
     * touch (200, 2090) is 50 away, which is within 60, so it counts as a hit. Icons that are
     * hidden or not fully opaque never match.
     */
    private fun isTouchOnIcon(view: View?, x: Float, y: Float): Boolean {
        if (view == null || !view.isShown || view.alpha != 1f) {
            return false
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val radius = view.width / 2f
        return hypot((x - (location[0] + radius)).toDouble(), (y - (location[1] + radius)).toDouble()) <= radius
    }



    /**
     * Set by a second pointer; while true, every event except ACTION_DOWN is dropped until the
     * gesture ends.
     */
    private var motionCancelled = false

    private var isLeftShortcutMoved = false // true已移动 初始状态：false
    private var isLeftShortcutTouched = false // true触摸 初始状态：false
    private var initialTouchX = 0f // 初始触摸X坐标
    private var initialTouchY = 0f // 初始触摸Y坐标
    /**
     * Holds the paging touch slop; it is subtracted from the drag so distance only starts counting
     * once the finger passes it.
     */
    private var touchSlop = 0f // 触摸滑动距离
    private var moveDistance = 0f // 当前移动距离
    /**
     * Distance at which the animation controller first reported active; zero means it has not been
     * captured yet.
     */
    private var activeMoveDistance = 0f // 激活状态时的移动距离

    private val mScreenPoint = Point()
    /**
     * Latest event coordinates, refreshed by initCommonTouchEvent for each handled event.
     */
    private var touchX = 0f
    private var touchY = 0f

    private val leftIcon: ImageView? =
        viewGroup.findViewById(R.id.shortcut_view_left)
    private val rightIcon: ImageView? =
        viewGroup.findViewById(R.id.shortcut_view_right)

    private var isRightShortcutTouched = false
    private var isRightShortcutMoved = false


    init {
        val display = context.display
        display?.getRealSize(mScreenPoint)
        initDimens()
    }

    /**
     * Declared after mShortcutOccludedAnimCallback because property initializers run top to
     * bottom, so the callback already exists when it is passed in.
     */
    private val shortcutOccludedAnimController = ShortcutOccludedAnimController(
        context, viewGroup, mShortcutOccludedAnimCallback
    )


    /**
     * 视图触摸事件分发
     * 这里是保证左键和右键监听互斥的关键，任一侧按钮若触摸事件已执行，则在抬起之前另一侧的事件都会被屏蔽
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        // 如果产生过cancel事件，则deliver事件过程中，不再处理action不为ACTION_DOWN的情况，但ACTION_UP或ACTION_CANCEL事件下需重置标识
        if (motionCancelled && action != MotionEvent.ACTION_DOWN) {
            LogUtils.logD(TAG, "onTouchEvent is discarded Cancelled：$motionCancelled")
            // A cancelled gesture still runs onTouchUp on its final UP or CANCEL, so the animation
            // controller receives the release.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                motionCancelled = false
                initCommonTouchEvent(event)
                onTouchUp()
            }
            return false
        }
        // 若拦截左右视图事件，则直接返回true
        if (interceptTouchEvent()) return true
        initCommonTouchEvent(event)
        // 若左右视图都未点击，则直接返回，且不发生事件分发
        if (!isRightShortcutTouched && !isLeftShortcutTouched) return false
        when (action) {
            MotionEvent.ACTION_DOWN -> onTouchDown()
            MotionEvent.ACTION_MOVE -> {
                val deltaX = touchX - initialTouchX
                val deltaY = touchY - initialTouchY
                // Until the first move is accepted, the drag must be mostly horizontal or head
                // away from the icon's edge toward the centre; otherwise it is ignored.
                if (!(isRightShortcutMoved || isLeftShortcutMoved) && !isValidHorizontalTouchDown(
                        deltaX, deltaY
                    )
                ) {
                    return false
                }
                // 这个位置设置单一响应事件变量值，确保不会同时响应两个事件
                isRightShortcutMoved = isRightShortcutTouched && onTouchMove(
                    touchX, touchY
                )
                // At most one touched flag is true, and && skips onTouchMove for the other side,
                // so only one side can become moved.
                isLeftShortcutMoved = isLeftShortcutTouched && onTouchMove(
                    touchX, touchY
                )
            }

            MotionEvent.ACTION_UP -> {
                LogUtils.logD(TAG, "ACTION_UP") // 手指抬起
                onTouchUp()
            }

            MotionEvent.ACTION_CANCEL -> {
                LogUtils.logD(TAG, "ACTION_CANCEL") // 事件被取消
                onTouchUp()
            }

            // 多个手指同时按下，按下第一根手指后，按下第二根手指
            // 此时可以将此次事件当做取消该组事件处理，不再响应
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger cancels the gesture; the following events are discarded by the
                // check at the top.
                motionCancelled = true
            }
        }
        // Returns true for every action handled while an icon is touched, so the gesture keeps
        // arriving here.
        return true
    }

    private fun onTouchDown() {
        motionCancelled = false
        isLeftShortcutMoved = false
        isRightShortcutMoved = false
        activeMoveDistance = 0f
        touchSlop = (if (isLeftShortcutTouched) touchSlop else touchSlop)
    }

    /**
     * Returns true whenever an icon is touched; the first call after down only informs the
     * animation controller of the start point and side.
     */
    private fun onTouchMove(x: Float, y: Float): Boolean {
        // 核心移动距离的更新
        if (!isLeftShortcutTouched && !isRightShortcutTouched) {
            return false
        }
        // onTouchDown，设置 isShortcutMoved = false 后首次进入的触摸事件
        if (!isLeftShortcutMoved && !isRightShortcutMoved) {
            shortcutOccludedAnimController.onTouchDown(x, y, isLeftShortcutTouched)
        } else {
            // 已移动之后，计算移动距离
            val offsetX: Float
            // The left icon counts only rightward travel past the slop, the right icon only
            // leftward. Example: start 100, slop 20, x 150 gives 30 on the left side; for the
            // right side, start 900 and x 850 give -30.
            if (isLeftShortcutTouched) {
                offsetX = if (x - touchSlop >= initialTouchX) x - touchSlop - initialTouchX
                else 0f
            } else {
                offsetX =
                    if (x + touchSlop <= initialTouchX) x + touchSlop - initialTouchX
                    else 0f
            }
            // Only upward travel past the slop counts, giving a negative offsetY; downward
            // movement gives zero.
            val offsetY: Float = if (y + touchSlop <= initialTouchY)
                y + touchSlop - initialTouchY
            else
                0f
            // Straight-line distance; offsets 30 and -40 give 50.
            moveDistance = sqrt(
                offsetX.toDouble().pow(2.0).toFloat() + offsetY.toDouble().pow(2.0).toFloat()
            )
            // Once the animation is active, travel beyond the captured distance is damped.
            // Example: captured 100, raw 200; the extra 100 is scaled by 1 - 0.5, giving 150.
            if (shortcutOccludedAnimController.isActive) {
                if (activeMoveDistance == 0f) {
                    // 第一次进入该逻辑
                    activeMoveDistance = moveDistance
                }
                if (moveDistance > activeMoveDistance) {
                    val distance = moveDistance - activeMoveDistance
                    val offset = distance * (1 - dampeDistance(moveDistance))
                    moveDistance = activeMoveDistance + offset
                }
            } else {
                activeMoveDistance = 0f
            }
            // Hides the icon on the side the manager reports as moved, so the animated copy
            // replaces it.
            updateShortcutLayoutVisibility(false)
            shortcutOccludedAnimController.onMoveDistanceUpdate(
                moveDistance, offsetY
            )
            callback.onMoveDistanceUpdate(moveDistance)
            callback.updateCanShowBiometricAuthentication(false)
        }
        return true
    }

    /**
     * Maps distance through atan to a factor in [0, 1): 0 gives 0, 200 gives 0.5, and the factor
     * approaches 1 as distance grows.
     */
    private fun dampeDistance(x: Float): Float {
        val maxInputDistance = 200f
        val distance = (x / maxInputDistance).toDouble()
        return (atan(distance).toFloat() / (Math.PI / 2f)).toFloat()
    }

    /**
     * 点击结束关键代码
     */
    private fun onTouchUp() {
        // 有图标被触摸且可交互时，交给动画控制器处理抬起
        if ((isLeftShortcutTouched || isRightShortcutTouched) && MiuiShortcutManager.interactive) {
            // The release goes to the animation controller only while MiuiShortcutManager reports
            // interactive; the flags are cleared either way.
            shortcutOccludedAnimController.onTouchUp(touchX, touchY)
        }
        callback.updateSwipingInProgress(false)
        isLeftShortcutTouched = false
        isRightShortcutTouched = false
        isLeftShortcutMoved = false
        isRightShortcutMoved = false
    }

    /**
     * Example: left icon touched, deltaX 5, deltaY -30 is accepted because deltaX points right;
     * the same move on the right icon is rejected.
     */
    private fun isValidHorizontalTouchDown(
        deltaX: Float, deltaY: Float,
    ): Boolean {
        return when {
            // 满足水平滑动
            abs(deltaX) > abs(deltaY) -> true
            // 满足按下左给右移动事件
            isLeftShortcutTouched && deltaX > 0 -> true
            // 满足按下右向左移动事件
            isRightShortcutTouched && deltaX < 0 -> true
            else -> false
        }
    }

    /**
     * Tells the animation controller first, then zeroes the reported distance, removes the
     * animated view, shows the icons again and clears all touch flags.
     */
    fun reset(reason: String) {
        shortcutOccludedAnimController.reset(reason)
        // 更新移动距离，即清除
        callback.onMoveDistanceUpdate(0f)
        shortcutOccludedAnimController.removeAnimShortcutView()
        // 一系列按钮状态落地
        updateShortcutLayoutVisibility(true)
        activeMoveDistance = 0f
        isLeftShortcutTouched = false
        isLeftShortcutMoved = false
        isRightShortcutTouched = false
        isRightShortcutMoved = false
    }


    fun destroy() {
        shortcutOccludedAnimController.destroy()
    }

    /**
     * 暗色模式的更新
     * @param isDarkMode 是否是暗色模式
     */
    fun onBottomIconDarkModeChanged(isDarkMode: Boolean) {
        shortcutOccludedAnimController.onBottomIconDarkModeChanged(isDarkMode)
    }

    /**
     * Biometric UI is re-enabled only when the keyguard becomes visible; hiding leaves it as it
     * was.
     */
    fun onKeyguardShowingChanged(isShowing: Boolean) {
        if (isShowing) {
            callback.updateCanShowBiometricAuthentication(true)
        }
        shortcutOccludedAnimController.onKeyguardShowingChanged(isShowing)
    }

    fun onFinishedGoingToSleep() {
        shortcutOccludedAnimController.onFinishedGoingToSleep()
    }

    fun onStartedWakingUp() {
        shortcutOccludedAnimController.onStartedWakingUp()
    }

    /**
     * Leaving the occluded state re-enables biometric UI before the animation controller reacts.
     */
    fun onKeyguardOccludedChanged(isOccluded: Boolean) {
        if (!isOccluded) {
            callback.updateCanShowBiometricAuthentication(true)
        }
        shortcutOccludedAnimController.onKeyguardOccludedChanged(isOccluded)
    }

    fun checkOccludedRemoteAnimation(
        target: Array<RemoteAnimationTarget>,
        iRemoteAnimationFinishedCallback: IRemoteAnimationFinishedCallback?,
    ): Boolean {
        return shortcutOccludedAnimController.checkOccludedRemoteAnimation(
            target, iRemoteAnimationFinishedCallback
        )
    }

    fun isOccludedAnimStartOrPlaying(): Boolean {
        return shortcutOccludedAnimController.isOccludedAnimStartOrPlaying()
    }

    /**
     * inAppOpening is read before the animation controller is told about the bouncer change.
     */
    fun onBouncerShownChanged(bouncerShowing: Boolean) {
        val inAppOpening = MiuiShortcutManager.isInAppOpening
        shortcutOccludedAnimController.onBouncerShownChanged(bouncerShowing)
        callback.updateCanShowBiometricAuthentication(true, inAppOpening)
    }

    fun onConfigurationChanged(newConfiguration: Configuration) {
        shortcutOccludedAnimController.onConfigurationChanged(newConfiguration)
    }

    /**
     * Also called at the top of onTouchEvent, where a true result consumes the event before any
     * state changes.
     */
    fun interceptTouchEvent(): Boolean {
        return ((!isLeftShortcutTouched && !isRightShortcutTouched) && shortcutOccludedAnimController.isAnyAnimPlaying()) || MiuiShortcutManager.isInAppExiting
    }

    fun onFoldStateChanged(isFolded: Boolean) {
        shortcutOccludedAnimController.onFoldStateChanged(isFolded)
    }

    /**
     * On ACTION_DOWN the right icon is tested first and the left only if the right missed, so at
     * most one touched flag is set per gesture.
     */
    private fun initCommonTouchEvent(event: MotionEvent) {
        val action = event.actionMasked
        touchY = event.y
        touchX = event.x
        if (action == MotionEvent.ACTION_DOWN) {
            initialTouchX = touchX
            initialTouchY = touchY
            isRightShortcutTouched = isTouchOnIcon(rightIcon, touchX, initialTouchY)
            isLeftShortcutTouched = !isRightShortcutTouched && isTouchOnIcon(
                leftIcon, touchX, touchY
            )
        }
    }

    private fun initDimens() {
        touchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop.toFloat()
    }

    /**
     * true shows both icons through ViewUtils when a drawable is present; false hides only the
     * side the manager reports as moved, checking left first.
     */
    fun updateShortcutLayoutVisibility(visibility: Boolean) {
        if (visibility) {
            if (leftIcon != null) {
                with(ViewUtils) { leftIcon.showIfDrawablePresent() }
            }
            if (rightIcon != null) {
                with(ViewUtils) { rightIcon.showIfDrawablePresent() }
            }
        } else {
            if (MiuiShortcutManager.isOccludedMovedShortcutLeft()) {
                if (leftIcon != null) {
                    leftIcon.visibility = View.INVISIBLE
                }
            } else if (MiuiShortcutManager.isOccludedMovedShortcutRight() && rightIcon != null) {
                rightIcon.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only forwards the keyguard going-away event; no touch state is cleared here.
     */
    fun keyguardGoingAway() {
        shortcutOccludedAnimController.keyguardGoingAway()
    }

    companion object {
        private const val TAG = "ShortcutMoveController"
    }

    /**
     * Only forwards the charge animation start; touch state and biometric visibility are left
     * unchanged.
     */
    fun onChargeAnimationStart() {
        shortcutOccludedAnimController.onChargeAnimationStart()
    }
}
