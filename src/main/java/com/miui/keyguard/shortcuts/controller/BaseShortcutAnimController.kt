/*
 * Base for controllers that drive a shortcut animation view added and removed through
 * ShortcutWindowManager. Subclasses supply the view and override the keyguard lifecycle hooks,
 * which do nothing here. The controller copies the size and drawable of a bottom shortcut icon,
 * found in the given view group, into the animation view. It switches between window blur and
 * scrim alpha depending on device blur support, and resets state when orientation or smallest
 * width changes.
 */
package com.miui.keyguard.shortcuts.controller

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView

import com.miui.keyguard.shortcuts.manager.ShortcutWindowManager
import com.miui.keyguard.shortcuts.utils.BlurHelper
import com.miui.keyguard.shortcuts.utils.DeviceHelper
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.view.BaseShortcutAnimView

abstract class BaseShortcutAnimController<T : BaseShortcutAnimView>(
    val context: Context,
    private val viewGroup: ViewGroup,
) {


    companion object {
        private const val TAG = "BaseShortcutAnimController"


    }


    /**
     * Public drag state for subclasses and callers; reset here clears only moveDistance and
     * activeAnimPer.
     */
    var moveDistance = 0.0F

    var moveDistanceY = 0.0F

    var activeAnimPer = 0F

    abstract val shortcutAnimView: T

    var movePer = 0f

    var moveYPer = 0f

    private val blurHelper = BlurHelper()

    /**
     * Copy of the last seen configuration; it starts with undefined fields, so the first
     * onConfigurationChanged with a defined orientation or smallest width also reports a change
     * and resets.
     */
    private val configuration = Configuration()

    /**
     * Bound to the main looper, so work posted through it runs on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    private var bottomShortcutView: ImageView? = null


    open fun onStartedWakingUp() {

    }

    open fun onFinishedGoingToSleep() {

    }

    open fun keyguardGoingAway() {

    }

    open fun onKeyguardShowingChanged(showing: Boolean) {

    }

    open fun onKeyguardOccludedChanged(occluded: Boolean) {

    }

    /**
     * Clears drag distance and animation progress, resets the view with the given reason and sets
     * the blur to the radius for ratio 0.
     */
    open fun reset(reason: String) {
        moveDistance = 0f
        activeAnimPer = 0f
        shortcutAnimView.reset(reason)
        applyBlurRatio(0f)
    }

    open fun onChargeAnimationStart() {

    }

    fun onBottomIconDarkModeChanged(isDark: Boolean) {
        shortcutAnimView.setIconDarkMode(isDark)
    }

    private fun updateShortcutIconSize(w: Int, h: Int) {
        shortcutAnimView.updateShortcutIconSize(w, h)
    }

    private fun updateShortcutIconDrawable(drawable: Drawable?) {
        shortcutAnimView.updateShortcutIconDrawable(drawable)
    }

    open fun onConfigurationChanged(newConfiguration: Configuration) {
        shortcutAnimView.onConfigurationChanged(newConfiguration)

        // updateFrom copies the new values into the stored copy and returns a bit mask of the
        // fields that changed.
        val updateFrom = configuration.updateFrom(newConfiguration)
        // Infix and binds tighter than !=, so each test masks one flag; for example, rotating the
        // device sets CONFIG_ORIENTATION and triggers a reset, while a font scale change alone
        // does not.
        if (updateFrom and ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE != 0 || updateFrom and ActivityInfo.CONFIG_ORIENTATION != 0) {
            reset("smallWidthChanged|orientationChanged")
        }
    }

    /**
     * The same ratio drives both paths: a blur radius from blurHelper.blurRadiusOfRatio on
     * blur-capable devices, the view's scrim alpha otherwise.
     */
    fun updateBlurRatio(ratio: Float) {
        if (DeviceHelper.isDeviceUseBlur()) {
            applyBlurRatio(ratio)
        } else {
            updateScrimAlpha(ratio)
        }
    }

    private fun applyBlurRatio(ratio: Float) {
        // Blurs the surface control that ShortcutWindowManager returns; the radius is truncated to
        // Int.
        blurHelper.applyBlur(
            ShortcutWindowManager.getViewRootImplSurfaceControl(),
            blurHelper.blurRadiusOfRatio(ratio).toInt(),
            false
        )
    }

    private fun updateScrimAlpha(ratio: Float) {
        shortcutAnimView.setScrimAlpha(ratio)
    }

    private fun initBottomShortcutView(resId: Int) {
        bottomShortcutView = viewGroup.findViewById(resId)
    }

    /**
     * Looks the view up by id on each call; if the id is not found nothing is copied. Size comes
     * from the current width and height, which are 0 before layout.
     */
    fun updateShortcutView(viewId: Int) {
        initBottomShortcutView(viewId)
        bottomShortcutView?.let {
            updateShortcutIconSize(it.width, it.height)
            updateShortcutIconDrawable(it.drawable)
        }
    }

    open fun destroy() {

    }

    /**
     * endRunnable is handed to ShortcutWindowManager unchanged.
     */
    fun addAnimShortcutView(endRunnable: (() -> Unit)? = null) {
        ShortcutWindowManager.addView(shortcutAnimView, endRunnable)
    }

    /**
     * Logs the view instance before removal, for tracing.
     */
    fun removeAnimShortcutView() {
        LogUtils.logD(TAG, "removeShortcutView=$shortcutAnimView")
        ShortcutWindowManager.removeView(shortcutAnimView)
    }

}
