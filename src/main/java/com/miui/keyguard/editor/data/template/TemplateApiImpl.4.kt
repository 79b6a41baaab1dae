package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.os.ServiceManager
import android.util.Log
import android.view.IWindowManager
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.TemplateItemConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.db.EditorDatabase
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import com.miui.keyguard.editor.edit.base.DepthPresetDownloadManager
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.getBoolean
import com.miui.keyguard.editor.utils.putBoolean
import kotlinx.coroutines.sync.Mutex
import java.io.File

private const val TAG = "Keyguard-Editor-TemplateApiImpl"

class TemplateApiImpl(internal val context: Context) : TemplateApi {
    private val templateDao: TemplateHistoryDao
    internal val filePathGenerator: TemplateFilePathGenerator
    private var currentTemplateLoadingColor = 0
    private var enableGetCurrentLockWallpaperFromWM = true

    /**
     * Volatile so writes from one thread are seen by readers on other threads.
     */
    @Volatile
    private var canDeleteWhenApplying = true
    private val mutex = Mutex()
    /**
     * Created on first access, bound to this instance.
     */
    private val wallpaperChangedCallback by lazy { WallpaperChangedCallback(this) }

    init {
        templateDao = EditorDatabase.getInstance(context).getTemplateHistoryDao()
        filePathGenerator = TemplateFilePathGenerator(context)
        // The placeholder color is resolved once, when the instance is constructed.
        currentTemplateLoadingColor =
            ContextCompat.getColor(context, R.color.kg_main_item_place_holder_color)
    }

