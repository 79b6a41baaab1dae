/*
 * Hosts the keyguard shortcut plugin that SystemUI loads through the MiuiShortcutPlugin interface.
 * onCreate sets up the shared managers, inflates a root container and then builds three
 * controllers around a freshly inflated normal layout; onDestroy tears all of them down. SystemUI
 * drives the plugin mainly through onSystemUIAction, a string-keyed dispatcher that unpacks Bundle
 * extras, records keyguard state (showing, occluded, going away, bouncer, interactive, theme) in
 * MiuiShortcutManager and forwards the event to the controllers. The controllers report back
 * through callback objects that relay named events to the registered ShortcutPluginCallback. A
 * density or font-scale change re-inflates the layout, which replaces all three controllers.
 */
package com.miui.keyguard.shortcuts

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.PowerManager
import android.view.IRemoteAnimationFinishedCallback
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.RemoteAnimationTarget
import android.view.View
import android.view.ViewGroup

import com.android.systemui.plugins.annotations.Requires
import com.android.systemui.plugins.miui.keyguard.MiuiShortcutPlugin
import com.miui.keyguard.shortcuts.analy.ShortcutAnalyticManager
import com.miui.keyguard.shortcuts.controller.ShortcutMoveController
import com.miui.keyguard.shortcuts.controller.ShortcutUnoccludedAnimController
import com.miui.keyguard.shortcuts.controller.ShortcutViewLayoutController
import com.miui.keyguard.shortcuts.manager.DeviceFoldStateManager
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.manager.ShortcutWindowManager
import com.miui.keyguard.shortcuts.manager.UserSwitchManager
import com.miui.keyguard.shortcuts.utils.HapticFeedbackUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.ViewUtils
import com.xiaomi.onetrack.OneTrack

import miuix.os.DeviceHelper
import com.miui.keyguard.shortcuts.utils.DeviceHelper as ShortcutDeviceHelper

/**
 * Declares the MiuiShortcutPlugin interface version this implementation is built against.
 */
@Requires(target = MiuiShortcutPlugin::class, version = 1)
class ShortcutPluginImpl : MiuiShortcutPlugin {

    /**
     * Stays null on tablets, because onCreate returns before inflating it, and
     * inflateShortcutViews does nothing while it is null.
     */
    override var shortcutContentView: ViewGroup? = null  // 添加 Keyguard 快捷方式相关View 的容器
    /**
     * Inner layout that is recreated on every inflateShortcutViews call; its visibility follows
     * the bottom-area alpha that SystemUI reports.
     */
    private var shortcutContentViewForNormal: ViewGroup? = null
    /**
     * Null on tablets; the animation gates compare isInteractive with == true, so a null manager
     * counts as not interactive.
     */
    private var powerManager: PowerManager? = null
    /**
     * Set and cleared only by register/unregisterPluginCallback; every outgoing event uses ?. and
     * is dropped while no callback is registered.
     */
    private var shortcutPluginCallback: MiuiShortcutPlugin.ShortcutPluginCallback? = null  // 插件调用SystemUI的回调接口

    /**
     * These three controllers are created together in inflateShortcutViews and are null before
     * that and on tablets, hence the ?. on every call.
     */
    private var shortcutMoveController: ShortcutMoveController? = null
    private var unoccludedAnimController: ShortcutUnoccludedAnimController? = null
    /**
     * Lock shared by checkUnoccludedRemoteAnimation and onKeyguardOccludedChanged, so the
     * unoccluded controller never runs an animation check and an occlusion update at the same
     * time.
     */
    private val syncUnoccludedAnimObject = Any()
    private var shortcutViewLayoutController: ShortcutViewLayoutController? = null
    /**
     * Last configuration seen; updateFrom returns a bitmask of the fields that changed, which
     * onConfigChanged uses to decide whether to re-inflate.
     */
    private val configuration = Configuration()

