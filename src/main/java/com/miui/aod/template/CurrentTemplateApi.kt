/*
 * Builds the current lock screen template by running two background tasks in parallel. One reads
 * the template JSON from Settings.Secure and the other picks the current lock wallpaper bitmap.
 * requireCurrentTemplate creates a two-count latch, starts both runnables through Task.run and
 * blocks the calling thread until both have counted down. It then copies the wallpaper bitmap and
 * its source into the parsed config's wallpaperInfo. The two tasks hand their results back only
 * through the shared fields currentTemplateConfig and currentWallpaperSource.
 */
package com.miui.aod.template

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmapOrNull
import com.google.gson.Gson
import com.miui.aod.AODApplication
import com.miui.aod.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.data.template.WallpaperSource
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.task.Task
import java.util.concurrent.CountDownLatch

private const val TAG = "CurrentTemplateApi"

class CurrentTemplateApi(private val context: Context) {
    /**
     * Written by the settings task on another thread and read by the caller after await, hence
     * volatile.
     */
    @Volatile
    private var currentTemplateConfig: TemplateConfig? = null
    /**
     * Cleared after every merge in requireCurrentTemplate, so no bitmap is kept alive between
     * calls.
     */
    private var currentWallpaperSource: WallpaperSource? = null
    private val filePathGenerator = TemplateFilePathGenerator(context)
    /**
     * Replaced by a fresh two-count latch on each requireCurrentTemplate call; both runnables
     * count down whichever instance is current when they finish.
     */
    private var latch: CountDownLatch? = null
    private var enableGetCurrentLockWallpaperFromWM = true


    /**
     * Lazy so one Runnable is built and reused on every call; the finally block counts down even
     * when requireTemplateConfig throws, otherwise await would never return.
     */
    private val requireLockScreenInfoFromSettings by lazy {
        Runnable {
            try {
                currentTemplateConfig = requireTemplateConfig()
            } finally {
                latch?.countDown()
            }
        }
    }

    /**
     * Same pattern as the settings runnable: the countdown in finally keeps requireCurrentTemplate
     * from blocking forever if the wallpaper lookup throws.
     */
    private val requireLockScreenWallpaper by lazy {
        Runnable {
            try {
                currentWallpaperSource = requireLockScreenWallpaper()
            } finally {
                latch?.countDown()
            }
        }
    }

    fun requireCurrentTemplate(): TemplateConfig? {
        latch = CountDownLatch(2)
        Task.run(requireLockScreenInfoFromSettings)
        Task.run(requireLockScreenWallpaper)
        latch?.await()
        // If the settings task produced no config, these safe calls do nothing and the wallpaper
        // is discarded; if the wallpaper task returned null, currentWallpaper is set to null.
        currentTemplateConfig?.wallpaperInfo?.currentWallpaper = currentWallpaperSource?.lockWallpaper
        currentTemplateConfig?.wallpaperInfo?.currentLockWallpaperSource = currentWallpaperSource?.source
        currentWallpaperSource = null
        Log.d(TAG, "requireCurrentTemplate:currentTemplateConfig=$currentTemplateConfig")
        return currentTemplateConfig
    }

    /**
     * Adds the subject bitmap decoded from the cropSubject path; if decoding throws, the failure
     * is only logged and the config is returned without it.
     */
    fun requireTemplateConfig(): TemplateConfig? {
        val currentLockScreenInfo = getCurrentLockScreenInfo()
        try {
            val path = currentLockScreenInfo?.wallpaperInfo?.cropSubject
            Log.d(TAG, "path=$path")
            currentLockScreenInfo?.wallpaperInfo?.subjectBitmap = BitmapUtil.fromFile(path, -1, -1)
        } catch (e: Exception) {
            Log.d(TAG, "copy subject: failed=" + e.message)
        }
        return currentLockScreenInfo
    }

