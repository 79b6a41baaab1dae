/*
 * Copies a wallpaper into a per-user history directory and registers it with the content provider
 * at HISTORY_WALLPAPER_AUTHORITY. addHistoryWallpaper filters by resource type, then launches on
 * the default coroutine scope and switches to IO. There, getExtraInfo copies video and thumbnail
 * files, the still image and mask are copied or encoded beside them, and everything is packed into
 * a Bundle under the KEY_ constants. The provider's HISTORY_WALLPAPER_METHOD is called only after
 * that IO block returns, so the files already exist when the provider sees their paths.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.UserHandle
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ThemeUtil {
    private const val TAG = "ThemeUtil"
    /**
     * Integer type codes sent under KEY_TYPE; getWallpaperType returns only NONE, IMAGE or VIDEO.
     */
    private const val WALLPAPER_TYPE_NONE = -1
    private const val WALLPAPER_TYPE_IMAGE = 0
    private const val WALLPAPER_TYPE_VIDEO = 1
    private const val WALLPAPER_TYPE_IMAGE_FLIP = 2
    private const val WALLPAPER_TYPE_VIDEO_FLIP = 3
    /**
     * Both directories hold the current user's id, read once when the object is first initialised.
     */
    private val WALLPAPER_DIR = "/data/system/theme_magic/users/${UserHandle.myUserId()}/wallpaper"
    internal val HISTORY_WALLPAPER_DIR = "/data/system/theme_magic/users/${UserHandle.myUserId()}/history"
    private const val HISTORY_WALLPAPER_AUTHORITY = "content://com.android.thememanager.save_history_wallpaper"
    private const val HISTORY_WALLPAPER_METHOD = "save_wallpaper"

    /**
     * Keys of the Bundle handed to the history provider; the string values are what the provider
     * reads, so they must stay as written.
     */
    internal const val KEY_WALLPAPER_PATH = "resourcePath"
    internal const val KEY_MAKS_PATH = "mask_path"
    internal const val KEY_SUPPORT_SUBJECT = "support_subject"
    internal const val KEY_WALLPAPER_ID = "wallpaper_id"
    internal const val KEY_TYPE = "type"
    internal const val KEY_MATRIX = "matirx"
    internal const val KEY_EXTRA_INFO = "extra_info"

    fun makeWallpaperDirExists() {
        FileUtil.mkdirs(File(WALLPAPER_DIR), 511, -1, -1)
    }

    /**
     * The lock screen wallpaper is always recorded, the home one only when followStatus is 0;
     * either wallpaperInfo being null throws at the !!.
     */
    fun addHistoryWallpaper(context: Context, config: CommonConfig){
        addHistoryWallpaper(context, config.lockscreenInfo.wallpaperInfo!!)
        if (config.homeInfo.followStatus == 0) {
            addHistoryWallpaper(context, config.homeInfo.wallpaperInfo!!)
        }
    }

    fun addHistoryWallpaper(context: Context, wallpaperInfo: WallpaperInfo){
        if(!shouldAddToHistoryWallpaper(wallpaperInfo)){
            return
        }
        // The coroutine is fire-and-forget, so callers return before any file is copied or the
        // provider is called.
        getDefaultCoroutineScope().launch {
            val extras = Bundle()
            withContext(Dispatchers.IO) {
                FileUtil.makeDirExists(HISTORY_WALLPAPER_DIR)
                FileUtil.chmod(HISTORY_WALLPAPER_DIR, 511)
                val historicalWallpaperExtraInfo = getExtraInfo(wallpaperInfo)
                // One UUID names both the still image and its mask, giving paired files "<uuid>"
                // and "<uuid>_mask"; getExtraInfo draws its own UUIDs.
                val uuid = UUID.randomUUID()
                // The block is invoked immediately, and only when getExtraInfo gave null or an
                // imagePath of null; video and sensor results already carry a copied thumbnail as
                // imagePath.
                val wallpaperPath : String? = historicalWallpaperExtraInfo?.imagePath ?: {
                    val historyWallpaperPath = HISTORY_WALLPAPER_DIR + File.separator + uuid
                    // Without the original file on disk, the in-memory bitmap is encoded to WebP
                    // instead; if it is also null, the source file is copied.
                    if(!FileUtil.isFileExist(wallpaperInfo.originResourcePath) && wallpaperInfo.currentWallpaper != null) {
                        BitmapUtil.toWebp(wallpaperInfo.currentWallpaper!!, historyWallpaperPath)
                    }else {
                        // A preset source is resolved to its absolute path; otherwise the origin
                        // file is preferred when it exists, falling back to source.
                        FileUtil.fastCopy(
                            if (TemplateFilePathGenerator.isPresetPath(wallpaperInfo.source)) {
                                TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(wallpaperInfo.source!!)
                            } else {
                                if (FileUtil.isFileExist(wallpaperInfo.originResourcePath)) wallpaperInfo.originResourcePath else wallpaperInfo.source
                            },
                            historyWallpaperPath,
                            false
                        )
                    }
                    FileUtil.chmod(historyWallpaperPath, 511)
                    historyWallpaperPath
                }()
                // The id is the MD5 of the stored copy, or null when there is no path or the file
                // is missing.
                val wallpaperId = if (wallpaperPath!= null && FileUtil.isFileExist(wallpaperPath)) {
                    FileUtil.calculateMD5(File(wallpaperPath))
                } else null

                val historyMaksPath = HISTORY_WALLPAPER_DIR + File.separator + uuid + "_mask"
                // A source subject ending with the SUBJECT_MASK file name wins over mask; the
                // history path is kept only if fastCopy reports success, else the key gets null.
                val maksPath = if(FileUtil.fastCopy(
                    if(wallpaperInfo.subject?.endsWith(TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK.fileName) == true){
                        wallpaperInfo.subject
                    } else if(TemplateFilePathGenerator.isPresetPath(wallpaperInfo.mask)) {
                        TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(wallpaperInfo.mask!!)
                    } else {
                        wallpaperInfo.mask
                    }, historyMaksPath, false)) historyMaksPath
                else null

                // For video the depth-video flag stands in for subject support.
                val supportSubject = if(wallpaperInfo.resourceType == "video") {
                    wallpaperInfo.isDepthVideo
                } else wallpaperInfo.supportSubject

                extras.putString(KEY_WALLPAPER_PATH, wallpaperPath)
                extras.putString(KEY_MAKS_PATH, maksPath)
                extras.putBoolean(KEY_SUPPORT_SUBJECT, supportSubject)
                extras.putString(KEY_WALLPAPER_ID, wallpaperId)
                extras.putInt(KEY_TYPE, getWallpaperType(wallpaperInfo))
                // Matrix elements are joined with ", " inside braces, so elements a and b give
                // "{a, b}"; it is null without position info or matrix.
                extras.putString(KEY_MATRIX, wallpaperInfo.positionInfo?.let { info->
                    info.matrixArr?.joinToString(prefix = "{", postfix = "}")
                })
                extras.putString(KEY_EXTRA_INFO, GSON_SINGLETON.toJson(historicalWallpaperExtraInfo))
                Log.e(TAG, "addHistoryWallpaper: wallpaperInfo=$wallpaperInfo extras=$extras")
            }
            // Provider failures are caught and logged, so a missing or failing provider ends the
            // coroutine quietly and leaves the copied files in place.
            try {
                val resultBundle = context.contentResolver.call(
                    Uri.parse(HISTORY_WALLPAPER_AUTHORITY),
                    HISTORY_WALLPAPER_METHOD,
                    null,
                    extras
                )
                Log.d(TAG, "addHistoryWallpaper: resultBundle=$resultBundle")
            } catch (e: Exception) {
                Log.e(TAG, "addHistoryWallpaper: $e")
            }
        }
    }

    /**
     * Only "image", "video" and "sensor" are accepted; any other type, including null, skips the
     * whole history save.
     */
    private fun shouldAddToHistoryWallpaper(info: WallpaperInfo): Boolean{
        return (info.resourceType.equals("image") ||
                info.resourceType.equals("video") ||
                info.resourceType.equals("sensor"))
    }


    /**
     * Video and sensor both map to the video code; any other type maps to video only for a normal
     * live photo, else to NONE (-1).
     */
    internal fun getWallpaperType(info: WallpaperInfo) : Int {
        return when(info.resourceType) {
            "image" -> {
                WALLPAPER_TYPE_IMAGE
            }
            "video", "sensor" -> {
                WALLPAPER_TYPE_VIDEO
            }
            else -> {
                if(Wallpaper.isNormalLivePhotoResource(info.videoType)) {
                    WALLPAPER_TYPE_VIDEO
                } else {
                    WALLPAPER_TYPE_NONE
                }
            }
        }
    }

    /**
     * Copies the media of video, sensor and normal live photo wallpapers into the history
     * directory and describes them; image wallpapers get only the AI flag, and other types get
     * null.
     */
    internal fun getExtraInfo(info: WallpaperInfo) : HistoricalWallpaperExtraInfo? {
        val isNormalLivephoto = Wallpaper.isNormalLivePhotoResource(info.videoType)
        return if(info.resourceType == "sensor"
            || isNormalLivephoto
            || info.resourceType == "video" ) {
            // The video copy keeps the origin file's extension, so "clip.mp4" yields "<uuid>.mp4".
            val fileExtension = FileUtil.getFileExtension(
                FileUtil.resolveFileSuffix(
                    info.originResourcePath
                )
            )
            val historyVideoPath = HISTORY_WALLPAPER_DIR + File.separator + UUID.randomUUID() + ".${fileExtension}"
            Log.i(TAG, "historyVideoPath $historyVideoPath")
            val videoResult = FileUtil.fastCopy(info.originResourcePath, historyVideoPath, false)

            val historyImagePath = HISTORY_WALLPAPER_DIR + File.separator + UUID.randomUUID()
            // A sensor wallpaper's thumbnail file is used when it exists; otherwise the in-memory
            // bitmap is encoded to WebP, and without a bitmap the source file is copied.
            val imageResult = if (info.resourceType == "sensor"
                && FileUtil.isFileExist(info.sensorWallpaperPrams?.thumbnailPath)
            ) {
                FileUtil.fastCopy(info.sensorWallpaperPrams?.thumbnailPath, historyImagePath, false)
            } else {
                if (info.currentWallpaper != null) {
                    BitmapUtil.toWebp(info.currentWallpaper!!, historyImagePath)
                } else {
                    FileUtil.fastCopy(info.source, historyImagePath, false)
                }
            }

            // 小图
            val smallThumbnailImagePath = if(info.resourceType == "sensor") {
                val historySmallThumbnailImagePath = HISTORY_WALLPAPER_DIR + File.separator + UUID.randomUUID()
                if(FileUtil.fastCopy(info.sensorWallpaperPrams?.smallThumbnailPath, historySmallThumbnailImagePath, false)) {
                    FileUtil.chmod(historySmallThumbnailImagePath, 511)
                    historySmallThumbnailImagePath
                } else null
            }else null

            // The copy results are only logged; the returned object carries both paths whether or
            // not each copy succeeded.
            FileUtil.chmod(historyVideoPath, 511)
            FileUtil.chmod(historyImagePath, 511)
            Log.d(TAG, "getExtraInfo: video:$videoResult image:$imageResult historyVideoPath=$historyVideoPath historyImagePath=$historyImagePath")

            val historicalWallpaperExtraInfo = HistoricalWallpaperExtraInfo()
            // Without sensor parameters the counts default to 0 and stiffness to 10, as for a
            // plain video.
            historicalWallpaperExtraInfo.sensorVideoAllFrameCount = info.sensorWallpaperPrams?.allFrames ?: 0
            historicalWallpaperExtraInfo.sensorVideoSmallScreenFrameCount = info.sensorWallpaperPrams?.smallFrames?: 0
            historicalWallpaperExtraInfo.thumbnailPath = historyImagePath
            historicalWallpaperExtraInfo.smallThumbnailPath = smallThumbnailImagePath
            historicalWallpaperExtraInfo.stiffness = info.sensorWallpaperPrams?.stiffness ?: 10
            // A normal live photo is labelled "livephoto" whatever its resourceType; otherwise the
            // type string passes through unchanged.
            historicalWallpaperExtraInfo.wallpaperType = if (isNormalLivephoto) "livephoto" else {
                info.resourceType
            }
            historicalWallpaperExtraInfo.videoPath = historyVideoPath
            historicalWallpaperExtraInfo.imagePath = historyImagePath
            historicalWallpaperExtraInfo.videoType = info.videoType
            historicalWallpaperExtraInfo.isAiGenerated = info.isAiGenerated
            historicalWallpaperExtraInfo.isSupportLoop = info.isSupportLoop == true
            historicalWallpaperExtraInfo.isSupportFullScreenAod = info.isSupportFullScreenAod
            // For a plain video with no sensor parameters this yields SensorExtra(null, null, -1,
            // 0, 10, 0, 0f, ""); allFrames defaults to -1 here but to 0 in
            // sensorVideoAllFrameCount above.
            historicalWallpaperExtraInfo.sensorExtra = SensorExtra(info.sensorWallpaperPrams?.thumbnailPath,
                info.sensorWallpaperPrams?.smallThumbnailPath,
                info.sensorWallpaperPrams?.allFrames?: -1,
                info.sensorWallpaperPrams?.smallFrames?: 0,
                info.sensorWallpaperPrams?.stiffness ?: 10,
                info.sensorWallpaperPrams?.duration?: 0,
                info.sensorWallpaperPrams?.factor?: 0f,
                info.sensorWallpaperPrams?.animType?: "")
            Log.d(TAG, "getExtraInfo: historicalWallpaperExtraInfo=$historicalWallpaperExtraInfo")
            historicalWallpaperExtraInfo
        } else if (info.resourceType == "image"){
            Log.d(TAG, "getExtraInfo: isAiGenerated=${info.isAiGenerated}")
            val historicalWallpaperExtraInfo = HistoricalWallpaperExtraInfo()
            historicalWallpaperExtraInfo.isAiGenerated = info.isAiGenerated
            historicalWallpaperExtraInfo
        } else null
    }

}
