package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.TemplateItemConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.utils.PickWallpaperColorInfo
import java.io.IOException

/**
 * 模板接口定义
 */
interface TemplateApi {
    fun updateCurrentTemplate(descriptor: CommonConfig, source: String, needRecord: Boolean = true, async: Boolean = true)

    fun getCurrentTemplateConfigInternal(lock: Boolean = true): CommonConfig

    suspend fun applyEditPageTemplate(descriptor: CommonConfig, screenShot: ScreenshotSource, bgWallpaper: Bitmap, subject: Bitmap, maskWallpaper: Bitmap, publishTime: Long, enableGet: Boolean, delayUpdate: Boolean, updateSysTemplate: Boolean, ignoreWallpaper: Boolean, isCurrentTemplateValid: Boolean): String?

    suspend fun applyHomePageTemplate(source: String, saveCurrentTemplateScreenshotIsLock: Boolean, useCache: ScreenshotSource, publishTime: Long, updateCurrentTemplate: Boolean, async: Boolean, retries: Int, currentDescriptor: CommonConfig, maxRetries: Int): String?

    fun cropBitmap(bitmap: Bitmap, position: WallpaperPositionInfo, isLockWallpaper: Boolean): Bitmap

    fun getCurrentTemplateWallpaperPath(): String

    fun currentTemplate(isLock: Boolean = false, isHome: Boolean = false, isPreview: Boolean = false, depth: Boolean = true, callback: WallpaperTypeInfo? = null, isCaller: Boolean = false, scope: String = "all"): CommonConfig

    fun deleteHistoryTemplate(data: TemplateHistoryConfig, isLock: Boolean = true, options: Boolean = false): Boolean

    fun saveCurrentTemplateScreenshot(type: ScreenshotSource)

    fun isWallpaperFileChanged(old: CommonConfig, current: CommonConfig): Boolean

    fun isThirdPartyTheme(): Boolean

    fun getCurrentHomeScreenShot(): Bitmap

    fun getCurrentLockScreenShot(): Bitmap

    fun isLockSetPkgSupportDepth(): Boolean

    fun isHomeSetPkgSupportDepth(): Boolean

    fun enableGetCurrentLockWallpaperFromWM()

    fun getHistoryTemplate(timestamp: Long): TemplateHistoryConfig

    fun getHistoryTemplates(isSortByDateDescending: Boolean = false): MutableList<TemplateHistoryConfig>

    fun putPreviewCache(key: String, bitmap: Bitmap): Boolean

    fun getPreviewCache(key: String): Bitmap?

    fun getLosslessTemplateBitmap(path: String, size: Boolean, width: Int = -1, height: Int = -1): Bitmap?

    fun getPresetTemplateGroup(): List<PresetTemplateConfig>

    fun getPresetTemplate(context: Context, type: TemplateItemConfig, originalRatio: Boolean, isTemplateEditScreen: Int, globalWidth: Int, globalHeight: Int): PresetTemplateConfig

    fun insertHistoryConfig(historyData: TemplateHistoryConfig)

    @Throws(IOException::class)
    fun getTemplate(zipPath: String, deleteOriginal: Boolean, previewImageWidth: Int): CommonConfig?

    fun requireOriginWallpaperForScreenshot(wallpaperInfo: WallpaperInfo, originWallpaperPath: String)

    fun writeTemplateInfo(targetDir: String, destZipPath: String)

    fun currentWallPaperPath(skipEditedCheck: WallpaperInfo): String?

    fun clearHistoryTemplate()

    fun reapplyCurrentWallpaper(oldInfo: WallpaperInfo, newInfo: WallpaperInfo, extractThumbnail: PickWallpaperColorInfo)

    fun tryClearLocalInvalidWallpaper(): Int

    fun getCurrentWallpaper(info: WallpaperInfo): Bitmap?

    fun requireThirdPartyThemePreviewImage(previewImageWidth: Int, defaultPreviewImageWidth: Int): Bitmap?

    fun loadTemplateWallpaper(info: WallpaperInfo, forMagicWallpaper: Boolean)

    fun currentOriginSubject(currentTemplate: CommonConfig): Bitmap?

    fun tryComposeSubjectWithBackgroundColor(currentTemplate: CommonConfig, originSubject: Bitmap?): Bitmap?

    fun tryComposeSubjectWithBackgroundColor(currentTemplate: CommonConfig, path: String): Bitmap?

    fun requireLockScreenWallpaper(descriptor: CommonConfig, wallpaperType: Int = 0): WallpaperSource

    fun isMiuiSetLockWallpaper(): Boolean

    fun isThirdPartyWallpaper(which: WallpaperWhich = WallpaperWhich.LockWhich): Boolean

    fun getTemplateLoadingDrawable(currentTemplateType: Int): Drawable?

    fun requireLockScreenInfoBySettings(): CommonConfig?

    companion object {
        // Volatile lets a thread that reads mInstance outside the lock see a fully constructed
        // instance.
        @Volatile
        private var mInstance: TemplateApi? = null

        // Lazily creates one TemplateApiImpl per process. Only the first caller's context is used,
        // reduced to its applicationContext so no Activity is retained. Contexts passed by later
        // callers are ignored.
        fun getInstance(context: Context): TemplateApi {
            return mInstance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                mInstance ?: TemplateApiImpl(context.applicationContext).also { mInstance = it }
            }
        }
    }
}