    @Suppress("SameParameterValue")
    fun getCurrentTemplateConfig(): TemplateConfig? {
        val contentResolver: ContentResolver = AODApplication.sInstance.contentResolver
        val device = DeviceUtil
        // The Settings key depends on the OS check, and the same check below decides how the JSON
        // is parsed, so the two must stay in step.
        val currentTemplateJson = Settings.Secure.getString(
            contentResolver,
            if (device.isVersionOs3(context)) "constant_template_editor_info"
            else "constant_lockscreen_info"
        )
        // A missing or empty setting yields null rather than an empty config.
        if (TextUtils.isEmpty(currentTemplateJson)) {
            Log.d(TAG, "get current lock screen info is null")
            return null
        }
        val gson = Gson()
        // On the OS3 branch the JSON is a CommonConfig wrapper and the template is its
        // lockscreenInfo; otherwise the JSON is the TemplateConfig itself.
        return if (device.isVersionOs3(context)) {
            val commonConfig = gson.fromJson<CommonConfig?>(currentTemplateJson, CommonConfig::class.java)
            commonConfig?.lockscreenInfo
        } else gson.fromJson<TemplateConfig?>(currentTemplateJson, TemplateConfig::class.java)
    }

    private fun getCurrentLockScreenInfo(): TemplateConfig? {
        val currentTemplateConfig = getCurrentTemplateConfig()
        // Overwrites the stored magicType and enableBlur with live values from
        // WallpaperController; comparing with true turns a null blur status into false.
        if (currentTemplateConfig?.wallpaperInfo != null) {
            val wallpaperInfo = currentTemplateConfig.wallpaperInfo
            wallpaperInfo?.magicType = WallpaperController.getInstance(
                AODApplication.sInstance
            ).getCurrentMagicType(WallpaperWhich.LockWhich.which)
            wallpaperInfo?.enableBlur = WallpaperController.getInstance(
                AODApplication.sInstance
            ).curBlurStatus == true
        }
        Log.d(TAG, "getCurrentLockScreenInfo:currentTemplateConfig=$currentTemplateConfig")
        return currentTemplateConfig
    }

    // Get client data source.
    private fun requireLockScreenWallpaper(): WallpaperSource? {
        // The same bitmap fills the first and third constructor slots, and the source is tagged
        // MIUI_WALLPAPER_MANAGER whichever branch produced the bitmap.
        return try {
            val currentLockWallpaper = getCurrentLockWallpaper()
            WallpaperSource(currentLockWallpaper, null, currentLockWallpaper, LockWallpaperSource.MIUI_WALLPAPER_MANAGER)
        } catch (e: Exception) {
            Log.e(TAG, "requireLockScreenWallpaper failed: $e")
            null
        }
    }

    private fun getCurrentLockWallpaper(): Bitmap? {
        return try {
            // The theme check comes first, so a theme of type "maml" uses the stored file even
            // when the wallpaper component is third-party; any exception yields null.
            when {
                isThirdPartyTheme() -> { // If third theme.
                    // Falls back to the controller preview when the template's wallpaper file is
                    // missing or cannot be decoded.
                    getCurrentOriginalLockWallpaperInternal() ?: getCurrentLockWallpaperPreview()
                }

                isThirdPartyWallpaper() -> { // Use client placeholder instead.
                    getPlaceholderWallpaper()
                }

                else -> { // Get current lock screen wallpaper through wallpaper manager interface.
                    getCurrentLockWallpaperPreview()
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun getPlaceholderWallpaper(): Bitmap? =
        ContextCompat.getDrawable(context, R.drawable.bg_placeholder)?.toBitmapOrNull()

    private fun isThirdPartyWallpaper(): Boolean {
        // Third-party means the MIUI wallpaper component is not the one in use for the lock
        // screen.
        return !WallpaperController.getInstance(context).isMiuiWallpaperComponentUsing(WallpaperWhich.LockWhich.which)
    }

    private fun isThirdPartyTheme(): Boolean {
        return WallpaperController.getInstance(context).lockWallpaperType == "maml"
    }

    private fun getCurrentOriginalLockWallpaperInternal(): Bitmap? {
        return try {
            // Reads the wallpaper file saved for the current template; on failure the error is
            // logged and null is returned.
            val currentWallpaperSourcePath = filePathGenerator.generateCurrentTemplateFilePath(
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER
            )
            BitmapUtil.fromFile(currentWallpaperSourcePath)
        } catch (e: Exception) {
            Log.e(TAG, "getCurrentWallpaperSource: $e")
            null
        }
    }

    private fun getCurrentLockWallpaperPreview(): Bitmap? {
        val controller = WallpaperController.getInstance(context)
        return controller.lockWallpaperPreview
    }
}
