/*
 * Handles Bundle-based requests to read, delete and apply keyguard editor templates, and reports
 * each outcome as a boolean in a Bundle the caller supplies. Each entry point reads its inputs
 * from extras under the keys "configUri", "hideFlag", "entityId" and "shouldApplyToAll", and does
 * its work only when a Context is given. The two apply paths set the shared isApplying flag before
 * their work and clear it on their normal and early-return paths. The work itself is passed on to
 * TemplateDataUtil, TemplateApi and CurrentTemplateApi.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.SettingsEditorServiceManager
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.template.CurrentTemplateApi
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.SharedPreferencesUtil

import kotlinx.coroutines.runBlocking

/**
 * This is a singleton, so isApplying is one value shared by every caller in the process.
 */
object SettingsTemplatesProviderManager {

    private const val TAG = "SettingsTemplatesProviderManager"

    /**
     * This flag is true while an apply call is in progress. Volatile lets a reader on another
     * thread see the latest write.
     */
    @Volatile
    var isApplying: Boolean = false

    /**
     * Returns null when context is null. With a missing configUri the lookup gets an empty string,
     * and with a missing hideFlag it gets 0.
     */
    fun getHistoryConfig(context: Context?, extras: Bundle?): CommonConfig? {
        val configUri = extras?.getString("configUri") ?: ""
        val hideFlag = extras?.getInt("hideFlag") ?: 0
        return context?.let {
            TemplateDataUtil.getTemplateConfig(it, configUri, false, hideFlag)
        }
    }

    /**
     * Asks CurrentTemplateApi to load the current template; nothing happens when context is null.
     */
    fun refreshCurrentTemplateInKeyEditor(context: Context?) {
        Log.d(TAG, "CALL_REFRESH_CURRENT_TEMPLATE start")
        context?.let {
            CurrentTemplateApi(it).requireCurrentTemplate()
        }
        Log.d(TAG, "CALL_REFRESH_CURRENT_TEMPLATE start")
    }

    /**
     * Looks up the history entry by entityId, which is 0 when extras is null or the key is absent,
     * and deletes it through TemplateApi.
     */
    fun deleteHistory(context: Context?, extras: Bundle?, result: Bundle) {
        Log.d(TAG, "CALL_DELETE_HISTORY_TEMPLATE start")
        context?.let {
            val entityId = extras?.getLong("entityId") ?: 0L
            val deletedTemplate = TemplateApi.getInstance(it).getHistoryTemplate(entityId)
            deletedTemplate?.let { templateConfig ->
                val selfChange = false
                val leaveSource = true
                val deleteResult =
                    TemplateApi.getInstance(it).deleteHistoryTemplate(
                        templateConfig,
                        selfChange,
                        leaveSource
                    )
                // The result key is written only when a history entry was found, so a caller finds
                // no "resultDeleteTemplate" when the lookup returned null.
                result.putBoolean("resultDeleteTemplate", deleteResult)
            }
        }
    }

    /**
     * Rebuilds a CommonConfig from JSON stored in secure settings and reapplies its lock and home
     * wallpapers, writing success into "resultApplyCurrentTemplate".
     */
    fun applyCurrentTemplate(context: Context?, extras: Bundle?, result: Bundle) {
        Log.d(TAG, "CALL_APPLY_CURRENT_TEMPLATE start")
        context?.let {
            isApplying = true
            val jsonTemplate = extras?.getString("configUri") ?: ""
            // Settings are read only when configUri is exactly "@MINE". Any other value yields an
            // empty string and takes the failure branch below.
            val systemSettings = if (jsonTemplate == "@MINE") Settings.Secure.getString(it.contentResolver, "constant_template_editor_info") else ""
            // A missing or blank stored value fails early with false, and no parse is attempted.
            if (systemSettings.isNullOrBlank()) {
                Log.e(TAG, "Empty settings template info")
                result.putBoolean("resultApplyCurrentTemplate", false)
                isApplying = false
                return
            }
            // Any exception from Gson parsing or the apply block is caught here, reported as
            // false, and clears isApplying before returning.
            val commonConfig = try {
                GSON_SINGLETON.fromJson(systemSettings, CommonConfig::class.java).apply {
                    // Tagging each wallpaper info with its role keeps lock and home apart after
                    // deserialization. The safe call skips a config that has no wallpaper info.
                    this.lockscreenInfo.wallpaperInfo?.infoType = WallpaperInfoType.LOCK_WALLPAPER
                    this.homeInfo.wallpaperInfo?.infoType = WallpaperInfoType.HOME_WALLPAPER
                }
            } catch(e : Exception) {
                result.putBoolean("resultApplyCurrentTemplate", false)
                Log.e(TAG, "Failed to parse template config", e)
                isApplying = false
                return
            }
            // The third argument derives the wallpaper pick-color info from the lockscreen clock's
            // templateId and style and the signature alignment.
            TemplateApi.getInstance(it).reapplyCurrentWallpaper(
                commonConfig?.lockscreenInfo?.wallpaperInfo,
                commonConfig?.homeInfo?.wallpaperInfo,
                WallpaperController.getPickWallpaperColorInfo(
                    commonConfig?.lockscreenInfo?.clockInfo?.templateId,
                    commonConfig?.lockscreenInfo?.clockInfo?.style,
                    commonConfig?.lockscreenInfo?.signatureInfo?.alignment
                )
            )
            Log.d(TAG, "CALL_APPLY_CURRENT_TEMPLATE end")
            result.putBoolean("resultApplyCurrentTemplate", true)
            isApplying = false
        }
    }

