/*
 * Gathers view and wallpaper helpers: screen bounds, a bottom strip cut from the lock-screen
 * wallpaper preview, a SystemUI provider query named isWallpaperBottomIconDeep, cached icon tint
 * lists, and reflective access to ViewRootImpl internals. createAndUpdateWallpaper drives the
 * wallpaper path. It fetches the preview and sizes a crop rect with getScreenSize and
 * getCroppedWallpaperPreviewBitmapBounds. It then hands the cropped copy to the caller's action
 * and recycles the source. The tint lists live in mutable object fields shared by all callers.
 * Every failing call here is logged and answered with null or a default rather than an exception.
 */
package com.miui.keyguard.shortcuts.utils

import android.app.WallpaperManager
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceControl
import android.view.View
import android.view.ViewRootImpl
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.miui.keyguard.shortcuts.R
import com.miui.miwallpaper.MiuiWallpaperManager

import miui.os.UserHandleEx

object ViewUtils {
    private val SYSTEMUI_WALLPAPER_URI =
        Uri.parse("content://com.miui.systemui.keyguard.wallpaper")

    /**
     * Filled lazily by getIconTintList and never cleared, so colors resolved from the first
     * working context are reused afterwards, whatever context is passed later.
     */
    private var bottomIconLightColorList: ColorStateList? = null
    private var bottomIconDarkColorList: ColorStateList? = null

    /**
     * Uses currentWindowMetrics, so the rect is the bounds of the context's current window,
     * including areas under system bars.
     */
    fun getScreenSize(context: Context): Rect {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return wm.currentWindowMetrics.bounds
    }

    /**
     * The action runs only when a preview exists and the crop rect is non-empty; a null manager or
     * a null preview makes the call do nothing.
     */
    fun createAndUpdateWallpaper(
        context: Context,
        wallpaperManager: MiuiWallpaperManager?,
        action: (bitmap: Bitmap) -> Unit
    ) {
        val wallpaperBitmap =
            wallpaperManager?.getFitScreenWallpaperPreview(context, WallpaperManager.FLAG_LOCK)
        LogUtils.logD("ViewUtils", "createAndUpdateWallpaper: $wallpaperBitmap")
        wallpaperBitmap?.let { bitmap ->
            val screenBounds = getScreenSize(context)
            val croppedBitmapBounds = getCroppedWallpaperPreviewBitmapBounds(
                bitmap.width, bitmap.height, screenBounds.width(), screenBounds.height()
            )

            // A zero-sized preview or screen yields an empty rect, which Bitmap.createBitmap
            // rejects, so this branch only logs.
            if (croppedBitmapBounds.width() <= 0 || croppedBitmapBounds.height() <= 0) {
                LogUtils.logE(
                    "ViewUtils",
                    "createAndUpdateWallpaper: invalid croppedBitmapBounds: $croppedBitmapBounds, bitmapSize: ${bitmap.width}x${bitmap.height}, screenSize: ${screenBounds.width()}x${screenBounds.height()}"
                )
            } else {
                val croppedBitmap = Bitmap.createBitmap(
                    bitmap,
                    croppedBitmapBounds.left,
                    croppedBitmapBounds.top,
                    croppedBitmapBounds.width(),
                    croppedBitmapBounds.height()
                )
                action.invoke(croppedBitmap)
            }

            // The full preview is recycled on both branches, after the action has returned.
            bitmap.recycle()
        }
    }

    /**
     * Each side is capped by the matching screen side when the bitmap and screen orientations
     * agree, and by the swapped side otherwise. Example: a 1080x2400 bitmap on a 2400x1080 screen
     * differs in orientation, so width = min(1080, 1080) = 1080 and height = min(2400, 2400) =
     * 2400. The result is Rect(0, 2032, 1080, 2400). Left is always 0, so a wider bitmap is cut
     * from its left edge.
     */
    private fun getCroppedWallpaperPreviewBitmapBounds(
        bitmapWidth: Int, bitmapHeight: Int, screenWidth: Int, screenHeight: Int,
    ): Rect {
        var croppedWallpaperWidth = 0
        var croppedWallpaperHeight = 0
        if ((bitmapHeight > bitmapWidth) == (screenHeight > screenWidth)) {
            croppedWallpaperWidth = bitmapWidth.coerceAtMost(screenWidth)
            croppedWallpaperHeight = bitmapHeight.coerceAtMost(screenHeight)
        } else {
            croppedWallpaperWidth = bitmapWidth.coerceAtMost(screenHeight)
            croppedWallpaperHeight = bitmapHeight.coerceAtMost(screenWidth)
        }
        // Keep only the bottom strip of the wallpaper, at most 368 px high.
        return Rect(
            0,
            croppedWallpaperHeight - croppedWallpaperHeight.coerceAtMost(368),
            croppedWallpaperWidth,
            croppedWallpaperHeight
        )
    }


