/*
 * Gathers device-dependent helpers for the keyguard editor's preset and history templates. Four
 * methods branch on DeviceUtil in the same order: phone, then J18, then fold, then pad, then a
 * fallback. A device that matches more than one check therefore takes the first matching branch.
 * The check methods report whether a preset or history entry lacks the screenshots its device
 * class needs. The history getters choose a screenshot URI by device and current display, then
 * hand it to TemplateApi for decoding. The remaining helpers adjust template data in place: the
 * wallpaper magic type, a filter color array copy, and clock colors when blur is off.
 */
package com.miui.keyguard.editor.data.util

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.preset.FilterColor
import com.miui.keyguard.editor.data.template.StatusRecord
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateApiImpl
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

public object DataUtil {
    /**
     * Returns true when a screenshot needed by the current device class is null. For example, a
     * fold needs all three present, while a pad never looks at smallScreenshot.
     */
    public fun checkPresetScreenshot(context: Context, screenshotSource: ScreenshotSource): Boolean {
        val isNeedRefresh: Boolean = when {
            DeviceUtil.isPhone() -> {
                screenshotSource.smallScreenshot == null
            }
            DeviceUtil.isJ18() -> {
                screenshotSource.smallScreenshot == null || screenshotSource.largePortraitScreenshot == null
            }
            DeviceUtil.isFold() -> {
                screenshotSource.smallScreenshot == null || screenshotSource.largePortraitScreenshot == null || screenshotSource.largeLandscapeScreenshot == null
            }
            DeviceUtil.isPad() -> {
                screenshotSource.largePortraitScreenshot == null || screenshotSource.largeLandscapeScreenshot == null
            }
            else -> {
                screenshotSource.smallScreenshot == null
            }
        }
        return isNeedRefresh
    }

    /**
     * Preloads the preset's bound config at the given size, marks the preset as loaded and returns
     * the preloaded template, which may be null.
     */
    public fun getPresetTemplateForScreenshot(context: Context,
                                               presetTemplate: PresetTemplateConfig, width: Int, height: Int): PresetTemplateConfig? {

        val config = presetTemplate.bindItemConfig
        // A preset without a bound config returns null before any preload, so isLoadCompleted
        // keeps its previous value.
        if (config == null) {
            Log.w("Keyguard-Editor-DataUtil", "refreshScreenshotDataForPreset: config = null.")
            return null
        }

        // The config is changed in place after the preload. isLoadCompleted is set even when the
        // preload returns null.
        val template = TemplateApiImpl.preloadPresetTemplate(context, config,
                null, width, height, presetTemplate.hideFlag)
        // The size is written after the preload call, so the preload still sees the config's
        // earlier reqWidth and reqHeight; the width and height arguments carry the new size to it.
        config.reqWidth = width

        config.reqHeight = height
        presetTemplate.isLoadCompleted = true
        presetTemplate.bindItemConfig = config

        return template
    }

    /**
     * Chooses the lock screen screenshot URI for the device and the current display, then decodes
     * it at width by height through TemplateApi. A fold on its large display in landscape uses
     * largeLandscapeScreenshotUri, and on its small display uses smallScreenshotUri; a pad picks
     * only by orientation.
     */
    public fun getHistoryScreenshotImage(context: Context, history: TemplateHistoryConfig, width: Int, height: Int):
            Bitmap? {
        val uri = when {
            DeviceUtil.isPhone() -> history.smallScreenshotUri
            DeviceUtil.isJ18() -> when {
                DeviceUtil.isLargeDisplay(context) -> {
                    history.largePortraitScreenshotUri
                }
                else -> {
                    history.smallScreenshotUri
                }
            }
            DeviceUtil.isFold() -> when {
                DeviceUtil.isLargeDisplay(context) -> when {
                    DeviceUtil.isDisplayLandScape(context) -> {
                        history.largeLandscapeScreenshotUri
                    }
                    else -> {
                        history.largePortraitScreenshotUri
                    }
                }
                else -> {
                    history.smallScreenshotUri
                }
            }
            DeviceUtil.isPad() -> when {
                DeviceUtil.isDisplayLandScape(context) -> {
                    history.largeLandscapeScreenshotUri
                }
                else -> {
                    history.largePortraitScreenshotUri
                }
            }
            else -> {
                history.smallScreenshotUri
            }
        }
        return TemplateApi.getInstance(context).getLosslessTemplateBitmap(uri, false, width, height)
    }