    private fun getCurrentLockWallpaperAsBitmapW(context: Context): Bitmap? {
        try {
            val startTime = System.currentTimeMillis()
            // Tries ScreenCaptureInternal first and falls back to ScreenCapture. Any load failure
            // just moves on to the next name, and if neither class loads the method returns null
            // without logging.
            val screenCaptureClazz: Class<*>? = run {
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
            // Nested classes are resolved by binary name with '$', built from whichever outer
            // class was found, so both candidates use the same lookup path.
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
            // The builder's mode setter differs by class: setMiCaptureMode when the found class
            // name ends with ScreenCaptureInternal, setCaptureMode otherwise. Both take a
            // primitive int.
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
            // Gets the window manager binder from ServiceManager under the name "window" and wraps
            // it through IWindowManager.Stub.asInterface, all by reflection.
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
            // Passes the single layer name "Wallpaper BBQ wrapper" to the builder's
            // include/exclude layer list before the args are built.
            setExcludeOrIncludeLayerNamesMethod.invoke(
                param,
                arrayOf("Wallpaper BBQ wrapper")
            )
            // The mode value 2 is passed as is to whichever setter was chosen above.
            setCaptureModeMethod.invoke(
                param,
                2
            )
            val captureArgs =
                screenCaptureCaptureArgsBuilderClazz.getDeclaredMethod("build").invoke(param)
            // The listener comes from the static createSyncCaptureListener, and its buffer is read
            // right after captureDisplay returns.
            val param1 =
                screenCaptureClazz.getMethod("createSyncCaptureListener")
                    .invoke(null)
            // captureDisplay is looked up on the runtime class of the service object, with the
            // exact types (int, CaptureArgs, ScreenCaptureListener). A signature mismatch throws
            // NoSuchMethodException, which is caught below.
            val screenCaptureClazzCaptureDisplayMethod =
                windowManagerService!!.javaClass.getMethod(
                    "captureDisplay",
                    Integer.TYPE,
                    screenCaptureCaptureArgsClazz,
                    screenCaptureListenerClazz
                )
            screenCaptureClazzCaptureDisplayMethod.invoke(
                windowManagerService,
                displayId,
                captureArgs,
                param1
            )
            val graphicBuffer =
                screenCaptureSynchronousScreenCaptureListenerClazz.getMethod("getBuffer")
                    .invoke(param1)
            // A null buffer, or an asBitmap result that is not a Bitmap, falls through to return
            // null without a log line.
            val graphicBufferClazz = graphicBuffer?.javaClass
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

    override fun currentTemplate(
        isCurrent: Boolean,
        checkWallpaper: Boolean,
        lockScreen: Boolean,
        homeScreen: Boolean,
        info: WallpaperTypeInfo?,
        useDepth: Boolean,
        wallpaperTarget: String
    ): CommonConfig? {
        return getCurrentTemplateInternal(
            isCurrent,
            checkWallpaper,
            lockScreen,
            homeScreen,
            info,
            useDepth,
            wallpaperTarget
        )
    }

    override fun getCurrentLockScreenShot(): Bitmap? {
        // When the screenshot cache is invalid, the method returns null before any file is read.
        if (DeviceScreenshotHelper.isFirstScreenshotCacheInvalid()) {
            Log.d(
                TAG,
                "screenshot cache invalid"
            )
            return null
        }
        // Phones, and folds that are not on the large screen, use the small screenshot. Other
        // devices choose landscape or portrait from the current display orientation.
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

    override fun getPreviewCache(cacheName: String): Bitmap? {
        // cacheName is appended as given under the cache directory.
        val previewCacheFilePath =
            filePathGenerator.getCacheDirPath() + File.separator + cacheName
        return BitmapUtil.fromFile(previewCacheFilePath)
    }

    override fun putPreviewCache(cacheName: String, preview: Bitmap): Boolean {
        val cacheDirPath = filePathGenerator.getCacheDirPath()
        // Creates the cache directory if missing. The result is whatever toJPEG reports.
        if (!FileUtil.isFileExist(cacheDirPath)) {
            FileUtil.makeDirExists(cacheDirPath)
        }
        val previewCacheFilePath =
            filePathGenerator.getCacheDirPath() + File.separator + cacheName
        return BitmapUtil.toJPEG(preview, previewCacheFilePath)
    }

    fun currentOriginWallpaper(info: WallpaperInfo?): Bitmap? {
        return getCurrentOriginalWallpaper(info)
    }

    override fun currentOriginSubject(config: CommonConfig?): Bitmap? {
        return loadCurrentTemplateSubjectCompat(config)
    }

    override fun getTemplate(
        configUri: String, isUseCaches: Boolean, sampleSize: Int
    ): CommonConfig? {
        Log.i(TAG, "getTemplate: $configUri")
        val templateConfig = TemplateDataUtil.getTemplateConfig(
            context, configUri, isUseCaches, sampleSize
        )
        // The subject bitmap and depth wallpaper are loaded into the config before it is returned.
        // A null config skips both.
        return if (templateConfig != null) {
            Log.i(TAG, "getTemplate: config=$templateConfig")
            tryLoadSubjectBitmap(templateConfig, false, isUseCaches)
            tryLoadDepthWallpaper(templateConfig)
            templateConfig
        } else {
            null
        }
    }

    override fun loadTemplateWallpaper(wallpaperInfo: WallpaperInfo, isPreset: Boolean) {
        wallpaperInfo.currentWallpaper =
            getLosslessTemplateBitmap(wallpaperInfo.source, isPreset)
        // The small sensor thumbnail is loaded only for sensor wallpapers. Otherwise
        // currentSmallSensorWallpaper is not assigned.
        if (Wallpaper.isSensorWallpaper(wallpaperInfo.resourceType)) {
            wallpaperInfo.currentSmallSensorWallpaper =
                getLosslessTemplateBitmap(
                    wallpaperInfo.sensorWallpaperPrams?.smallThumbnailPath,
                    isPreset
                )
        }
        // source must be non-null here, or the !! throws. An empty source, or a non-preset, leaves
        // originResourcePath untouched.
        if (wallpaperInfo.source!!.isNotEmpty() && isPreset) {
            wallpaperInfo.originResourcePath =
                TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(wallpaperInfo.source!!)
        }
    }

    override fun getPresetTemplateGroup(): List<*> {
        return TemplateDataUtil.getPresetTemplateGroup(this.context)
    }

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
        // Without loading, the config holds only the config file path and display mode, and
        // loadCompleted is set to false.
        val presetConfig = if (!isLoad) {
            PresetTemplateConfig(
                null, null, null, configFilePath
                , presetDisplayMode
            )
        } else {
            preloadPresetTemplate(uiContext, config, configFilePath, width, height, presetDisplayMode)
        }
        presetConfig.loadingDrawable = getTemplateLoadingDrawable(config.loadingColor)
        // The requested size is written back into the caller's item config.
        config.reqWidth = width
        config.reqHeight = height
        presetConfig.loadCompleted = isLoad
        presetConfig.bindItemConfig = config
        return presetConfig
    }

    override fun getTemplateLoadingDrawable(loadingColor: Int): Drawable {
        return ColorDrawable(
            loadingColor
        )
    }

    override fun getHistoryTemplates(needLockScreenMagazineCarousel: Boolean): List<TemplateHistoryConfig> {
        val templateHistoryConfigs = if (needLockScreenMagazineCarousel) {
            templateDao.queryAll()
        } else {
            templateDao.queryAllSupport()
        }
        val allHistoryDirs = getAllHistoryDirs()
        val filteredTemplateHistoryConfigs = ArrayList<TemplateHistoryConfig>()
        for (config in templateHistoryConfigs) {
            if (allHistoryDirs != null) {
                // Each history row must have a directory under the history root named after its
                // lastModifiedTime, so 12345 maps to "12345". A row without its directory is
                // deleted from the database unless isCurrent is 1. When the directory listing is
                // null, no row is filtered.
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
        // One-time cleanup, with the flag defaulting to true. The flag is cleared before the loop,
        // so the cleanup is not retried even if a deletion fails partway.
        if (getBoolean(context, "clear_smart_frame_history_template", true)) {
            Log.i(TAG, "getHistoryTemplates: try clear smart frame templates")
            putBoolean(context, "clear_smart_frame_history_template", false)
            val templates = ArrayList<TemplateHistoryConfig>()
            for (config in filteredTemplateHistoryConfigs) {
                // Smart frame templates lose both their history files and their database row, and
                // are left out of the returned list.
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

    fun getAllHistoryDirs(): Set<String>? {
        return FileUtil.getChildDirs(filePathGenerator.generateHistoryRootDir())
    }

    override fun isThirdPartyWallpaper(which: WallpaperWhich): Boolean {
        // The value returned is the negation of isMiuiWallpaperComponentUsing for the given which.
        val isMiuiWallpaperComponentUsing =
            !WallpaperController.getInstance(context)
                .isMiuiWallpaperComponentUsing(which.which)
        Log.i(TAG, "isThirdPartyWallpaper: $isMiuiWallpaperComponentUsing")
        return isMiuiWallpaperComponentUsing
    }

    private fun imageToVideoIfPresetDepthVideo(
        config: CommonConfig?,
        isPreset: Boolean
    ) {
        // Only preset templates whose lock wallpaper is a preset depth video are converted. Every
        // other case leaves config unchanged.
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
            // If the original lock source is null, the video path is used as the source.
            val wallpaperInfo = WallpaperInfo(
                source = config.lockscreenInfo?.wallpaperInfo?.source ?: path,
                mask = config.lockscreenInfo?.wallpaperInfo?.mask,
                resType = "video",
                resPath = path,
                isLocalWallpaper = true,
                frameRate = 100000,
                firstFrameImgPath = path,
                lockPaperScaleModel = 1
            )
            // The home copy is taken before sha1 and videoName are assigned, so those two
            // assignments reach only the lock-screen info.
            val homeWallpaperInfo = wallpaperInfo.copy(
                frameRate = 0,
                isLocalWallpaper = false,
                firstFrameImgPath = null
            )
            wallpaperInfo.sha1 = config.lockscreenInfo?.wallpaperInfo?.sha1
            wallpaperInfo.videoName = config.lockscreenInfo?.wallpaperInfo?.videoName

            // The original infos are captured before replacement and kept in
            // wallpaperInfoForVideo. A null lockscreenInfo or homeInfo makes the matching
            // assignments no-ops.
            val originWallpaperInfo = config.lockscreenInfo?.wallpaperInfo
            val homeOriginWallpaperInfo = config.homeInfo?.wallpaperInfo

            config.lockscreenInfo?.wallpaperInfo = wallpaperInfo
            config.lockscreenInfo?.wallpaperInfoForVideo = originWallpaperInfo
            config.homeInfo?.wallpaperInfo = homeWallpaperInfo
            config.homeInfo?.wallpaperInfoForVideo = homeOriginWallpaperInfo
        }
    }
}