    /**
     * The contexts are stored before the tablet check, so the lateinit fields are set even when
     * the rest of the setup is skipped.
     */
    override fun onCreate(sysuiContext: Context, pluginContext: Context) {
        super.onCreate(sysuiContext, pluginContext)
        LogUtils.logI(TAG, "plugin onCreate")
        this.sysuiContext = sysuiContext
        this.pluginContext = pluginContext

        // 平板提前过滤
        if (DeviceHelper.isTablet()) {
            return
        }
        // 初始化configuration
        configuration.updateFrom(sysuiContext.resources.configuration)
        ShortcutDeviceHelper.updateForceMiddle(sysuiContext)
        UserSwitchManager.init(sysuiContext)
        MiuiShortcutManager.init(sysuiContext)
        ShortcutWindowManager.init(pluginContext)
        ShortcutAnalyticManager.init(sysuiContext, false, OneTrack.Mode.PLUGIN)
        // The fold listener is only registered on flip devices; onDestroy checks the same
        // condition before unregistering it.
        if (ShortcutDeviceHelper.isFlipDevice(sysuiContext)) {
            DeviceFoldStateManager.init(sysuiContext)
            DeviceFoldStateManager.registerCallback(foldStateListener)
        }
        HapticFeedbackUtils.init(sysuiContext)

        // 创建根容器
        shortcutContentView = LayoutInflater.from(pluginContext)
            .inflate(R.layout.systemui_shortcut_root_layout, null) as ViewGroup
        // The root view must exist before inflateShortcutViews runs, since that method only builds
        // the controllers inside it.
        powerManager = sysuiContext.getSystemService(Context.POWER_SERVICE) as PowerManager?
        inflateShortcutViews()
    }

    /**
     * Controllers are released before the managers they were built around.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logI(TAG, "plugin onDestroy")
        shortcutViewLayoutController?.release()
        shortcutMoveController?.destroy()
        unoccludedAnimController?.destroy()
        UserSwitchManager.release()
        MiuiShortcutManager.release()
        ShortcutWindowManager.release()
        if (ShortcutDeviceHelper.isFlipDevice(sysuiContext)) {
            DeviceFoldStateManager.unregisterCallback(foldStateListener)
            DeviceFoldStateManager.release()
        }
    }

    private fun onChargeAnimationStart() {
        shortcutMoveController?.onChargeAnimationStart()
    }

    private fun onBottomAreaAlphaChange(alpha: Float) {
        ShortcutWindowManager.setAlpha(alpha)
        updateContentViewForNormalVisibility(alpha) // 更新Shortcut内容view的显示隐藏
    }

    /**
     * Only an alpha of exactly 0 hides the view: 0f gives INVISIBLE, 0.01f gives VISIBLE.
     * INVISIBLE keeps the layout space. The view is written and logged only when the value
     * actually changes.
     */
    private fun updateContentViewForNormalVisibility(alpha: Float) {
        shortcutContentViewForNormal?.apply {
            val visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE
            if (this.visibility != visibility) {
                LogUtils.logD(TAG, "shortcutContentViewForNormal set visibility $visibility according to alpha $alpha")
                this.visibility = visibility
            }
        }
    }

    /**
     * Stored in the shared manager, where both animation gates read it.
     */
    private fun onThemeStateChange(isDefaultTheme: Boolean) {
        MiuiShortcutManager.isDefaultTheme = isDefaultTheme
    }

    private fun onFashionGalleryConfigUpdate(
        userId: Int,
        isAvailable: Boolean,
        packageName: String
    ) {
        MiuiShortcutManager.onFashionGalleryConfigUpdate(userId, isAvailable, packageName)
    }

    /**
     * needPlayUnoccludedAnimation reads the shared flag; the move controller is notified only when
     * the keyguard starts going away, not when that stops.
     */
    private fun onKeyguardGoingAwayChanged(isKeyguardGoingAway: Boolean) {
        MiuiShortcutManager.isKeyguardGoingAway = isKeyguardGoingAway
        if (isKeyguardGoingAway) {
            shortcutMoveController?.keyguardGoingAway()
        }
    }

    private fun onFoldStateChanged(expand: Boolean) {
        shortcutMoveController?.onFoldStateChanged(expand)
        unoccludedAnimController?.onFoldStateChanged(expand)
    }

    /**
     * Intentionally ignores the value; the action is accepted but has no effect.
     */
    private fun onSuperSaveModeChanged(superSaveMode: Boolean) {
        // Nothing
    }

    /**
     * 实现 SystemUI 调用到 Miui Shortcut 的方法
     *
     */
    private fun needPlayOccludedAnimation(): Boolean {
        // All three conditions must hold: the screen is interactive, the default theme is in use
        // and the screen is not tiny. A missing PowerManager makes the result false.
        return powerManager?.isInteractive == true && MiuiShortcutManager.isDefaultTheme
                && !ShortcutDeviceHelper.isTinyScreen(sysuiContext)
    }