    /**
     * Uses the same selection as getHistoryScreenshotImage, but over the wallpaper screenshot
     * URIs, so both images of one history entry come from the same screen variant.
     */
    public fun getHistoryHomeScreenshotImage(context: Context, history: TemplateHistoryConfig, width: Int,
                                              height: Int): Bitmap? {
        val uri = when {
            DeviceUtil.isPhone() -> history.smallWallpaperScreenshotUri
            DeviceUtil.isJ18() -> when {
                DeviceUtil.isLargeDisplay(context) -> {
                    history.largePortWallpaperScreenshotUri
                }
                else -> {
                    history.smallWallpaperScreenshotUri
                }
            }
            DeviceUtil.isFold() -> when {
                DeviceUtil.isLargeDisplay(context) -> when {
                    DeviceUtil.isDisplayLandScape(context) -> {
                        history.largeLandWallpaperScreenshotUri
                    }
                    else -> {
                        history.largePortWallpaperScreenshotUri
                    }
                }
                else -> {
                    history.smallWallpaperScreenshotUri
                }
            }
            DeviceUtil.isPad() -> when {
                DeviceUtil.isDisplayLandScape(context) -> {
                    history.largeLandWallpaperScreenshotUri
                }
                else -> {
                    history.largePortWallpaperScreenshotUri
                }
            }
            else -> {
                history.smallWallpaperScreenshotUri
            }
        }
        return TemplateApi.getInstance(context).getLosslessTemplateBitmap(uri, false, width, height)
    }

    /**
     * Loads the history entry's saved config from its configUri and passes the entry's hideFlag
     * through.
     */
    public fun getHistoryCommonConfig(
            context: Context, history: TemplateHistoryConfig): CommonConfig? {
        return TemplateDataUtil.getTemplateConfig(context, history.configUri, false, history.hideFlag)
    }

    /**
     * String counterpart of checkPresetScreenshot, in which an empty URI counts as missing just
     * like null. For example, a pad with both large URIs set returns false even when
     * smallScreenshotUri is empty.
     */
    public fun checkHistoryScreenshotUri(smallScreenshotUri: String?, largePortraitScreenshotUri: String?,
                                         largeLandscapeScreenshotUri: String?): Boolean {
        val isNeedRefresh = when {
            DeviceUtil.isPhone() -> {
                smallScreenshotUri.isNullOrEmpty()
            }
            DeviceUtil.isJ18() -> {
                smallScreenshotUri.isNullOrEmpty() || largePortraitScreenshotUri.isNullOrEmpty()
            }
            DeviceUtil.isFold() -> {
                smallScreenshotUri.isNullOrEmpty() || largePortraitScreenshotUri.isNullOrEmpty()
                        || largeLandscapeScreenshotUri.isNullOrEmpty()
            }
            DeviceUtil.isPad() -> {
                largePortraitScreenshotUri.isNullOrEmpty() || largeLandscapeScreenshotUri.isNullOrEmpty()
            }
            else -> {
                smallScreenshotUri.isNullOrEmpty()
            }
        }
        return isNeedRefresh
    }