    /**
     * Loads the template config and the stored screenshots of a history entry, then applies them
     * through applyHomePageTemplate, writing the outcome into "resultApplyHistoryTemplate".
     */
    fun applyHistoryTemplate(context: Context?, extras: Bundle?, result: Bundle) {
        Log.d(TAG, "CALL_APPLY_HISTORY_TEMPLATE start")

        context?.let {
            isApplying = true
            // runBlocking holds the calling thread until the body finishes, so the result Bundle
            // is filled before this method returns.
            runBlocking {
                val configUri = extras?.getString("configUri") ?: ""
                val hideFlag = extras?.getInt("hideFlag") ?: 0
                val entityId = extras?.getLong("entityId") ?: 0L
                // Bundle.getBoolean returns false for an absent key, so the true default applies
                // only when extras itself is null.
                val isClickAll = extras?.getBoolean("shouldApplyToAll") ?: true
                val screenSize = DeviceUtil.getScreenStatus(it)
                val commonConfig =
                    TemplateDataUtil.getTemplateConfig(it, configUri, false, hideFlag)
                        ?: run {
                            result.putBoolean("resultApplyHistoryTemplate", false)
                            isApplying = false
                            return@runBlocking
                        }

                // The magic type falls back to 0 when the lockscreen has no wallpaper info.
                val wallpaperMagicType = commonConfig.lockscreenInfo.wallpaperInfo?.magicType ?: 0
                // The lockscreen wallpaper bitmap is loaded only when the device needs the
                // original effect for this magic type. Otherwise historyWallpaper is passed as
                // null.
                val originalWallpaper = if (DeviceUtil.isHomeNeedUseOriginalEffect(
                        WallpaperController.getInstance(it),
                        magicType = wallpaperMagicType
                    )
                ) {
                    BitmapUtil.fromFile(commonConfig.lockscreenInfo.wallpaperInfo?.source)
                } else {
                    null
                }

                // Screenshot paths come from the stored history entry for entityId, not from the
                // config loaded by configUri.
                val historyTemplateConfig = TemplateApi.getInstance(it).getHistoryTemplate(entityId)
                val smallScreenshot =
                    BitmapUtil.fromFile(historyTemplateConfig?.smallScreenshotUri)
                val largePortraitScreenshot =
                    BitmapUtil.fromFile(historyTemplateConfig?.largePortraitScreenshotUri)
                val largeLandscapeScreenshot =
                    BitmapUtil.fromFile(historyTemplateConfig?.largeLandscapeScreenshotUri)
                val smallWallpaperScreenshot =
                    BitmapUtil.fromFile(historyTemplateConfig?.smallWallpaperScreenshotUri)
                val largePortWallpaperScreenshot =
                    BitmapUtil.fromFile(historyTemplateConfig?.largePortWallpaperScreenshotUri)
                val largeLandWallpaperScreenshot =
                    BitmapUtil.fromFile(historyTemplateConfig?.largeLandWallpaperScreenshotUri)
                // Both the loaded bitmaps and their source URIs are handed to the apply call.
                val screenshotSource = ScreenshotSource(
                    smallScreenshot = smallScreenshot,
                    largePortraitScreenshot = largePortraitScreenshot,
                    largeLandscapeScreenshot = largeLandscapeScreenshot,
                    smallWallpaperScreenshot = smallWallpaperScreenshot,
                    largePortWallpaperScreenshot = largePortWallpaperScreenshot,
                    largeLandWallpaperScreenshot = largeLandWallpaperScreenshot,
                    historyWallpaper = originalWallpaper,
                    historySmallScreenshotUri = historyTemplateConfig?.smallScreenshotUri,
                    historyLargePortraitScreenshotUri = historyTemplateConfig?.largePortraitScreenshotUri,
                    historyLargeLandscapeScreenshotUri = historyTemplateConfig?.largeLandscapeScreenshotUri,
                    historySmallWallpaperScreenshotUri = historyTemplateConfig?.smallWallpaperScreenshotUri,
                    historyLargePortWallpaperScreenshotUri = historyTemplateConfig?.largePortWallpaperScreenshotUri,
                    historyLargeLandWallpaperScreenshotUri = historyTemplateConfig?.largeLandWallpaperScreenshotUri
                )
                FashionGalleryHelper.CLOSE_SOURCE = 2
                val applyResult =
                    TemplateApi.getInstance(it).applyHomePageTemplate(
                        configUri,
                        false,
                        screenshotSource,
                        entityId,
                        isClickAll,
                        false,
                        screenSize,
                        commonConfig,
                        hideFlag
                    )
                // Only after a successful apply is the preloader, if one exists, told to take all
                // its history templates.
                if (applyResult) {
                    EditorApplicationProxy.crossListPreloader?.let { crossListPreloader ->
                        Log.i(TAG, "deleteHistoryTemplate: clear preloader")
                        crossListPreloader.takeAllHistoryTemplates()
                    }
                }
                // This preference is set whether or not the apply succeeded.
                SharedPreferencesUtil.setBoolean(
                    it,
                    "has_screenshot_for_external_template",
                    true
                )
                SettingsEditorServiceManager.updateCrossPager()
                Log.d(TAG, "CALL_APPLY_HISTORY_TEMPLATE applyResult: $applyResult")
                result.putBoolean("resultApplyHistoryTemplate", applyResult)
                isApplying = false
                // The screenshot flag is reset after the apply so that a later screenshot pass
                // starts again as the first one.
                DeviceScreenshotHelper.isFirstScreenshotFinished = false
            }
        }
    }

}
