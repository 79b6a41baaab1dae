/*
 * Implements TemplateApi for the lock-screen editor. The current template is stored as JSON in a
 * secure setting, its wallpaper, subject and screenshot files are kept in a current-template
 * folder, and each replaced template is archived into a timestamped history folder with a row in
 * TemplateHistoryDao. An apply from the edit page or the home page takes the mutex and archives
 * the current template. It then copies the new files, hands them to WallpaperController, writes
 * the config, refreshes the current history row, waits for the wallpaper-changed listener and
 * finally deletes the source history folder. Reads go the other way:
 * getCurrentTemplateConfigInternal parses the setting, and updateCurrentTemplateWallpaperInfo
 * rebuilds wallpaper info when another package set the wallpaper.
 */
package com.miui.keyguard.editor.data.template

import android.annotation.SuppressLint
import android.app.Application
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.ServiceManager
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.IWindowManager
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmapOrNull
import androidx.lifecycle.LifecycleOwner
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ExtraInfo
import com.miui.keyguard.editor.data.bean.LargeScreenHierarchyEnable
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.SensorWallpaperPrams
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.TemplateItemConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.bean.createScreenHierarchyEnable
import com.miui.keyguard.editor.data.bean.presetAvoidResult
import com.miui.keyguard.editor.data.db.EditorDatabase
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SUBJECT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.THIRD_PARTY_THEME_PREVIEW
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER_HOME
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.WALLPAPER
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.base.DepthPresetDownloadManager
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.keyguard.editor.edit.color.RandomColorUtil
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.GLRenderHelper
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.guidance.UserGuidance
import com.miui.keyguard.editor.homepage.model.CrossListPreloader
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.LockPatternUtils
import com.miui.keyguard.editor.utils.NOTIFY_PACKAGES_ON_APPLY
import com.miui.keyguard.editor.utils.PickWallpaperColorInfo
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.SystemEditor
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.ThemeUtil
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.WideColorGamutManager
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.utils.getBoolean
import com.miui.keyguard.editor.utils.putBoolean
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import com.miui.keyguard.editor.utils.segment.runSyncWithTimeOut
import com.miui.keyguard.editor.utils.segment.waitingFinish
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.Pair
import kotlin.jvm.Volatile
import kotlin.jvm.internal.Ref
import kotlin.text.contains
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Applies a template built in the edit page. The mutex lets only one apply run at a time, because
 * every apply rewrites the same current-template files.
 *
 * Every template apply runs under the injected mutex, so applies that share the mutex never
 * interleave their file copies or config writes.
 *
 * 模板相关接口实现
 *
 * Maintains the current template's wallpaper infos, using file paths from filePathGenerator.
 */
class TemplateApiImpl(val context: Context) : TemplateApi {

    /**
     * Process-wide state shared by every instance: a config write that can be held back while a
     * lock transform runs, plus the constants used for settings keys, copy limits and cache
     * naming.
     */
    companion object {
        /**
         * While this is true, updateCurrentTemplate parks its JSON in configJsonForFlush instead
         * of writing the secure setting. Only flushConfigJson or a call to
         * setWaitFlushConfig(false) clears it. It is volatile so that a value written on one
         * thread is seen on the others.
         */
        @Volatile
        private var waitFlushConfigForLockTransform: Boolean = false
        /**
         * Holds the latest held-back JSON. Each new update overwrites it, so only the last one
         * ever reaches the setting. readTemplateInfo returns it ahead of the setting, so reads in
         * this process already see the pending config before it is flushed.
         */
        @Volatile
        private var configJsonForFlush: String? = null

        const val TAG = "Keyguard-Editor-TemplateApiImpl"        

        /**
         * Limit in milliseconds that applyHomePageTemplate hands to copyFile for its wallpaper and
         * subject copies. Any positive value makes copyFile run the copy on the IO dispatcher
         * through runSyncWithTimeOut instead of copying inline.
         */
        const val WALLPAPER_CHANGED_TIME_OUT = 1000L

        /**
         * Secure setting holding the older single-screen lock config.
         * getCurrentTemplateConfigInternal passes it to CommonConfig.fromJson together with the
         * main config. When the main key is empty, it parses this one alone as a TemplateConfig
         * and converts it.
         */
        private const val SECURE_CONSTANT_LOCKSCREEN_INFO = "constant_lockscreen_info"
        /**
         * Compared with lockscreenInfo.lastUpdate in updateCurrentTemplateWallpaperInfo. A match
         * forces the lock info to be rebuilt from the controller, and lastUpdate is then cleared,
         * so the rebuild happens only once per match.
         */
        private const val LAST_UPDATE_FLAG_COMMON_CONFIG = "com.android.thememanager"

        /**
         * Appended to every preview cache hash in getPreviewCachedPath. Changing this value
         * renames all cache entries, so previews cached under the old value are never read again.
         */
        private const val KEY_PREVIEW_VERSION = 22

        /**
         * 设置是否等待刷新配置
         */
        @JvmStatic
        fun setWaitFlushConfig(wait: Boolean) {
            Log.d(TAG, "setWaitFlushConfig: wait=$wait")
            // Only the flag changes here; JSON that is already parked stays until flushConfigJson
            // writes it or clearOldConfig drops it.
            waitFlushConfigForLockTransform = wait
        }

        /**
         * 写入待刷新的配置，并重置等待状态
         */
        @JvmStatic
        fun flushConfigJson(context: Context) {
            // The method is static, so it reaches the config writer through
            // TemplateApi.getInstance. When nothing is parked no setting is written, but the wait
            // flag is still cleared below.
            configJsonForFlush?.let {
                TemplateApi.getInstance(context).writeTemplateInfo(it, "flush for transform")
            }
            setWaitFlushConfig(false)
            // Dropping the parked JSON makes readTemplateInfo fall back to the secure setting,
            // which now holds the same content.
            configJsonForFlush = null
        }

        /**
         * Discards the parked JSON without writing it. The wait flag is left as it is, so updates
         * made afterwards are still held back until a flush.
         */
        @JvmStatic
        fun clearOldConfig() {
            Log.d(TAG, "clearOldConfig")
            configJsonForFlush = null
        }

        /**
         * 加载预设模版的缩略图以及配置路径
         *
         * @param templateConfig       模板配置
         * @param templateConfigPath   模板配置路径，为空时按模板名称生成
         * @param thumbnailResolutionX 缩略图分辨率
         * @param thumbnailResolutionY 缩略图分辨率
         * @param oldConfigHash        传入结果配置中的hash
         */
        @JvmStatic
        fun preloadPresetTemplate(
            context: Context,
            templateConfig: TemplateItemConfig,
            templateConfigPath: String?,
            thumbnailResolutionX: Int,
            thumbnailResolutionY: Int,
            oldConfigHash: Int
        ): PresetTemplateConfig {
            // A null or empty path is replaced by the CONFIG file generated from the template
            // name; a path that is given is used untouched.
            val templateConfigAbsolutePath = if (templateConfigPath.isNullOrEmpty()) {
                TemplateFilePathGenerator(context).generatePresetTemplateFilePath(
                    templateConfig.templateName,
                    TemplateFilePathGenerator.TemplateFileType.CONFIG
                )
            } else {
                templateConfigPath
            }

            // effectWallpaperPath wins over wallpaperPath when it is set. The chosen path feeds
            // both the cache key and the bitmap loads, so switching the effect image gives a
            // different cache entry.
            val backgroundImagePath =
                templateConfig.effectWallpaperPath ?: templateConfig.wallpaperPath
            // The cache name depends on device form, locale, orientation and file size, so a hit
            // only returns a preview rendered under the same conditions.
            val presetThumb = getPreviewCachedPath(
                context = context,
                templateName = templateConfig.templateName,
                templateWallpaperPath = backgroundImagePath,
                maskPath = templateConfig.maskPath,
                thumbnailResolutionX = thumbnailResolutionX,
                thumbnailResolutionY = thumbnailResolutionY
            )
            // Decodes the JPEG stored under the cache name in the cache directory. A miss gives
            // null, and the preview is composed below.
            val cacheBitMap =
                TemplateApi.getInstance(context).getPreviewCache(presetThumb)

            // Scope for the background cache save. An owner context uses EditorActivityViewModel's
            // scope for it; any other context uses the default scope.
            val coroutineScope = if (context is LifecycleOwner) {
                EditorActivityViewModel.getCoroutineScope(context)
            } else {
                getDefaultCoroutineScope()
            }

            // There are three ways to get the thumbnail: the cached file as is; for depth
            // templates, four layers composed from full-quality decodes; otherwise the wallpaper
            // decoded at thumbnail size with only the clock layer on top.
            val thumbBitmap: Bitmap? =
                if (cacheBitMap != null) {
                    Log.d(
                        TAG,
                        "preloadPresetTemplate: use cache:$backgroundImagePath ${templateConfig.maskPath} $thumbnailResolutionX $thumbnailResolutionY"
                    )
                    cacheBitMap
                } else if (templateConfig.depth) {
                    // For depth, the foreground and the mask are decoded with useHighQuality and
                    // no size limit, so the composer receives full-size layers and the thumbnail
                    // size separately.
                    val foregroundBitmap =
                        TemplateDataUtil.getTemplateBitmap(
                            backgroundImagePath, true, useHighQuality = true
                        )
                    val clockLayerBitmap = getLayerBitmap(context, templateConfig.clockLayerResId)
                    val belowLayerBitmap = getLayerBitmap(context, templateConfig.belowLayerResId)
                    val fontBitmap =
                        TemplateDataUtil.getTemplateBitmap(templateConfig.maskPath, true, useHighQuality = true)
                    Log.d(TAG, "compose depth preview")
                    // Layer order is below layer, foreground, clock layer, then mask. A null
                    // result becomes a null thumbnail, and nothing is cached for it.
                    val bitmap: Bitmap? = TemplatePreviewImageComposer.composeTemplatePreviewImage(
                        belowLayerBitmap,
                        foregroundBitmap,
                        clockLayerBitmap,
                        fontBitmap,
                        thumbnailResolutionX,
                        thumbnailResolutionY
                    )
                    // The composed bitmap is returned at once and the cache file is written later
                    // on IO. A second call that arrives before the write finishes misses the cache
                    // and composes again.
                    coroutineScope.launch(Dispatchers.IO) {
                        // 在后台保存合成的预览图缓存
                        bitmap?.let {
                            DepthPreviewCacheSaver(
                                context, templateConfig, backgroundImagePath,
                                thumbnailResolutionX, thumbnailResolutionY, it
                            ).save()
                        }
                    }
                    bitmap
                } else {
                    // 按缩略图分辨率加载壁纸
                    val foregroundBitmap =
                        TemplateDataUtil.getTemplateBitmap(
                            backgroundImagePath, true, thumbnailResolutionX, thumbnailResolutionY, true
                        )
                    val clockLayerBitmap = getLayerBitmap(context, templateConfig.clockLayerResId)
                    // No below layer and no mask here: only the wallpaper at thumbnail resolution
                    // and the clock layer are composed.
                    val previewBitmap: Bitmap? = TemplatePreviewImageComposer.composeTemplatePreviewImage(
                        null,
                        foregroundBitmap,
                        clockLayerBitmap,
                        null,
                        thumbnailResolutionX,
                        thumbnailResolutionY
                    )
                    // The saver receives the same template, path and size that built the cache key
                    // above.
                    coroutineScope.launch(Dispatchers.IO) {
                        // 在后台保存合成的预览图缓存
                        previewBitmap?.let {
                            NormalPreviewCacheSaver(
                                context, templateConfig, backgroundImagePath,
                                thumbnailResolutionX, thumbnailResolutionY, it
                            ).save()
                        }
                    }
                    Log.d(TAG, "compose normal preview")
                    previewBitmap
                }

            // Only the thumbnail and the config path are filled. oldConfigHash passes through
            // unchanged in the last slot.
            return PresetTemplateConfig(null, thumbBitmap, null, templateConfigAbsolutePath, oldConfigHash)
        }

        /**
         * 加载资源图层的bitmap
         */
        @JvmStatic
        fun getLayerBitmap(context: Context, resId: Int, resolutionX: Int = -1, resolutionY: Int = -1): Bitmap? {
            // Resource id 0 is never a valid Android resource, so it marks a missing layer and
            // yields null without any resource lookup.
            if (resId == 0) {
                return null
            }
            val bitmap = ContextCompat.getDrawable(context, resId)
            // The requested size, -1 by default, is forwarded unchanged to
            // BitmapUtil.fromDrawable.
            return BitmapUtil.fromDrawable(bitmap, resolutionX, resolutionY)
        }

        /**
         * 根据template 名称，壁纸路径，蒙版路径和分辨率计算缓存路径
         *
         * @param templateName         模板名称
         * @param templateWallpaperPath 模板壁纸路径
         * @param maskPath             蒙版路径
         * @param thumbnailResolutionX 缩略图分辨率
         * @param thumbnailResolutionY 缩略图分辨率
         * @return 缓存路径
         */
        internal fun getPreviewCachedPath(
            context: Context,
            templateName: String?,
            templateWallpaperPath: String,
            maskPath: String?,
            thumbnailResolutionX: Int,
            thumbnailResolutionY: Int
        ): String {
            // The hash input joins path, mask, locale, orientation, fold flag, file size, system
            // version and KEY_PREVIEW_VERSION, so a change in any of them gives a new name.
            // Rotating the device, for example, changes the orientation and misses the portrait
            // cache.
            val curLocale = Locale.getDefault()
            val curOrientation =
                context.applicationContext.resources.configuration.orientation
            // Flip devices never count here. Other folds count only on their large screen, and
            // pads always count.
            val isFoldDevice: Boolean = !DeviceUtil.isFlip() && (DeviceUtil.isFoldLargeScreen(context) || DeviceUtil.isPad())
            val presetWallpaperAbsolutePath =
                TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(templateWallpaperPath)
            // The size ties the key to the current file: the preset copy when it exists, else the
            // given path. File.length gives 0 for a missing file, so a missing path still produces
            // a key.
            val curFileSize: Long = if (FileUtil.isFileExist(presetWallpaperAbsolutePath)) {
                File(presetWallpaperAbsolutePath).length()
            } else {
                Log.d(TAG, "getPreviewCachedPath: not preset")
                File(templateWallpaperPath).length()
            }
            // The result has the form preview_<name>_<md5>_<x>_<y>. Template a at 300x600 gives
            // preview_a_<md5>_300_600, and a null name is written as the text null.
            return "preview_" + templateName + "_" + FileUtil.encodeMD5(
                templateWallpaperPath + maskPath + curLocale
                        + curOrientation + isFoldDevice + curFileSize + SystemEditor.getSystemVersion() + KEY_PREVIEW_VERSION
            ) + "_" + thumbnailResolutionX + "_" + thumbnailResolutionY
        }
    }

    /**
     * Armed by enableGetCurrentLockWallpaperFromWM and cleared after the first non-null capture in
     * getCurrentLockWallpaperAsBitmap, so each arming allows one capture. A failed capture leaves
     * it armed.
     */
    private var enableGetCurrentLockWallpaperFromWM = false

    /**
     * Lock bitmap kept by requireLockScreenWallpaper while a third-party wallpaper service is in
     * use. getWallpaperInternal, getCurrentWallpaper and updateCurrentTemplateWallpaper hand it
     * out instead of reading template files. Every requireLockScreenWallpaper call clears it
     * first.
     */
    private var thirdPartyWallpaperServicePreview: Bitmap? = null

    /**
     * Set in makeCurrentTemplateToHistory from the home wallpaper of the template being archived.
     * updateCurrentHistory reuses the last value for the current row.
     */
    private var isDarkWallpaper = false

    /**
     * Set true once the theme provider reports a darkened wallpaper. After that,
     * darkenCurWallpaperIfNeed only decodes the stored file. Nothing in this class sets it back to
     * false; it is internal, so other code in the module can.
     */
    internal var localDarkenWallpaperValid = false

    /**
     * Dual-clock flag, recomputed when screenshots are saved and when a template is archived. The
     * archived history row stores this value.
     */
    private var currentTemplateDualClock = false

    /**
     * Placeholder color from resources until pickWallpaperLoadingColor finds a wallpaper color. It
     * is written into every archived row and into the current row.
     */
    private var currentTemplateLoadingColor = Color.TRANSPARENT

    /**
     * While false, tryClearLocalInvalidWallpaper returns 0 and deletes nothing. Split applies set
     * it false during the home apply and true before the lock apply, so a cleanup call made during
     * the home apply deletes nothing. It starts false, so no cleanup runs before the first split
     * apply of this instance.
     */
    @Volatile
    private var canDeleteWhenApplying = false

    private val templateDao: TemplateHistoryDao

    internal val filePathGenerator: TemplateFilePathGenerator

    /**
     * Serializes the two apply entry points of this instance. Mutex.withLock is not reentrant, so
     * code run inside an apply must not start another apply on the same instance.
     */
    private val mutex = Mutex()

    /**
     * Read from the wallpaper_changed_2 secure setting on every access and never cached. It is
     * compared with package names to tell which package set the lock wallpaper.
     */
    private val lockWallpaperSetPkg: String?
        get() = Settings.Secure.getString(context.contentResolver, "wallpaper_changed_2")

    /**
     * The home counterpart, read from wallpaper_changed_1 on every access.
     */
    private val homeWallpaperSetPkg: String?
        get() = Settings.Secure.getString(context.contentResolver, "wallpaper_changed_1")

    /**
     * Created on first access, bound to this instance; creating it registers it for wallpaper
     * changes.
     */
    private val wallpaperChangedCallback = lazy { WallpaperChangedCallback(this) }

    
    /**
     * True only when osVersion is at least 2 and the isDefaultTheme setting is 1; a missing
     * setting is read as 1.
     */
    private val isDefaultTheme: Boolean
        get() = SystemEditor.osVersion >= 2 && Settings.Secure.getInt(
            context.contentResolver, "isDefaultTheme", 1
        ) == 1


    /**
     * Text placed in the path fields of the current-template row that updateCurrentHistory writes.
     */
    private val defaultValue = "UNDEFINE"

    init {
        templateDao = EditorDatabase.getInstance(context).templateHistoryDao
        filePathGenerator = TemplateFilePathGenerator(context)
        // Loading color used until a wallpaper color is picked.
        currentTemplateLoadingColor =
            ContextCompat.getColor(context, R.color.kg_main_item_place_holder_color)
    }

    override fun deleteHistoryTemplate(
        config: TemplateHistoryConfig,
        sendNotifyAllChangeBroadcast: Boolean,
        forceClearPreloadHistory: Boolean
    ): Boolean {
        Log.i("Keyguard-Editor-TemplateApiImpl", "deleteHistoryTemplate: $config")
        // The row is removed first, then the folder named by lastModifiedTime. getHistoryTemplates
        // later prunes rows whose folder is missing, but never folders whose row is missing.
        templateDao.delete(config)

        // Remove the stored files of this history template as well
        FileUtil.deleteFolder(filePathGenerator.generateHistoryTemplateDir(config.lastModifiedTime))

        // When forced, the preloader's cached history list is drained with
        // takeAllHistoryTemplates, so it no longer holds the deleted entry.
        if (forceClearPreloadHistory) {
            val crossListPreloader: CrossListPreloader? = EditorApplicationProxy.crossListPreloader
            if (crossListPreloader != null) {
                Log.i("Keyguard-Editor-TemplateApiImpl", "deleteHistoryTemplate: clear preloader")
                crossListPreloader.takeAllHistoryTemplates()
            }
        }

        if (sendNotifyAllChangeBroadcast) {
            // Notifies the notify_delete_histories uri with 32768, the flag value that
            // writeTemplateInfo also uses. insertHistoryConfig passes false here when it trims old
            // rows, so no broadcast goes out for each trimmed row.
            context.contentResolver.notifyChange(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider/notify_delete_histories"),
                null,
                32768
            )
        }
        // Always true: a failing DAO or file call throws instead of returning false.
        return true
    }