    /**
     * Writes either wallpaperInfo's depth magic type or 0 into templateWallpaperInfo, depending on
     * the hierarchy flags for the current device, display and dual clock state. Within this
     * method, wallpaperInfo is only read.
     */
    public fun resetWallpaperInfoMagicType(wallpaperInfo: WallpaperInfo?,
                                            templateWallpaperInfo: WallpaperInfo?, context: Context) {
        // Missing wallpaper info or missing hierarchy flags leave the template untouched.
        if (wallpaperInfo == null || templateWallpaperInfo == null) {
            return
        }

        val largeScreenHierarchyEnable = wallpaperInfo.largeScreenHierarchyEnable
        if (largeScreenHierarchyEnable == null) {
            return
        }

        // Non-depth magic types are never rewritten.
        if (MagicType.isDepth(wallpaperInfo.magicType)) {
            val dualClock = DualClockManager.isDualClockAvailable(context)

            val magicType = when {
                DeviceUtil.isPhone() -> if (dualClock) {
                    if (largeScreenHierarchyEnable.smallScreenHierarchyEnableInDualClock)
                        // The also block runs only on the 0 branch. When dual clock disables depth
                        // on the small screen, the dropped type is stored as status record 1 in
                        // the view model's templateChangeRecorder, provided both the view model
                        // and the recorder exist.
                        wallpaperInfo.magicType else 0.also {
                        EditorActivityViewModel.getViewModel(context)?.let {
                            it.templateChangeRecorder?.putLastStatusRecord(
                                1,
                                StatusRecord(magicType = wallpaperInfo.magicType)
                            )
                        }
                    }
                } else {
                    wallpaperInfo.magicType
                }
                // Large-display fold cases pick one of four flags by orientation and dual clock,
                // and they return 0 without recording the old type. Example: landscape with dual
                // clock and largeScreenLandHierarchyEnableInDualClock false gives 0.
                DeviceUtil.isFold() -> if (DeviceUtil.isLargeDisplay(context)) {
                    when {
                        DeviceUtil.isDisplayLandScape(context) -> {
                            if (dualClock) {
                                if (largeScreenHierarchyEnable.largeScreenLandHierarchyEnableInDualClock)
                                    wallpaperInfo.magicType else 0
                            } else {
                                if (largeScreenHierarchyEnable.largeScreenLandHierarchyEnable)
                                    wallpaperInfo.magicType else 0
                            }
                        }
                        else -> {
                            if (dualClock) {
                                if (largeScreenHierarchyEnable.largeScreenPortHierarchyEnableInDualClock)
                                    wallpaperInfo.magicType else 0
                            } else {
                                if (largeScreenHierarchyEnable.largeScreenPortHierarchyEnable)
                                    wallpaperInfo.magicType else 0
                            }
                        }
                    }
                } else {
                    if (dualClock) {
                        if (largeScreenHierarchyEnable.smallScreenHierarchyEnableInDualClock)
                            wallpaperInfo.magicType else 0.also {
                            EditorActivityViewModel.getViewModel(context)?.let {
                                it.templateChangeRecorder?.putLastStatusRecord(
                                    1,
                                    StatusRecord(magicType = wallpaperInfo.magicType)
                                )
                            }
                        }
                    } else {
                        if (largeScreenHierarchyEnable.smallScreenHierarchyEnable)
                            wallpaperInfo.magicType else 0
                    }
                }
                else -> {
                    // Any device that fails both isPhone and isFold keeps the magic type as it is.
                    wallpaperInfo.magicType
                }
            }
            // The logged value is the one the template receives: either the original type or 0.
            Log.i("Keyguard-Editor-DataUtil", "template wallpaper magicType reset to $magicType")
            templateWallpaperInfo.updateMagicType(magicType)
        }
    }

    /**
     * Builds a new array from each source element's copy(), clearing supportSelect on copies whose
     * colorId is in disableColor. With the default empty set nothing is cleared, and an empty
     * source gives an empty array.
     */
    public fun copyFilterColorArray(source: Array<FilterColor>, disableColor: Set<Int> = HashSet()): Array<FilterColor> {
        val copy = arrayOfNulls<FilterColor>(source.size)
        for (i in source.indices) {
            source[i].copy().let {
                if (disableColor.contains(it.colorId)) it.supportSelect = false
                copy[i] = it
            }
        }
        // Every index was filled in the loop, so requireNoNulls converts the array without
        // throwing.
        return copy.requireNoNulls()
    }

    /**
     * When a clock or signature uses clock effect 1, its colors are replaced by the blend colors
     * before the effect is cleared.
     */
    public fun updateClockInfoWhenBlurOff(lockscreenInfo: TemplateConfig) {
        lockscreenInfo.clockInfo?.apply {
            // This check must run before clockEffect is reset below; otherwise it would never see
            // 1, and the blend colors would not be applied.
            if (clockEffect == 1) {
                primaryColor = blendColor
                secondaryColor = secondaryBlendColor
            }
        }

        lockscreenInfo.signatureInfo?.apply {
            if (clockEffect == 1) {
                primaryColor = blendColor
            }
        }

        //背景关闭后取消时钟效果
        lockscreenInfo.clockInfo?.clockEffect = 0
        lockscreenInfo.signatureInfo?.clockEffect = 0
    }
}