    // Asks the SystemUI wallpaper provider; falls back to true when there is no answer.
    fun getBottomIconDeep(context: Context): Boolean {
        try {
            // The provider is reached through a context created for UserHandleEx.OWNER, so it is
            // resolved for that user rather than for the given context's user.
            val wallHandler: Bundle? = context.createContextAsUser(
                UserHandleEx.OWNER,
                0
            ).contentResolver.call(SYSTEMUI_WALLPAPER_URI, "isWallpaperBottomIconDeep", null, Bundle())
            LogUtils.logD(
                "ViewUtils", "getBottomIconDeep: " + wallHandler
                    ?.getBoolean("result_boolean")
            )
            // A bundle lacking result_boolean yields false, because Bundle.getBoolean defaults to
            // false; only a null bundle reaches the true fallback.
            return wallHandler?.getBoolean("result_boolean") ?: true
        } catch (e: Exception) {
            LogUtils.logE("ViewUtils", "getBottomIconDeep failed: $e")
        }
        return true
    }

    /**
     * Resolves both the light and the dark color on the first call whatever isDarkTheme is. If
     * resolving throws, it returns null, and a later call retries any field still null.
     */
    fun getIconTintList(context: Context, isDarkTheme: Boolean): ColorStateList? {
        try {
            if (bottomIconLightColorList == null) {
                bottomIconLightColorList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.miuix_default_color_on_surface_secondary_light
                    )
                )
            }
            if (bottomIconDarkColorList == null) {
                bottomIconDarkColorList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.miuix_default_color_on_surface_secondary_dark
                    )
                )
            }
            return if (isDarkTheme) bottomIconDarkColorList else bottomIconLightColorList
        } catch (e: Exception) {
            LogUtils.logE("ViewUtils", "getIconTintList failed: $e")
        }
        return null
    }

    /**
     * True only on foldables whose system-wide configuration reports a large or xlarge screen
     * layout; it is recomputed on every read.
     */
    val isLargeScreen: Boolean
        get() = miuix.os.DeviceHelper.isFoldable() && (Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) in Configuration.SCREENLAYOUT_SIZE_LARGE..Configuration.SCREENLAYOUT_SIZE_XLARGE

    /**
     * getMethod finds only public methods. Any reflective failure is logged and turned into null.
     */
    fun View.getViewRootImplByReflection(): ViewRootImpl? {
        try {
            val clazz = View::class.java
            val method = clazz.getMethod("getViewRootImpl")
            method.isAccessible = true
            return method.invoke(this) as ViewRootImpl?
        } catch (e: Exception) {
            LogUtils.logE("ViewUtils", "reflect get surface control error: $e")
            return null
        }
    }

    /**
     * If the ViewRootImpl is null, invoking the instance method getView throws; the catch logs it
     * and returns null. A null result from getView also fails the non-null cast and ends the same
     * way.
     */
    fun View.getViewRootViewByReflection(): View? {
        try {
            val viewRootImpl = getViewRootImplByReflection()
            val clazz = ViewRootImpl::class.java
            val method = clazz.getDeclaredMethod("getView")
            method.isAccessible = true
            return method.invoke(viewRootImpl) as View
        } catch (e: Exception) {
            LogUtils.logE("ViewUtils", "reflect getViewRootView error: $e")
        }
        return null
    }

    fun View.getViewRootImplSurfaceControl(): SurfaceControl? {
        try {
            val viewRootImpl = getViewRootImplByReflection()
            val clazz = ViewRootImpl::class.java
            val field = clazz.getDeclaredField("mSurfaceControl")
            field.isAccessible = true
            return field.get(viewRootImpl) as SurfaceControl
        } catch (e: Exception) {
            LogUtils.logE("ViewUtils", "reflect getViewRootImplSurfaceControl error: $e")
        }
        return null
    }

    /**
     * Only ever shows the view; a view without a drawable keeps its current visibility instead of
     * being hidden.
     */
    fun ImageView.showIfDrawablePresent() {
        if (drawable != null) {
            visibility = View.VISIBLE
        }
    }
}
