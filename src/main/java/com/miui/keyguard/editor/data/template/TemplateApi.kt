/*
 * Declares the template operations of the keyguard editor: applying templates, reading and saving
 * them, managing history, previews, screenshots and wallpaper state. Callers get the one shared
 * implementation through getInstance, which builds a TemplateApiImpl lazily on the application
 * context. The two apply methods are suspend functions, so they must be called from a coroutine.
 * Every other member here is a plain blocking call.
 */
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
    /**
     * In Kotlin, default values declared on interface parameters are inherited by overrides and
     * cannot be redeclared there. Callers that omit these arguments get true and false whatever
     * the implementation is.
     */
    fun deleteHistoryTemplate(config: TemplateHistoryConfig, sendNotifyAllChangeBroadcast: Boolean = true, forceClearPreloadHistory: Boolean = false): Boolean

    /**
     * Suspends; takes the full lock and home wallpaper bitmaps plus flags for history, blur and
     * where to apply, and reports success as a Boolean.
     */
    suspend fun applyEditPageTemplate(config: CommonConfig, screenshotSource: ScreenshotSource, fullLockscreenWallpaperBitmap: Bitmap, fullHomeWallpaperBitmap: Bitmap, originSubject: Bitmap?, templateSrc: Long, addHistory: Boolean, applyAllInLockScreen: Boolean, applyAllInHome: Boolean, enableWallpaperBlur: Boolean, isHomeWallpaperEnable: Boolean): Boolean

    suspend fun applyHomePageTemplate(configFilePath: String?, isPresetTemplate: Boolean, source: ScreenshotSource, templateId: Long, fromMain: Boolean, waitResult: Boolean, delayRefreshTime: Int, configCacheData: CommonConfig?, configCacheType: Int): Boolean

    /**
     * Every parameter has a default, so a bare call uses homeScreen true, lockScreen false and
     * wallpaperTarget "all". It may return null.
     */
    fun currentTemplate(isCurrent: Boolean = false, checkWallpaper: Boolean = false, lockScreen: Boolean = false, homeScreen: Boolean = true, info: WallpaperTypeInfo? = null, useDepth: Boolean = false, wallpaperTarget: String? = "all"): CommonConfig?

    fun getCurrentLockScreenShot(): Bitmap?

    fun getCurrentHomeScreenShot(): Bitmap?

    fun getPreviewCache(cacheName: String): Bitmap?

    fun putPreviewCache(cacheName: String, preview: Bitmap): Boolean

    /**
     * Accepts a null config, and its result may be null.
     */
    fun currentOriginSubject(config: CommonConfig?): Bitmap?

    fun getTemplate(configUri: String, isUseCaches: Boolean, sampleSize: Int): CommonConfig?

    fun loadTemplateWallpaper(wallpaperInfo: WallpaperInfo, isPreset: Boolean)

    /**
     * The element type is unspecified, so callers must cast each entry themselves.
     */
    fun getPresetTemplateGroup(): List<*>

    fun getPresetTemplate(uiContext: Context, config: TemplateItemConfig, isLoad: Boolean, width: Int, height: Int, presetDisplayMode: Int): PresetTemplateConfig

    fun getTemplateLoadingDrawable(loadingColor: Int): Drawable

    /**
     * Magazine carousel entries are left out unless the caller passes true.
     */
    fun getHistoryTemplates(needLockScreenMagazineCarousel: Boolean = false): List<TemplateHistoryConfig>

    /**
     * Checks the lock-screen wallpaper unless another WallpaperWhich is given.
     */
    fun isThirdPartyWallpaper(which: WallpaperWhich = WallpaperWhich.LockWhich): Boolean

    /**
     * Overloaded with the Bitmap form below; this form takes a nullable subject path instead of a
     * decoded bitmap.
     */
    fun tryComposeSubjectWithBackgroundColor(config: CommonConfig, subjectPath: String?): Bitmap?

    fun tryComposeSubjectWithBackgroundColor(config: CommonConfig, subject: Bitmap): Bitmap?

    fun getHistoryTemplate(id: Long): TemplateHistoryConfig?

    fun reapplyCurrentWallpaper(wallpaperInfo: WallpaperInfo?, homeWallpaperInfo: WallpaperInfo?, pickWallpaperColorInfo: PickWallpaperColorInfo)

    fun clearHistoryTemplate()

    fun saveCurrentTemplateScreenshot(screenshotSource: ScreenshotSource)

    /**
     * downSample and position default to -1 when omitted.
     */
    fun getLosslessTemplateBitmap(path: String?, enableRecycle: Boolean, downSample: Int = -1, position: Int = -1): Bitmap?

    fun updateCurrentTemplate(config: CommonConfig, tag: String, needTrack: Boolean = true, needCheckProcess: Boolean = true)

    fun writeTemplateInfo(jsonStr: String, tag: String)

    fun tryClearLocalInvalidWallpaper(): Int

    fun getCurrentTemplateWallpaperPath(): String

    fun isMiuiSetLockWallpaper(): Boolean

    fun currentWallPaperPath(wallpaperInfo: WallpaperInfo?): String?

    fun isLockSetPkgSupportDepth(): Boolean

    fun isHomeSetPkgSupportDepth(): Boolean

    fun isWallpaperFileChanged(currentConfig: CommonConfig?, applyTemplateConfig: CommonConfig): Boolean

    fun requireLockScreenInfoBySettings(): CommonConfig?

    fun isThirdPartyTheme(): Boolean

    fun requireThirdPartyThemePreviewImage(widthDP: Int, heightDP: Int): Bitmap?

    fun requireOriginWallpaperForScreenshot(info: WallpaperInfo?, target: String)

    /**
     * deleteType defaults to 0. The result is nullable.
     */
    fun requireLockScreenWallpaper(currentTemplate: CommonConfig?, deleteType: Int = 0): WallpaperSource?

    fun enableGetCurrentLockWallpaperFromWM()

    fun getCurrentTemplateConfigInternal(requestGalleryContent: Boolean = true): CommonConfig?

    fun cropBitmap(bitmap: Bitmap, positionInfo: WallpaperPositionInfo, isWallpaper: Boolean): Bitmap

    fun insertHistoryConfig(config: TemplateHistoryConfig)

    fun getCurrentWallpaper(wallpaperInfo: WallpaperInfo?): Bitmap?


    companion object {
        // Volatile makes a write to this field visible to threads that read it without taking the
        // lock in getInstance.
        @Volatile
        private var mInstance: TemplateApi? = null

        // The first call creates the instance from context.applicationContext and caches it. Later
        // calls return that instance and do not use their own context argument.
        fun getInstance(context: Context): TemplateApi {
            return mInstance ?: synchronized(this) {
                // This second check runs inside the lock, so two threads that both saw null cannot
                // each create and store an instance.
                mInstance ?: TemplateApiImpl(context.applicationContext).also { mInstance = it }
            }
        }
    }
}
