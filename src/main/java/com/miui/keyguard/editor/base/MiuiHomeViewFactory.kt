/*
 * Builds a home-screen preview as a FrameLayout that stacks a wallpaper layer under a static
 * desktop image picked by the clock area's darkness. The wallpaper is a center-cropped bitmap,
 * taken from the config's composed wallpaper or else the screenshot source, unless
 * disableWallpaperSource is set or no bitmap exists. In those cases a wallpaper layer view is
 * built from the config's wallpaper info. When disableWallpaperSource is set, that info comes from
 * a deep copy forced to the wallpaper-manager source. A null config returns the empty root.
 */
package com.miui.keyguard.editor.base

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.getCurrentWallpaperScreenshot
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer

private const val TAG = "MiuiHomeViewFactory"

object MiuiHomeViewFactory {
    fun create(
        context: Context,
        templateConfig: CommonConfig?,
        screenshotSource: ScreenshotSource,
        disableWallpaperSource: Boolean,
    ): View {
        return createMiuiHomeClockView(context, templateConfig, screenshotSource, disableWallpaperSource)
    }

    private fun createMiuiHomeClockView(
        context: Context,
        templateConfig: CommonConfig?,
        screenshotSource: ScreenshotSource,
        disableWallpaperSource: Boolean
    ): View {
        val root = FrameLayout(context)
        // 加载壁纸图层
        val cachedBitmap: Bitmap? = templateConfig?.lockscreenInfo?.composedWallpaper
            ?: screenshotSource.getCurrentWallpaperScreenshot(context)
        // The bitmap lookup above runs even when templateConfig is null, but it is only used
        // inside this branch.
        if (templateConfig != null) {
            val copiedTemplateConfig = if (disableWallpaperSource) {
                // Working on a deep copy lets the source and current wallpaper change without
                // touching the caller's templateConfig, which is still read below for the original
                // position info and the clock area.
                templateConfig.deepCopy().also { config ->
                    val wallpaperInfo = config.lockscreenInfo?.wallpaperInfo
                    // If the copy has no lockscreenInfo or wallpaperInfo, these safe calls change
                    // nothing and the later requireNotNull fails.
                    wallpaperInfo?.currentLockWallpaperSource = LockWallpaperSource.WALLPAPER_MANAGER
                    // 如果当前壁纸为空，则依次使用历史壁纸、预设壁纸或已取得的壁纸图作为当前壁纸
                    if (config.lockscreenInfo?.wallpaperInfo?.currentWallpaper == null) {
                        config.lockscreenInfo?.wallpaperInfo?.apply {
                            // The current wallpaper stays null only when the history wallpaper,
                            // the preset wallpaper and cachedBitmap are all null.
                            currentWallpaper = screenshotSource.historyWallpaper
                                ?: screenshotSource.presetWallpaper
                                ?: cachedBitmap
                        }
                    }
                    val currentWallpaper = config.lockscreenInfo?.wallpaperInfo?.currentWallpaper
                    val originPositionInfo = templateConfig.lockscreenInfo?.wallpaperInfo?.positionInfo
                    val copyPositionInfo = config.lockscreenInfo?.wallpaperInfo?.positionInfo
                    Log.d(
                        TAG,
                        "createMiuiHomeClockView: currentWallpaper=${currentWallpaper != null} " +
                            "originPositionInfo=$originPositionInfo " +
                            "copyPositionInfo=$copyPositionInfo"
                    )
                }
            } else {
                templateConfig
            }

            // For example, with a bitmap present and disableWallpaperSource false this yields a
            // plain ImageView; with disableWallpaperSource true the wallpaper layer is built even
            // though a bitmap exists.
            val wallpaperView = if (cachedBitmap != null && !disableWallpaperSource) {
                ImageView(context).also { view ->
                    view.scaleType = ImageView.ScaleType.CENTER_CROP
                    view.setImageBitmap(cachedBitmap)
                }
            } else {
                Log.d(TAG, "createMiuiHomeClockView: create wallpaper layer")
                // Throws IllegalArgumentException when the chosen config has no wallpaper info;
                // without disableWallpaperSource this is the caller's own config.
                requireNotNull(copiedTemplateConfig.lockscreenInfo?.wallpaperInfo).let { wallpaperInfo ->
                    IWallpaperLayer.createWallpaperView(context, wallpaperInfo, false, false, false).also {
                        (it.wallpaperLayerView() as? IWallpaperLayer)?.setInTemplate(false)
                        it.setScaleable(false)
                    }
                }
            }

            wallpaperView.also {
                it.id = R.id.kg_home_preview_wallpaper_layer
                // Added before the clock image, so FrameLayout draws it underneath.
                root.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            // Reads from the original config and throws NullPointerException if lockscreenInfo or
            // clockInfo is missing.
            val isDarkClockArea = templateConfig.lockscreenInfo!!.clockInfo!!.isDarkClockArea
            root.addView(
                initClockView(context, isDarkClockArea),
                FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            )
        } else {
            Log.d(TAG, "createMiuiHomeClockView: templateConfig is null")
        }
        return root
    }

    private fun initClockView(context: Context, isDarkClockArea: Boolean): View {
        return ImageView(context).apply {
            // FIT_XY stretches the desktop drawable to the full root size, ignoring its aspect
            // ratio.
            scaleType = ImageView.ScaleType.FIT_XY
            if (isDarkClockArea) {
                setImageResource(R.drawable.kg_miui_home_desktop_black)
            } else {
                setImageResource(R.drawable.kg_miui_home_desktop_white)
            }
        }
    }
}