    /**
     * 锁屏Occluded动画回调
     */
    override fun checkOccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>,
        finishedCallback: IRemoteAnimationFinishedCallback
    ): Boolean {
        // Returns the move controller's answer, or false when the gate fails or the controller was
        // never created.
        return if (needPlayOccludedAnimation()) {
            shortcutMoveController?.checkOccludedRemoteAnimation(targetApps, finishedCallback)
                ?: false
        } else {
            false
        }
    }

    /**
     * Adds two conditions to the occluded gate: the keyguard must be showing and must not be going
     * away. Both flags are written by the onSystemUIAction handlers.
     */
    private fun needPlayUnoccludedAnimation(): Boolean {
        return powerManager?.isInteractive == true && MiuiShortcutManager.isDefaultTheme
                && MiuiShortcutManager.isKeyguardShowing
                && !MiuiShortcutManager.isKeyguardGoingAway
                && !ShortcutDeviceHelper.isTinyScreen(sysuiContext)
    }

    /**
     * 锁屏Unoccluded动画回调
     */
    override fun checkUnoccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>,
        finishedCallback: IRemoteAnimationFinishedCallback
    ): Boolean {
        // Holds the lock shared with onKeyguardOccludedChanged for both the gate and the
        // controller call.
        return synchronized(syncUnoccludedAnimObject) {
            if (needPlayUnoccludedAnimation()) {
                unoccludedAnimController?.checkUnoccludedRemoteAnimation(targetApps, finishedCallback)
                    ?: false
            } else {
                false
            }
        }
    }

    /**
     * Without a move controller, for example on tablets, touches are reported as not consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return shortcutMoveController?.onTouchEvent(event) ?: false
    }

    override fun registerPluginCallback(shortcutPluginCallback: MiuiShortcutPlugin.ShortcutPluginCallback?) {
        this.shortcutPluginCallback = shortcutPluginCallback
    }

    /**
     * Clears the callback whatever argument is passed, even if it differs from the registered one.
     */
    override fun unregisterPluginCallback(callback: MiuiShortcutPlugin.ShortcutPluginCallback?) {
        this.shortcutPluginCallback = null
    }

    /**
     * The shared flag is written before the controllers are notified, so code that reads it during
     * their handlers sees the new value.
     */
    private fun onKeyguardShowingChanged(isKeyguardShowing: Boolean) {
        MiuiShortcutManager.isKeyguardShowing = isKeyguardShowing
        shortcutMoveController?.onKeyguardShowingChanged(isKeyguardShowing)
        unoccludedAnimController?.onKeyguardShowingChanged(isKeyguardShowing)
    }

    /**
     * Uses the interface's default for requestFaceAuth and passes moveHelperCanShow = true.
     */
    private fun onStartedGoingToSleep() {
        MiuiShortcutManager.interactive = false
        shortcutMoveControllerCallback.updateCanShowBiometricAuthentication(true)
    }

    private fun onFinishedGoingToSleep() {
        shortcutMoveController?.onFinishedGoingToSleep()
        unoccludedAnimController?.onFinishedGoingToSleep()
    }

    private fun onStartedWakingUp() {
        MiuiShortcutManager.interactive = true
        shortcutMoveController?.onStartedWakingUp()
    }

    private fun updateMiuiShortcutTipsForGxzwLowPosition(isGxzwLowPosition: Boolean) {
        shortcutViewLayoutController?.updateMiuiShortcutTipsForGxzwLowPosition(isGxzwLowPosition)
    }

    /**
     * The moved-shortcut record is cleared when the keyguard is no longer occluded, before either
     * controller hears of the change.
     */
    private fun onKeyguardOccludedChanged(isKeyguardOccluded: Boolean) {
        MiuiShortcutManager.isOccluded = isKeyguardOccluded
        if (!isKeyguardOccluded) {
            MiuiShortcutManager.resetOccludedMovedShortcut()
        }
        shortcutMoveController?.onKeyguardOccludedChanged(isKeyguardOccluded)
        // checkUnoccludedRemoteAnimation also takes syncUnoccludedAnimObject.
        synchronized(syncUnoccludedAnimObject) {
            unoccludedAnimController?.onKeyguardOccludedChanged(isKeyguardOccluded)
        }
    }

    private fun onBottomIconDarkModeChanged(isIconDarkMode: Boolean) {
        LogUtils.logD(TAG, "onBottomIconDarkModeChanged: $isIconDarkMode")
        shortcutMoveController?.onBottomIconDarkModeChanged(isIconDarkMode)
        unoccludedAnimController?.onBottomIconDarkModeChanged(isIconDarkMode)
        shortcutViewLayoutController?.onBottomIconDarkModeChanged(isIconDarkMode)
    }

    private fun onBouncerShownChanged(isBouncerShowing: Boolean) {
        // Repeated reports of the same state are ignored. Only a real change updates the manager
        // and the controllers, and becoming visible also re-shows the shortcut icons.
        if (MiuiShortcutManager.isBouncerShowing != isBouncerShowing) {
            MiuiShortcutManager.isBouncerShowing = isBouncerShowing
            shortcutMoveController?.onBouncerShownChanged(isBouncerShowing)
            unoccludedAnimController?.onBouncerShownChanged(isBouncerShowing)
            if (isBouncerShowing) {
                resetShortcutViewVisibility() // 恢复快捷方式View的visibility
            }
        }
    }

    private fun interceptTouchEvent(): Boolean {
        return shortcutMoveController?.interceptTouchEvent() ?: false
    }

    /**
     * The manager and the move controller get every configuration. Only a density or font-scale
     * bit in the diff re-inflates, e.g. 440→480 dpi sets CONFIG_DENSITY, while a rotation alone
     * does not. updateFrom also stores the new values, so the next diff is measured from this one.
     */
    private fun onConfigChanged(newConfig: Configuration) {
        MiuiShortcutManager.onConfigurationChanged(newConfig)
        shortcutMoveController?.onConfigurationChanged(newConfig)
        configuration.apply {
            val diff = updateFrom(newConfig)
            if (diff and ActivityInfo.CONFIG_DENSITY != 0 ||
                diff and ActivityInfo.CONFIG_FONT_SCALE != 0
            ) {
                inflateShortcutViews()
            }
        }
    }

    /**
     * Query actions return a value; every other action, known or unknown, returns null. A null
     * bundle falls back to the default after each ?:.
     */
    override fun onSystemUIAction(action: String, bundle: Bundle?): Any? {
        when (action) {
            "onChargeAnimationStart" -> {
                onChargeAnimationStart()
            }
            "getBottomShortcutLayout" -> {
                return shortcutViewLayoutController?.shortcutViewLayout
            }
            "isOccludedAnimationPlaying" -> {
                return shortcutMoveController?.isOccludedAnimStartOrPlaying()
            }
            "isUnoccludedAnimationPlaying" -> {
                return unoccludedAnimController?.isUnoccludedAnimStartOrPlaying()
            }
            "onBouncerShownChanged" -> {
                // When the bundle exists but lacks the key, Bundle.getBoolean returns false, the
                // same as the null-bundle default here.
                val isBouncerShowing = bundle?.getBoolean("bouncerShow") ?: false
                onBouncerShownChanged(isBouncerShowing)
            }
            "getShortcutData" -> {
                // Left or right is chosen by the flag; a missing flag selects the right shortcut.
                val isLeftShortcutData = bundle?.getBoolean("isLeftShortcutData") ?: false
                val trackShortcutName = if (isLeftShortcutData) {
                    MiuiShortcutManager.shortcutDataLeft
                } else {
                    MiuiShortcutManager.shortcutDataRight
                }.shortcutTrackName
                val result = Bundle()
                result.putString("getShortcutTrackName", trackShortcutName)
                return result
            }
            "onBottomAreaAlphaChange" -> {
                // The fallback of 1f applies only to a null bundle; a bundle without "alphaValue"
                // yields 0f from Bundle.getFloat, which hides the normal view.
                val alphaValue = bundle?.getFloat("alphaValue") ?: 1f
                onBottomAreaAlphaChange(alphaValue)
            }
            "onThemeStateChange" -> {
                // A null bundle keeps the default theme (true), but a bundle without the key gives
                // false.
                val isDefaultTheme = bundle?.getBoolean("isDefaultTheme") ?: true
                onThemeStateChange(isDefaultTheme)
            }
            "onFashionGalleryConfigUpdate" -> {
                val userId = bundle?.getInt("userId") ?: 0
                // The != false comparison makes a null bundle count as available, while a bundle
                // missing the key gives false.
                val isAvailable = bundle?.getBoolean("isAvailable") != false
                val packageName = bundle?.getString("packageName") ?: ""
                onFashionGalleryConfigUpdate(userId, isAvailable, packageName)
            }
            "onKeyguardGoingAwayChanged" -> {
                val isKeyguardGoingAway = bundle?.getBoolean("isKeyguardGoingAway") ?: false
                onKeyguardGoingAwayChanged(isKeyguardGoingAway)
            }
            "onSuperSaveModeChanged" -> {
                val isSuperSaveMode = bundle?.getBoolean("isSuperSaveMode") ?: false
                onSuperSaveModeChanged(isSuperSaveMode)
            }

            "onConfigChanged" -> {
                // A missing or null configuration is ignored, so nothing is forwarded.
                val newConfig = bundle?.getParcelable<Configuration>("newConfig")
                if (newConfig != null) {
                    onConfigChanged(newConfig)
                }
            }
            "onKeyguardShowingChanged" -> {
                val isKeyguardShowing = bundle?.getBoolean("keyguardShowing") ?: false
                onKeyguardShowingChanged(isKeyguardShowing)
            }
            "onGxzwIconShownChanged" -> {
                val isGxzwLowPosition = bundle?.getBoolean("gxzwIconShowing") ?: false
                updateMiuiShortcutTipsForGxzwLowPosition(isGxzwLowPosition)
            }

            "onStartedGoingToSleep" -> {
                onStartedGoingToSleep()
            }
            "onFinishedGoingToSleep" -> {
                onFinishedGoingToSleep()
            }

            "onStartedWakingUp" -> {
                onStartedWakingUp()
            }

            "onKeyguardOccludedChanged" -> {
                val isKeyguardOccluded = bundle?.getBoolean("occluded") ?: false
                onKeyguardOccludedChanged(isKeyguardOccluded)
            }
            "onBottomIconDarkModeChanged" -> {
                val isIconDarkMode = bundle?.getBoolean("isIconDarkMode") ?: false
                onBottomIconDarkModeChanged(isIconDarkMode)
            }
            "interceptTouchEvent" -> {
                return interceptTouchEvent()
            }
            else -> {
                // Unknown actions are only logged.
                LogUtils.logD(TAG, "onSystemUIAction, action: $action")
            }
        }
        return null
    }

    /**
     * Relays the move controller's events to SystemUI by name; none of these methods change plugin
     * state, except that onMoveDistanceUpdate cancels the tips animation.
     */
    private val shortcutMoveControllerCallback: ShortcutMoveController.Callback =
        object : ShortcutMoveController.Callback {
            override fun onOccludedAnimationStart() {
                shortcutPluginCallback?.onShortcutPluginCallback("onOccludedAnimationStart")
            }

            override fun onOccludedAnimationEnd() {
                shortcutPluginCallback?.onShortcutPluginCallback("onOccludedAnimationEnd")
            }

            override fun onBackAnimationEnd() {
                shortcutPluginCallback?.onShortcutPluginCallback("onBackAnimationEnd")
            }

            override  fun onDismissAnimationEnd() {
                shortcutPluginCallback?.onShortcutPluginCallback("onDismissAnimationEnd")
            }

            override fun onFullscreenAnimationStart() {
                shortcutPluginCallback?.onShortcutPluginCallback("onFullscreenAnimationStart")
            }

            override fun onFullscreenAnimationEnd() {
                shortcutPluginCallback?.onShortcutPluginCallback("onFullscreenAnimationEnd")
            }

            // A drag stops any running tips animation before the distance is sent as "distance".
            override fun onMoveDistanceUpdate(moveDist: Float) {
                shortcutViewLayoutController?.cancelTipsAnimation()
                val bundle = Bundle()
                bundle.putFloat("distance", moveDist)
                shortcutPluginCallback?.onShortcutPluginCallback("onMoveDistanceUpdate", bundle)
            }

            // Both flags go out under their own keys in a single
            // "updateCanShowBiometricAuthentication" call.
            override fun updateCanShowBiometricAuthentication(
                moveHelperCanShow: Boolean,
                requestFaceAuth: Boolean
            ) {
                val bundle = Bundle()
                bundle.putBoolean("moveHelperCanShow", moveHelperCanShow)
                bundle.putBoolean("requestFaceAuth", requestFaceAuth)
                shortcutPluginCallback?.onShortcutPluginCallback("updateCanShowBiometricAuthentication", bundle)
            }
        }

    private val unoccludedAnimControllerCallback: ShortcutUnoccludedAnimController.Callback =
        object : ShortcutUnoccludedAnimController.Callback {
            override fun onUnoccludedAnimationStart() {
                MiuiShortcutManager.startTraceForUnoccluded()
                // Reports which side's shortcut was moved while occluded; the left side is checked
                // first, and an empty string means neither side.
                val occludedShortcutTrackName: String? =
                    when {
                        MiuiShortcutManager.isOccludedMovedShortcutLeft() -> MiuiShortcutManager.shortcutDataLeft.shortcutTrackName
                        MiuiShortcutManager.isOccludedMovedShortcutRight() -> MiuiShortcutManager.shortcutDataRight.shortcutTrackName
                        else -> ""
                    }
                val bundle = Bundle()
                bundle.putString("occludedShortcutTrackName", occludedShortcutTrackName)
                shortcutPluginCallback?.onShortcutPluginCallback("onUnoccludedAnimationStart", bundle)
            }

            // Order matters: the views are restored and the moved-shortcut record is cleared
            // before SystemUI is told the animation ended. The biometric state is recomputed last,
            // from the cleared state.
            override fun onUnoccludedAnimationEnd() {
                resetShortcutViewVisibility()
                MiuiShortcutManager.resetOccludedMovedShortcut()
                MiuiShortcutManager.endTraceForUnoccluded()
                shortcutPluginCallback?.onShortcutPluginCallback("onUnoccludedAnimationEnd")
                shortcutMoveControllerCallback.updateCanShowBiometricAuthentication(
                    MiuiShortcutManager.shouldShowFingerprintOrFaceIcon(),
                    MiuiShortcutManager.shouldRequestFaceAuth())
            }

            // Falls back to 0f when no callback is registered or the reply is not a Float.
            override fun getBouncerWallpaperPreviewAlpha(): Float {
                val result = shortcutPluginCallback?.onShortcutPluginCallback("getBouncerPreviewAlpha")
                return if (result is Float) {
                    result
                } else {
                    0f
                }
            }
        }

    /**
     * Receives fold changes only on flip devices, where onCreate registers it.
     */
    private val foldStateListener: DeviceFoldStateManager.FoldCallback =
        DeviceFoldStateManager.FoldCallback { fold -> onFoldStateChanged(fold) }

    /**
     * Rebuilds everything inside the root: the old controllers are released and the old views
     * removed before new ones are created around a newly inflated normal layout. Does nothing when
     * the root is null.
     */
    private fun inflateShortcutViews() {
        shortcutContentView?.let {
            shortcutViewLayoutController?.release()
            shortcutMoveController?.destroy()
            unoccludedAnimController?.destroy()
            it.removeAllViews()
            // Read once per inflation and passed to the layout controller, so later changes show
            // up only after the next re-inflation.
            val isBottomIconRectIsDeep = ViewUtils.getBottomIconDeep(sysuiContext)
            LogUtils.logD(TAG, "inflateShortcutViews, isBottomIconRectIsDeep=$isBottomIconRectIsDeep")
            shortcutContentViewForNormal = LayoutInflater.from(pluginContext)
                .inflate(R.layout.systemui_shortcut_normal_layout, null) as ViewGroup?
            shortcutContentViewForNormal?.also { viewNormal ->
                it.addView(viewNormal)
                shortcutMoveController =
                    ShortcutMoveController(pluginContext, viewNormal, shortcutMoveControllerCallback)
                unoccludedAnimController =
                    ShortcutUnoccludedAnimController(sysuiContext, viewNormal, unoccludedAnimControllerCallback)
                // The current isGxzwLowPosition is passed at construction; later changes arrive
                // through updateMiuiShortcutTipsForGxzwLowPosition.
                shortcutViewLayoutController = ShortcutViewLayoutController(
                    pluginContext,
                    viewNormal,
                    isBottomIconRectIsDeep,
                    MiuiShortcutManager.isGxzwLowPosition,
                    object : ShortcutViewLayoutController.ShortcutTipsAnimCallback {
                        override fun onAnimationStart() {
                            shortcutPluginCallback?.onShortcutPluginCallback("onShortcutTipsAnimationStart")
                        }

                        override fun onAnimationEnd() {
                            shortcutPluginCallback?.onShortcutPluginCallback("onShortcutTipsAnimationEnd")
                        }
                    })
            }
        }
    }

    /**
     * Called when the bouncer appears and when the unoccluded animation ends.
     * showIfDrawablePresent is a ViewUtils extension, brought into scope by with.
     */
    private fun resetShortcutViewVisibility() {
        // 左右快捷方式View有图标时重新显示
        shortcutViewLayoutController?.let {
            with(ViewUtils) {
                it.shortcutViewLeft.showIfDrawablePresent()
                it.shortcutViewRight.showIfDrawablePresent()
            }
        }
    }

    /**
     * Assigned at the start of onCreate; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sysuiContext: Context
    lateinit var pluginContext: Context

    companion object {
        private const val TAG = "ShortcutPluginImpl"
    }
}