    override suspend fun applyEditPageTemplate(
        config: CommonConfig,
        screenshotSource: ScreenshotSource,
        fullLockscreenWallpaperBitmap: Bitmap,
        fullHomeWallpaperBitmap: Bitmap,
        originSubject: Bitmap?,
        templateSrc: Long,
        addHistory: Boolean,
        applyAllInLockScreen: Boolean,
        applyAllInHome: Boolean,
        enableWallpaperBlur: Boolean,
        isHomeWallpaperEnable: Boolean
    ): Boolean = mutex.withLock {
        // The body runs inside mutex.withLock, so every return@withLock below ends the apply and
        // releases the lock. startTime only feeds the closing log.
        val startTime = System.currentTimeMillis()
        Log.i(TAG, "applyTemplate: apply template from edit page, applyToAll=$applyAllInLockScreen shouldAddHistory=$addHistory templateSource=$templateSrc")

        val isThirdWallpaper = config.lockscreenInfo.isThirdPartyWallpaper
        // Looked up before archiving. For a history source, archiving reuses this row id for the
        // outgoing template, and the old folder named by this time is deleted at the end.
        val historyLastModifiedTime = getHistoryTemplate(templateSrc)?.lastModifiedTime

        // 不支持分层的设备上，分层类型回退为 0
        val magicType = config.lockscreenInfo.wallpaperInfo?.magicType
        // makeTypeValid normalizes the stored type, and depth drops to origin on devices without
        // hierarchy support. The config is updated so the JSON written later matches what is
        // applied.
        var curMagicType = MagicType.makeTypeValid(magicType)
        if (curMagicType == MagicType.TYPE_DEPTH && !DeviceUtil.isSupportHierarchyDevices()) {
            curMagicType = MagicType.TYPE_ORIGIN
        }
        if (config.lockscreenInfo.wallpaperInfo?.magicType != curMagicType) {
            config.lockscreenInfo.wallpaperInfo?.updateMagicType(curMagicType)
        }

        try {
            // Archiving is skipped only for a re-apply of the current template without history.
            // Any throw while archiving, such as a failed copy or config save, ends the apply with
            // false before the new files are written.
            if (TemplateSource.isFromCurrentTemplate(templateSrc) && !addHistory) {
                Log.i(TAG, "applyTemplate: apply current template from edit")
            } else {
                //不是选择当前模板或者需要保存成历史模板
                makeCurrentTemplateToHistory(templateSrc)
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyTemplate error : " + e.message)
            return@withLock false
        }

        // Runs before any wallpaper is set; it acts only on sensor, video and super_wallpaper
        // types on either side.
        closeFashionGalleryIfNeeded(context,
            config.lockscreenInfo.wallpaperInfo?.resourceType,
            config.homeInfo.wallpaperInfo?.resourceType)

        // followStatus 1 and 2 both count as following; the flag goes to the home copy step.
        val isFollowingHome = config.homeInfo.followStatus == 2
                || config.homeInfo.followStatus == 1

        Log.i(TAG, "applyTemplate: isThirdPartyWallpaper=$isThirdWallpaper")
        // Declared outside run so the waits after the config write can use them. Both stay null
        // when run exits early.
        var waitLockScreenChange: WallpaperChangedListener? = null
        var waitHomeChanged: HomeWallpaperChangedListener? = null
        // applyResult is false for a third-party lock wallpaper, which only shows a toast, and
        // otherwise is what applyWallpaperWithConfig returns. In both cases the config is still
        // written below. A return@withLock inside run leaves the whole apply instead.
        val applyResult = run {
            if (isThirdWallpaper) {
                showCantApplyThirdPartyWallpaperToast()
                return@run false
            }
            val wallpaperInfo = config.lockscreenInfo.wallpaperInfo
            val homeWallpaperInfo = config.homeInfo.wallpaperInfo
            val cropLockscreenRegionF = wallpaperInfo?.positionInfo
            val cropHomeRegionF = homeWallpaperInfo?.positionInfo

            // Without lock wallpaper info nothing can be applied, so the apply ends before any
            // file work.
            if (wallpaperInfo == null) {
                Log.w(TAG, "applyTemplate: wallpaper info invalid! wallpaperInfo=$wallpaperInfo")
                return@withLock false
            }

            // Scalable types need positionInfo to crop, so a missing one ends the apply.
            if (cropLockscreenRegionF == null && WallpaperEditor.canScale(wallpaperInfo.resourceType)) {
                //对于大小可调节的wallpaper，PositionInfo 一定不为 null
                Log.w(TAG, "applyTemplate: wallpaper info invalid! wallpaperInfo=$wallpaperInfo")
                return@withLock false
            }

            // Collects every background step so all of them are awaited before the results are
            // checked. runAsync turns exceptions into null, so a failed step shows up only as a
            // path left null.
            val listDefer = mutableListOf<Deferred<*>>()

            var newWallpaperBitmap: Bitmap? = null
            var cropLockscreenWallpaperJob: Deferred<*>? = null
            // Only image and gallery wallpapers with a crop region are cropped on IO; any other
            // lock type keeps the full bitmap.
            if (cropLockscreenRegionF != null && (wallpaperInfo.resourceType == "image"
                        || wallpaperInfo.resourceType == "gallery")
            ) {
                // The job is kept in cropLockscreenWallpaperJob so the copy step can wait until
                // newWallpaperBitmap has been assigned.
                listDefer.add(
                    runAsync {
                        // 启动协程进行裁剪
                        newWallpaperBitmap = cropBitmap(fullLockscreenWallpaperBitmap, cropLockscreenRegionF, false)
                    }.also { cropLockscreenWallpaperJob = it }
                )
            } else {
                newWallpaperBitmap = fullLockscreenWallpaperBitmap
            }

            var newWallpaperBitmapHome: Bitmap? = null
            var cropHomeWallpaperJob: Deferred<*>? = null
            // Same rule for home: only image or gallery home wallpapers with a region are cropped,
            // otherwise the full home bitmap is used.
            if (cropHomeRegionF != null && (homeWallpaperInfo?.resourceType == "image"
                        || homeWallpaperInfo?.resourceType == "gallery")
            ) {
                listDefer.add(
                    runAsync {
                        newWallpaperBitmapHome = cropBitmap(fullHomeWallpaperBitmap, cropHomeRegionF, false)
                    }.also { cropHomeWallpaperJob = it }
                )
            } else {
                newWallpaperBitmapHome = fullHomeWallpaperBitmap
            }

            //这里在拷贝前景和剪切前景裁剪图，可以不放到协程操作
            val frontBackBitmap: Bitmap? = run {
                // Cropped synchronously with the lock region, only for front-back types that carry
                // a layer bitmap. Otherwise null, which later clears croppedFrontBack in the
                // config.
                if (cropLockscreenRegionF != null &&
                    MagicType.isFrontBack(wallpaperInfo.magicType) && wallpaperInfo.frontBackBitmap != null
                ) {
                    val frontBackBitmap2Crop = wallpaperInfo.frontBackBitmap!!
                    val cropFrontBack = cropBitmap(
                        frontBackBitmap2Crop,
                        cropLockscreenRegionF, true
                    )
                    cropFrontBack
                } else {
                    null
                }
            }
            // The FRONT_BACK path is deleted first and then passed to saveAlphaBitmap together
            // with a file name, so a template without a front-back layer leaves no earlier layer
            // behind.
            val perDir = filePathGenerator.generateCurrentTemplateFilePath(FRONT_BACK)

            FileUtil.delete(perDir);

            // The cropped layer is saved under the CROPPED_FRONT_BACK name; the resulting path, or
            // null, goes into the config.
            val croppedFrontBackPath = frontBackBitmap?.let {
                GLRenderHelper.saveAlphaBitmap(
                    it, perDir,
                    true, CROPPED_FRONT_BACK.fileName
                )
            }

            // The uncropped layer is saved whenever the type is front-back and the bitmap exists,
            // with or without a crop region.
            val frontBackPath = if (MagicType.isFrontBack(wallpaperInfo.magicType) && wallpaperInfo.frontBackBitmap != null) {
                GLRenderHelper.saveAlphaBitmap(
                    wallpaperInfo.frontBackBitmap, perDir, true, FRONT_BACK
                        .fileName
                )
            } else {
                null
            }

            var newWallpaperPath: String? = null
            listDefer.add(
                runAsync {
                    // Waits for the crop job first, because copySourceWallpaper reads
                    // newWallpaperBitmap, which that job assigns.
                    cropLockscreenWallpaperJob?.waitingFinish()
                    newWallpaperPath = copySourceWallpaper(
                        context, config, fullLockscreenWallpaperBitmap, wallpaperInfo, newWallpaperBitmap
                    )
                }
            )

            var newWallpaperPathHome: String? = null
            listDefer.add(
                runAsync {
                    // Same ordering for home: the home crop must finish before its copy reads
                    // newWallpaperBitmapHome.
                    cropHomeWallpaperJob?.waitingFinish()
                    newWallpaperPathHome = copyHomeSourceWallpaper(
                        context, config, fullHomeWallpaperBitmap, isFollowingHome, wallpaperInfo,
                        newWallpaperBitmapHome
                    )
                }
            )

            var newSmallScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    // Six independent screenshot copies follow. Each runs an action class that
                    // stores a path, or leaves null when it fails.
                    newSmallScreenshotPath = copySmallScreenshot(screenshotSource, context)
                }
            )

            var newSmallWallpaperScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newSmallWallpaperScreenshotPath = copySmallWallpaperScreenshot(screenshotSource, context)
                }
            )

            var newLargePortraitScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargePortraitScreenshotPath = copyLargePortraitScreenshot(screenshotSource, context)
                }
            )
            var newLargePortraitWallpaperScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargePortraitWallpaperScreenshotPath = copyLargePortraitWallpaperScreenshot(
                        screenshotSource, context
                    )
                }
            )
            var newLargeLandscapeScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargeLandscapeScreenshotPath = copyLargeLandscapeScreenshot(screenshotSource, context)
                }
            )

            var newLargeLandscapeWallpaperScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargeLandscapeWallpaperScreenshotPath = copyLargeLandscapeWallpaperScreenshot(
                        screenshotSource,
                        context
                    )
                }
            )
            // SaveDepthVideoWallpaperAction for the lock info runs alongside the copies; its
            // result is not checked.
            listDefer.add(runAsync { prepareWallpaperFiles(wallpaperInfo) })
            // Fixed current-template targets for the cropped subject and the subject mask.
            val originSubjectFilePath = filePathGenerator.generateCurrentTemplateFilePath(CROP_SUBJECT)
            val originalSubjectMaskPath = filePathGenerator.generateCurrentTemplateFilePath(SUBJECT_MASK)

            var refCropSubject: Bitmap? = null
            // Depth video copies the video subject. A given originSubject saves the mask and crops
            // the subject in parallel. With neither, the old subject files and the depth video
            // folder are deleted so the new template cannot pick them up.
            if (MagicType.isDepthVideo(wallpaperInfo.magicType)) {
                Log.d(TAG, "cropSubject magicType depthVideo")
                val videoSubjectBitmap = wallpaperInfo.videoSubjectBitmap
                listDefer.add(
                    runAsync {
                        // copyVideoSubject uses videoSubjectBitmap with !!. A null bitmap throws
                        // inside runAsync and ends as a null result rather than a failed apply.
                        copyVideoSubject(context, videoSubjectBitmap, originSubjectFilePath, wallpaperInfo, originalSubjectMaskPath)
                    }
                )
            } else if (originSubject != null) {
                Log.d(TAG, "cropSubject magicType:${wallpaperInfo.magicType}")
                val originSubjectBitmap = originSubject

                listDefer.add(
                    runAsync {
                        // Saves the subject mask to SUBJECT_MASK through SaveSubjectMaskAction.
                        copySubjectAndMask(originSubjectBitmap, originalSubjectMaskPath, wallpaperInfo)
                    }
                )
                listDefer.add(
                    runAsync {
                        // CropSubjectAction writes the cropped subject and returns a composed
                        // wallpaper, or null. refCropSubject later decides whether the lock covers
                        // both screens, and for lock it is applied in place of the cropped
                        // wallpaper.
                        refCropSubject = cropSubject(
                            cropLockscreenRegionF,
                            wallpaperInfo,
                            context,
                            originSubjectBitmap,
                            config,
                            originSubjectFilePath
                        )
                    }
                )

                // Logged when the tasks are queued; they complete at the forEach below.
                Log.i(TAG, "applyTemplate: subject file copy completed")
            } else {
                FileUtil.delete(originSubjectFilePath)
                FileUtil.delete(originalSubjectMaskPath)
                FileUtil.delete(TemplateFilePathGenerator.depthVideoWallpaperDirPath)
                Log.i(TAG, "applyTemplate: subject == null")
            }
            // sycTemplateList runs CopyVideoForLivePhotoAction for the config.
            listDefer.add(runAsync { sycTemplateList(context, config) })
            // Awaited in list order. A failing step does not stop the others, and all paths are
            // final once this loop ends.
            listDefer.forEach {
                it.waitingFinish()
            }
            // 更新大屏分层开启状态
            config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable = screenshotSource.createScreenHierarchyEnable()
            // 校验在大屏分层场景下的截图及写文件是否正常
            val smallScreenshotCopyError = isScreenshotCopyError(newSmallScreenshotPath, newLargePortraitScreenshotPath,
                newLargeLandscapeScreenshotPath)
            // 校验在大屏分层场景下的壁纸截图及写文件是否正常
            val smallWallpaperScreenshotCopyError = isScreenshotCopyError(newSmallWallpaperScreenshotPath,
                newLargePortraitWallpaperScreenshotPath, newLargeLandscapeWallpaperScreenshotPath)
            // Success depends on the lockscreen and home wallpaper paths and both screenshot sets.
            // Both paths are cast to non-null below.
            val success = newWallpaperPath != null && newWallpaperPathHome != null && !smallScreenshotCopyError && !smallWallpaperScreenshotCopyError
            // This apply writes subject data only to SUBJECT_MASK and CROP_SUBJECT, so an older
            // SUBJECT file is deleted and later subject loading falls back to the mask.
            if (success) {
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(SUBJECT))

                // Sources are pointed at the new current-template files. The casts rely on success
                // having checked both paths for null.
                wallpaperInfo.source = newWallpaperPath as String
                wallpaperInfo.croppedFrontBack = croppedFrontBackPath
                wallpaperInfo.frontBack = frontBackPath

                // Home info is forced non-null here, and its source becomes the new home file.
                homeWallpaperInfo!!.source = newWallpaperPathHome as String

                val lockscreenWallpaperInfo = config.lockscreenInfo
                // Classic templates push their signature to LockPatternUtils before the wallpaper
                // is set.
                setOwnerInfo(lockscreenWallpaperInfo)

                // 清理 depthVideo 数据
                clearDepthVideoData(config)

                // Random color type is saved here and again inside updateCurrentTemplate.
                RandomColorUtil.updateCurrentRandomColorType(context, config.lockscreenInfo)

                // The listener is registered before the wallpaper is set, so the change event
                // arrives after registration. applyAllInHome fills the supportSuperWallpaper slot,
                // which also sends the lock info to EditorServiceManager.
                waitLockScreenChange = registerWallpaperChangedListener(applyAllInHome, config)
                // A home listener is added only when home is enabled and the lock wallpaper does
                // not cover both screens. needApplyAll is true when no composed subject exists and
                // home follows with the same magic type.
                waitHomeChanged = if (isHomeWallpaperEnable && !needApplyAll(refCropSubject, config)) HomeWallpaperChangedListener.registerHome(context) else null

                // Carries the cropped front-back layer, plus the home magic type and blur flag
                // from the lock info, to the image apply.
                val param = WallpaperApplyParam(
                    croppedDepthPath = croppedFrontBackPath,
                    croppedDepthWallpaper = frontBackBitmap,
                    magicType = wallpaperInfo.magicType,
                    homeMagicType = wallpaperInfo.magicTypeHome,
                    homeEnableBlur = wallpaperInfo.enableBlurHome
                )
                // Arguments map by position: applyAllInLockScreen fills needApplyAll,
                // refCropSubject the cropped bitmap, enableWallpaperBlur isCopyToBuildIn, and
                // isHomeWallpaperEnable needApply. The full bitmap sizes are passed so the image
                // apply gets the uncropped width and height.
                applyWallpaperWithConfig(
                    config,
                    newWallpaperBitmap as Bitmap,
                    newWallpaperBitmapHome as Bitmap,
                    applyAllInLockScreen,
                    newWallpaperPath as String,
                    newWallpaperPathHome as String,
                    refCropSubject,
                    enableWallpaperBlur,
                    WallpaperController.getPickWallpaperColorInfo(
                        config.lockscreenInfo.clockInfo.templateId,
                        config.lockscreenInfo.clockInfo.style,
                        config.lockscreenInfo.signatureInfo?.alignment
                    ),
                    fullLockscreenWallpaperBitmap.width to fullLockscreenWallpaperBitmap.height,
                    fullHomeWallpaperBitmap.width to fullHomeWallpaperBitmap.height,
                    param,
                    isHomeWallpaperEnable
                )
            } else {
                // By now the old template has been archived and the current folder rebuilt, but
                // the config setting is not rewritten, so it still describes the previous
                // template.
                Log.w(
                    TAG,
                    "applyTemplate: newWallpaperPath=$newWallpaperPath, " +
                            "newSmallScreenshotPath=$newSmallScreenshotPath, " +
                            "newLargePortraitScreenshotPath=$newLargePortraitScreenshotPath, " +
                            "newLargeLandscapeScreenshotPath=$newLargeLandscapeScreenshotPath" +
                            " newSmallWallpaperScreenshotPath=$newSmallWallpaperScreenshotPath" +
                            " newLargePortraitWallpaperScreenshotPath=$newLargePortraitWallpaperScreenshotPath" +
                            " newLargeLandscapeWallpaperScreenshotPath=$newLargeLandscapeWallpaperScreenshotPath"
                )
                return@withLock false
            }
        }

        config.lockscreenInfo.wallpaperInfo.let { wallpaperInfo ->
            wallpaperInfo?.positionInfo?.apply {
                // 将 MTRANS_X、MTRANS_Y 加上偏移量
                offset?.let {
                    // Only a 4-entry offset is applied, and only its first two entries. For
                    // example, MTRANS_X 100 with offset [12, -8, 0, 0] becomes 112, and MTRANS_Y
                    // drops by 8.
                    if (it.size == 4 && matrixArr != null) {
                        matrixArr!![Matrix.MTRANS_X] = matrixArr!![Matrix.MTRANS_X] + it[0]
                        matrixArr!![Matrix.MTRANS_Y] = matrixArr!![Matrix.MTRANS_Y] + it[1]
                    }
                }
            }
        }
        // The config is written after the wallpaper step, so the new template is recorded even
        // when applyResult is false.
        updateCurrentTemplate(config, "apply from edit")
        // Refreshes the row that marks the current template in the history table.
        updateCurrentHistory(config)
        // Sends the apply-state broadcast to each package in NOTIFY_PACKAGES_ON_APPLY.
        notifyAppsOnApplyStateChanged()
        // The waits come after the config write and receive applyResult. They are skipped when the
        // listeners were never registered.
        waitLockScreenChange?.waitWallpaperChanged(context, applyResult)
        waitHomeChanged?.waitWallpaperChanged(context, applyResult)
        // makeCurrentTemplateToHistory gave the archived template this same row id under a new
        // timestamp folder, so the source's old folder is no longer referenced and is removed.
        tryDeleteHistoryTemplateFiles(historyLastModifiedTime)
        Log.w(
            TAG, "applyEditPageTemplate: complete from edit 。cost " +
                    "${System.currentTimeMillis() - startTime}ms"
        )
        return@withLock true
    }

    override suspend fun applyHomePageTemplate(
        configFilePath: String?,
        isPresetTemplate: Boolean,
        source: ScreenshotSource,
        templateId: Long,
        fromMain: Boolean,
        waitResult: Boolean,
        delayRefreshTime: Int,
        configCacheData: CommonConfig?,
        configCacheType: Int,
    ): Boolean = mutex.withLock {
        // Apply status goes to 1 here and to 2 on every exit path below, early returns included.
        EditorActivityViewModel.updateApplyStatusClone(1)
        Log.i(
            TAG,
            "applyTemplate: apply template from main $fromMain"
        )
        // Re-applying the current template changes nothing, so it reports success without
        // archiving.
        if (TemplateSource.isFromCurrentTemplate(templateId)) {
            Log.i(
                TAG,
                "applyTemplate: apply current template form main"
            )
            EditorActivityViewModel.updateApplyStatusClone(2)
            return@withLock true
        }
        // Read before archiving, because archiving replaces this row with the outgoing template.
        // Its lastModifiedTime names the folder deleted at the end, and its isThirdPartyWallpaper
        // flag is checked below.
        val previewHistoryTemplate = getHistoryTemplate(templateId)
        val historyLastModifiedTime = previewHistoryTemplate?.lastModifiedTime
        try {
            // An archive failure ends the apply before the new config is even loaded.
            makeCurrentTemplateToHistory(templateId)
        } catch (e: Exception) {
            Log.e(
                TAG,
                "applyTemplate error : " + e.message
            )
            EditorActivityViewModel.updateApplyStatusClone(2)
            return@withLock false
        }
        val config: CommonConfig
        // A cached config skips reading configFilePath; otherwise the file is parsed with the
        // preset flag and the cache type.
        if (configCacheData == null) {
            Log.d(
                TAG,
                "applyHomePageTemplate: use configUri"
            )
            val configResult =
                TemplateDataUtil.getTemplateConfig(
                    context,
                    configFilePath,
                    isPresetTemplate,
                    configCacheType
                )
            if (configResult == null) {
                Log.w(
                    TAG,
                    "applyTemplate: applyConfig is null"
                )
                EditorActivityViewModel.updateApplyStatusClone(2)
                return@withLock false
            }
            config = configResult
        } else {
            Log.d(
                TAG,
                "applyHomePageTemplate: use cache config"
            )
            config = configCacheData
        }

        // Preset depth-video templates are turned into video wallpaper infos before anything reads
        // the resource types.
        imageToVideoIfPresetDepthVideo(config, isPresetTemplate)

        val lockWallpaperType = config.lockscreenInfo.wallpaperInfo?.resourceType
        val homeWallpaperType = config.homeInfo.wallpaperInfo?.resourceType
        closeFashionGalleryIfNeeded(context, lockWallpaperType, homeWallpaperType)
        // Same normalization as the edit apply: an invalid type is made valid, and depth drops to
        // origin without hierarchy support.
        var magicType = MagicType.makeTypeValid(config.lockscreenInfo.wallpaperInfo?.magicType)
        if (magicType == MagicType.TYPE_DEPTH
            && !DeviceUtil.isSupportHierarchyDevices()
        ) {
            magicType = MagicType.TYPE_ORIGIN
        }
        // 更新类型为真实类型
        if (magicType != config.lockscreenInfo.wallpaperInfo?.magicType) {
            config.lockscreenInfo.wallpaperInfo?.updateMagicType(magicType)
        }

        // On non-pad devices, a preset image home wallpaper is always applied with TYPE_BLURRED_1.
        if (!DeviceUtil.isPad() && isPresetTemplate && config.homeInfo.wallpaperInfo?.resourceType == "image") {
            config.homeInfo.wallpaperInfo?.magicType = MagicType.TYPE_BLURRED_1
        }
        var callback: WallpaperChangedListener? = null
        // Checks the history row's flag, not the live wallpaper. When it is set, only a toast
        // appears, no wallpaper is applied, and the config is still written below.
        if (previewHistoryTemplate?.isThirdPartyWallpaper == true) {
            showCantApplyThirdPartyWallpaperToast()
        } else {
            val applyLockWallpaper = config.lockscreenInfo.wallpaperInfo
            val applyHomeWallpaper = config.homeInfo.wallpaperInfo
            // Both infos are needed; either one missing ends the apply with status 2.
            if (applyLockWallpaper == null || applyHomeWallpaper == null) {
                Log.w(
                    TAG,
                    "applyTemplate: applyLockWallpaperInfo:" + (applyLockWallpaper == null) + " applyHomeWallpaperInfo:" + (applyHomeWallpaper == null)
                )
                EditorActivityViewModel.updateApplyStatusClone(2)
                return@withLock false
            }

            // 循环壁纸不保留景深类型
            if (FashionGalleryHelper.isLoop(context, true, applyLockWallpaper.extraInfo?.loopType)) {
                if (MagicType.isDepth(applyLockWallpaper.magicType)) {
                    applyLockWallpaper.resetMagicType("Gallery Installed")
                }
            }

            // A preset depth video keeps its video path as the source for the screenshot copy
            // below.
            val isPresetDepthVideo =
                DepthPresetDownloadManager.isPresetDepthVideo(
                    config.lockscreenInfo.wallpaperInfo,
                    isPresetTemplate
                )
            // 预置壁纸处理
            if (isPresetTemplate && !isPresetDepthVideo) {
                // Other presets resolve originResourcePath to the absolute preset file; source!!
                // throws for a preset without a source.
                applyLockWallpaper.originResourcePath =
                    TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(applyLockWallpaper.source!!)
            }

            // isPresetTemplate fills copyFile's isSuperWallpaper slot, which turns the source into
            // an absolute preset path and skips the existence check. The 1000 ms limit runs the
            // copy on IO.
            val newLockWallpaperPath = copyFile(
                applyLockWallpaper.source,
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER),
                isPresetTemplate,
                WALLPAPER_CHANGED_TIME_OUT, true
            )
            val newHomeWallpaperPath = copyFile(
                applyHomeWallpaper.source,
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME),
                isPresetTemplate,
                WALLPAPER_CHANGED_TIME_OUT, true
            )

            // Each screenshot comes from the given bitmap, else from the history or preset path,
            // and for the wallpaper screenshots finally from the home wallpaper cropped to its
            // position.
            val newSmallScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.smallScreenshot,
                fallbackRelPath = source.historySmallScreenshotUri,
                filename = TemplateFileType.SMALL_SCREENSHOT
            )
            val newSmallWallpaperScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.smallWallpaperScreenshot,
                fallbackRelPath = if (isPresetTemplate) source.presetSmallWallpaperScreenshot else source.historySmallWallpaperScreenshotUri,
                filename = TemplateFileType.SMALL_WALLPAPER_SCREENSHOT,
                wallPaperPath = newHomeWallpaperPath,
                positionInfo = applyHomeWallpaper.positionInfo
            )
            val newLargePortraitScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largePortraitScreenshot,
                fallbackRelPath = source.historyLargePortraitScreenshotUri,
                filename = TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            )
            val newLargePortraitWallpaperScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largePortWallpaperScreenshot,
                fallbackRelPath = if (isPresetTemplate) source.presetLargePortWallpaperScreenshot else source.historyLargePortWallpaperScreenshotUri,
                filename = TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT,
                wallPaperPath = newHomeWallpaperPath,
                positionInfo = applyHomeWallpaper.positionInfo
            )
            val newLargeLandscapeScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largeLandscapeScreenshot,
                fallbackRelPath = source.historyLargeLandscapeScreenshotUri,
                filename = TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            )
            val newLargeLandscapeWallpaperScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largeLandWallpaperScreenshot,
                fallbackRelPath = if (isPresetTemplate) source.presetLargeLandWallpaperScreenshot else source.historyLargeLandWallpaperScreenshotUri,
                filename = TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT,
                wallPaperPath = newHomeWallpaperPath,
                positionInfo = applyHomeWallpaper.positionInfo
            )

            // 将深度视频截图的壁纸拷贝到当前模板目录
            val newVideoDepthScreenShotPath = copyFile(
                if (isPresetDepthVideo) applyLockWallpaper.source else applyLockWallpaper.depthVideoScreenShot,
                filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK),
                isPresetTemplate,
                WALLPAPER_CHANGED_TIME_OUT, true
            )?.also {
                // 增加创建文件的权限
                FileUtil.chmod(
                    TemplateFilePathGenerator.depthVideoWallpaperDirPath,
                    511
                )
                // Both the depth video folder and the file get 511. The path itself only appears
                // in the failure log and does not decide success.
                FileUtil.chmod(
                    it,
                    511
                )
            }

            // Copies the live-photo videos of the lock side and, unless home follows, of the home
            // side into the current video files.
            copyVideoForLivePhotoResource(config)

            // Existing hierarchy flags win; otherwise they are created from the screenshot source,
            // and failing that a fresh LargeScreenHierarchyEnable is used. The result is then
            // updated from presetAvoidResult.
            config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable =
                config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable
                    ?: source.createScreenHierarchyEnable()
            if (config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable == null) {
                config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable =
                    LargeScreenHierarchyEnable()
            }
            config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable?.updateFrom(
                presetAvoidResult
            )

            // Same device-form rules as the edit apply decide which screenshot paths must exist.
            val smallScreenShotStatus = isScreenshotCopyError(newSmallScreenshotPath, newLargePortraitScreenshotPath, newLargeLandscapeScreenshotPath)
            val smallWallPaperScreenShotStatus = isScreenshotCopyError(newSmallWallpaperScreenshotPath,
                newLargePortraitWallpaperScreenshotPath, newLargeLandscapeWallpaperScreenshotPath)
            if (newLockWallpaperPath == null ||
                smallScreenShotStatus ||
                smallWallPaperScreenShotStatus
                || newHomeWallpaperPath == null
            ) {
                Log.w(
                    TAG,
                    "applyTemplate: " + "newHomeWallpaperPath=" + newHomeWallpaperPath
                            + " newLockWallpaperPath=" + newLockWallpaperPath
                            + ", newSmallScreenshotPath=" + newSmallScreenshotPath
                            + ",  newLargePortraitScreenshotPath=" + newLargePortraitScreenshotPath
                            + ",  newLargeLandscapeScreenshotPath=" + newLargeLandscapeScreenshotPath
                            + "  newSmallWallpaperScreenshotPath=" + newSmallWallpaperScreenshotPath
                            + ",  newLargePortraitWallpaperScreenshotPath=" + newLargePortraitWallpaperScreenshotPath
                            + ",  newLargeLandscapeWallpaperScreenshotPath=" + newLargeLandscapeWallpaperScreenshotPath
                            + " newVideoDepthScreenShotPath=" + newVideoDepthScreenShotPath
                )
                EditorActivityViewModel.updateApplyStatusClone(2)
                return@withLock false
            }
            val subjectMaskPath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT_MASK)
            val cropSubjectFilePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.CROP_SUBJECT)
            // 传给壁纸应用的主体图
            val composedSubjectBitmap: Bitmap?
            if (isPresetTemplate) {
                // Preset subjects are composed from the preset files rather than copied from a
                // history folder.
                Log.i(
                    TAG,
                    "applyTemplate: compose preset subject files"
                )
                // A subject bitmap already on the info is reused; otherwise it is composed from
                // the wallpaper info with the true flag.
                var cropSubjectBitmap = applyLockWallpaper.subjectBitmap
                if (cropSubjectBitmap == null) {
                    Log.d(
                        TAG,
                        "applyHomePageTemplate: use compose subject"
                    )
                    cropSubjectBitmap = TemplatePreviewImageComposer.composeSubjectImage(applyLockWallpaper, true)
                } else {
                    Log.d(
                        TAG,
                        "applyHomePageTemplate: use cache subject"
                    )
                }
                val mask = applyLockWallpaper.mask
                // Preset depth video: the subject is recomposed and saved as WebP into
                // CROP_SUBJECT after the old file is deleted. The mask is removed, and no subject
                // bitmap goes to the wallpaper apply.
                if (isPresetDepthVideo) {
                    applyLockWallpaper.subjectBitmap = TemplatePreviewImageComposer.composeSubjectImage(applyLockWallpaper)
                    val corpSubject = copyBitmap(
                        applyLockWallpaper.subjectBitmap, cropSubjectFilePath,
                        isWebp = true, isDelete = true
                    )
                    Log.i(
                        TAG,
                        "applyTemplate: depthVideo corpSubject=$corpSubject"
                    )

                    // 增加创建文件的权限
                    FileUtil.chmod(
                        corpSubject,
                        511
                    )
                    applyLockWallpaper.cropSubject = corpSubject
                    FileUtil.delete(subjectMaskPath)
                    composedSubjectBitmap = null
                } else if (cropSubjectBitmap != null && mask != null) {
                    // With both subject and mask, doodle depth templates get a solid background
                    // composed under the subject. The preset mask is copied to SUBJECT_MASK, and
                    // the subject is saved as WebP to CROP_SUBJECT.
                    composedSubjectBitmap = tryComposeSubjectWithBackgroundColor(config, cropSubjectBitmap)
                    Log.i(
                        TAG,
                        "applyTemplate: save preset subject"
                    )
                    copyFile(
                        TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(mask), subjectMaskPath,
                        timeOut = WALLPAPER_CHANGED_TIME_OUT, needChmod = true
                    )
                    val saveResult = BitmapUtil.toWebp(
                        cropSubjectBitmap,
                        cropSubjectFilePath,
                        true
                    )
                    Log.i(
                        TAG,
                        "applyTemplate: save subject result $saveResult"
                    )

                    // 增加创建文件的权限
                    FileUtil.chmod(
                        cropSubjectFilePath,
                        511
                    )
                    applyLockWallpaper.subject = subjectMaskPath
                    applyLockWallpaper.cropSubject = cropSubjectFilePath
                } else {
                    Log.i(
                        TAG,
                        "applyTemplate: subject is null"
                    )
                    composedSubjectBitmap = null
                }
            } else {
                Log.i(
                    TAG,
                    "applyTemplate: copy history subject files"
                )
                // History subjects may be stored as SUBJECT or SUBJECT_MASK;
                // copySubjectFromHistoryCompact keeps the same kind based on the file name.
                val newSubjectPath =
                    copySubjectFromHistoryCompact(applyLockWallpaper.subject)
                val cropSubjectPath =
                    copyFile(
                        applyLockWallpaper.cropSubject,
                        cropSubjectFilePath,
                        timeOut = WALLPAPER_CHANGED_TIME_OUT, needChmod = true, isDelete = true
                    )
                // cropSubjectPath is only checked for being non-empty. The bitmap is read from the
                // info's cropSubject, still the history file at this point, or from the current
                // CROP_SUBJECT file when that one is missing.
                composedSubjectBitmap = tryComposeSubjectWithBackgroundColor(config, cropSubjectPath)
                Log.i(
                    TAG,
                    "applyTemplate: newSubjectPath=$newSubjectPath,newCropSubjectPath=$cropSubjectPath"
                )

                // 增加创建文件的权限
                FileUtil.chmod(cropSubjectPath, 511)
                applyLockWallpaper.subject = newSubjectPath
                applyLockWallpaper.cropSubject = cropSubjectPath
            }
            // Sources now point into the current-template folder; the null checks above guarantee
            // both paths are non-null.
            applyLockWallpaper.source = newLockWallpaperPath
            applyHomeWallpaper.source = newHomeWallpaperPath

            setOwnerInfo(config.lockscreenInfo)
            clearDepthVideoData(config)
            // waitResult fills supportSuperWallpaper, so it also decides whether the lock info is
            // sent to EditorServiceManager.
            callback = registerWallpaperChangedListener(waitResult, config)

            val param = WallpaperApplyParam(
                null,
                null,
                null,
                -1,
                applyLockWallpaper.magicTypeHome,
                applyLockWallpaper.enableBlurHome
            )
            // The lock wallpaper always goes into the theme history; home is added only for
            // non-preset templates whose home does not follow.
            ThemeUtil.addHistoryWallpaper(
                context,
                applyLockWallpaper
            )
            if (!isPresetTemplate && config.homeInfo.followStatus == 0) {
                ThemeUtil.addHistoryWallpaper(
                    context,
                    applyHomeWallpaper
                )
            }
            // Lock and home are applied separately unless the lock covers both screens
            // (needApplyAll) or a preset depth video is applied.
            if (!needApplyAll(composedSubjectBitmap, config) && !(isPresetTemplate && MagicType.isDepthVideo(applyLockWallpaper.magicType))) {
                // 桌面和锁屏分别设置壁纸
                canDeleteWhenApplying = false
                // Home is applied while canDeleteWhenApplying is false; the flag turns true before
                // the lock apply.
                applyWallpaperWithInfo(
                    applyHomeWallpaper,
                    newHomeWallpaperPath,
                    false,
                    null,
                    null,
                    WallpaperApplyParam.defaultInstance(),
                    false
                )
                canDeleteWhenApplying = true
                applyWallpaperWithInfo(
                    applyLockWallpaper,
                    newLockWallpaperPath,
                    true,
                    composedSubjectBitmap,
                    WallpaperController.getPickWallpaperColorInfo(
                        config.lockscreenInfo.clockInfo.templateId,
                        config.lockscreenInfo.clockInfo.style,
                        config.lockscreenInfo.signatureInfo?.alignment
                    ),
                    param,
                    false
                )
            } else {
                // 锁屏壁纸同时应用到桌面
                applyWallpaperWithInfo(
                    applyLockWallpaper,
                    newLockWallpaperPath,
                    true,
                    composedSubjectBitmap,
                    WallpaperController.getPickWallpaperColorInfo(
                        config.lockscreenInfo.clockInfo.templateId,
                        config.lockscreenInfo.clockInfo.style,
                        config.lockscreenInfo.signatureInfo?.alignment
                    ),
                    param,
                    true
                )
                // When the lock covers both screens, a video home wallpaper gets its own copy of
                // the lock video and falls back to the lock path if the copy fails. Other types
                // share the lock path.
                if (applyHomeWallpaper.resourceType == "video") {
                        val homePath = copyFile(
                            applyLockWallpaper.originResourcePath,
                            filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME),
                            timeOut = WALLPAPER_CHANGED_TIME_OUT, needChmod = true
                        )
                        applyHomeWallpaper.originResourcePath = homePath ?: applyLockWallpaper.originResourcePath
                } else {
                    applyHomeWallpaper.originResourcePath = applyLockWallpaper.originResourcePath
                }
                // Sensor parameters are shared as well, so home carries the same frames as lock.
                applyHomeWallpaper.sensorWallpaperPrams = applyLockWallpaper.sensorWallpaperPrams
                // The gallery is told about the home side with changeWallpaper false.
                notifyGalleryOnApply(
                    false, applyHomeWallpaper.resourceType ?: "image", config.homeInfo.wallpaperInfo?.extraInfo?.loopType
                )
            }
        }
        // 将偏移量叠加到矩阵的平移分量上
        config.lockscreenInfo.wallpaperInfo?.positionInfo?.offset?.let { offset ->
            if (offset.size != 4) {
                // Offsets with a length other than 4 are ignored.
                return@let
            }
            config.lockscreenInfo.wallpaperInfo?.positionInfo?.matrixArr?.let {
                // Indices 2 and 5 are Matrix.MTRANS_X and Matrix.MTRANS_Y, the same entries the
                // edit apply updates by name.
                it[2] += offset[0]
                it[5] += offset[1]
            }
        }
        // Same closing order as the edit apply: write the config, refresh the current row,
        // broadcast, wait, then delete the source folder.
        updateCurrentTemplate(config, "apply from home")
        updateCurrentHistory(config)
        notifyAppsOnApplyStateChanged()
        // 等待壁纸切换完成
        callback?.waitWallpaperChanged(context)
        tryDeleteHistoryTemplateFiles(historyLastModifiedTime)
        Log.w(
            TAG,
            "applyHomePageTemplate: complete from main"
        )
        EditorActivityViewModel.updateApplyStatusClone(2)
        // Reported as success even when a third-party wallpaper blocked the wallpaper step.
        true
    }

    /**
     * Captures the default display through hidden screen capture classes found by reflection,
     * restricted by layer name, and converts the returned buffer to a Bitmap. A missing class or
     * any exception gives null.
     */
    private fun getCurrentLockWallpaperAsBitmapW(context: Context): Bitmap? {
        try {
            val startTime = System.currentTimeMillis()
            // Tries the two class names in order and keeps the first one that loads; if neither
            // loads, the method returns null.
            val screenCaptureClazz: Class<*> = run {
                val candidates = listOf(
                    "android.window.ScreenCaptureInternal",
                    "android.window.ScreenCapture"
                )
                var found: Class<*>? = null
                for (name in candidates) {
                    try {
                        found = Class.forName(name)
                        break
                    } catch (_: Throwable) {
                    }
                }
                found
            } ?: return null
            // The nested args, builder and listener classes are resolved by name inside whichever
            // capture class was found.
            val screenCaptureCaptureArgsClazz =
                Class.forName("${screenCaptureClazz.name}\$CaptureArgs")!!
            val screenCaptureCaptureArgsBuilderClazz =
                Class.forName("${screenCaptureCaptureArgsClazz.name}\$Builder")!!
            val screenCaptureListenerClazz =
                Class.forName("${screenCaptureClazz.name}\$ScreenCaptureListener")
            val screenCaptureSynchronousScreenCaptureListenerClazz =
                Class.forName("${screenCaptureClazz.name}\$SynchronousScreenCaptureListener")
            val setExcludeOrIncludeLayerNamesMethod =
                screenCaptureCaptureArgsBuilderClazz
                    .getDeclaredMethod("setExcludeOrIncludeLayerNames", Array<String>::class.java)
            // The capture-mode setter has a different name on each of the two classes.
            val setCaptureModeMethod = if (screenCaptureClazz.name.endsWith("ScreenCaptureInternal")) {
                screenCaptureCaptureArgsBuilderClazz
                    .getDeclaredMethod("setMiCaptureMode", Integer.TYPE)
            } else {
                // android.window.ScreenCapture branch
                screenCaptureCaptureArgsBuilderClazz
                    .getDeclaredMethod("setCaptureMode", Integer.TYPE)
            }
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayId = windowManager.defaultDisplay.displayId
            // The window manager binder comes from ServiceManager and is turned into the interface
            // by asInterface, both through reflection.
            val windowManagerService = IWindowManager.Stub::class.java
                .getMethod("asInterface", IBinder::class.java)
                .invoke(
                    null,
                    ServiceManager::class.java.getMethod(
                        "getService",
                        String::class.java
                    ).invoke(null, "window")
                )
            var param: Any
            param =
                screenCaptureCaptureArgsBuilderClazz.getConstructor().newInstance()
            // The layer name list is passed to setExcludeOrIncludeLayerNames as given.
            setExcludeOrIncludeLayerNamesMethod.invoke(
                param,
                arrayOf("Wallpaper BBQ wrapper")
            )
            // The capture mode value 2 is passed unchanged.
            setCaptureModeMethod.invoke(
                param,
                2
            )
            val captureArgs =
                screenCaptureCaptureArgsBuilderClazz.getDeclaredMethod("build").invoke(param)
            // The synchronous listener comes from the class's static factory; its buffer is read
            // after captureDisplay returns.
            val captureListener =
                screenCaptureClazz.getMethod("createSyncCaptureListener")
                    .invoke(null)
            val screenCaptureClazzCaptureDisplayMethod =
                windowManagerService!!.javaClass.getMethod(
                    "captureDisplay",
                    Integer.TYPE,
                    screenCaptureCaptureArgsClazz,
                    screenCaptureListenerClazz
                )
            // Calls captureDisplay(displayId, args, listener) on the window manager service.
            screenCaptureClazzCaptureDisplayMethod.invoke(
                windowManagerService,
                displayId,
                captureArgs,
                captureListener
            )
            val graphicBuffer =
                screenCaptureSynchronousScreenCaptureListenerClazz.getMethod("getBuffer")
                    .invoke(captureListener)
            val graphicBufferClazz = graphicBuffer?.javaClass
            // Converted through the buffer's own asBitmap; a result that is not a Bitmap falls
            // through to null.
            val bitmap = graphicBufferClazz?.getMethod("asBitmap")?.invoke(graphicBuffer)
            if (bitmap is Bitmap) {
                Log.i(
                    TAG,
                    "getCurrentLockWallpaperAsBitmapW: cost ${System.currentTimeMillis() - startTime}"
                )
                return bitmap
            }
        } catch (throwable: Exception) {
            Log.i(TAG, "getCurrentLockWallpaperAsBitmapW: error msg is ${throwable.message}")
        }
        return null
    }

    /**
     * Parameter names differ from the internal ones: isCurrent fills getWallpaper, checkWallpaper
     * getSourceWallpaper, lockScreen needDarkenWallpaperFromTheme, homeScreen
     * needUpdateWallpaperInfo, info outerTarget and useDepth needLoadWallpaperIfNeeded. A null
     * target means all.
     */
    override fun currentTemplate(
        isCurrent: Boolean,
        checkWallpaper: Boolean,
        lockScreen: Boolean,
        homeScreen: Boolean,
        info: WallpaperTypeInfo?,
        useDepth: Boolean,
        wallpaperTarget: String?
    ): CommonConfig? {
        return getCurrentTemplateInternal(
            isCurrent,
            checkWallpaper,
            lockScreen,
            homeScreen,
            info,
            useDepth,
            wallpaperTarget ?: "all"
        )
    }

    /**
     * Returns null while the first screenshot cache is invalid, without touching any file.
     */
    override fun getCurrentLockScreenShot(): Bitmap? {
        if (DeviceScreenshotHelper.isFirstScreenshotCacheInvalid()) {
            Log.d(
                TAG,
                "screenshot cache invalid"
            )
            return null
        }
        // Phones, and folded devices on their small screen, read the small screenshot. Other
        // devices pick landscape or portrait from the current display orientation.
        val path =
            if (DeviceUtil.isPhone() || (DeviceUtil.isFold() && !DeviceUtil.isFoldLargeScreen(context))) {
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT)
            } else if (DeviceUtil.isDisplayLandScape(context)) {
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT)
            } else {
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT)
            }
        return BitmapUtil.fromFile(path)
    }

    /**
     * Same selection as the lock screenshot, but over the wallpaper-only screenshots.
     */
    override fun getCurrentHomeScreenShot(): Bitmap? {
        if (DeviceScreenshotHelper.isFirstScreenshotCacheInvalid()) {
            Log.d(
                TAG,
                "screenshot cache invalid"
            )
            return null
        }
        val path =
            if (DeviceUtil.isPhone() || (DeviceUtil.isFold() && !DeviceUtil.isFoldLargeScreen(context))) {
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT)
            } else if (DeviceUtil.isDisplayLandScape(context)) {
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT)
            } else {
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT)
            }
        return BitmapUtil.fromFile(path)
    }

    /**
     * Reads the cache directory plus separator plus cacheName; a missing file gives null through
     * BitmapUtil.fromFile.
     */
    override fun getPreviewCache(cacheName: String): Bitmap? {
        val previewCacheFilePath =
            filePathGenerator.getCacheDirPath() + File.separator + cacheName
        return BitmapUtil.fromFile(previewCacheFilePath)
    }

    /**
     * Creates the cache directory on first use, then writes a JPEG under the given name without
     * adding an extension.
     */
    override fun putPreviewCache(cacheName: String, preview: Bitmap): Boolean {
        val cacheDirPath = filePathGenerator.getCacheDirPath()
        if (!FileUtil.isFileExist(cacheDirPath)) {
            FileUtil.makeDirExists(cacheDirPath)
        }
        val previewCacheFilePath =
            filePathGenerator.getCacheDirPath() + File.separator + cacheName
        return BitmapUtil.toJPEG(preview, previewCacheFilePath)
    }

    /**
     * Public wrapper around getCurrentOriginalWallpaper, which prefers the current template's file
     * and falls back to the live wallpaper.
     */
    fun currentOriginWallpaper(info: WallpaperInfo?): Bitmap? {
        return getCurrentOriginalWallpaper(info)
    }

    /**
     * Loads the current subject: from SUBJECT when this app set the wallpaper, else composed from
     * wallpaper and mask.
     */
    override fun currentOriginSubject(config: CommonConfig?): Bitmap? {
        return loadCurrentTemplateSubjectCompat(config)
    }

    /**
     * After parsing, isUseCaches is also passed as isPresetTemplate to tryLoadSubjectBitmap: true
     * composes the subject as for a preset, false loads it as a history subject.
     */
    override fun getTemplate(
        configUri: String, isUseCaches: Boolean, sampleSize: Int
    ): CommonConfig? {
        Log.i(TAG, "getTemplate: $configUri")
        val templateConfig = TemplateDataUtil.getTemplateConfig(
            context, configUri, isUseCaches, sampleSize
        )
        return if (templateConfig != null) {
            Log.i(TAG, "getTemplate: config=$templateConfig")
            tryLoadSubjectBitmap(templateConfig, false, isUseCaches)
            tryLoadDepthWallpaper(templateConfig)
            templateConfig
        } else {
            null
        }
    }

    /**
     * isPreset fills the enableRecycle slot of getLosslessTemplateBitmap. Sensor wallpapers also
     * load their small thumbnail.
     */
    override fun loadTemplateWallpaper(wallpaperInfo: WallpaperInfo, isPreset: Boolean) {
        wallpaperInfo.currentWallpaper =
            getLosslessTemplateBitmap(wallpaperInfo.source, isPreset)
        if (Wallpaper.isSensorWallpaper(wallpaperInfo.resourceType)) {
            wallpaperInfo.currentSmallSensorWallpaper =
                getLosslessTemplateBitmap(
                    wallpaperInfo.sensorWallpaperPrams?.smallThumbnailPath,
                    isPreset
                )
        }
        // Preset sources get an absolute originResourcePath. source!! throws when the source is
        // null, and an empty source is left as it is.
        if (wallpaperInfo.source!!.isNotEmpty() && isPreset) {
            wallpaperInfo.originResourcePath =
                TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(wallpaperInfo.source!!)
        }
    }

    /**
     * Delegates to TemplateDataUtil with this instance's context.
     */
    override fun getPresetTemplateGroup(): List<*> {
        return TemplateDataUtil.getPresetTemplateGroup(this.context)
    }

    /**
     * Without isLoad, a bare config with only the config path is returned and the thumbnail is
     * loaded later; with isLoad the preview is composed now. presetDisplayMode lands in the slot
     * that preloadPresetTemplate calls oldConfigHash.
     */
    override fun getPresetTemplate(
        uiContext: Context,
        config: TemplateItemConfig,
        isLoad: Boolean,
        width: Int,
        height: Int,
        presetDisplayMode: Int
    ): PresetTemplateConfig {
        val configFilePath = this.filePathGenerator.generatePresetTemplateFilePath(
            config.templateName, TemplateFilePathGenerator.TemplateFileType.CONFIG
        )
        val presetConfig = if (!isLoad) {
            PresetTemplateConfig(
                null, null, null, configFilePath
                , presetDisplayMode
            )
        } else {
            preloadPresetTemplate(uiContext, config, configFilePath, width, height, presetDisplayMode)
        }
        // Every config gets a flat ColorDrawable of the item's loading color and remembers the
        // requested size on the item.
        presetConfig.loadingDrawable = getTemplateLoadingDrawable(config.loadingColor)
        config.reqWidth = width
        config.reqHeight = height
        presetConfig.isLoadCompleted = isLoad
        presetConfig.bindItemConfig = config
        return presetConfig
    }

    override fun getTemplateLoadingDrawable(loadingColor: Int): Drawable {
        return ColorDrawable(
            loadingColor
        )
    }

    /**
     * The flag selects queryAll or queryAllSupport. Rows whose timestamp folder is gone are
     * deleted, except the row with isCurrent 1.
     */
    override fun getHistoryTemplates(needLockScreenMagazineCarousel: Boolean): List<TemplateHistoryConfig> {
        val templateHistoryConfigs = if (needLockScreenMagazineCarousel) {
            templateDao.queryAll()
        } else {
            templateDao.queryAllSupport()
        }
        val allHistoryDirs = getAllHistoryDirs()
        val filteredTemplateHistoryConfigs = ArrayList<TemplateHistoryConfig>()
        for (config in templateHistoryConfigs) {
            // A null directory listing turns the pruning off, so every row is kept.
            if (allHistoryDirs != null) {
                if (!allHistoryDirs.contains(config.lastModifiedTime.toString()) && config.isCurrent != 1) {
                    Log.e(
                        TAG,
                        "history not exit:" + config.lastModifiedTime + " history=" + allHistoryDirs
                    )
                    templateDao.delete(config)
                    continue
                }
            }
            filteredTemplateHistoryConfigs.add(config)
        }
        // One-time cleanup keyed by a preference that defaults to true. The preference is set
        // false before the loop, so the cleanup runs once even if a deletion fails midway. For
        // example, rows [a, smart_frame, b] return [a, b], and the smart_frame folder and row are
        // removed.
        if (getBoolean(context, "clear_smart_frame_history_template", true)) {
            Log.i(TAG, "getHistoryTemplates: try clear smart frame templates")
            putBoolean(context, "clear_smart_frame_history_template", false)
            val templates = ArrayList<TemplateHistoryConfig>()
            for (config in filteredTemplateHistoryConfigs) {
                val isSmartFrameTemplate = config.templateId == "smart_frame"
                if (isSmartFrameTemplate) {
                    Log.i(TAG, "getHistoryTemplates: clear smart frame template")
                    tryDeleteHistoryTemplateFiles(config.lastModifiedTime)
                    templateDao.delete(config)
                }
                if (!isSmartFrameTemplate) {
                    templates.add(config)
                }
            }
            return templates
        } else {
            return filteredTemplateHistoryConfigs
        }
    }

    /**
     * Names of the history root's child folders, which are lastModifiedTime values written as
     * text.
     */
    fun getAllHistoryDirs(): Set<String>? {
        return FileUtil.getChildDirs(filePathGenerator.generateHistoryRootDir())
    }

    /**
     * Returns true when WallpaperController reports that its own component is not in use for that
     * screen; the local variable holds that negated value.
     */
    override fun isThirdPartyWallpaper(which: WallpaperWhich): Boolean {
        val isMiuiWallpaperComponentUsing =
            !WallpaperController.getInstance(context)
                .isMiuiWallpaperComponentUsing(which.which)
        Log.i(TAG, "isThirdPartyWallpaper: $isMiuiWallpaperComponentUsing")
        return isMiuiWallpaperComponentUsing
    }

    /**
     * Only preset templates whose lock info is a preset depth video are changed; anything else
     * returns untouched.
     */
    private fun imageToVideoIfPresetDepthVideo(
        config: CommonConfig?,
        isPreset: Boolean
    ) {
        if (!isPreset) {
            return
        }
        if (config == null) {
            Log.w(TAG, "createWallpaperInfo: templateConfig is null")
            return
        }
        if (DepthPresetDownloadManager.isPresetDepthVideo(
                config.lockscreenInfo?.wallpaperInfo,
                isPreset
            )
        ) {
            val path =
                DepthPresetDownloadManager.getPresetDepthVideoPath(config.lockscreenInfo?.wallpaperInfo)
            // Builds a video lock info at the downloaded path that keeps the preset source and
            // mask, with the depth-video type and videoType 1.
            val wallpaperInfo = WallpaperInfo(
                source = config.lockscreenInfo?.wallpaperInfo?.source ?: path,
                mask = config.lockscreenInfo?.wallpaperInfo?.mask,
                resourceType = "video",
                originResourcePath = path,
                isDepthVideo = true,
                magicType = MagicType.TYPE_DEPTH_VIDEO,
                depthVideo = path,
                videoType = 1
            )
            // Home becomes a copy of it without depth: magicType 0 and no depth video flag or
            // path.
            val homeWallpaperInfo = wallpaperInfo.copy(
                magicType = 0,
                isDepthVideo = false,
                depthVideo = null
            )
            wallpaperInfo.sha1 = config.lockscreenInfo?.wallpaperInfo?.sha1
            wallpaperInfo.videoName = config.lockscreenInfo?.wallpaperInfo?.videoName

            // The original infos move to wallpaperInfoForVideo and stay there until
            // clearDepthVideoData drops them.
            val originWallpaperInfo = config.lockscreenInfo?.wallpaperInfo
            val homeOriginWallpaperInfo = config.homeInfo?.wallpaperInfo

            config.lockscreenInfo?.wallpaperInfo = wallpaperInfo
            config.lockscreenInfo?.wallpaperInfoForVideo = originWallpaperInfo
            config.homeInfo?.wallpaperInfo = homeWallpaperInfo
            config.homeInfo?.wallpaperInfoForVideo = homeOriginWallpaperInfo
        }
    }

    private fun clearDepthVideoData(
        commonConfig: CommonConfig?
    ) {
        // videoType 2 keeps the download url and the video infos. Any other value clears them, and
        // depthVideo is blanked unless the info is a depth video.
        if (commonConfig?.lockscreenInfo?.wallpaperInfo?.videoType != 2) {
            commonConfig?.lockscreenInfo?.apply {
                wallpaperInfo?.downloadUrl = null
                wallpaperInfoForVideo = null
                if (!MagicType.isDepthVideo(wallpaperInfo?.magicType) && wallpaperInfo?.isDepthVideo != true
                ) {
                    wallpaperInfo?.depthVideo = ""
                }
            }
        }

        // Same rules for the home side.
        if (commonConfig?.homeInfo?.wallpaperInfo?.videoType != 2) {
            commonConfig?.homeInfo?.apply {
                wallpaperInfo?.downloadUrl = null
                wallpaperInfoForVideo = null
                if (!MagicType.isDepthVideo(wallpaperInfo?.magicType) && wallpaperInfo?.isDepthVideo != true
                ) {
                    wallpaperInfo?.depthVideo = ""
                }
            }
        }

        // 锁屏不是景深视频时，删除景深视频锁屏截图
        if (!MagicType.isDepthVideo(commonConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) {
            // A lock side that is no longer a depth video loses its depth video screenshot.
            FileUtil.delete(
                filePathGenerator.generateDepthVideoWallpaperFilePath(
                    TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
                )
            )
        }
    }

    /**
     * A null path gives null. A path ending in the SUBJECT file name copies to the current SUBJECT
     * file, anything else to SUBJECT_MASK, so a history mask stays a mask.
     */
    private fun copySubjectFromHistoryCompact(subjectPath: String?): String? {
        Log.i(TAG, "copySubjectFromHistoryCompact: subjectPath=$subjectPath")
        subjectPath ?: return null

        val fileType = TemplateFilePathGenerator.TemplateFileType.SUBJECT.takeIf {
            subjectPath.endsWith(it.fileName)
        } ?: TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
        val currentPath = filePathGenerator.generateCurrentTemplateFilePath(fileType)
        return copyFile(subjectPath, currentPath)
    }

    /**
     * The toast is posted through Task rather than shown on the calling thread.
     */
    private fun showCantApplyThirdPartyWallpaperToast() {
        Task.create {}.post {
            ToastUtil.showText(context, R.string.kg_tip_cant_get_third_party_wallpaper)
        }
    }

    /**
     * Returns null for an empty path or when the template is not a doodle depth template;
     * otherwise it composes from the subject file that getCurrentWallpaperPathSafely finds.
     */
    override fun tryComposeSubjectWithBackgroundColor(
        config: CommonConfig,
        subjectPath: String?
    ): Bitmap? {
        if (subjectPath.isNullOrEmpty() || !shouldSubjectWithBackgroundColor(config)) {
            return null
        }

        val subjectFilePath = getCurrentWallpaperPathSafely(
            config.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
        )
        val subjectBitmap = BitmapUtil.fromFile(subjectFilePath) ?: return null
        return tryComposeSubjectWithBackgroundColor(config, subjectBitmap)
    }

    /**
     * Only doodle templates with a depth lock wallpaper put a solid background under the subject.
     */
    fun shouldSubjectWithBackgroundColor(config: CommonConfig): Boolean {
        return "doodle" == config.lockscreenInfo.clockInfo.templateId &&
            MagicType.isDepth(config.lockscreenInfo.wallpaperInfo?.magicType)
    }

    override fun tryComposeSubjectWithBackgroundColor(
        config: CommonConfig,
        subject: Bitmap
    ): Bitmap? {
        if (!shouldSubjectWithBackgroundColor(config)) {
            return null
        }
        // The background is the doodle's solid color, or white when none is set.
        val bgColor = config.lockscreenInfo.doodle?.solidColor ?: Color.WHITE
        val width = subject.width
        val height = subject.height
        // The result has the subject's size; it is wide color only when the subject is wide color
        // and the lock info also says so.
        val composeBitmap = BitmapCreator.createBitmap(
            width, height, Bitmap.Config.ARGB_8888, 
            if(WideColorGamutManager.isWideColorBitmap(subject)) {
                config.lockscreenInfo.wallpaperInfo?.isWideColorGamut() == true
            }else{
                false
            })

        // The color is drawn first and the subject at the origin, so transparent subject pixels
        // show the background.
        val canvas = Canvas(composeBitmap).apply {
            drawColor(bgColor)
            drawBitmap(subject, 0f, 0f, Paint())
        }
        return composeBitmap
    }

    override fun getHistoryTemplate(id: Long): TemplateHistoryConfig? {
        // Ids that do not come from a history source return null without a query; query errors are
        // logged and give null.
        if (!TemplateSource.isFromHistoryTemplate(id)) return null
        try {
            return templateDao.query(id)
        } catch (e: Exception) {
            Log.e(TAG, "getHistoryTemplate: ", e)
        }
        return null
    }

    fun tryDeleteHistoryTemplateFiles(lastModifyTime: Long?) {
        // A null time means there is no history folder to delete.
        if (lastModifyTime != null) {
            FileUtil.deleteFolder(filePathGenerator.generateHistoryTemplateDir(lastModifyTime))
            Log.i(TAG, "clearTemplateFilesByLastModifyTime: delete folder lastModifyTime")
        }
    }

    /**
     * Resolution order: the given bitmap is written as JPEG; else fallbackRelPath is copied; else,
     * for the three wallpaper screenshot types only, the home wallpaper file is decoded, cropped
     * when positionInfo has positive width and height, and written. For example, left 0, right
     * 1080, top 200, bottom 2600 crops a 1080 by 2400 region. A failed bitmap write returns null
     * without trying the fallbacks.
     */
    private fun saveScreenshotToCurrentDir(
        srcPath: Bitmap?,
        fallbackRelPath: String?,
        filename: TemplateFilePathGenerator.TemplateFileType,
        wallPaperPath: String? = null,
        positionInfo: WallpaperPositionInfo? = null
    ): String? {
        val currentScreenshotPath = filePathGenerator.generateCurrentTemplateFilePath(filename);
        Log.w(TAG, "saveScreenshotToCurrent: currentScreenshotPath = $currentScreenshotPath");
        if (srcPath != null) {
            val result = BitmapUtil.toJPEG(srcPath, currentScreenshotPath)
            if (!result) {
                Log.w(TAG, "saveScreenshotToCurrent: save screenshot to current error! filename = $filename");
                return null
            }
            Log.d(TAG, "saveScreenshotToCurrentDir: return currentScreenshotPath")
            return currentScreenshotPath
        }
        else if (fallbackRelPath != null) {
            Log.d(TAG, "saveScreenshotToCurrentDir: fallbackRelPath != null")
            return copyFile(fallbackRelPath, currentScreenshotPath);
        }
        else if (
            filename == TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT ||
            filename == TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT ||
            filename == TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
        ) {
            // 历史截图和新建截图都为空时，使用壁纸文件作为兜底截图
            if (wallPaperPath.isNullOrEmpty() || !FileUtil.isFileExist(wallPaperPath)) {
                Log.w(
                    TAG,
                    "saveScreenshotToCurrentDir: fallback wallpaper path invalid, type=$filename path=$wallPaperPath"
                )
                return null
            }

            var fallbackBitmap = BitmapUtil.fromFile(wallPaperPath)
            if (fallbackBitmap != null
                && positionInfo != null
                && positionInfo.right > positionInfo.left
                && positionInfo.bottom > positionInfo.top
            ) {
                // cropBitmap throws when BitmapUtil cannot crop, and that exception reaches the
                // caller.
                fallbackBitmap = cropBitmap(fallbackBitmap, positionInfo, true)
            }
            if (fallbackBitmap != null && BitmapUtil.toJPEG(fallbackBitmap, currentScreenshotPath)) {
                Log.w(TAG, "saveScreenshotToCurrentDir: create fallback screenshot success, type=$filename")
                return currentScreenshotPath
            }
            Log.w(TAG, "saveScreenshotToCurrentDir: create fallback screenshot failed, type=$filename")
        }

        // Non-wallpaper screenshots with neither a bitmap nor a fallback path return null.
        return null;
    }

    private fun setOwnerInfo(commonConfig: TemplateConfig?) {
        val templateId = commonConfig?.clockInfo?.templateId
        // Only the three classic template ids write owner info; a null signature writes an empty
        // one.
        if (TextUtils.equals(templateId, "classic") ||
            TextUtils.equals(templateId, "classic_plus") ||
            TextUtils.equals(templateId, "classic_max")
        ) {
            val classicSignature = commonConfig?.clockInfo?.classicSignature ?: ""
            Log.i(TAG, "classicSignature:=$classicSignature")
            LockPatternUtils.setOwnerInfo(context, classicSignature)
        }
    }

    private fun getOwnerInfo(): String? {
        return LockPatternUtils.getOwnerInfo(context)
    }

    private fun closeFashionGalleryIfNeeded(
        context: Context,
        lockWallpaperType: String?,
        homeWallpaperType: String?
    ) {
        Log.d(TAG, "closeFashionGalleryIfNeeded : $lockWallpaperType, $homeWallpaperType")
        // Local helper applied to each side; only sensor, video and super_wallpaper types act.
        // International builds close the lock magazine when the gallery is installed and open;
        // other builds notify the gallery with loop type -1 for both sides.
        fun closeIfNeeded(type: String?, isLock: Boolean) {
            when (type) {
                "sensor",
                "video",
                "super_wallpaper" -> {
                    if (DeviceUtil.isInternationalBuild()) {
                        // 国际版只关闭锁屏画报
                        if (isLock && FashionGalleryHelper.isGalleryInstalledAndOpen(context)) {
                            FashionGalleryHelper.closeLockscreenMagazine(context, type)
                        }
                    }else{
                        notifyGalleryOnApply(isLock, type, -1)
                    }
                }
            }
        }

        closeIfNeeded(lockWallpaperType, true)
        closeIfNeeded(homeWallpaperType, false)
    }

    // 从壁纸中取加载颜色
    private fun pickWallpaperLoadingColor(
        bitmap: Bitmap?,
        wallpaperType: WallpaperWhich
    ) {
        // Asks WallpaperController for the bitmap's dynamic colors and keeps the secondary70 entry
        // when it is an Int; otherwise the previous loading color stays. Errors are only logged.
        try {
            if (bitmap == null) {
                Log.w(TAG, "pickWallpaperLoadingColor: wallpaper == null")
                return
            }
            val wallpaperColors = WallpaperController.getInstance(context).getDynamicColor(
                context, bitmap, null, null, -1, -1, null, wallpaperType
            )
            val color = wallpaperColors?.get("secondary70") as? Int
            if (color != null) {
                currentTemplateLoadingColor = color
            }
            Log.i(TAG, "pickWallpaperSolidColor: $color")
        } catch (e: Exception) {
            Log.e(TAG, "pickWallpaperSolidColor: ", e)
        }
    }

    private fun registerWallpaperChangedListener(
        supportSuperWallpaper: Boolean,
        commonConfig: CommonConfig
    ): WallpaperChangedListener {
        // When the flag is set, the lock info is sent to EditorServiceManager before the listener
        // is registered.
        if (supportSuperWallpaper) {
            EditorServiceManager.getInstance().sendTemplateData(commonConfig.lockscreenInfo)
        }
        // The listener is keyed on the lock magic type, 0 when the info is missing, and on the
        // resource type.
        return WallpaperChangedListener.register(
            context,
            commonConfig.lockscreenInfo.wallpaperInfo?.magicType ?: 0,
            commonConfig.lockscreenInfo.wallpaperInfo?.resourceType
        )
    }

    override fun reapplyCurrentWallpaper(
        wallpaperInfo: WallpaperInfo?,
        homeWallpaperInfo: WallpaperInfo?,
        pickWallpaperColorInfo: PickWallpaperColorInfo
    ) {
        Log.i(TAG, "applyWallpaperInThirdPartyTheme")
        // A null lock or home info returns before the apply status is touched.
        if (wallpaperInfo == null) {
            Log.w(TAG, "applyWallpaperInThirdPartyTheme: wallpaperInfo is null")
            return
        }
        if (homeWallpaperInfo == null) {
            Log.w(TAG, "applyWallpaperInThirdPartyTheme: homeWallpaperInfo is null")
            return
        }
        // Status is 1 during the apply and 2 after the wait.
        EditorActivityViewModel.updateApplyStatusClone(1)
        val wallpaperListener = WallpaperChangedListener.register(
            context,
            wallpaperInfo.magicType,
            wallpaperInfo.resourceType
        )

        val wallpaperApplyParam = WallpaperApplyParam.defaultInstance()
        // Home is applied first with default params, then lock, whose lock flag comes from its
        // infoType.
        applyWallpaperWithInfo(
            homeWallpaperInfo,
            homeWallpaperInfo.source!!,
            false,
            null,
            null,
            WallpaperApplyParam.defaultInstance(),
            false
        )
        applyWallpaperWithInfo(
            wallpaperInfo,
            wallpaperInfo.source!!,
            wallpaperInfo.infoType == WallpaperInfoType.LOCK_WALLPAPER,
            null,
            pickWallpaperColorInfo,
            wallpaperApplyParam,
            false
        )
        // Blocks on the lock listener that was registered before either apply.
        wallpaperListener.waitWallpaperChanged(context)
        EditorActivityViewModel.updateApplyStatusClone(2)
    }

    override fun clearHistoryTemplate() {
        // Clears every row; the history folders on disk are not touched here.
        templateDao.clear()
    }

    override fun saveCurrentTemplateScreenshot(screenshotSource: ScreenshotSource) {
        // The dual-clock state is recorded together with the screenshots.
        currentTemplateDualClock = isDualClock() //标记当前模板是否含有双时钟
        Log.i(TAG, "saveCurrentTemplateScreenshot: currentTemplateDualClock=$currentTemplateDualClock")

        // Each non-null screenshot is saved under its own current-template file type; null ones
        // are skipped.
        screenshotSource.smallScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
            )
        }
        screenshotSource.largePortraitScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            )
        }
        screenshotSource.largeLandscapeScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            )
        }
        screenshotSource.smallWallpaperScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT
            )
        }
        screenshotSource.largePortWallpaperScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT
            )
        }
        screenshotSource.largeLandWallpaperScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
            )
        }
    }

    private fun saveCurrentTemplateScreenshotForScreenshotType(bitmap: Bitmap?, type: TemplateFileType) {
        if (bitmap != null) {
            // Outside the editor process the file is written through the template file provider's
            // descriptor; inside, straight to the current-template path.
            val result = if (!Process.isKeyguardeditorProcess) {
                // 非编辑器进程通过 Provider 获取文件描述符写入
                saveCurrentTemplateScreenshotByProvider(bitmap, type.fileName)
            } else {
                BitmapUtil.toJPEG(bitmap, filePathGenerator.generateCurrentTemplateFilePath(type))
            }
            Log.i(TAG, "saveCurrentTemplateScreenshotForScreenshotType -> save result: $result, screenshotType = $type")
        } else {
            Log.w(
                TAG,
                "saveCurrentTemplateScreenshotForScreenshotType -> save failed: screenshotBitmap = null. screenshotType = $type"
            )
        }
    }

    /**
     * Calls callGetFileDescriptorByFileName on the provider with file_type 1 and mode w, then
     * writes a JPEG to the returned descriptor. The descriptor is closed in finally, and any
     * exception gives false.
     */
    private fun saveCurrentTemplateScreenshotByProvider(bitmap: Bitmap, fileName: String): Boolean {
        var descriptor: ParcelFileDescriptor? = null
        try {
            val bundle = Bundle()
            bundle.putInt("file_type", 1)
            bundle.putString("file_mode", "w")
            val result = context.contentResolver.call(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                "callGetFileDescriptorByFileName",
                fileName,
                bundle
            )
            descriptor = result?.getParcelable<ParcelFileDescriptor>("parcelFileDescriptor")
            return BitmapUtil.toJPEG(bitmap, descriptor)
        } catch (e: Exception) {
            Log.e(TAG, "saveCurrentTemplateScreenshotByProvider: $e")
            return false
        } finally {
            descriptor?.close()
        }
    }

    override fun getLosslessTemplateBitmap(path: String?, enableRecycle: Boolean, downSample: Int, position: Int): Bitmap? {
        // Passes true as the last argument, as the preview loads do.
        return TemplateDataUtil.getTemplateBitmap(path, enableRecycle, downSample, position, true)
    }

    fun isDualClock(): Boolean {
        return DualClockManager.isDualClockAvailable(context)
    }

    private fun checkProcess() {
        // Allows only the theme manager process, the editor process and the AOD process; any other
        // process gets an IllegalStateException, so callers passing needCheckProcess must run in
        // one of those.
        val processName = Application.getProcessName()
        if ("com.android.thememanager" != processName &&
            !Process.isKeyguardeditorProcess &&
            !Process.isAodProcess
        ) {
            throw IllegalStateException("error process, $processName")
        }
    }

    override fun updateCurrentTemplate(config: CommonConfig, tag: String, needTrack: Boolean, needCheckProcess: Boolean) {
        // Stamps version 3 on the config and its lock info, the update time, and this process name
        // as lastUpdate, then sets the classic line and serializes. tag only appears in logs.
        val timeStamp = System.currentTimeMillis()
        Log.d(TAG, "updateCurrentTemplate: tag=$tag timeStamp=$timeStamp $config")
        if (needCheckProcess) {
            checkProcess()
        }
        config.version = 3
        config.lockscreenInfo.version = 3
        config.updateTemplate = timeStamp
        // deleteCurrentIfDefault compares lastUpdate with the process name.
        config.lastUpdate = Application.getProcessName()
        setClassicSignatureClassLine(config)
        val json = GSON_SINGLETON.toJson(config)
        // While waiting, the JSON replaces any earlier parked JSON and is written only by
        // flushConfigJson.
        if (waitFlushConfigForLockTransform) {
            configJsonForFlush = json
        } else {
            writeTemplateInfo(json, "update template")
        }
        // The random color type is saved for the new lock info whether the JSON was written or
        // parked.
        RandomColorUtil.updateCurrentRandomColorType(
            context,
            config.lockscreenInfo
        )
        // Tracking is on by default and skipped when needTrack is false.
        if (needTrack) {
            TrackHelper.trackCurrentTemplate(context, config)
        }
    }

    override fun writeTemplateInfo(jsonStr: String, tag: String) {
        Log.d(TAG, "writeTemplateInfo: tag=$tag")
        // Writing Settings.Secure requires the caller to hold permission to write secure settings.
        // Observers of the key are then notified with flag value 32768.
        Settings.Secure.putString(context.contentResolver, "constant_template_editor_info", jsonStr)
        context.contentResolver.notifyChange(
            Settings.Secure.getUriFor("constant_template_editor_info"),
            null,
            // 1 << 15: ContentResolver.NOTIFY_NO_DELAY (hidden API)
            32768
        )
    }

    /**
     * 读取配置文件字符串
     *
     * 有暂存的待写入配置时直接返回它，否则从系统Setting读取
     */
    fun readTemplateInfo(): String? {
        return configJsonForFlush
            ?: Settings.Secure.getString(context.contentResolver, "constant_template_editor_info")
    }

    private fun setClassicSignatureClassLine(templateConfig: CommonConfig) {
        val clockInfo = templateConfig.lockscreenInfo.clockInfo
        // This is a contains check, so every template id containing classic qualifies, and only
        // while the gallery is opened. Line five becomes 0 when both owner info and classic
        // signature are empty, and 12 otherwise.
        if (clockInfo?.templateId?.contains("classic") == true &&
            FashionGalleryHelper.obtainFashionGalleryOpened(context)
        ) {
            val value = TextUtils.isEmpty(getOwnerInfo()) && TextUtils.isEmpty(clockInfo.classicSignature)
            clockInfo.classicLine5 = if (value) {
                0
            } else {
                12
            }
            Log.i(TAG, "setClassicSignatureClassLine classicLine5 = ${clockInfo.classicLine5}")
        }
    }

    override fun tryClearLocalInvalidWallpaper(): Int {
        // Only the editor process cleans, and only when canDeleteWhenApplying allows it; otherwise
        // the result is 0 and nothing is deleted.
        if (!Process.isKeyguardeditorProcess) {
            return 0
        }
        if (!canDeleteWhenApplying) {
            return 0
        }
        val wallpaperController = WallpaperController.getInstance(context, false)
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        val homeWallpaperSetPkg = homeWallpaperSetPkg
        // A super save power wallpaper on either side blocks every deletion below.
        val isLockSuperSavePower = "super_save_power" == wallpaperController.lockWallpaperType
        val isHomeSuperSavePower = "super_save_power" == wallpaperController.homeWallpaperType
        val isAnySuperSavePower = isLockSuperSavePower || isHomeSuperSavePower
        Log.i(
            TAG,
            "lockWallpaperSetPkg = $lockWallpaperSetPkg homeWallpaperSetPkg = $homeWallpaperSetPkg " +
                "isLockSuperSavePower=$isLockSuperSavePower isHomeSuperSavePower=$isHomeSuperSavePower"
        )
        // When the theme manager package set the lock wallpaper, the current subject mask is
        // removed; the setting is read a second time for the comparison.
        if (!isAnySuperSavePower && !isThirdPartyTheme() &&
            lockWallpaperSetPkg != null &&
            this.lockWallpaperSetPkg == "com.android.thememanager"
        ) {
            FileUtil.delete(
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT_MASK)
            )
        }
        // Home is invalid when a setter package is recorded and it is not the one
        // isHomeSetPkgSupportDepth accepts. Its image and video copies are then deleted.
        val homeWallpaperInvalid = !isAnySuperSavePower &&
            !isThirdPartyTheme() &&
            homeWallpaperSetPkg != null &&
            !isHomeSetPkgSupportDepth()
        if (homeWallpaperInvalid) {
            // clear invalid home wallpaper
            try {
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME)
                )
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME)
                )
            } catch (e: Exception) {
                Log.e(TAG, "tryClearLocalInvalidWallpaper: $e")
            }
        }
        // Lock invalidity follows the same rule, and then every lock-side file is deleted, sensor
        // previews and the depth video screenshot included.
        val lockWallpaperInvalid = !isAnySuperSavePower &&
            !isThirdPartyTheme() &&
            lockWallpaperSetPkg != null &&
            !isLockSetPkgSupportDepth()
        if (lockWallpaperInvalid) {
            Log.i(TAG, "deleteOriginalLockWallpaper")
            try {
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT_MASK))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN))
                FileUtil.delete(filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK))
                // After the deletions the stored config is rewritten without tracking, and
                // CROP_SUBJECT is deleted after that rewrite.
                val templateConfig = getCurrentTemplateConfigInternal()
                templateConfig?.let {
                    val wallpaperInfo = templateConfig.lockscreenInfo.wallpaperInfo
                    wallpaperInfo?.magicType
                    updateCurrentTemplate(templateConfig, "clearInvalidWallpaper", false)
                }
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.CROP_SUBJECT)
                )
            } catch (e: Exception) {
                Log.e(TAG, "tryClearLocalInvalidWallpaper: $e")
            }
        }
        // Result code: 1 home only, 2 lock only, 3 both, 0 none. For example, home invalid with
        // lock valid returns 1, which getCurrentTemplateInternal turns into a home reload from the
        // wallpaper service.
        return if (homeWallpaperInvalid && lockWallpaperInvalid) {
            3
        } else if (homeWallpaperInvalid) {
            1
        } else if (lockWallpaperInvalid) {
            2
        } else {
            0
        }
    }

    override fun getCurrentTemplateWallpaperPath(): String {
        // Fixed lock wallpaper path of the current template, whether or not the file exists.
        return filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER)
    }

    override fun isMiuiSetLockWallpaper(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isMiuiSetLockWallpaper: setLockWallpaperPkg=$lockWallpaperSetPkg")
        // Counts the gallery package, the package isLockSetPkgSupportDepth accepts, and the theme
        // manager package as setters of the lock wallpaper.
        return lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage() ||
            lockWallpaperSetPkg == "com.miui.aod" ||
            lockWallpaperSetPkg == "com.android.thememanager"
    }

    override fun currentWallPaperPath(wallpaperInfo: WallpaperInfo?): String? {
        // A gallery wallpaper set by the gallery package always maps to the generated path;
        // anything else uses the config path when that file exists, and the generated one
        // otherwise.
        val path = if (wallpaperInfo != null && "gallery" == wallpaperInfo.resourceType &&
            lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage()
        ) {
            filePathGenerator.generateCurrentTemplateFilePath(wallpaperInfo.wallpaperFileType)
        } else {
            getCurrentWallpaperPathSafely(
                wallpaperInfo,
                wallpaperInfo?.wallpaperFileType ?: TemplateFileType.WALLPAPER
            )
        }
        Log.i(
            TAG,
            "getCurrentOriginalWallpaper: $path, wallpaperInfo?.resourceType=${wallpaperInfo?.resourceType}"
        )
        return path
    }

    private fun isGallerySetLockWallpaper(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isGallerySetLockWallpaper: setLockWallpaperPkg=$lockWallpaperSetPkg")
        return lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage()
    }

    private fun isEditorSetLockWallpaper(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isEditorSetLockWallpaper: setLockWallpaperPkg=$lockWallpaperSetPkg")
        // Compares the setter with this app's own package name.
        return lockWallpaperSetPkg == context.packageName
    }

    override fun isLockSetPkgSupportDepth(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isLockSetPkgSupportDepth: setLockWallpaperPkg=$lockWallpaperSetPkg")
        // Only one setter package counts as supporting depth; any other setter, or none, gives
        // false.
        return lockWallpaperSetPkg == "com.miui.aod"
    }

    override fun isHomeSetPkgSupportDepth(): Boolean {
        val homeWallpaperSetPkg = homeWallpaperSetPkg
        Log.d(
            TAG,
            "isHomeSetPkgSupportDepth: homeWallpaperSetPkg=$homeWallpaperSetPkg"
        )
        // Same single-package check for the home setter.
        return homeWallpaperSetPkg == "com.miui.aod"
    }

    /**
     * Sets one wallpaper from a WallpaperInfo and its image path, dispatching on resourceType.
     * Every error is caught and logged, so callers never see a failure.
     */
    private fun applyWallpaperWithInfo(
        wallpaperInfo: WallpaperInfo,
        newWallpaperPath: String?,
        isLock: Boolean, inputWallpaper: Bitmap? = null,
        pickWallpaperColorInfo: PickWallpaperColorInfo?,
        param: WallpaperApplyParam,
        applyAll: Boolean
    ) {
        Log.i(TAG, "applyWallpaper: $wallpaperInfo, isLock=$isLock")
        try {
            val wallpaperController = WallpaperController.getInstance(context)
            wallpaperController.setPickWallpaperColorInfo(pickWallpaperColorInfo)
            // Blur is used only where the type supports it and the info enables it.
            val isBlur =
                Wallpaper.isSupportBlurWallpaperType(wallpaperInfo.resourceType, wallpaperInfo.magicType) && wallpaperInfo.enableBlur
            // Loop state for this screen, from the gallery's loop type.
            val isLoop = FashionGalleryHelper.isLoop(context, isLock, wallpaperInfo.extraInfo?.loopType)
            when (wallpaperInfo.resourceType) {
                "sensor" -> {
                    // For sensor, applySensorWallpaper receives true, the blur flag, applyAll and
                    // the lock flag in its positional slots; the last one picks the lock or home
                    // video file.
                    applySensorWallpaper(wallpaperInfo, true, isBlur, applyAll, isLock)
                }
                "video" -> {
                    // The video is copied into the lock or home video file with a 1000 ms limit
                    // and no delete. The copy result, possibly null, replaces originResourcePath.
                    wallpaperInfo.originResourcePath = copyFile(
                        wallpaperInfo.originResourcePath, filePathGenerator.generateCurrentTemplateFilePath(
                            if (isLock) TemplateFileType.VIDEO_WALLPAPER else TemplateFileType.VIDEO_WALLPAPER_HOME
                        ),
                        false,
                        1000L,
                        true,
                        false
                    )
                    // Depth videos also record the copied path as depthVideo.
                    if (MagicType.isDepthVideo(wallpaperInfo.magicType) || wallpaperInfo.isDepthVideo) {
                        wallpaperInfo.depthVideo = wallpaperInfo.originResourcePath
                    }
                    // The preview bitmap is decoded from the wallpaper image path, and a looping
                    // gallery passes 1 in the doodle slot.
                    val previewDrawable = BitmapUtil.fromFile(newWallpaperPath)
                    wallpaperController.applyVideoWallpaper(
                        wallpaperInfo.originResourcePath, previewDrawable,
                        wallpaperInfo.magicType, wallpaperInfo.isSupportLoop == true, isLock,
                        true, isBlur, applyAll, if (isLoop) 1 else wallpaperInfo.enableDoodle,
                        wallpaperInfo.isSupportFullScreenAod
                    )
                }
                "super_wallpaper" -> {
                    // Passes originResourcePath as the super wallpaper; when the info was built by
                    // updateCurrentTemplateWallpaperInfo, this is the name getSuperWallpaperName
                    // returned.
                    wallpaperController.applySuperWallpaper(
                        wallpaperInfo.originResourcePath,
                        context,
                        isBlur
                    )
                }
                "gallery" -> {
                    Log.i(TAG, "applyWallpaper: RESOURCE_TYPE_GALLERY -> isLoop = $isLoop")
                    // Gallery wallpapers apply as gallery only while looping; otherwise they apply
                    // as a plain image with the loop flag false.
                    if (isLoop) {
                        applyGalleryWallpaper(wallpaperInfo, newWallpaperPath, isLock, isBlur)
                    } else {
                        applyImageWallpaper(wallpaperInfo, newWallpaperPath, false, isLock, isBlur, inputWallpaper, param, applyAll)
                    }
                }
                else -> {
                    Log.i(TAG, "applyWallpaper: RESOURCE_TYPE_IMAGE -> isLoop = $isLoop")
                    // Everything else, image included, goes down the image path together with the
                    // loop flag.
                    applyImageWallpaper(wallpaperInfo, newWallpaperPath, isLoop, isLock, isBlur, inputWallpaper, param, applyAll)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyWallpaper: $e")
        }
    }

    /**
     * Decodes the file, crops it to positionInfo when present, and applies it through the gallery
     * overload with the home-only flag set. The caller's lock flag lands in isLockScreen and the
     * blur flag in isFromSettings; a missing file is only logged.
     */
    private fun applyGalleryWallpaper(wallpaperInfo: WallpaperInfo, wallpaperPath: String?, applyAll: Boolean, isBlur: Boolean) {
        Log.i(
            TAG,
            "applyGalleryWallpaper -> wallpaperInfo: $wallpaperInfo,  wallpaperPath: $wallpaperPath"
        )
        val bitmap = BitmapCreator.decodeFile(wallpaperPath)
        val positionInfo = wallpaperInfo.positionInfo
        if (bitmap != null) {
            val canvasBitmap =
                if (positionInfo != null) cropBitmap(bitmap, positionInfo, true) else bitmap
            applyGalleryWallpaper(
                canvasBitmap,
                true,
                wallpaperInfo,
                wallpaperPath,
                applyAll,
                isBlur
            )
        } else {
            Log.w(TAG, "applyGalleryWallpaper: wallpaper == null")
        }
    }

    /**
     * Uses param.sourceWallpaper when it is set, else decodes the path, crops to positionInfo when
     * present and applies through the bitmap overload. Slots move by position: isFashion becomes
     * isSupportDepthWallpaperChanged, applyAll isLock, isBlur isLoopRunning, inputWallpaper
     * maskBitmap and lockApplied useAOSP.
     */
    private fun applyImageWallpaper(
        wallpaperInfo: WallpaperInfo,
        wallpaperPath: String?,
        isFashion: Boolean,
        applyAll: Boolean,
        isBlur: Boolean,
        inputWallpaper: Bitmap?,
        param: WallpaperApplyParam,
        lockApplied: Boolean
    ) {
        Log.i(
            TAG,
            "applyImageWallpaper -> isLock=$applyAll isGalleryOpened: $isFashion, wallpaperPath: $wallpaperPath" +
                " applyAll=$lockApplied, wallpaperInfo: $wallpaperInfo"
        )
        val wallpaper: Bitmap? = param.sourceWallpaper ?: BitmapCreator.decodeFile(wallpaperPath)
        val positionInfo = wallpaperInfo.positionInfo
        if (wallpaper != null) {
            val canvasBitmap =
                if (positionInfo != null) cropBitmap(wallpaper, positionInfo, true) else wallpaper
            // The uncropped width and height travel as the size pair.
            applyImageWallpaper(
                canvasBitmap, true, wallpaperPath,
                wallpaperInfo, isFashion, applyAll, isBlur, inputWallpaper, Pair(wallpaper.width, wallpaper.height),
                param, lockApplied
            )
        } else {
            Log.w(TAG, "applyImageWallpaper: wallpaper == null")
        }
    }

    /**
     * Copies the origin file and, when asked, a cropped copy into the current folder, turns them
     * into content uris and hands them to the gallery asynchronously; any error is logged. Callers
     * fill galleryId with the resource type, the isLock slot with whether positionInfo exists,
     * owner with the gallery content, canvasOfKgWidget with the lock flag and cropMode with the
     * loop type.
     */
    private fun addWallpaperToGallery(
        canvasBitmap: Bitmap,
        wallpaperPath: String?,
        thumbnail: String?,
        galleryId: String,
        isLock: Boolean,
        owner: String?,
        canvasOfKgWidget: Boolean,
        cropMode: Int?
    ) {
        try {
            // thumbnail is the wallpaper path the caller passed, and it is returned as is when no
            // origin path exists.
            val originWallpaperPath = copyOriginWallpaper(wallpaperPath, thumbnail)
            // The isLock slot decides whether a cropped copy is written; without it the origin uri
            // is reused.
            val croppedWallpaperPath = copyCroppedWallpaper(
                isLock,
                canvasBitmap,
                originWallpaperPath
            )
            FashionGalleryHelper.addWallpaperFromEditorAsync(
                context,
                galleryId,
                croppedWallpaperPath,
                originWallpaperPath,
                isLock,
                owner,
                canvasOfKgWidget,
                cropMode
            )
        } catch (e: Exception) {
            Log.e(TAG, "addWallpaperToGallery error", e)
        }
    }

    private fun notifyGalleryOnApply(changeWallpaper: Boolean, wallpaperResourceType: String, loopType: Int?) {
        // Only non-international builds notify. The gallery is told the applied type without a
        // cropped image or gallery JSON.
        if (!DeviceUtil.isInternationalBuild()) {
            FashionGalleryHelper.addWallpaperFromEditorAsync(
                context = context,
                wallpaperType = wallpaperResourceType,
                cropped = false,
                galleryJson = null,
                isLock = changeWallpaper,
                loopType = loopType
            )
        }
    }

    /**
     * Returns false when the new config lacks either info. Otherwise it returns true when files or
     * positions changed on either side, or either magic type changed.
     */
    override fun isWallpaperFileChanged(
        currentConfig: CommonConfig?,
        applyTemplateConfig: CommonConfig
    ): Boolean {
        val oldLockWallpaperInfo =
            currentConfig?.lockscreenInfo?.wallpaperInfo
        val oldHomeWallpaperInfo =
            currentConfig?.homeInfo?.wallpaperInfo
        val newLockWallpaperInfo =
            applyTemplateConfig.lockscreenInfo.wallpaperInfo
        val newHomeWallpaperInfo =
            applyTemplateConfig.homeInfo.wallpaperInfo
        if (newLockWallpaperInfo == null || newHomeWallpaperInfo == null) {
            Log.e(
                "Keyguard-Editor-TemplateApiImpl",
                "applyWallpaper error: "
            )
            return false
        }
        val isLockWallpaperFileChanged = isWallpaperFileChanged(
            oldLockWallpaperInfo,
            newLockWallpaperInfo
        ) || isWallpaperFileChanged(
            oldHomeWallpaperInfo,
            newHomeWallpaperInfo
        )

        val isLockMagicTypeChanged = isMagicTypeChanged(oldLockWallpaperInfo, newLockWallpaperInfo) ||
                isMagicTypeChanged(oldHomeWallpaperInfo, newHomeWallpaperInfo)
        return isLockWallpaperFileChanged || isLockMagicTypeChanged
    }

    private fun isWallpaperFileChanged(
        oldWallpaperInfo: WallpaperInfo?,
        wallpaperInfo: WallpaperInfo
    ): Boolean {
        // A missing old info, origin path or position always counts as changed, so a first apply
        // is never skipped. For example, the same origin path with a moved positionInfo counts as
        // changed.
        return oldWallpaperInfo == null ||
                oldWallpaperInfo.originResourcePath == null ||
                oldWallpaperInfo.originResourcePath != wallpaperInfo.originResourcePath ||
                oldWallpaperInfo.positionInfo == null ||
                oldWallpaperInfo.positionInfo != wallpaperInfo.positionInfo ||
                !oldWallpaperInfo.resourceType.equals(wallpaperInfo.resourceType)
    }

    private fun isMagicTypeChanged(
        oldWallpaperInfo: WallpaperInfo?,
        currentWallpaperInfo: WallpaperInfo
    ): Boolean {
        // A null old info counts as a change.
        return oldWallpaperInfo == null || oldWallpaperInfo.magicType != currentWallpaperInfo.magicType
    }

    private fun copyOriginWallpaper(originResourcePath: String?, uri: String?): String? {
        // An empty origin returns the given uri untouched, as a plain path rather than a content
        // uri.
        if (TextUtils.isEmpty(originResourcePath)) {
            Log.w("Keyguard-Editor-TemplateApiImpl", "originResourcePath is empty")
            return uri
        }
        return try {
            val newPath: String =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER_COPIED)
            // Copied to WALLPAPER_COPIED and exposed as a content uri under
            // template_current/wallpaper_copied. On error, a content uri for the given uri under
            // template_current/wallpaper is returned instead.
            FileUtil.copyFile(originResourcePath, newPath)
            FashionGalleryHelper.createWallpaperContentUri(
                File(newPath),
                "/template_current/wallpaper_copied"
            ).toString()
        } catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "copyOriginWallpaper error", e)
            FashionGalleryHelper.createWallpaperContentUri(
                File(uri),
                "/template_current/wallpaper"
            ).toString()
        }
    }

    private fun copyCroppedWallpaper(
        enableMatting: Boolean,
        bitmap: Bitmap?,
        wallpaperCurrentUri: String?
    ): String? {
        // Without the flag the current uri is reused. With it, the bitmap is saved to
        // WALLPAPER_CROPPED and exposed as a content uri, or null when saving fails.
        if (!enableMatting) {
            return wallpaperCurrentUri
        }
        val copyPath = copyBitmap(
            bitmap,
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER_CROPPED)
        )
        Log.i("Keyguard-Editor-TemplateApiImpl", "copyCroppedWallpaper -> copyPath = $copyPath")
        return copyPath?.takeIf { it.isNotEmpty() }?.let {
            FashionGalleryHelper.createWallpaperContentUri(
                File(it),
                "/template_current/wallpaper_cropped"
            )?.toString()
        }
    }

    /**
     * The lock covers both screens only when there is no composed subject bitmap, the lock type is
     * not special, home follows with status 2, and both magic types match. For example,
     * followStatus 1 or a different home magic type gives false.
     */
    private fun needApplyAll(bitmap: Bitmap?, applyTemplateConfig: CommonConfig) =
        bitmap == null && applyTemplateConfig.let {
            val lockScreenWallpaperInfo = it.lockscreenInfo.wallpaperInfo
            val homeWallpaperInfo = it.homeInfo.wallpaperInfo
            !Wallpaper.isSpecialWallpaperType(lockScreenWallpaperInfo?.resourceType) &&
                    it.homeInfo.followStatus == 2 &&
                    homeWallpaperInfo?.magicType == lockScreenWallpaperInfo?.magicType
        }

    /**
     * Applies both wallpapers of an edited config unless nothing relevant changed. It returns true
     * after applying and false when the apply is skipped or fails. The split between both-screens
     * and separate apply is decided by needApplyAll on croppedWallpaperBitmap and the config.
     */
    private fun applyWallpaperWithConfig(
        applyTemplateConfig: CommonConfig,
        lockWallpaperBitmap: Bitmap,
        homeWallpaperBitmap: Bitmap,
        needApplyAll: Boolean,
        lockWallpaperUri: String,
        homeWallpaperUri: String,
        croppedWallpaperBitmap: Bitmap?,
        isCopyToBuildIn: Boolean,
        pickWallpaperColorInfo: PickWallpaperColorInfo?,
        originLockWallpaperWH: Pair<Int, Int>?,
        originHomeWallpaperWH: Pair<Int, Int>?,
        wallpaperApplyParam: WallpaperApplyParam,
        needApply: Boolean
    ): Boolean {
        // Adds the config's wallpapers to the theme history before deciding whether to apply.
        ThemeUtil.addHistoryWallpaper(context, applyTemplateConfig)
        val lockScreenWallpaperInfo =
            applyTemplateConfig.lockscreenInfo.wallpaperInfo!!
        val homeWallpaperInfo =
            applyTemplateConfig.homeInfo.wallpaperInfo!!
        val templateId =
            applyTemplateConfig.lockscreenInfo.clockInfo.templateId
        Log.i(
            "Keyguard-Editor-TemplateApiImpl",
            "applyWallpaper: lockWallpaperInfo=$lockScreenWallpaperInfo, homeWallpaperInfo=$homeWallpaperInfo, applyToAll=$needApplyAll"
        )
        // A third-party theme always applies. Otherwise the stored config is read without
        // refreshing its wallpaper info and compared with the new one.
        val isThirdPartyTheme = isThirdPartyTheme()
        var isWallpaperChanged = true
        var isSameMagicType = false
        if (!isThirdPartyTheme) {
            val currentTemplateConfig =
                getCurrentTemplateInternal(needUpdateWallpaperInfo = false)
            val currentLockWallpaperInfo = currentTemplateConfig?.lockscreenInfo?.wallpaperInfo
            val currentHomeWallpaperInfo = currentTemplateConfig?.homeInfo?.wallpaperInfo
            val currentTemplateId = currentTemplateConfig?.lockscreenInfo?.clockInfo?.templateId
            val currentDoodleInfo = currentTemplateConfig?.lockscreenInfo?.doodle
            val currentPureColor = currentDoodleInfo?.solidColor
            val doodleInfo = applyTemplateConfig.lockscreenInfo.doodle
            val doodleColor = doodleInfo?.solidColor
            isWallpaperChanged = shouldApplyWallpaperAgain(
                currentTemplateId,
                currentLockWallpaperInfo,
                currentHomeWallpaperInfo,
                templateId,
                lockScreenWallpaperInfo,
                homeWallpaperInfo,
                currentPureColor,
                doodleColor,
                needApply
            )
            // Needs both current infos present, with equal magic type, dark flag and blur flag on
            // each side; any difference forces an apply.
            isSameMagicType =
                (currentLockWallpaperInfo != null && currentLockWallpaperInfo.magicType == lockScreenWallpaperInfo.magicType && currentLockWallpaperInfo.isNeedDark == lockScreenWallpaperInfo.isNeedDark && currentLockWallpaperInfo.enableBlur == lockScreenWallpaperInfo.enableBlur) &&
                        (currentHomeWallpaperInfo != null && currentHomeWallpaperInfo.magicType == homeWallpaperInfo.magicType && currentHomeWallpaperInfo.isNeedDark == homeWallpaperInfo.isNeedDark && currentHomeWallpaperInfo.enableBlur == homeWallpaperInfo.enableBlur)
        }
        Log.i(
            "Keyguard-Editor-TemplateApiImpl", "applyWallpaper:" +
                    "isThirdTheme=$isThirdPartyTheme, " +
                    "wallpaperFileChanged=$isWallpaperChanged, " +
                    "isSameMagicType=$isSameMagicType"
        )
        // Applies when the theme is third-party, the files changed, or the types differ; otherwise
        // only the matting flag is synced and false is returned.
        return if (isThirdPartyTheme || isWallpaperChanged || !isSameMagicType) {
            try {
                val wallpaperController =
                    WallpaperController.getInstance(context)
                wallpaperController.setPickWallpaperColorInfo(pickWallpaperColorInfo)

                // Applies one side. isLock comes from infoType, and enableMatting from blur
                // support together with the info's blur flag.
                fun applyWallpaper(
                    info: WallpaperInfo,
                    wallpaperBitmap: Bitmap,
                    path: String,
                    applyAll: Boolean
                ) {
                    val isLock = info.infoType == WallpaperInfoType.LOCK_WALLPAPER
                    val enableMatting =
                        Wallpaper.isSupportBlurWallpaperType(
                            info.resourceType,
                            info.magicType
                        ) && info.enableBlur
                    val isLoop =
                        FashionGalleryHelper.isLoop(context, isLock, info.extraInfo?.loopType)
                    Log.d(
                        "Keyguard-Editor-TemplateApiImpl", "applyWallpaper: " +
                                "isLock=$isLock, " +
                                "info.resourceType=${info.resourceType}, " +
                                "applyAll=$applyAll, " +
                                "loopType=${info.extraInfo?.loopType}" +
                                " isLoop=$isLoop"
                    )
                    when (info.resourceType) {
                        "gallery" -> {
                            //支持画报鼠标属性的静态壁纸按照画报处理
                            if (FashionGalleryHelper.isLoop(context, isLock, info.extraInfo?.loopType)) {
                                // Looping gallery: isWallpaperChanged fills isHomeOnly,
                                // enableMatting isFromSettings, isCopyToBuildIn addToGallery, and
                                // applyAll useAOSP.
                                applyGalleryWallpaper(
                                    wallpaperBitmap,
                                    isWallpaperChanged,
                                    info,
                                    path,
                                    isLock,
                                    enableMatting,
                                    isCopyToBuildIn,
                                    applyAll
                                )
                            } else {
                                // A non-looping gallery is applied as an image. The cropped
                                // subject bitmap is passed only for lock, and the lock or home
                                // original size pair goes with it.
                                applyImageWallpaper(
                                    wallpaperBitmap,
                                    isWallpaperChanged,
                                    path,
                                    info,
                                    false,
                                    isLock,
                                    enableMatting,
                                    croppedWallpaperBitmap.takeIf { isLock },
                                    if (isLock) originLockWallpaperWH else originHomeWallpaperWH,
                                    wallpaperApplyParam,
                                    applyAll
                                )
                            }
                        }

                        "video" -> {
                            // The video is copied to its video file type without a time limit;
                            // depth videos also record the copy as depthVideo.
                            info.originResourcePath = copyFile(
                                info.originResourcePath,
                                filePathGenerator.generateCurrentTemplateFilePath(info.videoWallpaperFileType)
                            )
                            if (MagicType.isDepthVideo(info.magicType) || info.isDepthVideo) {
                                info.depthVideo = info.originResourcePath
                            }
                            // Without applyAll each side applies its own video. With applyAll only
                            // the lock info applies, for both screens, and a home video info is
                            // copied but not applied.
                            if (!applyAll) {
                                wallpaperController.applyVideoWallpaper(
                                    info.originResourcePath,
                                    wallpaperBitmap,
                                    info.magicType,
                                    info.isSupportLoop == true,
                                    isLock,
                                    isWallpaperChanged,
                                    enableMatting,
                                    false,
                                    if (isLoop) 1 else info.enableDoodle,
                                    info.isSupportFullScreenAod
                                )
                            } else if (info.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
                                wallpaperController.applyVideoWallpaper(
                                    info.originResourcePath,
                                    wallpaperBitmap,
                                    info.magicType,
                                    info.isSupportLoop == true,
                                    isLock,
                                    isWallpaperChanged,
                                    enableMatting,
                                    true,
                                    if (isLoop) 1 else info.enableDoodle,
                                    info.isSupportFullScreenAod
                                )
                            }
                        }

                        "sensor" -> applySensorWallpaper(
                            info,
                            isWallpaperChanged,
                            enableMatting,
                            applyAll,
                            isLock
                        )

                        "super_wallpaper" ->
                            wallpaperController.applySuperWallpaper(
                                info.originResourcePath,
                                context,
                                enableMatting
                            )

                        else -> {
                            // Default image path: the same slots as the non-looping gallery, with
                            // the loop flag in the depth-changed slot.
                            applyImageWallpaper(
                                wallpaperBitmap,
                                isWallpaperChanged,
                                path,
                                info,
                                isLoop,
                                isLock,
                                enableMatting,
                                croppedWallpaperBitmap.takeIf { isLock },
                                if (isLock) originLockWallpaperWH else originHomeWallpaperWH,
                                wallpaperApplyParam,
                                applyAll
                            )
                        }
                    }
                }

                // The lock covers both screens: lock is applied with applyAll true, the home info
                // is run as well only when the lock is a video, and the gallery gets a home
                // notification.
                if (needApplyAll(croppedWallpaperBitmap, applyTemplateConfig)) {
                    Log.d("Keyguard-Editor-TemplateApiImpl", "applyEditWallpaper: FOLLOW_STATUS_ALL")
                    applyWallpaper(
                        lockScreenWallpaperInfo,
                        lockWallpaperBitmap,
                        lockWallpaperUri,
                        true
                    )
                    if (lockScreenWallpaperInfo.resourceType == "video") {
                        applyWallpaper(
                            homeWallpaperInfo,
                            homeWallpaperBitmap,
                            homeWallpaperUri,
                            true
                        )
                    }
                    notifyGalleryOnApply(
                        changeWallpaper = false,
                        wallpaperResourceType = homeWallpaperInfo.resourceType ?: "image",
                        loopType = homeWallpaperInfo.extraInfo?.loopType
                    )
                } else {
                    // Split apply: home runs with canDeleteWhenApplying false, then lock runs
                    // after it turns true.
                    canDeleteWhenApplying = false
                    applyWallpaper(homeWallpaperInfo, homeWallpaperBitmap, homeWallpaperUri, false)
                    canDeleteWhenApplying = true
                    applyWallpaper(lockScreenWallpaperInfo, lockWallpaperBitmap, lockWallpaperUri, false)
                }
                true
            } catch (e: Exception) {
                Log.e("Keyguard-Editor-TemplateApiImpl", "applyWallpaper: $e")
                // Any error ends with false; steps already applied are not undone.
                return false
            }
        } else {
            // Nothing changed, so only the support-matting flag is brought in line with the lock
            // info.
            setSupportMattingWhenWallpaperNotChanged(
                lockScreenWallpaperInfo.supportSubject,
                lockScreenWallpaperInfo.resourceType ?: ""
            )
            return false
        }
    }

    /**
     * Returns false, so the apply is skipped, only when both screens keep source, origin path,
     * position and type, the current template is doodle with the same id, needApply is false,
     * neither side is front-back, the depth flag matches and the solid color is equal. Every
     * non-doodle template is therefore applied again. For example, a doodle whose solid color
     * changed from white to black returns true.
     */
    private fun shouldApplyWallpaperAgain(
        currentTemplateId: String?,
        currentLockWallpaperInfo: WallpaperInfo?,
        currentHomeWallpaperInfo: WallpaperInfo?,
        templateId: String,
        lockWallpaperInfo: WallpaperInfo,
        homeWallpaperInfo: WallpaperInfo,
        currentPureColor: Int?,
        pureColor: Int?,
        needApply: Boolean
    ): Boolean {
        return !(currentTemplateId == templateId &&
                currentLockWallpaperInfo?.source.equals(lockWallpaperInfo.source) &&
                currentLockWallpaperInfo != null &&
                currentLockWallpaperInfo.originResourcePath != null &&
                currentLockWallpaperInfo.originResourcePath == lockWallpaperInfo.originResourcePath &&
                currentLockWallpaperInfo.positionInfo != null &&
                currentLockWallpaperInfo.positionInfo == lockWallpaperInfo.positionInfo &&
                currentLockWallpaperInfo.resourceType.equals(lockWallpaperInfo.resourceType) &&
                currentHomeWallpaperInfo?.source.equals(homeWallpaperInfo.source) &&
                currentHomeWallpaperInfo != null &&
                currentHomeWallpaperInfo.originResourcePath != null &&
                currentHomeWallpaperInfo.originResourcePath == homeWallpaperInfo.originResourcePath &&
                currentHomeWallpaperInfo.positionInfo != null &&
                currentHomeWallpaperInfo.positionInfo == homeWallpaperInfo.positionInfo &&
                currentHomeWallpaperInfo.resourceType.equals(homeWallpaperInfo.resourceType) &&
                currentTemplateId == "doodle" &&
                !needApply &&
                !MagicType.isFrontBack(currentLockWallpaperInfo.magicType) &&
                !MagicType.isFrontBack(lockWallpaperInfo.magicType) &&
                MagicType.isDepth(
                    currentLockWallpaperInfo.magicType
                ) == MagicType.isDepth(
                    lockWallpaperInfo.magicType
                ) &&
                currentPureColor == pureColor
                )
    }

    private fun setSupportMattingWhenWallpaperNotChanged(
        supportSubject: Boolean,
        resourceType: String
    ) {
        Log.i(
            "Keyguard-Editor-TemplateApiImpl", "setSupportMattingWhenWallpaperNotChanged " +
                    "supportSubject $supportSubject " +
                    "resourceType $resourceType"
        )
        // Only image wallpapers touch the flag.
        if (resourceType != "image") {
            return
        }
        // Matting counts as supported when the gallery is not installed and open and the wallpaper
        // supports a subject; the setting is written only when it differs.
        val supportMatting =
            !FashionGalleryHelper.isGalleryInstalledAndOpen(context) && supportSubject
        if (supportMatting != TemplateDataUtil.isSupportMatting(context)) {
            Log.i("Keyguard-Editor-TemplateApiImpl", "setSupportMattingWhenWallpaperNotChanged value $supportMatting")
            TemplateDataUtil.setSupportMatting(context, supportMatting)
        }
    }

    /**
     * Sends the bitmap as a stream to applyFashionGalleryWallpaper with the gallery content and
     * flags, then notifies the gallery when shouldNotifyGallery allows it.
     */
    private fun applyGalleryWallpaper(
        originWallpaperBitmap: Bitmap,
        isHomeOnly: Boolean,
        info: WallpaperInfo,
        targetWallpaperPath: String?,
        isLockScreen: Boolean,
        isFromSettings: Boolean,
        addToGallery: Boolean = false,
        useAOSP: Boolean = false
    ) {
        Log.d("Keyguard-Editor-TemplateApiImpl", "applyGalleryWallpaper -> isLock=$isLockScreen, addToGallery=$addToGallery, loopType=${info.extraInfo?.loopType}")
        WallpaperController.getInstance(context).apply {
            applyFashionGalleryWallpaper(
                BitmapUtil.toInputStream(originWallpaperBitmap),
                info.magicType,
                isLockScreen,
                info.galleryContent,
                isHomeOnly,
                isFromSettings,
                useAOSP
            )
        }
        // International builds notify only for lock together with addToGallery; other builds
        // notify whenever the gallery app is installed.
        if (!shouldNotifyGallery(isLockScreen, addToGallery)) {
            return
        }
        // Same slot pattern as the image path: the resource type as galleryId and the presence of
        // positionInfo as the crop flag.
        addWallpaperToGallery(
            originWallpaperBitmap,
            info.originResourcePath,
            targetWallpaperPath,
            info.resourceType ?: "gallery",
            info.positionInfo != null,
            info.galleryContent,
            isLockScreen,
            info.extraInfo?.loopType
        )
    }

    /**
     * Applies maskBitmap when given, else the original. When isSupportDepthWallpaperChanged is
     * set, subject support is turned off and 1 goes into the doodle slot.
     */
    private fun applyImageWallpaper(
        originWallpaperBitmap: Bitmap,
        isHome: Boolean,
        targetWallpaperPath: String?,
        info: WallpaperInfo,
        isSupportDepthWallpaperChanged: Boolean,
        isLock: Boolean,
        isLoopRunning: Boolean,
        maskBitmap: Bitmap?,
        subjectBoundRectF: Pair<Int, Int>?,
        wallpaperParamForSetImage: WallpaperApplyParam,
        useAOSP: Boolean
    ) {
        // The size pair is converted to floats, so a null pair becomes a pair of nulls.
        WallpaperController.getInstance(context).applyImageLockWallpaper(
            maskBitmap ?: originWallpaperBitmap,
            info.magicType,
            isLock,
            isHome,
            info.isNeedDark,
            isLoopRunning,
            info.supportSubject && !isSupportDepthWallpaperChanged,
            if (isSupportDepthWallpaperChanged) 1 else info.enableDoodle,
            Pair(subjectBoundRectF?.first?.toFloat(), subjectBoundRectF?.second?.toFloat()),
            wallpaperParamForSetImage,
            useAOSP
        )
        // isSupportDepthWallpaperChanged also serves as addToGallery for the notify check.
        if (!shouldNotifyGallery(isLock, isSupportDepthWallpaperChanged)) {
            return
        }
        addWallpaperToGallery(
            originWallpaperBitmap,
            info.originResourcePath,
            targetWallpaperPath,
            info.resourceType ?: "image",
            info.positionInfo != null,
            info.galleryContent,
            isLock,
            info.extraInfo?.loopType
        )
    }

    // International builds notify only when both flags are set; otherwise depends on the gallery app being installed
    private fun shouldNotifyGallery(isLock: Boolean, addToGallery: Boolean): Boolean {
        if (DeviceUtil.isInternationalBuild()) {
            return isLock && addToGallery
        }
        return FashionGalleryHelper.isFashionGalleryInstalled(context)
    }

    /**
     * Copies the sensor video and both preview thumbnails into the current folder, then hands
     * frames and animation values to the controller's sensor wallpaper setter. The useAOSP slot,
     * filled with the lock flag by both callers, picks the lock or home video file.
     */
    private fun applySensorWallpaper(info: WallpaperInfo, isLock: Boolean, safeBootWallpaperMode: Boolean, isHome: Boolean, useAOSP: Boolean) {
        val sensorWallpaperPrams = info.sensorWallpaperPrams
        info.originResourcePath = copyFile(
            info.originResourcePath,
            filePathGenerator.generateCurrentTemplateFilePath(
                if (useAOSP) TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER
                else TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER_HOME
            )
        )
        // Thumbnail paths are replaced by their copies, or by null when copying fails, and
        // BitmapUtil.fromFile then reads those paths.
        sensorWallpaperPrams?.thumbnailPath  = copyFile(
            sensorWallpaperPrams?.thumbnailPath,
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW)
        )
        sensorWallpaperPrams?.smallThumbnailPath = copyFile(
            sensorWallpaperPrams?.smallThumbnailPath,
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)
        )
        WallpaperController.getInstance(context).setMiuiSensorWallpaper(
            context.applicationContext,
            info.originResourcePath,
            BitmapUtil.fromFile(sensorWallpaperPrams?.thumbnailPath),
            BitmapUtil.fromFile(sensorWallpaperPrams?.smallThumbnailPath),
            sensorWallpaperPrams?.allFrames,
            sensorWallpaperPrams?.smallFrames,
            sensorWallpaperPrams?.stiffness,
            sensorWallpaperPrams?.duration,
            sensorWallpaperPrams?.factor,
            sensorWallpaperPrams?.animType,
            info.magicType,
            isLock,
            safeBootWallpaperMode,
            isHome,
            useAOSP
        )
        Log.i("Keyguard-Editor-TemplateApiImpl", "applyWallpaper: sensor, $info")
    }

    override fun requireLockScreenInfoBySettings(): CommonConfig? {
        // Reads the stored config without gallery content, refreshes its wallpaper info, then
        // loads the subject and front-back layers; any exception gives null.
        return try {
            val config = getCurrentTemplateConfigInternal(false)
            if (config == null) return null
            updateCurrentTemplateWallpaperInfo(config)
            // isCorpTemplate true makes the subject load from the CROP_SUBJECT file.
            tryLoadSubjectBitmap(config, true, false, true)
            tryLoadDepthWallpaper(config)
            config
        } catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "requireLockScreenInfoBySettings failed: $e")
            return null
        }
    }

    override fun isThirdPartyTheme(): Boolean {
        // A third-party theme means the lock wallpaper type reported by WallpaperController is
        // maml.
        return WallpaperController.getInstance(context).lockWallpaperType == "maml"
    }

    override fun requireThirdPartyThemePreviewImage(widthDP: Int, heightDP: Int): Bitmap? {
        // The preview is decoded from the THIRD_PARTY_THEME_PREVIEW file at the requested size;
        // the result is null when no third-party theme is active.
        return if (isThirdPartyTheme()) {
            Log.i("Keyguard-Editor-TemplateApiImpl", "requireThirdPartyPreviewPath: third party theme")
            BitmapUtil.fromFile(
                filePathGenerator.generateFilePath(
                    TemplateFilePathGenerator.TemplateFileType.THIRD_PARTY_THEME_PREVIEW
                ),
                widthDP,
                heightDP
            )
        } else {
            null
        }
    }

    override fun requireOriginWallpaperForScreenshot(info: WallpaperInfo?, target: String) {
        // Phones skip this. Other devices decode the original wallpaper and store it in
        // BitmapTempStore under target.
        if (!DeviceUtil.isPhone()) {
            val start = SystemClock.uptimeMillis()
            val wallpaperBitmap = currentOriginWallpaper(info)
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentOriginWallpaper cost ${SystemClock.uptimeMillis() - start}")
            BitmapTempStore.getInstance().putBitmap(target, wallpaperBitmap)
        }
    }

    /**
     * Loads the lock and home wallpapers in parallel, handles depth video and sensor
     * wallpapers, and caches the results as files of the current template.
     */
    override fun requireLockScreenWallpaper(
        currentTemplate: CommonConfig?,
        deleteType: Int
    ): WallpaperSource? {
        return try {
            // Cleared first so a bitmap from an earlier call never carries over into this one.
            thirdPartyWallpaperServicePreview = null
            val isMagicVideo = MagicType.isDepthVideo(currentTemplate?.lockscreenInfo?.wallpaperInfo?.magicType)
            val start = System.currentTimeMillis()
            val isLockScreenVideoWallpaper = currentTemplate?.lockscreenInfo?.wallpaperInfo?.resourceType == "video"
            val isHomeScreenVideoWallpaper = currentTemplate?.homeInfo?.wallpaperInfo?.resourceType == "video"
            val isLockSensorWallpaper =
                DeviceUtil.isFold() && Wallpaper.isSensorWallpaper(currentTemplate?.lockscreenInfo?.wallpaperInfo?.resourceType)
            val isHomeSensorWallpaper =
                DeviceUtil.isFold() && Wallpaper.isSensorWallpaper(currentTemplate?.homeInfo?.wallpaperInfo?.resourceType)
            // Sensor wallpapers are only considered on fold devices.
            val needSensorWallpaper = isLockSensorWallpaper || isHomeSensorWallpaper
            // A sensor wallpaper needs one more task for the other screen's preview
            val count = if (needSensorWallpaper) {
                3
            } else {
                2
            }
            // The latch counts the two fetch tasks, plus the sensor preview task when needed;
            // meanwhile the home wallpaper is read on the calling thread.
            val countDownLatch = CountDownLatch(count)
            var wallpaperFromWMS: Bitmap? = null
            var wallpaperFromMiuiWMS: Bitmap? = null
            var subjectBitmap: Bitmap? = null
            val isLargeScreen = DeviceUtil.isFoldLargeScreen(context)
            var anotherScreenSensorWallpaper: Bitmap? = null
            if (count == 3) {
                Task.run {
                    val time = SystemClock.uptimeMillis()
                    // On the large screen the task fetches the small-screen preview of the sensor
                    // side; on the small screen it fetches the large one.
                    anotherScreenSensorWallpaper = if (isLargeScreen) {
                        WallpaperController.getInstance(context)
                            .getWallpaperPreview(if (isLockSensorWallpaper) WallpaperWhich.SmallLock else WallpaperWhich.SmallHome)
                    } else {
                        WallpaperController.getInstance(context)
                            .getWallpaperPreview(if (isLockSensorWallpaper) WallpaperWhich.LockWhich else WallpaperWhich.HomeWhich)
                    }
                    Log.i(TAG, "get another sensor cost ${SystemClock.uptimeMillis() - time}")
                    countDownLatch.countDown()
                }
            }
            Task.run {
                // 从WMS（WallpaperManagerService）拿壁纸
                val time = SystemClock.uptimeMillis()
                // Screen capture path; it returns null unless capturing is armed, the keyguard is
                // locked and this is the editor process.
                wallpaperFromWMS = getCurrentLockWallpaperAsBitmap()
                Log.i(TAG, "getCurrentLockWallpaperAsBitmap cost ${SystemClock.uptimeMillis() - time}")
                countDownLatch.countDown()
            }
            Task.run {
                // 从MIUI-WMS拿壁纸
                val time = SystemClock.uptimeMillis()
                // The controller's lock wallpaper for the template's lock info.
                wallpaperFromMiuiWMS = getCurrentWallpaper(currentTemplate?.lockscreenInfo?.wallpaperInfo)
                Log.i(TAG, "getCurrentWallpaper cost ${SystemClock.uptimeMillis() - time}")
                countDownLatch.countDown()
            }
            var homeWallpaperFromMiuiWMS: Bitmap? =
                getCurrentWallpaper(currentTemplate?.homeInfo?.wallpaperInfo)
            // The calling thread waits here until every counted task has counted down.
            countDownLatch.await()
            Log.i(TAG, "get wallpaper cost ${System.currentTimeMillis() - start}")
            val lockWallpaperFromMiuiWMS = wallpaperFromMiuiWMS

            // Whether the keyguard is locked; null when the service is not a KeyguardManager.
            val callingSystemUI = context.getSystemService(Context.KEYGUARD_SERVICE).let {
                if (it is KeyguardManager) {
                    it.isKeyguardLocked
                } else {
                    null
                }
            }
            Log.d(
                TAG,
                "getCurrentMagicType: ${
                    WallpaperController.getInstance(context)
                        .getCurrentMagicType(WallpaperWhich.LockWhich.which)
                } callingSystemUI is $callingSystemUI"
            )
            // Depth video with the keyguard locked, unless the lock type is linkage_video: fetch
            // the video depth bitmaps, or fall back to the stored screenshot and the config
            // subject. Index 1 becomes the wallpaper and index 0 the subject.
            if (callingSystemUI == true && isMagicVideo &&
                WallpaperController.getInstance(context).lockWallpaperType != "linkage_video"
            ) {
                // A one-count latch makes this task synchronous with the caller.
                val vedioDepthCountDownLatch = CountDownLatch(1)
                Task.run {
                    try {
                        val start = System.currentTimeMillis()
                        var videoDeepSourceList: MutableList<Bitmap>? =
                            WallpaperController.getInstance(context).getVideoDepthBitmap()
                        // Fewer than two bitmaps triggers the fallback; when either fallback part
                        // is missing, the list is left as it was.
                        if (videoDeepSourceList == null || videoDeepSourceList.size < 2) {
                            val videoDepthScreenshot =
                                requireVideoDepthScreenshotWallpaper(currentTemplate)
                            val videoDeepSubject =
                                currentTemplate?.lockscreenInfo?.wallpaperInfo?.subjectBitmap
                            if (videoDepthScreenshot != null && videoDeepSubject != null) {
                                videoDeepSourceList = mutableListOf(videoDeepSubject, videoDepthScreenshot)
                            }
                        }
                        videoDeepSourceList?.let {
                            Log.i(
                                TAG,
                                " VideoDeep LockScreenWallpaper it.size " + videoDeepSourceList.size + ",it[1]:" + videoDeepSourceList[1] + ",it[0]:" + videoDeepSourceList[0],
                            )
                            wallpaperFromWMS = videoDeepSourceList[1]
                            subjectBitmap = videoDeepSourceList[0]
                        }
                        Log.i(TAG, " VideoDeep LockScreenWallpaper time ${System.currentTimeMillis() - start}")
                    } catch (e: Exception) {
                        Log.e(TAG, "VideoDeep error: $e")
                    } finally {
                        vedioDepthCountDownLatch.countDown()
                    }
                }
                vedioDepthCountDownLatch.await()
            } else if (callingSystemUI == false && isMagicVideo &&
                WallpaperController.getInstance(context).lockWallpaperType != "linkage_video"
            ) {
                // With the keyguard unlocked, only the stored depth video screenshot is used.
                wallpaperFromWMS = requireVideoDepthScreenshotWallpaper(currentTemplate)
            }
            Log.w(
                TAG,
                "require VideoDeep LockScreenWallpaper lockWallpaperFromWMS:${wallpaperFromWMS != null} homeWallpaperFromMiuiWMS=${homeWallpaperFromMiuiWMS != null}" +
                        " lockWallpaperFromMiuiWMS=${lockWallpaperFromMiuiWMS != null} isThirdPartyTheme()=${isThirdPartyTheme()}"
            )
            // The captured bitmap wins unless a third-party theme is active, in which case only
            // depth video keeps it; otherwise the controller's lock bitmap serves as the lock
            // wallpaper.
            val wallpaper =
                if (wallpaperFromWMS != null && (!isThirdPartyTheme() || isMagicVideo)) {
                    WallpaperSource(
                        wallpaperFromWMS!!,
                        homeWallpaperFromMiuiWMS,
                        lockWallpaperFromMiuiWMS,
                        LockWallpaperSource.WALLPAPER_MANAGER
                    )
                } else {
                    WallpaperSource(
                        lockWallpaperFromMiuiWMS,
                        homeWallpaperFromMiuiWMS,
                        lockWallpaperFromMiuiWMS,
                        LockWallpaperSource.MIUI_WALLPAPER_MANAGER
                    )
                }
            // The subject is attached only when the controller reports depth video for the lock
            // screen.
            if (MagicType.isDepthVideo(WallpaperController.getInstance(context).getCurrentMagicType(WallpaperWhich.LockWhich.which))) {
                wallpaper.videoDeepSubject = subjectBitmap
            }
            Log.i(TAG, "requireLockScreenWallpaper -> wallpaper = $wallpaper")

            // Updates the loading color from the bitmap chosen for color picking.
            pickWallpaperLoadingColor(
                wallpaper.wallpaperForPickColor,
                WallpaperController.getCurrentWallpaperWhich(context)
            )

            if (isMagicVideo) {
                val depthVideoWallpaperFilePath =
                    filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK)
                // The depth video lock screenshot is saved once, when missing, from the
                // controller's lock bitmap, and folder and file get 0x1FF, which is 511.
                if (!FileUtil.isFileExist(depthVideoWallpaperFilePath) && lockWallpaperFromMiuiWMS != null) {
                    val saveResult =
                        BitmapUtil.toWebp(lockWallpaperFromMiuiWMS, depthVideoWallpaperFilePath)
                    FileUtil.chmod(TemplateFilePathGenerator.depthVideoWallpaperDirPath, 0x1FF)
                    FileUtil.chmod(depthVideoWallpaperFilePath, 0x1FF)

                    Log.i(TAG, "requireLockScreenWallpaper: save depth lock result: $saveResult")
                }
            }

            val currentLockWallpaperSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER)
            val currentHomeWallpaperSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME)
            val sensorWallpaperSourcePathForLarge =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW)
            val sensorWallpaperSourcePathForSmall =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)
            val videoWallpaperSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER)
            val videoWallpaperHomeSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME)

            // A third-party wallpaper keeps the lock bitmap for later reads and deletes the lock
            // and home image files, so the saves below rewrite them.
            if (isThirdPartyWallpaper()) {
                thirdPartyWallpaperServicePreview = wallpaper.lockWallpaper
                FileUtil.delete(currentLockWallpaperSourcePath)
                FileUtil.delete(currentHomeWallpaperSourcePath)
            } else {
                thirdPartyWallpaperServicePreview = null
            }
            val currentLockWallpaperSourceExist = FileUtil.isFileExist(currentLockWallpaperSourcePath)
            val currentHomeWallpaperSourceExist = FileUtil.isFileExist(currentHomeWallpaperSourcePath)
            val sensorLargeWallpaperSourceExist = FileUtil.isFileExist(sensorWallpaperSourcePathForLarge)
            val sensorSmallWallpaperSourceExist = FileUtil.isFileExist(sensorWallpaperSourcePathForSmall)
            val videoWallpaperSourceExist = FileUtil.isFileExist(videoWallpaperSourcePath)
            val videoWallpaperHomeSourceExist = FileUtil.isFileExist(videoWallpaperHomeSourcePath)
            Log.i(
                TAG,
                "requireLockScreenWallpaper: " +
                        "currentLockWallpaperSourceExist=$currentLockWallpaperSourceExist " +
                        "currentHomeWallpaperSourceExist=$currentHomeWallpaperSourceExist " +
                        "currentWallpaper=${lockWallpaperFromMiuiWMS != null} deleteType=$deleteType"
            )
            val instance = WallpaperController.getInstance()
            // Missing video copies are restored in the editor process from the controller's origin
            // paths. Files over 50 MB get a 1500 ms limit, and smaller ones copy inline.
            if (isLockScreenVideoWallpaper && !videoWallpaperSourceExist && Process.isKeyguardeditorProcess) {
                copyFile(
                    instance?.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich),
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER),
                    timeOut = if (isLargeFile(instance?.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich))) 1500L else -1L
                )?.let { path ->
                    currentTemplate?.lockscreenInfo?.wallpaperInfo?.originResourcePath = path
                }
            }
            if (isHomeScreenVideoWallpaper && !videoWallpaperHomeSourceExist && Process.isKeyguardeditorProcess) {
                copyFile(
                    instance?.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich),
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME),
                    timeOut = if (isLargeFile(instance?.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich))) 1500L else -1L
                )?.let { path ->
                    currentTemplate?.homeInfo?.wallpaperInfo?.originResourcePath = path
                }
            }

            // The lock image is saved when it is missing or when deleteType is 2 or 3. For
            // example, deleteType 1 with an existing file skips it. The save runs as a background
            // task.
            if (!(currentLockWallpaperSourceExist && deleteType != 3 && deleteType != 2) && lockWallpaperFromMiuiWMS != null) {
                val currentHome = homeWallpaperFromMiuiWMS
                val isHomeExist = currentHomeWallpaperSourceExist
                Task.run {
                    val currentWallpaperWhich =
                        WallpaperController.getCurrentWallpaperWhich(context)
                    // AI style is chosen from either the config or the controller's current magic
                    // type.
                    val isAIWallpaper =
                        (currentTemplate?.lockscreenInfo?.wallpaperInfo?.magicType == MagicType.AI_WALLPAPER
                                || WallpaperController.getInstance(context)
                            .getCurrentMagicType(currentWallpaperWhich.which) == MagicType.AI_WALLPAPER)
                    val lockscreenStyle =
                        if (isAIWallpaper) LockscreenStyle.AI_WALLPAPER else LockscreenStyle.WALLPAPER
                    val homeScreenStyle =
                        if (isAIWallpaper) HomescreenStyle.AI_WALLPAPER else HomescreenStyle.DEFAULT
                    // saveWallpaper writes the lock bitmap and compares it with the home one, the
                    // home file included when it exists.
                    saveWallpaper(
                        lockWallpaperFromMiuiWMS,
                        currentLockWallpaperSourcePath,
                        currentHome,
                        isHomeExist,
                        currentTemplate,
                        currentHomeWallpaperSourcePath,
                        lockscreenStyle,
                        homeScreenStyle
                    )
                }
            }

            // Home is saved when it is missing or when deleteType is 1 or 3, with the lock bitmap
            // as its comparison partner.
            if (!(currentHomeWallpaperSourceExist && deleteType != 3 && deleteType != 1) && homeWallpaperFromMiuiWMS != null) {
                val currentWallpaper = homeWallpaperFromMiuiWMS
                val isLockExist = currentLockWallpaperSourceExist
                Task.run {
                    val currentWallpaperWhich =
                        WallpaperController.getCurrentWallpaperWhich(context)
                    val isAIWallpaper =
                        (currentTemplate?.homeInfo?.wallpaperInfo?.magicType == MagicType.AI_WALLPAPER
                                || WallpaperController.getInstance(context)
                            .getCurrentMagicType(currentWallpaperWhich.which) == MagicType.AI_WALLPAPER)
                    val homeScreenStyle =
                        if (isAIWallpaper) HomescreenStyle.AI_WALLPAPER else HomescreenStyle.DEFAULT
                    val lockscreenStyle =
                        if (isAIWallpaper) LockscreenStyle.AI_WALLPAPER else LockscreenStyle.WALLPAPER
                    saveWallpaper(
                        currentWallpaper,
                        currentHomeWallpaperSourcePath,
                        lockWallpaperFromMiuiWMS,
                        isLockExist,
                        currentTemplate,
                        currentLockWallpaperSourcePath,
                        lockscreenStyle,
                        homeScreenStyle
                    )
                }
            }
            // Sensor previews per screen: the large screen takes the sensor side's bitmap as large
            // and the fetched preview as small, and the small screen the other way round. Missing
            // preview files are saved as WebP in the background.
            if (needSensorWallpaper) {
                if (isLargeScreen) {
                    wallpaper.sensorLargeWallpaper =
                        if (isLockSensorWallpaper) wallpaperFromWMS
                            ?: wallpaperFromMiuiWMS else homeWallpaperFromMiuiWMS
                    wallpaper.sensorSmallWallpaper = anotherScreenSensorWallpaper
                } else {
                    wallpaper.sensorLargeWallpaper = anotherScreenSensorWallpaper
                    wallpaper.sensorSmallWallpaper =
                        if (isLockSensorWallpaper) lockWallpaperFromMiuiWMS else homeWallpaperFromMiuiWMS
                }

                if (!sensorLargeWallpaperSourceExist && wallpaper.sensorLargeWallpaper != null) {
                    Task.run {
                        val sensorLargeWallpaper = wallpaper.sensorLargeWallpaper!!
                        Log.i(
                            TAG,
                            "save sensor large result: ${BitmapUtil.toWebp(
                                sensorLargeWallpaper,
                                sensorWallpaperSourcePathForLarge
                            )}"
                        )
                    }
                }

                if (!sensorSmallWallpaperSourceExist && wallpaper.sensorSmallWallpaper != null) {
                    Task.run {
                        val sensorSmallWallpaper = wallpaper.sensorSmallWallpaper!!
                        Log.i(
                            TAG,
                            "save sensor small result: ${BitmapUtil.toWebp(
                                sensorSmallWallpaper,
                                sensorWallpaperSourcePathForSmall
                            )}"
                        )
                    }
                }
            }
            wallpaper
        } catch (e: Exception) {
            // Errors give null, even when background saves were already started.
            Log.e(TAG, "requireLockScreenWallpaper failed: $e")
            null
        }
    }

    /**
     * Writes the bitmap as WebP to lockPath, then sets followStatus 2 when it equals
     * homeWallpaper, and, when isCallFromRequireCurrent is set and home is an image, also equals
     * the file at homePath; otherwise 0. targetRef.element!! throws for a null bitmap.
     */
    private fun saveLockWallpaperResult(
        targetRef: Ref.ObjectRef<Bitmap>,
        lockPath: String,
        homeWallpaper: Bitmap?,
        isCallFromRequireCurrent: Boolean,
        config: CommonConfig?,
        homePath: String
    ) {
        // 保存锁屏壁纸到当前模板
        val saveResult = BitmapUtil.toWebp(targetRef.element!!, lockPath)

        // 判断锁屏壁纸和桌面壁纸是否一致
        val isSameWithHomeWallpaper =
            targetRef.element?.sameAs(homeWallpaper) == true &&
                    if (isCallFromRequireCurrent && config?.homeInfo?.wallpaperInfo?.resourceType == "image") {
                        targetRef.element?.sameAs(BitmapUtil.fromFile(homePath)) == true
                    } else {
                        true
                    }

        // 更新跟随状态
        config?.apply { updateCurrentFollowStatus(this, if (isSameWithHomeWallpaper) 2 else 0, "same lock in cross") }

        Log.i("Keyguard-Editor-TemplateApiImpl", "requireLockScreenWallpaper: save lock result: $saveResult")
    }

    /**
     * Mirror of the lock save: the home bitmap is written to homePath and compared with the lock
     * bitmap, and with the file at wallpaperPath under the same conditions, to set followStatus.
     */
    private fun saveHomeWallpaperResult(
        homeWallpaper: Bitmap,
        homePath: String,
        lockWallpaperFromMiuiWMS: Ref.ObjectRef<Bitmap>,
        isCallFromRequireCurrent: Boolean,
        currentTemplateConfigInternal: CommonConfig?,
        wallpaperPath: String
    ) {
        // 保存桌面壁纸到当前模板
        val saveResult = BitmapUtil.toWebp(homeWallpaper, homePath)
        val currentMs = System.currentTimeMillis()

        // 判断锁屏壁纸和桌面壁纸是否一致
        val isSameWithLockWallpaper =
            homeWallpaper.sameAs(lockWallpaperFromMiuiWMS.element) == true &&
                    if (isCallFromRequireCurrent &&
                        currentTemplateConfigInternal?.homeInfo?.wallpaperInfo?.resourceType == "image"
                    ) {
                        homeWallpaper.sameAs(BitmapUtil.fromFile(wallpaperPath)) == true
                    } else {
                        true
                    }

        // 更新跟随状态
        currentTemplateConfigInternal?.apply { updateCurrentFollowStatus(this, if (isSameWithLockWallpaper) 2 else 0, "same home in cross") }
        Log.i(
            "Keyguard-Editor-TemplateApiImpl",
            "requireLockScreenWallpaper: save home result: $saveResult isSameWallpaper=$isSameWithLockWallpaper cost=${System.currentTimeMillis() - currentMs}"
        )
    }

    /**
     * Decodes the stored depth video lock screenshot only when the config's lock type is depth
     * video; otherwise null.
     */
    fun requireVideoDepthScreenshotWallpaper(internalTemplateConfig: CommonConfig?): Bitmap? {
        val magicType = internalTemplateConfig?.lockscreenInfo?.wallpaperInfo?.magicType
        if (MagicType.isDepthVideo(magicType)) {
            val lockScreenshot =
                filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK)
            return BitmapUtil.fromFile(
                lockScreenshot
            )
        }
        return null
    }

    override fun enableGetCurrentLockWallpaperFromWM() {
        Log.i("Keyguard-Editor-TemplateApiImpl", "enableGetCurrentLockWallpaperFromWM: ")
        // Arms a single capture for getCurrentLockWallpaperAsBitmap.
        enableGetCurrentLockWallpaperFromWM = true
    }

    private fun updateCurrentFollowStatus(config: CommonConfig, newFollowStatus: Int, tag: String) {
        // Writes the config only when the status actually changes, so a repeated save does not
        // rewrite the setting.
        if (newFollowStatus != config.homeInfo.followStatus) {
            Log.d("Keyguard-Editor-TemplateApiImpl", "updateCurrentFollowStatus: tag=$tag, newFollowStatus=$newFollowStatus")
            config.homeInfo.followStatus = newFollowStatus
            updateCurrentTemplate(config, tag)
        }
    }

    private fun getCurrentTemplateInternal(
        getWallpaper: Boolean = false,
        getSourceWallpaper: Boolean = false,
        needDarkenWallpaperFromTheme: Boolean = false,
        needUpdateWallpaperInfo: Boolean = true,
        outerTarget: WallpaperTypeInfo? = null,
        needLoadWallpaperIfNeeded: Boolean = false,
        wallpaperTarget: String = "all"
    ): CommonConfig? {
        try {
            // Null when no config can be read; any later exception also gives null.
            val templateConfig =
                getCurrentTemplateConfigInternal() ?: return null
            Log.i(
                "Keyguard-Editor-TemplateApiImpl", "getCurrentTemplateInternal: getWallpaper=$getWallpaper" +
                        " getSourceWallpaper=$getSourceWallpaper needDarkenWallpaperFromTheme=$needDarkenWallpaperFromTheme" +
                        " needUpdateCurrentTemplate=$needUpdateWallpaperInfo outerWallpaperTypeInfo=${outerTarget != null}" +
                        " needReloadCurrentWallpaper=$needLoadWallpaperIfNeeded wallpaperTargetReal=$wallpaperTarget"
            )

            // A specific target from an outer wallpaper turns into all when either side's type
            // needs both screens or a third-party wallpaper is in use.
            val wallpaperTargetReal = if (outerTarget != null && wallpaperTarget != "all") {
                val wallpaperController = WallpaperController.getInstance(context, false)
                val lockWallpaperType = wallpaperController.lockWallpaperType
                val homeWallpaperType = wallpaperController.homeWallpaperType
                if (Wallpaper.needWallpaperTargetAll(lockWallpaperType)
                    || Wallpaper.needWallpaperTargetAll(homeWallpaperType)
                    || isThirdPartyWallpaper()
                ) { // 传入组合类型时，设置为ALL
                    "all"
                } else wallpaperTarget
            } else wallpaperTarget

            // An outer wallpaper for both screens: the config is made to describe it, and nothing
            // is loaded from files.
            if (outerTarget != null && wallpaperTargetReal == "all") {
                updateOuterWallpaperInfo(
                    templateConfig,
                    outerTarget,
                    wallpaperTargetReal,
                )
            } else {
                val instance = TemplateApi.getInstance(context)
                // 0: 无, 1: 桌面, 2: 锁屏, 3: 锁屏和桌面
                val lockscreenRequireType = if (needLoadWallpaperIfNeeded) {
                    instance.tryClearLocalInvalidWallpaper()
                } else 0

                Log.d("Keyguard-Editor-TemplateApiImpl", "deleteType $lockscreenRequireType")

                // Something was invalid: rebuild the info, fetch the live wallpapers into a deep
                // copy, and place them on the invalid sides.
                if (needLoadWallpaperIfNeeded && lockscreenRequireType != 0) {
                    updateCurrentTemplateWallpaperInfo(templateConfig)

                    val requireCurrent = instance.requireLockScreenWallpaper(
                        templateConfig.deepCopy(),
                        lockscreenRequireType
                    )

                    val isLockSensorWallpaper = DeviceUtil.isFold() &&
                            Wallpaper.isSensorWallpaper(templateConfig.lockscreenInfo.wallpaperInfo?.resourceType)
                    val isHomeSensorWallpaper = DeviceUtil.isFold() &&
                            Wallpaper.isSensorWallpaper(templateConfig.homeInfo.wallpaperInfo?.resourceType)

                    // Lock invalid: a sensor lock takes the large and small sensor previews,
                    // falling back to the lock bitmap; depth video uses the color-pick bitmap;
                    // others use the lock bitmap.
                    if (lockscreenRequireType == 2
                        || lockscreenRequireType == 3
                    ) {
                        if (isLockSensorWallpaper) {
                            val lockscreenLargeSensorWallpaper =
                                requireCurrent?.sensorLargeWallpaper ?: requireCurrent?.lockWallpaper
                            templateConfig.lockscreenInfo.wallpaperInfo?.currentWallpaper =
                                lockscreenLargeSensorWallpaper

                            val lockScreenSmallSensorWallpaper =
                                requireCurrent?.sensorSmallWallpaper ?: requireCurrent?.lockWallpaper
                            templateConfig.lockscreenInfo.wallpaperInfo?.currentSmallSensorWallpaper =
                                lockScreenSmallSensorWallpaper
                        } else {
                            templateConfig.lockscreenInfo.wallpaperInfo?.currentWallpaper =
                                if (MagicType.isDepthVideo(templateConfig.lockscreenInfo.wallpaperInfo?.magicType)) {
                                    requireCurrent?.wallpaperForPickColor
                                } else requireCurrent?.lockWallpaper
                        }
                    }

                    // Home invalid: the same choice made for the home side.
                    if (lockscreenRequireType == 1
                        || lockscreenRequireType == 3
                    ) {
                        if (isHomeSensorWallpaper) {
                            val homeLargeeSensorWallpaper =
                                requireCurrent?.sensorLargeWallpaper ?: requireCurrent?.homeWallpaper
                            templateConfig.homeInfo.wallpaperInfo?.currentWallpaper =
                                homeLargeeSensorWallpaper

                            val homeSmallSensorWallpaper =
                                requireCurrent?.sensorSmallWallpaper ?: requireCurrent?.homeWallpaper
                            templateConfig.homeInfo.wallpaperInfo?.currentSmallSensorWallpaper =
                                homeSmallSensorWallpaper
                        } else {
                            templateConfig.homeInfo.wallpaperInfo?.currentWallpaper =
                                requireCurrent?.homeWallpaper
                        }
                    }

                    val currentMs = System.currentTimeMillis()

                    // Follow status needs the lock and home bitmaps to match. When only one side
                    // was reloaded and home is an image, the reloaded side is also compared with
                    // the other side's stored file; type 2, for example, compares the live lock
                    // bitmap with the WALLPAPER_HOME file.
                    val lockWallpaperForCompare = if (MagicType.isDepthVideo(templateConfig.lockscreenInfo.wallpaperInfo?.magicType)) {
                        requireCurrent?.wallpaperForPickColor
                    } else requireCurrent?.lockWallpaper
                    val isSameWallpaper = lockWallpaperForCompare?.sameAs(requireCurrent?.homeWallpaper) == true &&
                            if (lockscreenRequireType != 3 && templateConfig.homeInfo.wallpaperInfo?.resourceType == "image") {
                                val lockPath =
                                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER)
                                val homePath =
                                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME)
                                if (lockscreenRequireType == 2) {
                                    val homeWallpaper = BitmapUtil.fromFile(homePath)
                                    lockWallpaperForCompare?.sameAs(homeWallpaper) == true
                                } else {
                                    val lockscreenWallpaper = BitmapUtil.fromFile(lockPath)
                                    requireCurrent?.homeWallpaper?.sameAs(lockscreenWallpaper) == true
                                }
                            } else true
                    Log.d("Keyguard-Editor-TemplateApiImpl", "reload for third wallpaper pkg isSameWallpaper=$isSameWallpaper cost=${System.currentTimeMillis() - currentMs}")

                    // The result is written at once, with a tag saying which way it went.
                    if (isSameWallpaper) {
                        templateConfig.homeInfo.followStatus = 2
                        updateCurrentTemplate(templateConfig, "same home in common")
                    } else {
                        templateConfig.homeInfo.followStatus = 0
                        updateCurrentTemplate(templateConfig, "diff home in common")
                    }

                    if (outerTarget != null) {
                        updateOuterWallpaperInfo(
                            templateConfig,
                            outerTarget,
                            wallpaperTargetReal,
                        )
                    }

                    // Reloads the sides not fetched from the service: type 2 reloads home from
                    // files, and type 1 reloads lock plus subject, depth layer and darkening. Type
                    // 3 reloads nothing unless an outer home target asks for the lock side.
                    if ((outerTarget == null || wallpaperTarget != "home")
                        && lockscreenRequireType == 2
                    ) {
                        updateCurrentTemplateWallpaper(
                            templateConfig.homeInfo.wallpaperInfo!!,
                            getSourceWallpaper
                        )
                        Log.i("Keyguard-Editor-TemplateApiImpl", "updateCurrentTemplateWallpaper home with origin")
                    } else if ((outerTarget != null && wallpaperTarget == "lock")
                        || lockscreenRequireType != 1
                    ) {
                        if (outerTarget != null && wallpaperTarget == "home") {
                            updateCurrentTemplateWallpaper(
                                templateConfig.lockscreenInfo.wallpaperInfo!!,
                                getSourceWallpaper
                            )
                        }
                    } else {
                        updateCurrentTemplateWallpaper(
                            templateConfig.lockscreenInfo.wallpaperInfo!!,
                            getSourceWallpaper
                        )
                        Log.i("Keyguard-Editor-TemplateApiImpl", "updateCurrentTemplateWallpaper lock with origin")
                        tryLoadSubjectBitmap(templateConfig, true, false)
                        tryLoadDepthWallpaper(templateConfig)
                        darkenCurWallpaperIfNeed(
                            needDarkenWallpaperFromTheme,
                            templateConfig,
                            getSourceWallpaper,
                            !getWallpaper
                        )
                    }
                } else {
                    // Nothing invalid, so the usual path runs: the info is refreshed when asked,
                    // and wallpapers load only when getWallpaper is set.
                    if (needUpdateWallpaperInfo) {
                        updateCurrentTemplateWallpaperInfo(templateConfig)
                    }
                    if (getWallpaper) {
                        // With an outer wallpaper on one side, the other side is loaded from files
                        // before the outer info is applied.
                        if (outerTarget != null) {
                            if (wallpaperTargetReal == "lock") {
                                updateCurrentTemplateWallpaper(
                                    templateConfig.homeInfo.wallpaperInfo!!,
                                    getSourceWallpaper
                                )
                            } else {
                                updateCurrentTemplateWallpaper(
                                    templateConfig.lockscreenInfo.wallpaperInfo!!,
                                    getSourceWallpaper
                                )
                            }
                            updateOuterWallpaperInfo(
                                templateConfig,
                                outerTarget,
                                wallpaperTargetReal
                            )
                        } else {
                            updateCurrentTemplateWallpaper(
                                templateConfig.lockscreenInfo.wallpaperInfo!!,
                                getSourceWallpaper
                            )
                            updateCurrentTemplateWallpaper(
                                templateConfig.homeInfo.wallpaperInfo!!,
                                getSourceWallpaper
                            )
                        }
                        // Subject and front-back layers are loaded whenever wallpapers were
                        // loaded.
                        tryLoadSubjectBitmap(templateConfig, true, false)
                        tryLoadDepthWallpaper(templateConfig)
                    }
                    // Darkening is tried even without getWallpaper, and in that case it reloads
                    // the lock wallpaper itself.
                    darkenCurWallpaperIfNeed(
                        needDarkenWallpaperFromTheme,
                        templateConfig,
                        getSourceWallpaper,
                        !getWallpaper
                    )
                }
            }
            return templateConfig
        } catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "currentTemplate: $e", e)
            return null
        }
    }

    /**
     * Replaces the lock and/or home info with a wallpaper picked outside the template. The old
     * subject, layers, position and blur are cleared and the magic type is reset to 0.
     * followStatus becomes 2 for all and 0 otherwise, and depth video is handled last.
     */
    private fun updateOuterWallpaperInfo(
        config: CommonConfig,
        info: WallpaperTypeInfo,
        target: String?
    ) {
        if (target == "all" || target == "lock") {
            config.lockscreenInfo.wallpaperInfo?.apply {
                currentWallpaper = info.bitmap
                currentSmallSensorWallpaper =
                    info.sensorWallpaperPrams?.currentSmallSensorWallpaper
                source = info.resourcePath ?: ""
                mask = info.maskPath
                subject = null
                frontBack = null
                croppedFrontBack = null
                magicType = 0
                cropSubject = null
                positionInfo = null
                resourceType = info.type
                originResourcePath = info.resourcePath
                supportSubject = info.supportSubject
                sensorWallpaperPrams = info.sensorWallpaperPrams
                isNeedDark = info.isNeedDark
                enableBlur = false
                isSupportLoop = info.isSupportLoop ?: true
                videoType = info.videoType ?: 0
                isAiGenerated = info.isAiGenerated
                isDirectGenerate = info.isDirectGenerate
                extraInfo = ExtraInfo(info.extraPath)
                isSupportFullScreenAod = info.isSupportFullScreenAod

                // Lock only: a subject-capable outer wallpaper with mattingMode 2 gets its subject
                // composed, and becomes TYPE_DEPTH when that works.
                if (info.supportSubject && info.mattingMode == 2) {
                    subjectBitmap = TemplatePreviewImageComposer.composeSubjectImage(this, false)
                    if (subjectBitmap != null) {
                        magicType = MagicType.TYPE_DEPTH
                    }
                }
                // The darkened image, the video info and the third-party flag belong to the
                // replaced wallpaper, so they are cleared.
                config.lockscreenInfo.darkenWallpaper = null
                config.lockscreenInfo.wallpaperInfoForVideo = null
                config.lockscreenInfo.isThirdPartyWallpaper = false
            }
        }
        if (target == "all" || target == "home") {
            config.homeInfo.wallpaperInfo?.apply {
                currentWallpaper = info.bitmap
                currentSmallSensorWallpaper =
                    info.sensorWallpaperPrams?.currentSmallSensorWallpaper
                source = info.resourcePath ?: ""
                mask = info.maskPath
                subject = null
                frontBack = null
                croppedFrontBack = null
                magicType = 0
                cropSubject = null
                positionInfo = null
                resourceType = info.type
                originResourcePath = info.resourcePath
                // Home never supports a subject, and it drops extraInfo.
                supportSubject = false
                sensorWallpaperPrams = info.sensorWallpaperPrams
                isNeedDark = info.isNeedDark
                enableBlur = false
                isSupportLoop = info.isSupportLoop ?: true
                videoType = info.videoType ?: 0
                extraInfo = null
                isSupportFullScreenAod = info.isSupportFullScreenAod
            }
            config.homeInfo.darkenWallpaper = null
            config.homeInfo.wallpaperInfoForVideo = null
            config.homeInfo.isThirdPartyWallpaper = false
        }
        config.homeInfo.followStatus = if (target == "all") {
            2
        } else {
            0
        }

        processDepthVideo(target, info, config)
    }

    /**
     * Copies isSupportFullScreenAod to the target sides, then records or clears depth video by
     * target. A null type info returns before anything changes.
     */
    fun processDepthVideo(
        target: String?,
        wallpaperTypeInfo: WallpaperTypeInfo?,
        templateConfig: CommonConfig
    ) {
        fun recordDepthVideo() {
            when (target) {
                "home" -> {
                    templateConfig.homeInfo.wallpaperInfo?.depthVideo = wallpaperTypeInfo?.resourcePath
                    templateConfig.homeInfo.wallpaperInfo?.isDepthVideo = true
                }

                "lock" -> {
                    // A lock target becomes TYPE_DEPTH_VIDEO except on rhombus templates, and
                    // clockEffect 2 is reset to 0.
                    if (templateConfig.lockscreenInfo.clockInfo.templateId != "rhombus") {
                        templateConfig.lockscreenInfo.wallpaperInfo?.updateMagicType(MagicType.TYPE_DEPTH_VIDEO)
                    }
                    templateConfig.lockscreenInfo.wallpaperInfo?.depthVideo = wallpaperTypeInfo?.resourcePath
                    templateConfig.lockscreenInfo.wallpaperInfo?.isDepthVideo = true

                    if (templateConfig.lockscreenInfo.clockInfo.clockEffect == 2) {
                        templateConfig.lockscreenInfo.clockInfo.clockEffect = 0
                    }
                }

                else -> {
                    // Any other target, all or null included, treats the lock side the same way as
                    // a lock target.
                    if (templateConfig.lockscreenInfo.clockInfo.templateId != "rhombus") {
                        templateConfig.lockscreenInfo.wallpaperInfo?.updateMagicType(MagicType.TYPE_DEPTH_VIDEO)
                    }

                    templateConfig.lockscreenInfo.wallpaperInfo?.depthVideo = wallpaperTypeInfo?.resourcePath
                    templateConfig.lockscreenInfo.wallpaperInfo?.isDepthVideo = true

                    if (templateConfig.lockscreenInfo.clockInfo.clockEffect == 2) {
                        templateConfig.lockscreenInfo.clockInfo.clockEffect = 0
                    }
                }
            }
        }

        // Clears home only for the home target; every other target clears the lock side.
        fun resetDepthVideo() {
            when (target) {
                "home" -> {
                    templateConfig.homeInfo.wallpaperInfo?.depthVideo = null
                    templateConfig.homeInfo.wallpaperInfo?.isDepthVideo = false
                }

                else -> {
                    templateConfig.lockscreenInfo.wallpaperInfo?.depthVideo = null
                    templateConfig.lockscreenInfo.wallpaperInfo?.isDepthVideo = false
                }
            }
        }

        if (wallpaperTypeInfo == null) {
            return
        }

        val isDepthVideo = WallpaperEditor.isDepthVideo(wallpaperTypeInfo)

        when (target) {
            "all" -> {
                templateConfig.lockscreenInfo.wallpaperInfo?.isSupportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
                templateConfig.homeInfo.wallpaperInfo?.isSupportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
            }

            "lock" -> {
                templateConfig.lockscreenInfo.wallpaperInfo?.isSupportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
            }

            "home" -> {
                templateConfig.homeInfo.wallpaperInfo?.isSupportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
            }
        }

        if (isDepthVideo) {
            recordDepthVideo()
        } else {
            resetDepthVideo()
        }
    }

    /**
     * Sensor wallpapers with cropped set take their large and small images from the service
     * preview or from the stored files; everything else goes through getWallpaperInternal.
     */
    private fun updateCurrentTemplateWallpaper(info: WallpaperInfo, cropped: Boolean) {
        val isLockWallpaper = info.infoType == WallpaperInfoType.LOCK_WALLPAPER
        if (Wallpaper.isSensorWallpaper(info.resourceType) && cropped) {
            Log.i(TAG, "getCurrentTemplateInternal: getSourceSensorWallpaper")
            if (isThirdPartyWallpaper()) {
                info.currentWallpaper = thirdPartyWallpaperServicePreview
                info.currentSmallSensorWallpaper = thirdPartyWallpaperServicePreview
            } else {
                // The sensor's large image is the stored lock or home wallpaper file; the small
                // one is always the SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN file.
                info.currentWallpaper = BitmapUtil.fromFile(
                    getCurrentWallpaperPathSafely(
                        info,
                        if (isLockWallpaper) TemplateFilePathGenerator.TemplateFileType.WALLPAPER
                        else TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
                    )
                )
                info.currentSmallSensorWallpaper =
                    BitmapUtil.fromFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
                        )
                    )
            }
        } else {
            Log.i(TAG, "getCurrentTemplateInternal: getSourceWallpaper")
            info.currentWallpaper = getWallpaperInternal(info, cropped)
        }
    }

    /**
     * Runs only when asked and when isThemeManagerDarkenConfig agrees. The first run writes the
     * lock wallpaper to CURRENT_DARKEN_WALLPAPER, calls the theme provider's darken_bitmap and
     * remembers a success; later runs only decode the file.
     */
    private fun darkenCurWallpaperIfNeed(
        curWallpaperNeedDark: Boolean,
        template: CommonConfig,
        cropped: Boolean,
        darkenWhenWallpaperNotSet: Boolean
    ) {
        if (!curWallpaperNeedDark || !isThemeManagerDarkenConfig(template)) {
            return
        }

        Log.i(TAG, "start: darkenCurWallpaper; localDarkenWallpaperValid = $localDarkenWallpaperValid")
        // Reading value creates the callback on first use and so registers it; later reads do
        // nothing more.
        wallpaperChangedCallback.value
        val themeDarkenTemplateFilePath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.CURRENT_DARKEN_WALLPAPER)

        if (localDarkenWallpaperValid.not()) {
            // The current wallpaper is kept only when it is already loaded and no reload is forced
            val isEditorSetLockWallpaper =
                darkenWhenWallpaperNotSet.not() && template.lockscreenInfo.wallpaperInfo?.currentWallpaper != null

            // The already loaded wallpaper is kept only when the caller loaded it
            // (darkenWhenWallpaperNotSet false) and it is not null; otherwise it is reloaded.
            if (isEditorSetLockWallpaper.not()) {
                template.lockscreenInfo.wallpaperInfo?.currentWallpaper =
                    getWallpaperInternal(template.lockscreenInfo.wallpaperInfo, cropped)
            }

            val currentWallpaperForDarken =
                template.lockscreenInfo.wallpaperInfo?.currentWallpaper
            if (currentWallpaperForDarken != null) {
                BitmapUtil.toJPEG(
                    currentWallpaperForDarken,
                    themeDarkenTemplateFilePath
                )
            }

            // The provider is called without arguments; success is read from darkenBitmapSuccess,
            // and a missing value counts as false.
            val result =
                context.contentResolver.call(
                    Uri.parse("content://com.android.thememanager.theme_provider"),
                    "darken_bitmap",
                    null,
                    null
                )
            val retGetByResult = result?.getBoolean("darkenBitmapSuccess")
            val ret = retGetByResult ?: false
            Log.i(TAG, "theme dark current wallpaper ret is $ret")
            if (ret) {
                localDarkenWallpaperValid = true
            }
        }

        // The darkened file is decoded whenever the flag is set, including when an earlier call
        // set it.
        if (localDarkenWallpaperValid) {
            template.lockscreenInfo.darkenWallpaper =
                BitmapCreator.decodeFile(
                    filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.TemplateFileType.CURRENT_DARKEN_WALLPAPER
                    )
                )
        }
        Log.i(TAG, "after theme dark current wallpaper update info")
    }

    // The theme manager darkens the lock wallpaper only when the editor did not set it,
    // hierarchy is supported and the wallpaper needs darkening.
    private fun isThemeManagerDarkenConfig(config: CommonConfig): Boolean {
        if (config.lockscreenInfo.wallpaperInfo != null && isEditorSetLockWallpaper()) {
            return false
        }
        if (HierarchyImageView.isSupportHierarchy(config)) {
            if (config.lockscreenInfo.wallpaperInfo?.isNeedDark == true) {
                return Wallpaper.isNeedDark(null, config.lockscreenInfo.wallpaperInfo?.resourceType)
            }
        }
        return false
    }

    private fun getCurrentMagicType(which: Int): Int {
        // Logged read of the controller's magic type for the given screen.
        val magicType = WallpaperController.getInstance(context).getCurrentMagicType(which)
        Log.i(TAG, "getCurrentMagicType: which=$which $magicType")
        return magicType
    }

    override fun getCurrentTemplateConfigInternal(requestGalleryContent: Boolean): CommonConfig? {

        Log.i(TAG, "getCurrentTemplateConfigInternal: requestGalleryContent = $requestGalleryContent")
        // Parked JSON wins over the setting, so a config held back for flushing is what callers
        // see.
        var template: String? = readTemplateInfo()
        val otaTemplate = Settings.Secure.getString(
            context.contentResolver,
            SECURE_CONSTANT_LOCKSCREEN_INFO
        )
        var config: CommonConfig? = null
        var defaultGalleryJson = ""


        // With neither key set, a built-in default config string is parsed as if it were stored.
        if (template.isNullOrEmpty() && otaTemplate.isNullOrEmpty()) {
            Log.d(TAG, "use default setting")
            template =
                "{\"lockscreenInfo\":{\"clockInfo\":{\"blendColor\":0,\"classicLine1\":100,\"classicLine2\":71,\"classicLine3\":101,\"classicLine4\":0,\"classicLine5\":0,\"clockEffect\":1,\"clockWeight\":0,\"disableContainerPassBlur\":false,\"enableDiffusion\":false,\"extraFlag\":0,\"infoAreaColor\":0,\"isAutoPrimaryColor\":true,\"isAutoSecondaryColor\":true,\"isDiffHourMinuteColor\":false,\"mSupportMultiWindowBlur\":false,\"primaryColor\":0,\"secondaryBlendColor\":0,\"secondaryColor\":0,\"style\":21,\"templateId\":\"classic_max\",\"unablePresetData\":false},\"version\":3,\"wallpaperInfo\":{\"magicType\":0,\"supportSubject\":false}}}"
        }
        if (!template.isNullOrEmpty()) {
            try {
                // Parsed together with the older key. Controller state then overrides several
                // fields: the third-party theme flag, subject support (off for the default
                // wallpaper), and the resource types unless they are super save power.
                config = CommonConfig.fromJson(template, otaTemplate)
                Log.d(
                    TAG,
                    "locktype=${config.lockscreenInfo.wallpaperInfo?.resourceType}\ndesktype=${config.homeInfo.wallpaperInfo?.resourceType}"
                )
                Log.d(
                    TAG,
                    "positionInfo home: ${config.homeInfo.wallpaperInfo?.positionInfo}  lock:\$${config.lockscreenInfo.wallpaperInfo?.positionInfo}"
                )
                val thirdPartyTheme = isThirdPartyTheme()
                config.lockscreenInfo.isThirdPartyTheme = thirdPartyTheme
                if (WallpaperController.getInstance(context).isMiuiDefaultWallpaper) {
                    config.lockscreenInfo.wallpaperInfo?.supportSubject = false
                }
                if (!thirdPartyTheme) {
                    val lockWallpaperType = WallpaperController.getInstance(context).lockWallpaperType
                    val homeWallpaperType = WallpaperController.getInstance(context).homeWallpaperType
                    if (!Wallpaper.isSuperSavePowerWallpaper(lockWallpaperType)) {
                        config.lockscreenInfo.wallpaperInfo?.resourceType = lockWallpaperType
                    }
                    if (!Wallpaper.isSuperSavePowerWallpaper(homeWallpaperType)) {
                        config.homeInfo.wallpaperInfo?.resourceType = homeWallpaperType
                    }
                    setLoopTypeForCurrentTemplate(config.lockscreenInfo.wallpaperInfo)
                    setLoopTypeForCurrentTemplate(config.homeInfo.wallpaperInfo)
                } else if (config.lockscreenInfo.wallpaperInfo?.resourceType == null) {
                    config.lockscreenInfo.wallpaperInfo?.resourceType = "image"
                    config.homeInfo.wallpaperInfo?.resourceType = "image"
                }
                if (requestGalleryContent) {
                    val lockGalleryJson = FashionGalleryHelper.getLockGalleryJson(
                        context.applicationContext,
                        config.lockscreenInfo.wallpaperInfo?.resourceType,
                        config.lockscreenInfo.wallpaperInfo?.extraInfo?.loopType
                    ) ?: ""
                    val deskGalleryJson = FashionGalleryHelper.getDeskGalleryJson(
                        context.applicationContext,
                        config.homeInfo.wallpaperInfo?.resourceType,
                        config.homeInfo.wallpaperInfo?.extraInfo?.loopType
                    ) ?: defaultGalleryJson
                    Log.d(
                        TAG,
                        "lockGalleryJson = $lockGalleryJson\n deskGalleryJson = $deskGalleryJson"
                    )
                    config.lockscreenInfo.wallpaperInfo?.galleryContent = lockGalleryJson
                    config.homeInfo.wallpaperInfo?.galleryContent = deskGalleryJson
                }
                if (config.version < 3) {
                    updateCurrentTemplate(config, "ota flush")
                }
            } catch (e: Exception) {
                Log.w(TAG, "getCurrentTemplateConfigInternal: $e")
                config = null
            }
        } else if (!otaTemplate.isNullOrEmpty()) {
            try {
                val otaConfig = GSON_SINGLETON.fromJson(
                    otaTemplate,
                    TemplateConfig::class.java
                )
                val thirdPartyTheme = isThirdPartyTheme()
                otaConfig.isThirdPartyTheme = thirdPartyTheme
                if (WallpaperController.getInstance(context).isMiuiDefaultWallpaper) {
                    otaConfig.wallpaperInfo?.supportSubject = false
                }
                if (!thirdPartyTheme) {
                    otaConfig.wallpaperInfo?.resourceType =
                        WallpaperController.getInstance(context).lockWallpaperType
                } else if (otaConfig.wallpaperInfo?.resourceType == null) {
                    otaConfig.wallpaperInfo?.resourceType = "image"
                }
                setLoopTypeForCurrentTemplate(otaConfig.wallpaperInfo)
                config = CommonConfig.fromOTA(otaConfig)
                if (requestGalleryContent) {
                    val galleryContent = FashionGalleryHelper.getLockGalleryJson(
                        context.applicationContext,
                        config.lockscreenInfo.wallpaperInfo?.resourceType,
                        config.lockscreenInfo.wallpaperInfo?.extraInfo?.loopType
                    )
                    config.lockscreenInfo.wallpaperInfo?.galleryContent =
                        galleryContent ?: defaultGalleryJson
                    config.homeInfo.wallpaperInfo?.galleryContent =
                        FashionGalleryHelper.getDeskGalleryJson(
                            context.applicationContext,
                            config.homeInfo.wallpaperInfo?.resourceType,
                            config.homeInfo.wallpaperInfo?.extraInfo?.loopType
                        )
                    Log.d(
                        TAG,
                        "lockGalleryJson = ${config.lockscreenInfo.wallpaperInfo?.galleryContent}\n deskGalleryJson = ${config.homeInfo.wallpaperInfo?.galleryContent}"
                    )
                }
                updateCurrentTemplate(config, "OTA", false, false)
            } catch (e: Exception) {
                Log.w(TAG, "getCurrentTemplateConfigInternal: ota error:$e")
                config = null
            }
        }


        updateConfigForOTA(config)

        config?.lockscreenInfo?.randomColorType =
            RandomColorUtil.getCurrentRandomColorType(context)
        if (config?.lockscreenInfo?.isThirdPartyTheme != true) {
            config?.lockscreenInfo?.wallpaperInfo?.updateMagicType(getCurrentMagicType(WallpaperWhich.LockWhich.which))
            config?.homeInfo?.wallpaperInfo?.updateMagicType(getCurrentMagicType(WallpaperWhich.HomeWhich.which))
        } else {
            Log.i(TAG, "getCurrentTemplateConfigInternal: isThirdPartyTheme = false")
        }
        if (!canUseBlur(context) && config != null) {
            DataUtil.updateClockInfoWhenBlurOff(config.lockscreenInfo)
        }
        Log.i(
            TAG, "getCurrentTemplateConfigInternal: " +
                    "randomColorType=${config?.lockscreenInfo?.randomColorType}" +
                    "magicType=${config?.lockscreenInfo?.wallpaperInfo?.magicType}"
        )
        return config
    }

    private fun setLoopTypeForCurrentTemplate(wallpaperInfo: WallpaperInfo?) {
        if (wallpaperInfo == null) {
            return
        }
        val galleryStatusBean = FashionGalleryHelper.getGalleryStatus(context, true)
        Log.d(TAG, "setLoopTypeForCurrentTemplate: galleryStatusBean=$galleryStatusBean")
        if (wallpaperInfo.extraInfo == null) {
            wallpaperInfo.extraInfo = ExtraInfo()
        }
        wallpaperInfo.extraInfo!!.loopType = galleryStatusBean.loopType ?: -1
    }

    /*
     * 如果两端数据都清除
     * 需要重新创建正确的录像根据壁纸类型
     */
    private fun reloadDataIfClearData(info: WallpaperInfo?) {
        if (TextUtils.equals(info?.resourceType, "video")) {
            if (MagicType.isDepthVideo(info?.magicType)) {
                updateVideoPath(info, info?.depthVideo)
            } else {
                updateVideoPath(info, info?.originResourcePath)
            }
        }
    }

    private fun updateVideoPath(info: WallpaperInfo?, path: String?) {
        val wallpaperController = WallpaperController.getInstance(context)
        if (TextUtils.isEmpty(path)) {
            updateVideoPath(wallpaperController, info)
        } else {
            val file = path?.let { File(it) }
            if (file == null || !file.exists()) {
                updateVideoPath(wallpaperController, info)
            }
        }
    }

    private fun updateVideoPath(
        wallpaperController: WallpaperController,
        info: WallpaperInfo?
    ) {
        // 录像路径为空，需要重新构建录像数据
        val originPath = wallpaperController.getVideoWallpaperOriginPath(
            if (info?.infoType == WallpaperInfoType.HOME_WALLPAPER) WallpaperWhich.HomeWhich else WallpaperWhich.LockWhich
        )
        val originResource = if (originPath != null) {
            File(originPath)
        } else {
            null
        }
        if (originResource?.exists() == true) {
            info?.originResourcePath = originPath
            if (info?.isDepthVideo == true) {
                info.depthVideo = originPath
            }
        } else {
            info?.resetMagicType("for file not exists")
            info?.resourceType = "image"
            info?.originResourcePath = info?.source
            info?.depthVideo = ""
            info?.isDepthVideo = false
        }
    }

    /**
     * 旧版本配置：根据是否自动主色补全时钟效果与字体颜色面板
     */
    private fun updateConfigForOTA(newConfig: CommonConfig?) {
        if (newConfig != null) {
            if (newConfig.version < 3) {
                if (newConfig.lockscreenInfo.clockInfo.isAutoPrimaryColor) {
                    newConfig.lockscreenInfo.clockInfo.clockEffect = 1
                    newConfig.lockscreenInfo.clockInfo.primaryFontColorPanelId = 0
                    newConfig.lockscreenInfo.clockInfo.secondaryFontColorPanelId = 0
                } else {
                    newConfig.lockscreenInfo.clockInfo.clockEffect = 0
                    newConfig.lockscreenInfo.clockInfo.primaryFontColorPanelId = 13
                    newConfig.lockscreenInfo.clockInfo.secondaryFontColorPanelId = 13
                }
                Log.w(TAG, "updateConfigForOTA: newConfig=$newConfig")
            }
        }
    }

    private fun needUpdateConfig(config: CommonConfig, sourceType: String?): Boolean {
        Log.i(
            TAG, "needUpdateConfig: $sourceType " +
                    "lockWallpaperInfo=${config.lockscreenInfo.wallpaperInfo} " +
                    "homeWallpaperInfo=${config.homeInfo.wallpaperInfo}"
        )
        return (config.lockscreenInfo.wallpaperInfo == null || isDefaultConfig(config)
                || (!isLockSetPkgSupportDepth() && !Wallpaper.isSuperSavePowerWallpaper(sourceType))
                || (DeviceUtil.isFold() && "com.android.thememanager" == lockWallpaperSetPkg && "sensor" == sourceType))
    }

    private fun needUpdateHome(config: CommonConfig, sourceType: String?): Boolean {
        return (config.homeInfo.wallpaperInfo == null || isDefaultConfig(config)
                || (!isHomeSetPkgSupportDepth() && !Wallpaper.isSuperSavePowerWallpaper(sourceType))
                || (DeviceUtil.isFold() && "com.android.thememanager" == homeWallpaperSetPkg && "sensor" == sourceType))
    }

    private fun isDefaultConfig(config: CommonConfig): Boolean {
        val isDefaultConfig =
            (config.lockscreenInfo.wallpaperInfo?.source.isNullOrEmpty() && config.lockscreenInfo.wallpaperInfo?.originResourcePath.isNullOrEmpty())
        Log.d(TAG, "isDefault=$isDefaultConfig config=$config")
        return isDefaultConfig
    }

    
    private fun CommonConfig.deleteCurrentIfDefault(): Boolean {
        return if (isDefaultConfig(this) && isDefaultTheme) {
            runCatching {
                Log.w(TAG, "deleteCurrentIfDefault begin")
                FileUtil.deleteFolder(filePathGenerator.generateCurrentTemplateFolder())
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
                    )
                )
            }.onFailure {
                Log.w(TAG, "deleteCurrentIfDefault: ", it)
            }
            true
        } else {
            if (UserGuidance.isNewUser(context) && (MagicType.isDepth(lockscreenInfo.wallpaperInfo?.magicType) || MagicType.isDepthVideo(lockscreenInfo.wallpaperInfo?.magicType))) {
                val current = filePathGenerator.generateCurrentTemplateFolder()
                // A depth wallpaper without a current template folder, last written by this process:
                // drop the stale subject crop and fall back to a plain wallpaper
                if (!FileUtil.isFileExist(current) && lastUpdate == Application.getProcessName()) {
                    FileUtil.delete(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
                        )
                    )
                    lockscreenInfo.wallpaperInfo?.magicType = 0
                    Log.i(TAG, "deleteCurrentIfDefault: delete CROP_SUBJECT")
                    return true
                }
            }
            false
        }
    }

    
    private fun CommonConfig.isInvalidConfig(): Boolean {
        return lockscreenInfo.wallpaperInfo?.source == homeInfo.wallpaperInfo?.source
    }

    fun updateCurrentTemplateWallpaperInfo(
        config: CommonConfig
    ) {
        Log.d(TAG, "updateCurrentTemplateWallpaperInfo: isKeyguardeditorProcess = " + Process.isKeyguardeditorProcess + ",config = " + config)
        if (!Process.isKeyguardeditorProcess) {
            return
        }
        val isLockThirdPartyWallpaper = isThirdPartyWallpaper(WallpaperWhich.LockWhich)
        val isHomeThirdPartyWallpaper = isThirdPartyWallpaper(WallpaperWhich.HomeWhich)
        config.lockscreenInfo.isThirdPartyWallpaper = isLockThirdPartyWallpaper
        config.homeInfo.isThirdPartyWallpaper = isHomeThirdPartyWallpaper
        val impl = WallpaperController.getInstance(context)
        val lockReverse = impl.supportReversePlayback(WallpaperWhich.LockWhich.which)
        val homeReverse = impl.supportReversePlayback(WallpaperWhich.HomeWhich.which)
        Log.d(TAG, "updateCurrentTemplateWallpaperInfo: isLockThirdPartyWallpaper=" + isLockThirdPartyWallpaper + " isHomeThirdPartyWallpaper=" + isHomeThirdPartyWallpaper + ",config = " + config)
        var originHomeResourcePath: String? = ""
        if (isLockThirdPartyWallpaper) {
            val targetLockResourcePath = getCurrentWallpaperPathSafely(
                config.lockscreenInfo.wallpaperInfo,
                TemplateFileType.WALLPAPER
            )
            config.lockscreenInfo.wallpaperInfo = WallpaperInfo(
                targetLockResourcePath,
                null,
                null,
                null,
                null,
                config.lockscreenInfo.wallpaperInfo?.magicType ?: getCurrentMagicType(WallpaperWhich.LockWhich.which),
                null,
                null,
                "image",
                targetLockResourcePath,
                false,
                null,
                false,
                null,
                false,
                null,
                impl.isSupportLoop(WallpaperWhich.LockWhich.which),
                false,
                null, null, null, null, null,
                config.lockscreenInfo.wallpaperInfo?.magicTypeHome ?: 0,
                config.lockscreenInfo.wallpaperInfo?.enableBlurHome ?: false,
                0,
                0,
                null,
                false,
                lockReverse
            )
            val originLockResourcePath = getCurrentWallpaperPathSafely(
                config.homeInfo.wallpaperInfo,
                TemplateFileType.WALLPAPER_HOME
            )
            config.homeInfo.wallpaperInfo = WallpaperInfo(
                originLockResourcePath,
                null,
                null,
                null,
                null,
                config.homeInfo.wallpaperInfo?.magicType ?: getCurrentMagicType(WallpaperWhich.LockWhich.which),
                null,
                null,
                "image",
                targetLockResourcePath,
                false,
                null,
                false,
                null,
                false,
                null,
                impl.isSupportLoop(WallpaperWhich.HomeWhich.which),
                false,
                null, null, null, null, null,
                config.lockscreenInfo.wallpaperInfo?.magicTypeHome ?: 0,
                config.lockscreenInfo.wallpaperInfo?.enableBlurHome ?: false,
                0,
                0,
                null,
                false,
                homeReverse
            ).apply { infoType = WallpaperInfoType.HOME_WALLPAPER }
            Log.i(TAG, "updateCurrentTemplateWallpaperInfo: isThirdPartyWallpaper: " + config.lockscreenInfo.wallpaperInfo)
        } else {
            val controller = WallpaperController.getInstance(context)
            val lockType = controller.lockWallpaperType ?: "image"
            val homeType = controller.homeWallpaperType ?: "image"
            val hasDelete = config.deleteCurrentIfDefault()
            val commonConfigLockLastUpdate = config.lockscreenInfo.lastUpdate == LAST_UPDATE_FLAG_COMMON_CONFIG
            Log.d(
                TAG,
                "updateCurrentTemplateWallpaperInfo: oldDeviceThemeApply = $commonConfigLockLastUpdate" +
                    ",config.lockscreenInfo.lastUpdate = ${config.lockscreenInfo.lastUpdate}"
            )
            val needUpdate = needUpdateConfig(config, lockType)
            val isInvalidConfig = config.isInvalidConfig()
            val needUpdateHome = needUpdateHome(config, homeType)
            if (hasDelete && !needUpdate && !UserGuidance.isNewUser(context)) {
                updateCurrentTemplate(config, "has delete")
            }
            Log.i(TAG, "updateCurrentTemplateWallpaperInfo: needUpdate = $needUpdate,isInvalidConfig = $isInvalidConfig,hasDelete = $hasDelete,needUpdateHome = $needUpdateHome")
            if (needUpdate || isInvalidConfig || needUpdateHome || commonConfigLockLastUpdate) {
                Log.i(TAG, "updateCurrentTemplateWallpaperInfo begin")
                var originLockResourcePath: String? = ""
                if (lockType == "maml" && config.lockscreenInfo.wallpaperInfo?.resourceType != null && config.lockscreenInfo.wallpaperInfo?.source?.isNotEmpty() == true && FileUtil.isFileExist(filePathGenerator.generateFilePath(THIRD_PARTY_THEME_PREVIEW))) {
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo: skip MaMl")
                    return
                }
                var sensorPrams: SensorWallpaperPrams? = null
                var newLockResourcePath: String? = null
                var newHomeResourcePath: String? = null
                // Resolve the origin resource path of each side, copying files into the current template
                Log.d(TAG, "getOriginPathByType: resourceType=$lockType isLock=true")
                when (lockType) {
                    "super_wallpaper" -> {
                        originLockResourcePath = getSuperWallpaperName()
                    }
                    "video" -> {
                        val lockTime = if (isLargeFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich))) 1500L else -1L
                        newLockResourcePath = ""
                        originLockResourcePath = copyFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich), filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER), false, lockTime)
                    }
                    "maml" -> {
                        Log.i(TAG, "updateCurrentTemplateWallpaperInfo: MaMl Wallpaper")
                        originLockResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                    }
                    "sensor" -> {
                        val sensorPair = controller.getSensorPrams(context.applicationContext, true)
                        sensorPrams = sensorPair?.second
                        Log.d(TAG, "getOriginPathByType: sensor wallpaper path=" + sensorPrams?.thumbnailPath)
                        sensorPrams?.let { it.thumbnailPath = copyFile(it.thumbnailPath, filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW), false, 5000L, true) }
                        newLockResourcePath = if (FileUtil.isFileExist(config.lockscreenInfo.wallpaperInfo?.source)) config.lockscreenInfo.wallpaperInfo?.source else sensorPrams?.thumbnailPath
                        Log.d(TAG, "getOriginPathByType: smallThumbnailPath=" + sensorPrams?.smallThumbnailPath)
                        sensorPrams?.let {
                            it.smallThumbnailPath = copyFile(
                                it.smallThumbnailPath,
                                filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN),
                                false,
                                5000L,
                                true
                            )
                        }
                        originLockResourcePath = copyFile(sensorPair?.first, filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER), false, 5000L, true)
                    }
                    else -> {
                        originLockResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                    }
                }
                Log.d(TAG, "getOriginPathByType: resourceType=$homeType isLock=false")
                when (homeType) {
                    "super_wallpaper" -> {
                        originHomeResourcePath = getSuperWallpaperName()
                    }
                    "video" -> {
                        val isLargeFile = isLargeFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich))
                        val homeTime = if (isLargeFile) 1500L else -1L
                        newHomeResourcePath = ""
                        originHomeResourcePath = copyFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich), filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER_HOME), false, homeTime)
                    }
                    "maml" -> {
                        Log.i(TAG, "updateCurrentTemplateWallpaperInfo: MaMl Wallpaper")
                        originHomeResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                    }
                    "sensor" -> {
                        val sensorPair = controller.getSensorPrams(context.applicationContext, false)
                        sensorPrams = sensorPair?.second
                        Log.d(TAG, "getOriginPathByType: sensor wallpaper path=" + sensorPrams?.thumbnailPath)
                        sensorPrams?.let { it.thumbnailPath = copyFile(it.thumbnailPath, filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW), false, 5000L, true) }
                        newHomeResourcePath = if (FileUtil.isFileExist(config.homeInfo.wallpaperInfo?.source)) config.homeInfo.wallpaperInfo?.source else sensorPrams?.thumbnailPath
                        Log.d(TAG, "getOriginPathByType: smallThumbnailPath=" + sensorPrams?.smallThumbnailPath)
                        sensorPrams?.let {
                            it.smallThumbnailPath = copyFile(
                                it.smallThumbnailPath,
                                filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN),
                                false,
                                5000L,
                                true
                            )
                        }
                        originHomeResourcePath = copyFile(sensorPair?.first, filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER_HOME), false, 5000L, true)
                    }
                    else -> {
                        originHomeResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                    }
                }
                Log.d(TAG, "updateCurrentTemplateWallpaperInfo: originLockResourcePath = $originLockResourcePath,originHomeResourcePath = $originHomeResourcePath")
                val galleryContent = config.lockscreenInfo.wallpaperInfo?.galleryContent
                val supportSubject = config.lockscreenInfo.wallpaperInfo?.supportSubject ?: true
                var magicType = getCurrentMagicType(WallpaperWhich.LockWhich.which)
                val magicTypeHome = getCurrentMagicType(WallpaperWhich.HomeWhich.which)
                var needBlurEffect = if (Wallpaper.isSupportBlurWallpaperType(lockType, magicType)) {
                    controller.curBlurStatus == true
                } else {
                    false
                }
                var cropSubject: String? = null
                var depthCustomWhich: String? = null
                if (MagicType.isDepth(magicType) && needUpdate) {
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo: isDepth")
                    config.lockscreenInfo.wallpaperInfo?.resetMagicType("for not support pkg")
                    magicType = 0
                    needBlurEffect = false
                } else if (MagicType.isDepthVideo(magicType)) {
                    val lockIsDefaultConfig = controller.isMiuiDefaultWallpaper
                    Log.d(TAG, "updateCurrentTemplateWallpaperInfo: isDefaultConfig = " + lockIsDefaultConfig + " , other isDefaultConfig = " + controller.isMiuiDefaultWallpaper)
                    if (lockIsDefaultConfig) {
                        newLockResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                        newHomeResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                        val defaultSubject = controller.getDefaultVideoDepthSubject(WallpaperWhich.LockWhich)
                        cropSubject = defaultSubject
                        depthCustomWhich = defaultSubject
                    } else {
                        newLockResourcePath = config.lockscreenInfo.wallpaperInfo?.source
                        newHomeResourcePath = config.homeInfo.wallpaperInfo?.source ?: filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                        cropSubject = config.lockscreenInfo.wallpaperInfo?.cropSubject
                    }
                    Log.d(TAG, "updateCurrentTemplateWallpaperInfo: lockSource = $newLockResourcePath,homeSource = $newHomeResourcePath,cropSubject = $cropSubject")
                }
                if (needUpdate || commonConfigLockLastUpdate) {
                    config.lockscreenInfo.wallpaperInfo = WallpaperInfo(
                        newLockResourcePath ?: originLockResourcePath ?: "", depthCustomWhich, null, null, null,
                        magicType, cropSubject, null, lockType, originLockResourcePath,
                        supportSubject, sensorPrams, false, galleryContent, needBlurEffect, null,
                        impl.isSupportLoop(WallpaperWhich.LockWhich.which),
                        false, null, null, null, null, null,
                        config.lockscreenInfo.wallpaperInfo?.magicTypeHome ?: 0,
                        config.lockscreenInfo.wallpaperInfo?.enableBlurHome ?: false,
                        config.lockscreenInfo.wallpaperInfo?.enableDoodle ?: 0,
                        0,
                        config.lockscreenInfo.wallpaperInfo?.extraInfo,
                        false,
                        lockReverse
                    ).apply {
                        infoType = WallpaperInfoType.LOCK_WALLPAPER
                        // Keep the matting mode of the info being replaced
                        mattingMode = config.lockscreenInfo.wallpaperInfo?.mattingMode ?: 0
                    }
                    if (MagicType.isDepthVideo(magicType)) {
                        config.lockscreenInfo.wallpaperInfo?.depthVideo = config.lockscreenInfo.wallpaperInfo?.originResourcePath
                        config.lockscreenInfo.wallpaperInfo?.isDepthVideo = true
                        config.lockscreenInfo.wallpaperInfo?.videoType = 1
                    }
                    // Image and gallery wallpapers with no origin path fetch one from the
                    // controller.
                    if (TextUtils.isEmpty(config.lockscreenInfo.wallpaperInfo?.originResourcePath) && (lockType == "image" || lockType == "gallery")) {
                        config.lockscreenInfo.wallpaperInfo?.originResourcePath = WallpaperController.getInstance(context)
                            .getWallpaperPath(lockType, WallpaperWhich.LockWhich.which, false, false)
                    }
                    config.lockscreenInfo.wallpaperInfo?.isNeedDark = if (Wallpaper.isSupportDarkWallpaperType(lockType)) {
                        controller.curWallpaperIsSupportDark(WallpaperWhich.LockWhich.which) && !Wallpaper.isSystemWallpaper(originLockResourcePath)
                    } else {
                        config.lockscreenInfo.wallpaperInfo?.isNeedDark ?: false
                    }
                    if (commonConfigLockLastUpdate) {
                        config.lockscreenInfo.lastUpdate = ""
                        controller.lockWallpaperPreview?.let {
                            BitmapUtil.toWebp(
                                it,
                                filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                            )
                        }
                    }
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo - lock : " + config.lockscreenInfo.wallpaperInfo)
                }
                if (needUpdateHome) {
                    config.homeInfo.wallpaperInfo = WallpaperInfo(
                        newHomeResourcePath ?: originHomeResourcePath ?: "", depthCustomWhich, null, null, null,
                        magicTypeHome, null, null, homeType,
                        originHomeResourcePath, false, sensorPrams, false,
                        config.homeInfo.wallpaperInfo?.galleryContent,
                        false, null, impl.isSupportLoop(WallpaperWhich.HomeWhich.which),
                        false, null, null, null, null, null,
                        config.homeInfo.wallpaperInfo?.magicTypeHome ?: 0,
                        config.homeInfo.wallpaperInfo?.enableBlurHome ?: false,
                        config.homeInfo.wallpaperInfo?.enableDoodle ?: 0,
                        0,
                        config.homeInfo.wallpaperInfo?.extraInfo,
                        false,
                        homeReverse
                    ).apply { infoType = WallpaperInfoType.HOME_WALLPAPER }
                    if (MagicType.isDepthVideo(magicTypeHome)) {
                        config.homeInfo.wallpaperInfo?.depthVideo = config.homeInfo.wallpaperInfo?.originResourcePath
                        config.homeInfo.wallpaperInfo?.isDepthVideo = true
                        config.homeInfo.wallpaperInfo?.videoType = 1
                    }
                    if (TextUtils.isEmpty(config.homeInfo.wallpaperInfo?.originResourcePath) && (homeType == "image" || homeType == "gallery")) {
                        config.homeInfo.wallpaperInfo?.originResourcePath = WallpaperController.getInstance(context)
                            .getWallpaperPath(homeType, WallpaperWhich.HomeWhich.which, false, false)
                    }
                    config.homeInfo.wallpaperInfo?.isNeedDark = if (Wallpaper.isSupportDarkWallpaperType(homeType)) {
                        controller.curWallpaperIsSupportDark(WallpaperWhich.HomeWhich.which) && !Wallpaper.isSystemWallpaper(originHomeResourcePath)
                    } else {
                        config.homeInfo.wallpaperInfo?.isNeedDark ?: false
                    }
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo - home:" + config.homeInfo.wallpaperInfo)
                }
                updateCurrentTemplate(config, "update wallpaper info")
                if (Process.isKeyguardeditorProcess && UserGuidance.isNewUser(context)) {
                    Log.d(TAG, "mark new user")
                    UserGuidance.markNotNewUser(context)
                }
            } else if (Process.isKeyguardeditorProcess && UserGuidance.isNewUser(context)) {
                Log.i(TAG, "updateCurrentTemplateWallpaperInfo: new user, clear positionInfo")
                UserGuidance.markNotNewUser(context)
                config.lockscreenInfo.wallpaperInfo?.positionInfo = null
                config.homeInfo.wallpaperInfo?.positionInfo = null
                reloadDataIfClearData(config.lockscreenInfo.wallpaperInfo)
                updateCurrentTemplate(config, "new user")
            }
        }
    }

    // Files larger than 50 MB count as large.
    private fun isLargeFile(wallPath: String?): Boolean {
        if (wallPath != null && File(wallPath).exists() && File(wallPath).isFile) {
            val maxSize = 50L
            val size = File(wallPath).length() / (1024 * 1024)
            Log.i(TAG, "isLargeFile: $size")
            return size > maxSize
        }
        return false
    }

    private fun updateCurrentHistory(config: CommonConfig) {
        val originCurrent = TemplateHistoryConfig(
            config.lockscreenInfo.clockInfo.templateId,
            defaultValue,
            currentTemplateLoadingColor,
            defaultValue,
            defaultValue,
            defaultValue,
            defaultValue,
            defaultValue,
            defaultValue,
            false,
            false,
            config.lockscreenInfo.wallpaperInfo?.resourceType ?: "image",
            config.lockscreenInfo.wallpaperInfo?.originResourcePath,
            System.currentTimeMillis(),
            config.lockscreenInfo.templateName,
            1,
            config.lockscreenInfo.hideFlag,
            config.lockscreenInfo.wallpaperInfo?.magicType ?: 0,
            if (isDarkWallpaper) 1 else 0,
            config.lockscreenInfo.wallpaperInfo?.isAiGenerated ?: false
        )
        val error = runCatching {
            templateDao.deleteAndUpdate(originCurrent)
        }.exceptionOrNull()
        Log.i(TAG, "updateCurrentHistory: ${error?.message}")
    }

    private fun makeCurrentTemplateToHistory(historyId: Long) {
        val currentConfig = getCurrentTemplateInternal(getWallpaper = true, needUpdateWallpaperInfo = false) ?: run {
            Log.w(TAG, "makeCurrentTemplateToHistory: currentConfig == null")
            return
        }

        val lockWallpaperInfo = currentConfig.lockscreenInfo.wallpaperInfo
        val homeWallpaperInfo = currentConfig.homeInfo.wallpaperInfo
        val currentSmallScreenshotPath =
            getCurrentWallpaperPathSafely(
                lockWallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
            )
        val currentLargePortraitScreenshotPath =
            getCurrentWallpaperPathSafely(
                lockWallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            )
        val currentLargeLandscapeScreenshotPath =
            getCurrentWallpaperPathSafely(
                lockWallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            )

        if (!isScreenshotFilesExist(
				currentSmallScreenshotPath,
				currentLargePortraitScreenshotPath,
				currentLargeLandscapeScreenshotPath
			)
		) {
            Log.e(TAG, "makeCurrentTemplateToHistory: screenshot files not exist")
            return
        }
        if (Wallpaper.unSupportToHistory(lockWallpaperInfo?.resourceType, homeWallpaperInfo?.resourceType)) {
            Log.w(
                TAG, "makeCurrentTemplateToHistory: " +
                        "wallpaper not support to history, delete " +
                        "!lock = ${lockWallpaperInfo?.resourceType}, home = ${homeWallpaperInfo?.resourceType}"
            )
            try {
                if (TemplateSource.isFromHistoryTemplate(historyId)) templateDao.delete(historyId)
            } catch (e: Exception) {
                Log.w(TAG, "makeCurrentTemplateToHistory: ", e)
            }
            return
        }

        val currentFolder = filePathGenerator.generateCurrentTemplateFolder()
        if (!FileUtil.isFileExist(currentFolder)) {
            Log.w(TAG, "makeCurrentTemplateToHistory current not exist,not need save to history")
            return
        }

        val timestamp = System.currentTimeMillis()
        val currentWallpaperScreenshotSmallPath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT)
        val currentWallpaperScreenshotLargePortraitPath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT)
        val currentWallpaperScreenshotLargeLandscapePath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT)
        val currentWallpaperPathLock = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.WALLPAPER
        )
        val currentWallpaperPathHome = getCurrentWallpaperPathSafely(
            currentConfig.homeInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
        )
        val currentCropSubjectPath = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
        )
        val currentFrontBackPath = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
        )
        val currentCroppedFrontBackPath = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
        )
        val currentDepthVideoScreenshotPath =
            filePathGenerator.generateDepthVideoWallpaperFilePath(
                TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
            )
        val smallScreenshotUri = copyFile(
            currentSmallScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
            ), timeOut = 1_000L, checkSize = true
        )
        val largePortraitPathUri = copyFile(
            currentLargePortraitScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            ), timeOut = 1_000L, checkSize = true
        )
        val largeLandscapeScreenshotUri = copyFile(
            currentLargeLandscapeScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            ), timeOut = 1_000L, checkSize = true
        )
        val smallScreenshotWallpaperUri = copyFile(
            currentWallpaperScreenshotSmallPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT
            ), timeOut = 1_000L, checkSize = true
        )
        val largePortraitScreenshotWallpaperUri = copyFile(
            currentWallpaperScreenshotLargePortraitPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT
            ), timeOut = 1_000L, checkSize = true
        )
        val largeLandscapeScreenshotWallpaperUri = copyFile(
            currentWallpaperScreenshotLargeLandscapePath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
            ), timeOut = 1_000L, checkSize = true
        )
        val wallpaperUri = copyFile(
            currentWallpaperPathLock,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER
            ), timeOut = 1_000L, checkSize = true
        )
        val wallpaperHomeUri = copyFile(
            currentWallpaperPathHome,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
            ), timeOut = 1_000L, checkSize = true
        )

        val subjectUri =
            makeCurrentSubjectToHistoryCompat(currentConfig, timestamp)

        val cropSubjectUri = copyFile(
            currentCropSubjectPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
            ), timeOut = 1_000L, checkSize = true
        )
        val frontBackUri = copyFile(
            currentFrontBackPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
            ), timeOut = 1_000L, checkSize = true
        )
        val croppedFrontBackUri = copyFile(
            currentCroppedFrontBackPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
            ), timeOut = 1_000L, checkSize = true
        )
        val depthVideoScreenshotUri = copyFile(
            currentDepthVideoScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
            ), timeOut = 1_000L, checkSize = true
        )
        if (Wallpaper.isLivePhotoResource(currentConfig.lockscreenInfo.wallpaperInfoForVideo?.videoType)) {
            val videoPath = copyFile(
                currentConfig.lockscreenInfo.wallpaperInfoForVideo?.originResourcePath,
                filePathGenerator.generateHistoryTemplateFilePath(
                    timestamp,
                    TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER
                ),
                timeOut = 1_000L,
                checkSize = true
            )
            currentConfig.lockscreenInfo.wallpaperInfoForVideo?.originResourcePath =
                videoPath
            if (videoPath == null) {
                Log.d(
                    TAG,
                    "makeCurrentTemplateToHistory: save lock livePhoto video failed"
                )
            }
        }
        if (Wallpaper.isLivePhotoResource(currentConfig.homeInfo.wallpaperInfo?.videoType)) {
            val videoPath = copyFile(
                currentConfig.homeInfo.wallpaperInfoForVideo?.originResourcePath,
                filePathGenerator.generateHistoryTemplateFilePath(
                    timestamp,
                    TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER_HOME
                ),
                timeOut = 1_000L,
                checkSize = true
            )
            currentConfig.homeInfo.wallpaperInfoForVideo?.originResourcePath =
                videoPath
            if (videoPath == null) {
                Log.d(
                    TAG,
                    "makeCurrentTemplateToHistory: save home livePhoto video failed"
                )
            }
        }

        Log.i(TAG, "makeCurrentTemplateToHistory: wallpaperInfo=$lockWallpaperInfo")
        // Copies the wallpaper's own resources into the history folder and returns the path to record for it
        val getOriginWallpaperPath: (WallpaperInfo) -> String? = { info ->
            when (info.resourceType) {
                "video" -> {
                    val videoWallpaperPath = copyFile(
                        info.originResourcePath,
                        filePathGenerator.generateHistoryTemplateFilePath(
                            timestamp,
                            info.videoWallpaperFileType
                        ),
                        timeOut = 1_000L,
                        checkSize = true
                    )
                    if (MagicType.isDepthVideo(info.magicType) || info.isDepthVideo) {
                        info.depthVideo = videoWallpaperPath
                    }
                    info.originResourcePath = videoWallpaperPath
                    videoWallpaperPath
                }

                "super_wallpaper" -> {
                    getSuperWallpaperName()
                }

                "sensor" -> {
                    val sensorParams = info.sensorWallpaperPrams
                    sensorParams?.apply {
                        this.thumbnailPath = copyFile(
                            this.thumbnailPath,
                            filePathGenerator.generateHistoryTemplateFilePath(
                                timestamp,
                                TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW
                            ),
                            timeOut = 1_000L,
                            checkSize = true
                        )
                    }
                    sensorParams?.apply {
                        this.smallThumbnailPath = copyFile(
                            this.smallThumbnailPath,
                            filePathGenerator.generateHistoryTemplateFilePath(
                                timestamp,
                                TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
                            ),
                            timeOut = 1_000L,
                            checkSize = true
                        )
                    }
                    info.originResourcePath = copyFile(
                        info.originResourcePath,
                        filePathGenerator.generateHistoryTemplateFilePath(
                            timestamp,
                            info.videoWallpaperFileType
                        ),
                        timeOut = 1_000L,
                        checkSize = true
                    )
                    if (info.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
                        wallpaperUri
                    } else wallpaperHomeUri
                }

                else -> {
                    info.originResourcePath =
                        if (info.infoType == WallpaperInfoType.LOCK_WALLPAPER) wallpaperUri else wallpaperHomeUri
                    info.originResourcePath
                }
            }
        }
        val wallpaperPath = getOriginWallpaperPath(lockWallpaperInfo!!)
        getOriginWallpaperPath(homeWallpaperInfo!!)

        val isScreenshotError = isScreenshotCopyErrorHistory(
            smallScreenshotUri, largePortraitPathUri,
            largeLandscapeScreenshotUri
        )
        if (isScreenshotError || wallpaperUri == null || wallpaperHomeUri == null) {
            Log.w(
                TAG, "applyTemplate: copy image error ! " +
                        "smallScreenshotActually=$smallScreenshotUri, " +
                        "largePortraitScreenshotActually = $largePortraitPathUri, " +
                        "largeLandscapeScreenshotActually = $largeLandscapeScreenshotUri, " +
                        "lockWallpaperPathActually=$wallpaperUri, " +
                        "homeWallpaperPathActually=$wallpaperHomeUri, " +
                        "cropSubjectPathActually=$cropSubjectUri, " +
                        "isScreenshotCopyError=$isScreenshotError"
            )
            throw NullPointerException("screenshotPathActually or wallpaperPathActually is null !")
        }

        deleteCurrentTemplateFiles()

        lockWallpaperInfo.source = wallpaperUri
        lockWallpaperInfo.subject = subjectUri
        lockWallpaperInfo.cropSubject = cropSubjectUri
        lockWallpaperInfo.frontBack = frontBackUri
        lockWallpaperInfo.croppedFrontBack = croppedFrontBackUri
        lockWallpaperInfo.depthVideoScreenShot = depthVideoScreenshotUri
        homeWallpaperInfo.source = wallpaperHomeUri
        Log.i(TAG, "applyTemplate: subjectPathActually=$subjectUri")

        lockWallpaperInfo.extraInfo?.loopType = null
        homeWallpaperInfo.extraInfo?.loopType = null

        val configUri = filePathGenerator.generateHistoryTemplateFilePath(
            timestamp,
            TemplateFilePathGenerator.TemplateFileType.CONFIG
        )
        if (!saveTemplateConfig(currentConfig, configUri)) throw RuntimeException("save current config error !")
        Log.i(
            TAG,
            "applyTemplate: smallScreenshotUri=$smallScreenshotUri, largePortraitScreenshotUri = $largePortraitPathUri, " +
                    "largeLandscapeScreenshotUri = $largeLandscapeScreenshotUri, wallpaperUri=$wallpaperUri," +
                    "subjectUri=$subjectUri,configUri=$configUri"
        )

        currentTemplateDualClock = isDualClock()
        Log.i(
            TAG, "makeCurrentTemplateToHistory: currentTemplateDualClock=$currentTemplateDualClock " +
                    "lockWallpaperInfo=$lockWallpaperInfo homeWallpaperInfo=$homeWallpaperInfo"
        )
        val currentWallpaper = getCurrentWallpaper(currentConfig.homeInfo.wallpaperInfo)
        // isDarkWallpaper is rewritten on every save and feeds the history's isDarkWallpaper value below.
        isDarkWallpaper = CommonUtils.isDarkWallpaper(currentWallpaper)
        val thirdPartyApplied = isThirdPartyWallpaper()

        // resourceType falls back to "image" when null. The isDarkWallpaper argument carries the
        // dark-wallpaper flag: 1 when the home wallpaper is dark, 0 otherwise.
        val historyConfig = TemplateHistoryConfig(
            currentConfig.lockscreenInfo.clockInfo.templateId,
            configUri,
            currentTemplateLoadingColor,
            smallScreenshotUri,
            largePortraitPathUri,
            largeLandscapeScreenshotUri,
            smallScreenshotWallpaperUri,
            largePortraitScreenshotWallpaperUri,
            largeLandscapeScreenshotWallpaperUri,
            currentTemplateDualClock,
            thirdPartyApplied,
            lockWallpaperInfo.resourceType ?: "image",
            wallpaperPath,
            timestamp,
            currentConfig.lockscreenInfo.templateName,
            0,
            hideFlag = currentConfig.lockscreenInfo.hideFlag,
            magicType = lockWallpaperInfo.magicType,
            isDarkWallpaper = if (isDarkWallpaper) 1 else 0,
            isAiGenerated = lockWallpaperInfo.isAiGenerated
        )
        if (TemplateSource.isFromHistoryTemplate(historyId)) {
            historyConfig.id = historyId
        }
        insertHistoryConfig(historyConfig)
    }

    private fun makeCurrentSubjectToHistoryCompat(
        currentConfig: CommonConfig?,
        timestamp: Long
    ): String? {
        return copyFile(
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SUBJECT),
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SUBJECT
            )
        ) ?: copyFile(
            getCurrentWallpaperPathSafely(
                currentConfig?.lockscreenInfo?.wallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
            ),
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
            )
        )
    }

    private fun deleteCurrentTemplateFiles() {
        Log.i(TAG, "deleteCurrentFolder: ")
        val currentTemplatePatch = filePathGenerator.generateCurrentTemplateFolder()
        FileUtil.deleteFolder(currentTemplatePatch)
        val currentTemplateCropSubjectPatch =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT)
        FileUtil.delete(currentTemplateCropSubjectPatch)
    }

    // True when the screenshot needed for the current device form and screen status is missing
    private fun isScreenshotCopyError(
        smallScreenshotUri: String?,
        largePortraitPathUri: String?,
        largeLandscapeScreenshotUri: String?
    ): Boolean {
        return if (DeviceUtil.isPhone()) {
            smallScreenshotUri == null
        } else if (DeviceUtil.isJ18()) {
            !(smallScreenshotUri != null && largePortraitPathUri != null)
        } else if (DeviceUtil.isFold() || DeviceUtil.isPad()) {
            when (DeviceUtil.getScreenStatus(context)) {
                2 -> largePortraitPathUri == null
                3 -> largeLandscapeScreenshotUri == null
                else -> smallScreenshotUri == null
            }
        } else {
            false
        }
    }

    private fun isScreenshotFilesExist(
        first: String?,
        second: String?,
        third: String?
    ): Boolean = when {
        DeviceUtil.isPhone() -> FileUtil.isFileExist(first)
        DeviceUtil.isJ18() -> FileUtil.isFileExist(first) && FileUtil.isFileExist(second)
        DeviceUtil.isFold() -> FileUtil.isFileExist(first) && FileUtil.isFileExist(second) && FileUtil.isFileExist(third)
        DeviceUtil.isPad() -> FileUtil.isFileExist(second) && FileUtil.isFileExist(third)
        else -> FileUtil.isFileExist(first)
    }

    private fun isScreenshotCopyErrorHistory(
        foldFullScreenBitmapPath: String?,
        foldLeftSmallBitmapPath: String?,
        foldRightSmallBitmapPath: String?
    ): Boolean = when {
        DeviceUtil.isPhone() -> foldFullScreenBitmapPath == null
        DeviceUtil.isJ18() -> foldFullScreenBitmapPath == null || foldLeftSmallBitmapPath == null
        DeviceUtil.isFold() -> foldFullScreenBitmapPath == null || foldLeftSmallBitmapPath == null || foldRightSmallBitmapPath == null
        DeviceUtil.isPad() -> foldLeftSmallBitmapPath == null || foldRightSmallBitmapPath == null
        else -> false
    }

    private fun getSuperWallpaperName(): String? {
        val info = WallpaperManager.getInstance(context).wallpaperInfo
        val packageName = info?.packageName
        if (!TextUtils.isEmpty(packageName)) {
            if (Wallpaper.superWallpaperPackageHashMap.containsKey(packageName)) {
                return Wallpaper.superWallpaperPackageHashMap[packageName]
            }
        }
        Log.w(TAG, "getSuperWallpaperName: wallpaper pkg $packageName is not in wallpapers")
        return null
    }

    private fun saveTemplateConfig(config: CommonConfig, targetFile: String): Boolean {
        return FileUtil.saveFile(targetFile, GSON_SINGLETON.toJson(config))
    }

    @Throws(IOException::class)
    private fun tryLoadDepthWallpaper(config: CommonConfig) {
        if (MagicType.isFrontBack(config.lockscreenInfo.wallpaperInfo?.magicType)) {
            if (config.lockscreenInfo.wallpaperInfo?.frontBack.isNullOrEmpty()) {
                config.lockscreenInfo.wallpaperInfo?.resetMagicType("null path")
            } else {
                config.lockscreenInfo.wallpaperInfo?.frontBack?.let {
                    config.lockscreenInfo.wallpaperInfo?.frontBackBitmap = GLRenderHelper.getCachedAlphaDepth(
                        it, prefix = FRONT_BACK.fileName
                    )
                    if (config.lockscreenInfo.wallpaperInfo?.frontBackBitmap == null) {
                        config.lockscreenInfo.wallpaperInfo?.resetMagicType("load failed")
                    }
                }
                config.lockscreenInfo.wallpaperInfo?.croppedFrontBack?.let {
                    config.lockscreenInfo.wallpaperInfo?.croppedFrontBackBitmap =
                        GLRenderHelper.getCachedAlphaDepth(it, prefix = CROPPED_FRONT_BACK.fileName)
                }
            }
        }
    }

    private fun tryLoadSubjectBitmap(
        config: CommonConfig,
        isCurrentTemplate: Boolean,
        isPresetTemplate: Boolean,
        isCorpTemplate: Boolean = false
    ) {
        Log.d(TAG, "tryLoadSubjectBitmap: config=$config")
        val wallpaperInfo = config.lockscreenInfo.wallpaperInfo
        if (wallpaperInfo == null) {
            Log.w(TAG, "tryLoadSubjectBitmap: wallpaper info == null")
            return
        }
        Log.d(
            TAG,
            "tryLoadSubjectBitmap: current=$isCurrentTemplate,isPreset=$isPresetTemplate,corp=$isCorpTemplate,thirdPartyTheme=${config.lockscreenInfo.isThirdPartyTheme}," +
                "depthVideo=${MagicType.isDepthVideo(wallpaperInfo.magicType)}"
        )
        wallpaperInfo.subjectBitmap = when {
            isPresetTemplate -> TemplatePreviewImageComposer.composeSubjectImage(wallpaperInfo)
            isCurrentTemplate -> {
                if (WallpaperController.getInstance(context).lockWallpaperType == "linkage_video") {
                    null
                } else {
                    if (isCorpTemplate) {
                        BitmapUtil.fromFile(
                            getCurrentWallpaperPathSafely(
                                config.lockscreenInfo.wallpaperInfo,
                                CROP_SUBJECT
                            ), context = context
                        )
                    } else {
                        loadCurrentTemplateSubjectCompat(config)
                    }
                }
            }
            else -> {
                loadHistoryTemplateSubjectCompat(wallpaperInfo)
            }
        }
    }

    /*
     * @param config 最新的CommonConfig相关的数据
     * */
    private fun loadCurrentTemplateSubjectCompat(config: CommonConfig?): Bitmap? {
        Log.i(TAG, "loadCurrentTemplateSubjectCompat: ")
        val currentSubjectPath = if (isEditorSetLockWallpaper()) {
            filePathGenerator.generateCurrentTemplateFilePath(SUBJECT)
        } else null
        var subjectBitmap =
            if (currentSubjectPath == null) null
            else if (Process.isKeyguardeditorProcess) {
                Log.i(TAG, "loadCurrentTemplateSubjectCompat: subject exists, load it from aod")
                BitmapUtil.fromFile(currentSubjectPath)
            } else {
                Log.i(
                    TAG,
                    "loadCurrentTemplateSubjectCompat: subject exists, load it from provider"
                )
                TemplateDataUtil.getTemplateBitmapByProvider(context, currentSubjectPath)
            }
        if (subjectBitmap == null) {
            Log.i(TAG, "loadCurrentTemplateSubjectCompat: load from mask")
            subjectBitmap = if (Process.isKeyguardeditorProcess) {
                val subjectExists = FileUtil.isFileExist(config?.lockscreenInfo?.wallpaperInfo?.subject)
                if (subjectExists && !isGallerySetLockWallpaper() && !MagicType.isDepthVideo(config?.lockscreenInfo?.wallpaperInfo?.magicType)) {
                    TemplatePreviewImageComposer.composeSubjectImage(
                        getCurrentWallpaperPathSafely(
                            config?.lockscreenInfo?.wallpaperInfo,
                            WALLPAPER
                        ),
                        getCurrentWallpaperPathSafely(
                            config?.lockscreenInfo?.wallpaperInfo,
                            SUBJECT_MASK
                        ),
                        false
                    )
                } else {
                    Log.w(
                        TAG,
                        "loadCurrentTemplateSubjectCompat: third part set wallpaper and no mask"
                    )
                    null
                }
            } else {
                val subjectPath = config?.lockscreenInfo?.wallpaperInfo?.subject ?: return null
                val wallpaperPath = config?.lockscreenInfo?.wallpaperInfo?.source ?: return null
                val subjectMaskBitmap = TemplateDataUtil.getTemplateBitmapByProvider(context, subjectPath)
                val wallpaperBitmap = TemplateDataUtil.getTemplateBitmapByProvider(context, wallpaperPath)
                if (subjectMaskBitmap == null || wallpaperBitmap == null) {
                    Log.w(
                        TAG,
                        "loadCurrentTemplateSubjectCompat: wallpaper is ${wallpaperBitmap != null},subjectMask is ${subjectMaskBitmap != null}"
                    )
                    null
                } else {
                    TemplatePreviewImageComposer.composeSubjectImage(
                        wallpaperBitmap,
                        subjectMaskBitmap
                    ).also {
                        Log.i(TAG, "loadCurrentTemplateSubjectCompat: load from provider bitmap = ${(it != null)}")
                    }
                }
            }
        }
        return subjectBitmap
    }

    /*
     * @param wallpaperInfo 用于读取备份的 subject
     * @return subject bitmap
     *
     * 需要兼容历史上保存为 subject_mask 的数据结构，这里统一处理了
     *
     * */
    private fun loadHistoryTemplateSubjectCompat(wallpaperInfo: WallpaperInfo): Bitmap? {
        Log.i(TAG, "loadHistoryTemplateSubjectCompat: wallpaperInfo=$wallpaperInfo")
        val subjectPath = wallpaperInfo.subject ?: return null
        val sourcePath = wallpaperInfo.source!!
        val subject: Bitmap? = if (subjectPath.endsWith(SUBJECT.fileName)) {
            Log.i(TAG, "loadHistoryTemplateSubjectCompat: load from subject")
            BitmapUtil.fromFile(subjectPath)
        } else {
            Log.i(TAG, "loadHistoryTemplateSubjectCompat: load from mask")
            TemplatePreviewImageComposer.composeSubjectImage(
                sourcePath,
                subjectPath,
                false
            )
        }
        return subject
    }

    /*
     * 同步方法，不建议直接使用
     * @param source 源文件路径
     * @param target 目标文件路径
     * */
    internal fun copyFile(
        source: String?,
        target: String?,
        isSuperWallpaper: Boolean = false,
        timeOut: Long = -1,
        exitWhenTimeOut: Boolean = true,
        isDelete: Boolean = false,
        checkSize: Boolean = false,
        needChmod: Boolean = false
    ): String? {
        if (source.isNullOrEmpty() || target.isNullOrEmpty()) {
            Log.w(
                TAG,
                "copyFile failed: source or target is empty. source=$source,target=$target"
            )
            return null
        }
        Log.i(TAG, "copyFile: start copy file to $target")
        val sourcePath: String = if (isSuperWallpaper) {
            TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(source)
        } else {
            if (!File(source).exists()) {
                Log.w(TAG, "copyFile failed: source file not exists. source = $source")
                return null
            }
            source
        }
        // isDelete removes an existing target before the copy.
        if (isDelete) FileUtil.delete(target)
        // Any positive timeout runs the copy on IO with that timeout as its limit
        val copyResult = if (timeOut > 0) {
            runSyncWithTimeOut(Dispatchers.IO, timeOut, exitWhenTimeOut, FileCopyAction(target, sourcePath, true))
        } else {
            FileUtil.copyFile(sourcePath, target)
        }
        Log.i(
            TAG,
            "copyFile: copy file from $source to $target completed, result $copyResult"
        )
        // A copy whose size differs from its source counts as failed.
        if (copyResult == true && checkSize && File(sourcePath).length() != File(target).length()) {
            Log.w(TAG, "copyFile: size check failed for $target")
            return null
        }
        // 511 = 0777, for the readers in other processes.
        if (copyResult == true && needChmod) FileUtil.chmod(target, 511)
        return if (copyResult == true) target else null

    }

    private fun runAsync(block: () -> Any?): Deferred<Any?> {
        return getDefaultCoroutineScope().async(Dispatchers.IO) {
            runCatching {
                block()
            }.getOrElse {
                Log.w(TAG, "runAsync failed: ", it)
                null
            }
        }
    }

    /*
     * 同步方法，不建议直接使用
     * @param bitmap 待打印截图
     * @param path 打印地址
     * */
    internal fun copyBitmap(
        bitmap: Bitmap?,
        path: String?,
        isWebp: Boolean = false,
        timeout: Long = 0,
        immediateSave: Boolean = false,
        recycleAfterSave: Boolean = false,
        isDelete: Boolean = false
    ): String? {
        if (path == null || bitmap == null) return null
        // isDelete removes an existing file first; immediateSave syncs the file to storage.
        if (isDelete) FileUtil.delete(path)
        val result = runSyncWithTimeOut(
            Dispatchers.IO,
            timeout,
            true,
            BitmapCopyAction(false, bitmap, path, isWebp, immediateSave)
        )
        if (recycleAfterSave) BitmapUtil.recycleBitmap(bitmap, "copyBitmap")
        return if (result == true) path else null
    }

    // The apply steps of applyEditPageTemplate; each runs its action class and hands back what
    // the action stores in its ref.
    private fun copySourceWallpaper(
        context: Context, config: CommonConfig, lockWallpaper: Bitmap, lockWallpaperInfo: WallpaperInfo,
        cropLockWallpaper: Bitmap?
    ): String? {
        val path = Ref.ObjectRef<String?>()
        ApplyLockWallpaperAction(
            config, path, lockWallpaper, this, lockWallpaperInfo, Ref.ObjectRef<Deferred<*>?>(),
            Ref.ObjectRef<Bitmap?>().apply { element = cropLockWallpaper }
        ).invoke()
        return path.element
    }

    private fun copyHomeSourceWallpaper(
        context: Context, config: CommonConfig, homeWallpaper: Bitmap, isFollowWallpaper: Boolean,
        lockWallpaperInfo: WallpaperInfo, cropHomeWallpaper: Bitmap?
    ): String? {
        val path = Ref.ObjectRef<String?>()
        ApplyHomeWallpaperAction(
            config, path, homeWallpaper, this, isFollowWallpaper, lockWallpaperInfo,
            Ref.ObjectRef<Deferred<*>?>(), Ref.ObjectRef<Bitmap?>().apply { element = cropHomeWallpaper }
        ).invoke()
        return path.element
    }

    private fun copySmallScreenshot(screenshotSource: ScreenshotSource, context: Context): String? =
        Ref.ObjectRef<String?>().also { CopySmallScreenshotAction(it, this, screenshotSource).invoke() }.element

    private fun copySmallWallpaperScreenshot(screenshotSource: ScreenshotSource, context: Context): String? =
        Ref.ObjectRef<String?>().also { CopySmallWallpaperScreenshotAction(it, this, screenshotSource).invoke() }.element

    private fun copyLargePortraitScreenshot(screenshotSource: ScreenshotSource, context: Context): String? =
        Ref.ObjectRef<String?>().also { CopyLargePortraitScreenshotAction(it, this, screenshotSource).invoke() }.element

    private fun copyLargePortraitWallpaperScreenshot(screenshotSource: ScreenshotSource, context: Context): String? =
        Ref.ObjectRef<String?>().also {
            CopyLargePortraitWallpaperScreenshotAction(it, this, screenshotSource).invoke()
        }.element

    private fun copyLargeLandscapeScreenshot(screenshotSource: ScreenshotSource, context: Context): String? =
        Ref.ObjectRef<String?>().also { CopyLargeLandscapeScreenshotAction(it, this, screenshotSource).invoke() }.element

    private fun copyLargeLandscapeWallpaperScreenshot(screenshotSource: ScreenshotSource, context: Context): String? =
        Ref.ObjectRef<String?>().also {
            CopyLargeLandscapeWallpaperScreenshotAction(it, this, screenshotSource).invoke()
        }.element

    private fun prepareWallpaperFiles(lockWallpaperInfo: WallpaperInfo) =
        SaveDepthVideoWallpaperAction(lockWallpaperInfo, this).invoke()

    private fun copyVideoSubject(
        context: Context, cropSubject: Bitmap?, cropSubjectPath: String, lockWallpaperInfo: WallpaperInfo,
        subjectMaskPath: String?
    ) = CopyDepthVideoSubjectAction(this, cropSubject!!, cropSubjectPath, lockWallpaperInfo, subjectMaskPath).invoke()

    private fun copySubjectAndMask(subject: Bitmap, subjectMaskPath: String, lockWallpaperInfo: WallpaperInfo) =
        SaveSubjectMaskAction(this, subject, subjectMaskPath, lockWallpaperInfo).invoke()

    /**
     * Crops the subject into cropSubjectPath and returns the composed wallpaper, if any.
     */
    private fun cropSubject(
        lockWallpaperPositionInfo: WallpaperPositionInfo?, lockWallpaperInfo: WallpaperInfo, context: Context,
        subject: Bitmap, config: CommonConfig, cropSubjectPath: String
    ): Bitmap? {
        val composedWallpaper = Ref.ObjectRef<Bitmap?>()
        CropSubjectAction(
            lockWallpaperPositionInfo, lockWallpaperInfo, this, subject, config, cropSubjectPath, composedWallpaper
        ).invoke()
        return composedWallpaper.element
    }

    private fun sycTemplateList(context: Context, config: CommonConfig) =
        CopyVideoForLivePhotoAction(this, config).invoke()

    /**
     * Saves a wallpaper taken from the wallpaper service to path and updates the follow status
     * against the other screen's wallpaper (and its file at otherPath when that exists).
     */
    private fun saveWallpaper(
        wallpaper: Bitmap, path: String, otherWallpaper: Bitmap?, isOtherExist: Boolean, config: CommonConfig?,
        otherPath: String, lockscreenStyle: LockscreenStyle, homescreenStyle: HomescreenStyle
    ) {
        Log.i(TAG, "saveWallpaper: path=$path lockscreenStyle=$lockscreenStyle homescreenStyle=$homescreenStyle")
        saveLockWallpaperResult(
            Ref.ObjectRef<Bitmap>().apply { element = wallpaper }, path, otherWallpaper, isOtherExist, config, otherPath
        )
    }

    override fun cropBitmap(bitmap: Bitmap, positionInfo: WallpaperPositionInfo, isWallpaper: Boolean): Bitmap {
        return BitmapUtil.cropBitmap(
            bitmap,
            positionInfo.left.toInt(),
            positionInfo.right.toInt(),
            positionInfo.top.toInt(),
            positionInfo.bottom.toInt()
        ) ?: throw NullPointerException("crop ${if (isWallpaper) "wallpaper" else "subject"} is null !")
    }

    override fun insertHistoryConfig(config: TemplateHistoryConfig) {
        Log.i("Keyguard-Editor-TemplateApiImpl", "insertHistoryConfig: $config")
        templateDao.addOrReplace(config)
        // 删除多余模板
        getDefaultCoroutineScope().launch(Dispatchers.IO) {
            val count = templateDao.historyCount
            if (count >= 20){
                val oldHistoryArrayList = templateDao.getOldestHistory(count - 19)
                Log.d("Keyguard-Editor-TemplateApiImpl", "need delete oldHistory count=${oldHistoryArrayList?.size}")
                oldHistoryArrayList?.forEach {
                    Log.d("Keyguard-Editor-TemplateApiImpl", "delete id=${it.id} lastModifiedTime=${it.lastModifiedTime} templateId=${it.templateId}")
                    deleteHistoryTemplate(it, false)
                }
            }
        }
    }

    private fun getCurrentWallpaperPathSafely(wallpaperInfo: WallpaperInfo?, wallpaperType: TemplateFileType): String {
        val availableFilePath = when(wallpaperType){
            TemplateFileType.WALLPAPER_HOME ->  wallpaperInfo?.source
            TemplateFileType.WALLPAPER ->  wallpaperInfo?.source
            TemplateFileType.SUBJECT_MASK ->  wallpaperInfo?.subject
            TemplateFileType.SUBJECT ->  wallpaperInfo?.subject
            TemplateFileType.CROP_SUBJECT ->  wallpaperInfo?.cropSubject
            TemplateFileType.FRONT_BACK ->  wallpaperInfo?.frontBack
            TemplateFileType.CROPPED_FRONT_BACK ->  wallpaperInfo?.croppedFrontBack
            else -> {null}
        }
        if (FileUtil.isFileExist(availableFilePath)) {
            return availableFilePath!!
        }
        Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentOriginalWallpaperPath: config path not exit $wallpaperType")
        return filePathGenerator.generateCurrentTemplateFilePath(wallpaperType)
    }

    // sourceWallpaper获取原图
    private fun getWallpaperInternal(wallpaperInfo: WallpaperInfo?, getSourceWallpaper: Boolean): Bitmap? {
        if (isThirdPartyWallpaper()) {
            Log.i("Keyguard-Editor-TemplateApiImpl", "getLockWallpaperInternal: $thirdPartyWallpaperServicePreview")
            return thirdPartyWallpaperServicePreview
        }
        Log.i("Keyguard-Editor-TemplateApiImpl", "getWallpaperInternal getSourceWallpaper:$getSourceWallpaper")
        val currentWallpaperBitmap =  if (getSourceWallpaper){
            getCurrentOriginalWallpaper(wallpaperInfo)
        }else {
            getCurrentWallpaper(wallpaperInfo)
        }
        // 原图路径保存到本地
        val wallpaperType = wallpaperInfo?.wallpaperFileType ?: TemplateFileType.WALLPAPER
        val currentWallpaperPath = getCurrentWallpaperPathSafely(wallpaperInfo, wallpaperType)
        val currentWallpaperSourceExist = FileUtil.isFileExist(currentWallpaperPath)
        Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentTemplateInternal: currentWallpaperSourceExist=$currentWallpaperSourceExist, currentWallpaper=${currentWallpaperBitmap != null}")
        if (!currentWallpaperSourceExist && currentWallpaperBitmap != null) {
            BitmapUtil.toJPEG(currentWallpaperBitmap, currentWallpaperPath)
        }
        return currentWallpaperBitmap
    }

    override fun getCurrentWallpaper(wallpaperInfo: WallpaperInfo?): Bitmap? {
        var wallpaper: Bitmap? = null
        Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentWallpaper: lock:${wallpaperInfo != null}")
        try {
            val start = System.currentTimeMillis()
            // 当前壁纸预览：桌面取桌面预览，锁屏优先从 WM 获取
            val wallpaperPreview: () -> Bitmap? = {
                if (wallpaperInfo?.infoType == WallpaperInfoType.HOME_WALLPAPER) {
                    getCurrentHomeWallpaperPreview()
                } else {
                    getCurrentLockWallpaperAsBitmap() ?: getCurrentLockWallpaperPreview()
                }
            }
            val currentTemplateInfo = when {
                isThirdPartyTheme() -> {
                    if (!Process.isKeyguardeditorProcess) {
                        wallpaper = getCurrentOriginWallpaperByProvider(context, wallpaperInfo?.infoType)
                        wallpaper ?: wallpaperPreview.invoke()
                    } else {
                        val currentTemplateFileType = wallpaperInfo?.wallpaperFileType ?: TemplateFileType.WALLPAPER
                        val currentWallpaperPath = getCurrentWallpaperPathSafely(wallpaperInfo, currentTemplateFileType)
                        wallpaper = getCurrentOriginalWallpaperInternal(currentWallpaperPath)
                        wallpaper ?: wallpaperPreview.invoke()
                    }
                }
                isThirdPartyWallpaper(if (wallpaperInfo?.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
                    WallpaperWhich.LockWhich } else { WallpaperWhich.HomeWhich }) -> {
                    thirdPartyWallpaperServicePreview ?: getPlaceholderWallpaper()
                }
                else -> {
                    wallpaperPreview.invoke()
                }
            }
            Log.i("Keyguard-Editor-TemplateApiImpl", "get lock from mwms: cost = ${System.currentTimeMillis() - start}")
            wallpaper = currentTemplateInfo
        }catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaper: $e")
        }
        return wallpaper
    }

    /**
     * 从模板文件 Provider 获取编辑器保存的原始壁纸
     */
    private fun getCurrentOriginWallpaperByProvider(context: Context, wallpaperInfoType: WallpaperInfoType? = null): Bitmap? {
        var originWallpaper: Bitmap? = null
        try {
            val wallpaperBucket: String = if (wallpaperInfoType == WallpaperInfoType.HOME_WALLPAPER) {
                "wallpaper_home"
            } else {
                "wallpaper"
            }
            val sourceUri = "content://miui.keyguard.editor.templatefileprovider/template_current/$wallpaperBucket"
            originWallpaper = sourceUri.let {
                val fd = context.contentResolver.openFileDescriptor(Uri.parse(it), "r")
                BitmapUtil.parcelFileDescriptorToBitmap(fd)
            }
        }catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "getCurrentOriginWallpaperByProvider: $e")
        }
        return originWallpaper
    }

    internal fun getCurrentLockWallpaperPreview(): Bitmap? {
        return WallpaperController.getInstance(context).lockWallpaperPreview
    }

    internal fun getCurrentHomeWallpaperPreview(): Bitmap? {
        return WallpaperController.getInstance(context).homeWallpaperPreview
    }

    private fun getPlaceholderWallpaper():Bitmap? = ContextCompat.getDrawable(context, R.drawable.kg_wallpaper_invalid_placeholder)?.toBitmapOrNull()

    /**
     * 锁屏时从 WallpaperManager 获取当前锁屏壁纸的副本
     */
    private fun getCurrentLockWallpaperAsBitmap(): Bitmap? {
        Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmap: ")
        if (!Process.isKeyguardeditorProcess) return null
        try {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            val isLocked = keyguardManager?.isKeyguardLocked
            val enabled = enableGetCurrentLockWallpaperFromWM
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmap: isKeyguardLocked=$isLocked,enableGetCurrentLockWallpaperFromWM=$enabled")
            if (isLocked != true || !enabled) return  null

            val start = System.currentTimeMillis()
            val lockWallpaperBitmap = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                getCurrentLockWallpaperAsBitmapW(context)
            } else {
                getCurrentLockWallpaperAsBitmapV(context)
            }
            if (lockWallpaperBitmap == null) {
                Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmap: null")
                Log.i("Keyguard-Editor-TemplateApiImpl", "get wallpaper from wms: cost ${System.currentTimeMillis() - start}")
                return null
            }
            // disable getting wallpaper from WM after the first success
            enableGetCurrentLockWallpaperFromWM = false
            val startCopy = System.currentTimeMillis()
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmap: copy")
            val lockWallpaperCopy = lockWallpaperBitmap.copy(Bitmap.Config.ARGB_8888, false)
            Log.i("Keyguard-Editor-TemplateApiImpl", "get wallpaper from wms, copy cost: ${System.currentTimeMillis() - startCopy}")

            Log.i("Keyguard-Editor-TemplateApiImpl", "get wallpaper from wms: cost ${System.currentTimeMillis() - start}")
            return lockWallpaperCopy
        } catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmap: ", e)
        }
        return null
    }

    // 通过反射调用 WallpaperManager.getLockWallpaperAsBitmap
    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    private fun getCurrentLockWallpaperAsBitmapV(context: Context): Bitmap? {
        try {
            val start = System.currentTimeMillis()
            val wallpaperManager = context.getSystemService(Context.WALLPAPER_SERVICE) as? WallpaperManager
            val method = WallpaperManager::class.java.getDeclaredMethod("getLockWallpaperAsBitmap", Context::class.java)
            method.isAccessible = true
            val bitmap = method.invoke(wallpaperManager, context)
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmapV: cost ${System.currentTimeMillis() - start}")
            return bitmap as? Bitmap
        } catch (e: Exception) {
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmapV: error msg is ${e.message}")
        }
        return null
    }

    private fun getCurrentOriginalWallpaper(wallpaperInfo: WallpaperInfo?): Bitmap? {
        var currentWallpaper: Bitmap?
        if (Process.isKeyguardeditorProcess) {
            val configWallpaperPath = if (wallpaperInfo?.resourceType == "gallery" && lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage()) {
                filePathGenerator.generateCurrentTemplateFilePath(wallpaperInfo!!.wallpaperFileType)
            } else {
                val currentTemplateFileType = wallpaperInfo?.wallpaperFileType ?: TemplateFileType.WALLPAPER
                getCurrentWallpaperPathSafely(wallpaperInfo, currentTemplateFileType)
            }
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentOriginalWallpaper: $configWallpaperPath, wallpaperInfo?.resourceType=${wallpaperInfo?.resourceType}")
            currentWallpaper = getCurrentOriginalWallpaperInternal(configWallpaperPath)
        }else {
            // 非编辑器进程从 Provider 获取原始壁纸
            currentWallpaper = getCurrentOriginWallpaperByProvider(context)
        }
        if (currentWallpaper == null) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "try miuiWallpaper, config wallpaper not exit")
            currentWallpaper = getCurrentWallpaper(wallpaperInfo)
        }
        return currentWallpaper
    }

    private fun getCurrentOriginalWallpaperInternal(path: String?): Bitmap? {
        try {
            if (!FileUtil.isFileExist(path)){
                Log.w("Keyguard-Editor-TemplateApiImpl", "getCurrentOriginalLockWallpaperInternal: file not exit $path")
            }
            return BitmapUtil.fromFile(path)
        }catch (e: Exception)
        {
            Log.e("Keyguard-Editor-TemplateApiImpl", "getCurrentWallpaperSource: $e")
        }
        return null
    }

    private fun notifyAppsOnApplyStateChanged() {
        for (pkg in NOTIFY_PACKAGES_ON_APPLY) {
            val intent = Intent("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED")
            intent.setPackage(pkg)
            context.sendBroadcast(intent)
        }
    }

    internal fun copyVideoForLivePhotoResource(
        commonConfig: CommonConfig
    ) {
        // 锁屏Live
        if (Wallpaper.isLivePhotoResource(commonConfig.lockscreenInfo.wallpaperInfo?.videoType)) {
            val lockVideoWallpaper = commonConfig.lockscreenInfo.wallpaperInfoForVideo
            if (lockVideoWallpaper?.resourceType == "video") {
                lockVideoWallpaper.originResourcePath = copyFile(
                    lockVideoWallpaper.originResourcePath,
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER),
                    timeOut = 1000L,
                    checkSize = true)
                if (lockVideoWallpaper.originResourcePath == null) {
                    Log.e("Keyguard-Editor-TemplateApiImpl", "copyVideoForLivePhotoResource: copy lockVideoWallpaper failed!")
                }
            }
        }
        // 桌面Live
        if (commonConfig.homeInfo.followStatus == 2 || commonConfig.homeInfo.followStatus == 1) {
            return
        }
        if (Wallpaper.isLivePhotoResource(commonConfig.homeInfo.wallpaperInfo?.videoType)) {
            val homeVideoWallpaper = commonConfig.homeInfo.wallpaperInfoForVideo
            if (homeVideoWallpaper?.resourceType == "video") {
                homeVideoWallpaper.originResourcePath = copyFile(
                    homeVideoWallpaper.originResourcePath,
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME),
                    timeOut = 1000L,
                checkSize = true
                )
                if (homeVideoWallpaper.originResourcePath == null) {
                    Log.e("Keyguard-Editor-TemplateApiImpl", "copyVideoForLivePhotoResource: copy homeVideoWallpaper failed!")
                }
            }
        }
    }
}
