/*
 * Manages one full-screen overlay window whose FrameLayout root hosts shortcut views. init must
 * run first to create the WindowManager, the layout params and the root. Before init and after
 * release, the other methods do nothing or return null. addView attaches the root to the window on
 * demand and sets keep-screen-on. removeView hides a child, removes it in a posted message, and
 * clears keep-screen-on once the root is empty. Flag changes reach the live window through
 * applyParams.
 */
package com.miui.keyguard.shortcuts.manager

import android.annotation.SuppressLint
import android.content.Context
import android.view.SurfaceControl
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.ViewUtils

@SuppressLint("StaticFieldLeak")
object ShortcutWindowManager {
    private const val TAG = "ShortcutWindowManager"
    /**
     * These are the base window flags; only FLAG_KEEP_SCREEN_ON is later toggled on top of them.
     */
    private const val FLAGS = 218171160

    private var windowManager: WindowManager? = null
    private var rootView: FrameLayout? = null
    private var windowLayoutParams: WindowManager.LayoutParams? = null

    fun init(context: Context) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowLayoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            2017,  // hidden system window type
            FLAGS,
            -2
        ).also {
            // If the reflective call fails, the error is logged and the params are used as they
            // are.
            setTrustedOverlayByReflection(it)
            // ALWAYS lets the window extend into display cutout areas.
            it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            it.x = 0
            it.y = 0
            it.title = "miui_keyguard_shortcut"
        }
        rootView = FrameLayout(context).apply {
            clipChildren = false
        }
    }

    /**
     * 将 view 添加到根 view 中，如果它在 window 中则直接 addView，否则会先将 rootView 添加到 window 中。
     */
    fun addView(view: View, callback: (() -> Unit)?) {
        LogUtils.logD(TAG, "addViewToRootView, view: $view")
        rootView?.apply {
            // A detached root defers the callback to its first global layout. An attached root
            // runs the callback at once, before the view below is added.
            if (!isAttachedToWindow) {
                addRootViewToWindow(callback)
            } else {
                callback?.invoke()
            }
            // Skips a view that is already a child, since adding it twice would throw because it
            // already has a parent.
            if (indexOfChild(view) == -1) {
                addView(view)
            }
            // Runs on every call, including for a view that was already present.
            updateKeepScreenOnFlag(true)
        }
    }

    fun release() {
        rootView?.apply {
            if (isAttachedToWindow) {
                removeAllViews()
                // Detaches synchronously so the window is gone before the fields are cleared.
                windowManager?.removeViewImmediate(this)
            }
        }
        // After this, init must be called again before further use.
        rootView = null
        windowLayoutParams = null
        windowManager = null
    }

    fun addRootViewToWindow(callback: (() -> Unit)?) {
        LogUtils.logD(TAG, "addRootViewToWindow")
        rootView?.apply {
            // The parent check covers a root that WindowManager.addView has given a parent but
            // that is not yet attached, which prevents adding it twice.
            if (!isAttachedToWindow && parent == null) {
                windowLayoutParams?.let {
                    windowManager?.addView(this, it)
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removing itself makes the callback run once per window addition.
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            callback?.invoke()
                        }
                    })
                }
            }
        }
    }

    fun removeRootViewFromWindow() {
        LogUtils.logD(TAG, "removeRootViewFromWindow")
        rootView?.let {
            if (it.isAttachedToWindow) {
                // Only the window is removed; children and fields stay, so a later addView re-adds
                // the same root with its children.
                windowManager?.removeView(it)
            }
        }
    }

    fun removeView(view: View) {
        LogUtils.logD(TAG, "removeViewFromRootView, view: $view")
        rootView?.apply {
            if (isAttachedToWindow) {
                // The view is hidden at once and removed in a posted message. The childCount check
                // runs after that removal, so the flag clears when the last child leaves. A root
                // not in a window leaves the view untouched.
                view.visibility = View.INVISIBLE
                post {
                    removeView(view)
                    if (childCount == 0) {
                        updateKeepScreenOnFlag(keepScreenOn = false)
                    }
                }
            }
        }
    }

    private fun updateKeepScreenOnFlag(keepScreenOn: Boolean) {
        windowLayoutParams?.let {
            it.flags = if (keepScreenOn) {
                it.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            } else {
                // Clears only the keep-screen-on bit and keeps the rest of FLAGS.
                it.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
            }
            applyParams()
        }
    }

    private fun applyParams() {
        rootView?.let {
            // Uses the same attached-or-parent test as addRootViewToWindow. Otherwise the mutated
            // params are simply used by the next WindowManager.addView.
            if (it.isAttachedToWindow || it.parent != null) {
                windowManager?.updateViewLayout(it, windowLayoutParams)
            }
        }
    }

    fun getViewRootImplSurfaceControl(): SurfaceControl? {
        // with(ViewUtils) brings the extension into scope; the result is null when no root exists.
        return rootView?.let { with(ViewUtils) { it.getViewRootImplSurfaceControl() } }
    }

    fun setAlpha(alpha: Float) {
        // Applies to the whole overlay, including every child.
        rootView?.setAlpha(alpha)
    }

    @SuppressLint("PrivateApi")
    private fun setTrustedOverlayByReflection(layoutParams: WindowManager.LayoutParams) {
        try {
            // The method is looked up by name on LayoutParams; any exception, including a missing
            // method, is caught and logged.
            val setTrustedOverlay = WindowManager.LayoutParams::class.java.getDeclaredMethod("setTrustedOverlay")
            setTrustedOverlay.isAccessible = true
            setTrustedOverlay.invoke(layoutParams)
        } catch (e: Exception) {
            LogUtils.logE(TAG, "reflect setTrustedOverlay err", e)
        }
    }
}
