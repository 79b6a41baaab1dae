/*
 * Picks, imports and prepares wallpapers for the editor. The companion starts the theme manager's
 * picker activities. Their result comes back through handleThemePickerResult, which hands the
 * intent to handleWallpaperTypeInfo; that runs processWallpaperInfo inside a Task and passes the
 * built WallpaperTypeInfo to the edit callback. processWallpaperInfo copies the picked file into
 * the external cache, decodes a preview bitmap according to the resource type (downsampling large
 * images and undoing EXIF rotation), and gathers matting, sensor, depth and blur settings.
 * convertToWallpaperTypeInfo builds the same type from a stored WallpaperInfo instead.
 */
package com.miui.keyguard.editor.edit.base

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Size

import androidx.fragment.app.Fragment

import com.miui.keyguard.editor.EditorActivityForSettings
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.SensorWallpaperPrams
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.wallpaper.GLRenderHelper
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.task.Task

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Results reach the editor only through editCallback.onEdited, and editor state is read back
 * through editCallback.getData; both come from the callback handed to AbstractEditor.
 */
class WallpaperEditor(editCallback: EditCallback) : AbstractEditor(editCallback) {

    companion object {
        private const val TAG = "WallpaperEditor"

        /**
         * Resolved once, when the companion is first loaded. The AOD picker action is used only if
         * the theme manager package has an enabled, exported activity for it; otherwise the plain
         * picker action is used. Both launchThemePicker variants send this action.
         */
        val ACTION_THEME_IMAGE_LIST_PICKER_AOD =
            if (!isActionAvailable(EditorApplicationProxy.application, "miui.intent.action.THEME_WALLPAPER_PICKER_PAGE_AOD")) {
                "miui.intent.action.THEME_WALLPAPER_PICKER_PAGE"
            } else {
                "miui.intent.action.THEME_WALLPAPER_PICKER_PAGE_AOD"
            }

        /**
         * Shared by every instance. launchThemePicker overwrites it before starting the picker, so
         * it holds the flag of the most recent launch.
         */
        var isLockPick: Boolean = true

        /**
         * Starts the picker for a result with request code 113, the only code
         * handleThemePickerResult accepts. openSource is forwarded from the host activity's intent
         * and is -1 when that extra is absent. Video wallpapers are hidden only for the
         * smart_frame template. When componentName is given, it is set as the explicit component
         * on top of the package.
         */
        fun launchThemePicker(fragment: Fragment, templateId: String, isLockPick: Boolean, editEntrance: Boolean = true, componentName: ComponentName? = null) {
            WallpaperEditor.isLockPick = isLockPick
            val intent = Intent()
            val openSource = fragment.activity?.intent?.getIntExtra("openSource", -1)
            intent.putExtra("openSource", openSource)
            intent.putExtra("editEntrance", editEntrance)
            intent.putExtra("hideVideoWallpaper", templateId == "smart_frame")
            intent.putExtra("isSupportOnlineDepthVideo", true)
            intent.setPackage("com.android.thememanager")
            intent.action = ACTION_THEME_IMAGE_LIST_PICKER_AOD
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            componentName?.let { intent.component = it }
            fragment.startActivityForResult(intent, 113)
        }

        /**
         * Uses request code 116, for which handleThemePickerResult returns false. openSource is 4
         * when the host is EditorActivityForSettings and 3 otherwise. Unlike the fragment variant,
         * no package is set, so the action alone selects the target.
         */
        fun launchThemePicker(activity: Activity) {
            val isInSetting = activity is EditorActivityForSettings
            val intent = Intent()
            intent.putExtra("openSource", if (isInSetting) 4 else 3)
            intent.putExtra("editEntrance", false)
            intent.putExtra("hideVideoWallpaper", false)
            intent.putExtra("isSupportOnlineDepthVideo", true)
            intent.action = ACTION_THEME_IMAGE_LIST_PICKER_AOD
            activity.startActivityForResult(intent, 116)
        }

        /**
         * Starts the recommendation page without expecting a result; source is passed through
         * unchanged.
         */
        fun launchThemeWallpaperRecommend(activity: Activity, source: String) {
            val intent = Intent()
            intent.action = "miui.intent.action.WALLPAPER_RECOMMEND"
            intent.putExtra("source", source)
            activity.startActivity(intent)
        }

        /**
         * 壁纸是否可以放大，超级壁纸、视频壁纸、传感壁纸和联动视频壁纸不可放大
         */
        @JvmStatic
        fun canScale(themeType: String?): Boolean {
            return !(themeType == "super_wallpaper" || themeType == "video"
                    || themeType == "sensor" || themeType == "linkage_video")
        }

        /**
         * Looks only inside the theme manager package. Returns false when nothing resolves, or
         * when the activity is disabled or not exported, so an unavailable AOD page falls back to
         * the base action.
         */
        private fun isActionAvailable(context: Context, action: String): Boolean {
            val intent = Intent(action).apply { setPackage("com.android.thememanager") }
            val resolveInfo = context.packageManager.resolveActivity(intent, 0) ?: return false
            val activityInfo = resolveInfo.activityInfo ?: return false
            if (!activityInfo.isEnabled) return false
            if (!resolveInfo.activityInfo.exported) return false

            return true
        }

        /**
         * True only when the device passes both the video-depth and the hierarchy support checks
         * and the info's videoType is 1. A null info or unsupported hardware gives false before
         * videoType is read.
         */
        fun isDepthVideo(wallpaperInfo: WallpaperTypeInfo?): Boolean {
            if (!FileUtil.isSupportVideoDepth() || !DeviceUtil.isSupportHierarchyDevices() || wallpaperInfo == null) {
                return false
            }
            return wallpaperInfo.videoType == 1
        }

    }

    /**
     * Returns true as soon as the 113/114 pair matches. The wallpaper info is built asynchronously
     * and delivered later through the callback, so true means the result was taken, not that it is
     * ready.
     */
    fun handleThemePickerResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context): Boolean {
        Log.i(TAG, "handleThemePickerResult: requestCode = $requestCode,resultCode = $resultCode")
        if (requestCode == 113 &&
            resultCode == 114) {
            handleWallpaperTypeInfo(data, context)

            return true
        }

        return false
    }

    /**
     * Copies the content behind uri into the external cache as wallpaper plus the resolved suffix
     * (for example wallpaper.jpg, or just wallpaper when no suffix resolves) and returns that
     * path. Returns null when uri or context is null or when an external copy fails. Copies with
     * the same suffix share one file, so a later call replaces an earlier one.
     */
    private fun obtainFile(context: Context?, uri: Uri?): String? {
        if (uri == null) {
            Log.w(TAG, "get uri from picker is null! ")
            return null
        }
        Log.d(TAG, "wallpaper uri = $uri")
        if (context == null) {
            Log.w(TAG,  "handleWallpaperTypeInfo error context is null")
            return null
        }
        val fileSuffix = FileUtil.resolveFileSuffix(context, uri)
        val fileSuffixWithDot = if (fileSuffix == null) "" else ".${fileSuffix}"
        Log.d(TAG, "wallpaper fileSuffix = $fileSuffixWithDot")

        val wallpaperFile = File(context.externalCacheDir, "wallpaper${fileSuffixWithDot}")
        // A history URI carries a file path, so that path is copied file to file rather than
        // through copyExternalFile.
        return if (uri.scheme == "history") {
            FileUtil.fastCopy(uri.path, wallpaperFile.absolutePath, false)
            wallpaperFile.absolutePath
        } else {
            if (!FileUtil.copyExternalFile(context, uri, wallpaperFile)) {
                Log.w(TAG, "copy wallpaper failed")
                return null
            }
            val wallpaperPath = wallpaperFile.absolutePath
            Log.d(TAG, "wallpaper path = $wallpaperPath")
            // Only logs; the path is returned either way.
            if (TextUtils.isEmpty(wallpaperPath)) {
                Log.w(TAG, "resolve wallpaper uri failed")
            }
            wallpaperPath
        }
    }

    /**
     * Holds the context weakly so the queued work does not keep it alive. If the context is
     * collected first, processWallpaperInfo returns null and only a warning is logged.
     */
    fun handleWallpaperTypeInfo(intent: Intent?, context: Context) {
        val contextRef = WeakReference(context)
        Task.create {
            processWallpaperInfo(intent, contextRef)
        }.post {
            if (it != null) {
                editCallback.onEdited(30, it)
            } else {
                Log.w(TAG,  "handleWallpaperTypeInfo error wallpaper info is null ")
            }
        }
    }

    /**
     * Builds a WallpaperTypeInfo from the picker's result intent, or returns null when the context
     * is gone or no path can be found. The first block reads every extra for logging. The sensor
     * values and the loop, AI and full-screen AOD flags are reused below, while type, video type,
     * mask and matting mode are read again so they can be rewritten.
     */
    fun processWallpaperInfo(intent: Intent?, contextReference: WeakReference<Context>): WallpaperTypeInfo? {
        val uri = intent?.data
        val resourcePath = intent?.getStringExtra("resourcePath")
        val resourceType = intent?.getStringExtra("resourceType")
        val videoType = intent?.getIntExtra("videoType", 0)
        val maskPath = intent?.getStringExtra("maskPath")
        val imagePath = intent?.getStringExtra("imagePath")
        val mattingMode = intent?.getIntExtra("mattingMode", 1)
        val sensorThumbnail = intent?.getStringExtra("sensorThumbnail")
        val sensorSmallThumbnail = intent?.getStringExtra("sensorSmallThumbnail")
        val sensorAllFrames = intent?.getIntExtra("sensor_all_frames", -1)
        val sensorSmallFrames = intent?.getIntExtra("sensor_small_frames", -1)
        val sensorStiffness = intent?.getIntExtra("sensor_type_stiffness", 10)
        val sensorDuration = intent?.getIntExtra("sensor_anim_duration", 0)
        val sensorFactor = intent?.getFloatExtra("sensor_anim_factor", 0F)
        val sensorAnimType = intent?.getStringExtra("sensor_first_anim_type")
        val supportLoop = intent?.getBooleanExtra("isSupportLoop", false)
        val wallpaperVideoCheckResultCode = intent?.getIntExtra("livephoto_video_check_result_code", 1000)
        val videoUri = intent?.getParcelableExtra<Uri>("videoUri")
        val isDirectGenerate = intent?.getBooleanExtra("isDirectGenerate", false)
        val isAiGenerated = intent?.getBooleanExtra("isAiGenerated", false)
        val isSupportFullScreenAod = intent?.getBooleanExtra("isSupportFullScreenAod", false)

        Log.d(TAG, "processWallpaperInfo: " +
                " data=$uri resourcePath=$resourcePath resourceType=$resourceType" +
                " videoType=$videoType maskPath=$maskPath imagePath=$imagePath" +
                " mattingMode=$mattingMode sensorThumbnail=$sensorThumbnail sensorSmallThumbnail=$sensorSmallThumbnail" +
                " sensor_all_frames=$sensorAllFrames sensor_small_frames=$sensorSmallFrames" +
                " sensor_type_stiffness=$sensorStiffness sensor_duration=$sensorDuration" +
                " sensor_factor=$sensorFactor sensor_anim_type=$sensorAnimType" +
                " isSupportLoop=$supportLoop livephoto_video_check_result_code=$wallpaperVideoCheckResultCode videoUri=$videoUri" +
                " isDirectGenerate=$isDirectGenerate isAiGenerated=$isAiGenerated isSupportFullScreenAod=$isSupportFullScreenAod")

        val context = contextReference.get() ?: return null
        var path: String?
        Log.w(TAG, "handleWallpaperTypeInfo: ${intent?.data != null}")
        // The copy of the data URI takes priority; the resourcePath extra is the fallback when
        // there is no data URI or its copy fails.
        path = if (intent?.data != null) {
            obtainFile(contextReference.get(), intent?.data)
        } else {
            null
        }

        if (path.isNullOrEmpty()) {
            path = intent?.getStringExtra("resourcePath")
        }
        if (!path.isNullOrEmpty()) {
            var themeType = intent?.getStringExtra("resourceType")
            var videoType = intent?.getIntExtra("videoType", 0)
            Log.i(TAG, "handleWallpaperTypeInfo resourceType = $themeType")
            var maskPath = intent?.getStringExtra("maskPath")
            var mattingMode = intent?.getIntExtra("mattingMode", 1) ?: 1
            // 仅图片和实况图片支持抠图，系统壁纸不支持抠图
            if (!(themeType == "image" || themeType == "livephoto") || (mattingMode == 1 && Wallpaper.isSystemWallpaper(path))) {
                // Worked cases: a video with mattingMode 2 becomes 0; an image with mode 1 that is
                // a system wallpaper becomes 0; an image with mode 2 keeps 2 even on a system
                // wallpaper, because only mode 1 is checked against system wallpapers.
                mattingMode = 0
            }
            if (themeType == "sensor") {
                Log.i(
                    TAG,
                    "sensor: allFrames=$sensorAllFrames， smallFrames=$sensorSmallFrames，" +
                            " stiffness=$sensorStiffness，" +
                            " duration=$sensorDuration，" +
                            " factor=$sensorFactor，" +
                            " animType=$sensorAnimType"
                )
            }
            // The display size is used only as the target size of the video thumbnail.
            val current = DeviceUtil.currentDisplaySize(context)
            val width = current.width()
            val height = current.height()
            // Starts as the picked file and is replaced only for a live photo with a valid video;
            // extraPath is set only in that same case.
            var wallpaperResourcePath: String? = path
            var extraPath: String? = null
            var smallSensorBitmap: Bitmap? = null
            // Declared val so that every when branch must assign it exactly once.
            val currentBitmap: Bitmap?
            when (themeType) {
                "livephoto" -> {
                    // 视频校验结果
                    val livePhotoCheckCode = intent?.getIntExtra(
                        "livephoto_video_check_result_code",
                        1000
                    )
                    val videoUri = intent?.getParcelableExtra<Uri>("videoUri")
                    val videoPath = obtainFile(context, videoUri)
                    Log.d(
                        TAG,
                        "live photo: livePhotoCheckCode=$livePhotoCheckCode imgPath=$path videoUri=$videoUri videoPath=$videoPath"
                    )
                    // Code 0 with an existing video turns the live photo into a video wallpaper:
                    // the video becomes the resource, the still image moves to extraPath, and
                    // videoType becomes 2. Any other code, or a missing file, keeps only the still
                    // as an image with videoType 3. In both cases the preview bitmap comes from
                    // the still image.
                    if (livePhotoCheckCode == 0 && FileUtil.isFileExist(videoPath)) {
                        wallpaperResourcePath = videoPath
                        extraPath = path
                        themeType = "video"
                        videoType = 2
                    } else {
                        themeType = "image"
                        videoType = 3
                    }
                    // fix image files that have been rotated(修复已旋转的图片文件)
                    val degree = readPictureDegree(path)
                    Log.i(TAG, "degree:==$degree")
                    // A rotated photo is first decoded, possibly downsampled, and then rotated.
                    // revolveImageView recycles the decoded bitmap when it produces a new one, so
                    // only its return value may be used.
                    currentBitmap = if (degree != 0) {
                        val bitmap = resizeImageWallpaper(path)
                        if (bitmap != null) revolveImageView(degree, bitmap) else null
                    } else {
                        resizeImageWallpaper(path)
                    }
                }
                "video" -> {
                    // 优先使用封面图，没有时使用视频的缩略图
                    val imagePath = intent?.getStringExtra("imagePath")
                    Log.d("WallpaperEditor", "handleWallpaperTypeInfo: imagePath is $imagePath,path is $path")
                    val bitmap = if (!imagePath.isNullOrEmpty()) {
                        BitmapUtil.fromFile(imagePath)
                    } else {
                        // The thumbnail is requested at display size. A missing file or an
                        // IOException leaves the preview null rather than failing the whole
                        // result.
                        val file = File(path)
                        if (file.exists()) {
                            try {
                                ThumbnailUtils.createVideoThumbnail(file, Size(width, height), null).also {
                                    Log.d(
                                        TAG,
                                        "create video thumbnail bitmap=${it != null} screenWidth=$width screenHeight=$height"
                                    )
                                }
                            } catch (e: IOException) {
                                Log.e(TAG, "create video thumbnail failed path=$path", e)
                                null
                            }
                        } else {
                            Log.e(TAG, "video file not exit path=$path uri=${intent?.data.toString()}")
                            null
                        }

                    }
                    currentBitmap = bitmap
                }
                "sensor" -> {
                    // 传感壁纸只记录缩略图及其系数
                    smallSensorBitmap = BitmapCreator.decodeFile(sensorSmallThumbnail)
                    // Both bitmaps are decoded from the thumbnail paths in the extras, not from
                    // path. The small one is attached to the sensor parameters below.
                    currentBitmap = BitmapCreator.decodeFile(sensorThumbnail)
                }
                else -> {
                    // fix image files that have been rotated(修复已旋转的图片文件)
                    val degree = readPictureDegree(path)
                    Log.i(TAG, "degree:==$degree")
                    // Covers image and every other type, including null, with the same
                    // rotate-and-resize handling used for a live photo's still.
                    currentBitmap = if (degree != 0) {
                        val bitmap = resizeImageWallpaper(path)
                        if (bitmap != null) revolveImageView(degree, bitmap) else null
                    } else {
                        resizeImageWallpaper(path)
                    }
                }
            }
            val magicType = editCallback.getData("magic_type")
            // Computed only for the front-back magic type, and only when the callback reports
            // support for the final themeType, so a live photo converted to video is checked as
            // video. getData must return a non-null Boolean for this key, because the hard cast
            // throws otherwise.
            val depthBitmap = if (MagicType.isFrontBack(magicType as? Int)) {
                val supportDepth: Boolean =
                    editCallback.getData("support_font_back", themeType) as Boolean
                if (supportDepth) GLRenderHelper.getDepthBitmap(currentBitmap) else null
            } else {
                null
            }
            // Also uses the final themeType, after any live photo conversion.
            val enableBlur = Wallpaper.isSupportBlurWallpaperType(themeType, 0)
            Log.d(TAG, "bitmap width:${currentBitmap?.width} height:${currentBitmap?.height}")
            // Any non-zero mode left after the reset above counts as enabled.
            val mattingEnabled = mattingMode != 0
            // The sensor parameters are attached for every type. Outside the sensor branch,
            // smallSensorBitmap is null and the values are the extras' defaults: -1 for both frame
            // counts, stiffness 10, and zero duration and factor.
            val wallpaperInfo = WallpaperTypeInfo(
                currentBitmap,
                themeType,
                wallpaperResourcePath,
                maskPath,
                mattingMode,
                mattingEnabled,
                SensorWallpaperPrams(
                    sensorThumbnail,
                    sensorSmallThumbnail,
                    sensorAllFrames,
                    sensorSmallFrames,
                    sensorStiffness,
                    sensorDuration,
                    sensorFactor,
                    sensorAnimType
                ).apply { this.currentSmallSensorWallpaper = smallSensorBitmap },
                false,
                enableBlur,
                supportLoop,
                depthBitmap,
                videoType,
                extraPath,
                isAiGenerated ?: false,
                isDirectGenerate ?: false,
                from = intent?.getStringExtra("wallpaper_from"),
                isSupportFullScreenAod = isSupportFullScreenAod
            )
            return wallpaperInfo
        } else {
            Log.e(TAG, "handleWallpaperTypeInfo: get path error")
        }

        return null
    }

    /**
     * Rebuilds the edit-side info from a stored WallpaperInfo, field by field. extraPath comes
     * from the live photo's original image path, matching the extraPath set for converted live
     * photos. No depth bitmap, direct-generate flag or source is set here, so those keep the
     * two-argument constructor's values. The bitmap reference is passed on, not decoded again.
     */
    fun convertToWallpaperTypeInfo(wallpaperInfo: WallpaperInfo?): WallpaperTypeInfo? {
        if (wallpaperInfo == null) {
            return null
        }

        val wallpaperTypeInfo = WallpaperTypeInfo(
            wallpaperInfo.currentWallpaper,
            wallpaperInfo.resourceType
        )
        wallpaperTypeInfo.sensorWallpaperPrams = wallpaperInfo.sensorWallpaperPrams
        wallpaperTypeInfo.resourcePath = wallpaperInfo.originResourcePath
        wallpaperTypeInfo.maskPath = wallpaperInfo.mask
        wallpaperTypeInfo.positionInfo = wallpaperInfo.positionInfo
        wallpaperTypeInfo.isNeedDark = wallpaperInfo.isNeedDark
        wallpaperTypeInfo.isSupportLoop = wallpaperInfo.isSupportLoop
        wallpaperTypeInfo.enableBlur = wallpaperInfo.enableBlur
        wallpaperTypeInfo.videoType = wallpaperInfo.videoType
        wallpaperTypeInfo.extraPath = wallpaperInfo.extraInfo?.originLivePhotoImagePath
        wallpaperTypeInfo.isAiGenerated = wallpaperInfo.isAiGenerated
        wallpaperTypeInfo.mattingMode = wallpaperInfo.mattingMode
        wallpaperTypeInfo.isSupportFullScreenAod = wallpaperInfo.isSupportFullScreenAod
        return wallpaperTypeInfo
    }

    /**
     * Maps only the three pure rotation tags. Normal, flipped, transposed or missing orientations,
     * and any read failure, give 0, so the image is used as decoded.
     */
    private fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            degree = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            Log.e(TAG, "readPictureDegree: $e")
        }
        return degree
    }

    /**
     * Returns the rotated copy, or the input itself when createBitmap returns null. The input is
     * recycled only when a new bitmap replaced it, so callers must not touch it afterwards. On
     * OutOfMemoryError the result stays null and the input is not recycled.
     */
    private fun revolveImageView(degree: Int, currentWallpaper: Bitmap): Bitmap? {
        var resultBitmap: Bitmap? = null
        try {
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            resultBitmap = BitmapCreator.createBitmap(
                currentWallpaper,
                0,
                0,
                currentWallpaper.width,
                currentWallpaper.height,
                matrix,
                true
            )
            if (resultBitmap == null) {
                resultBitmap = currentWallpaper
            }
            if (currentWallpaper != resultBitmap) {
                BitmapUtil.recycleBitmap(currentWallpaper, "rotate source bitmap")
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return resultBitmap

    }

    /**
     * Reads the bounds first, then decodes. Images under 3333 pixels on both sides are decoded at
     * full size. Otherwise inSampleSize is the long side divided by 3333, rounded to the nearest
     * integer. Example: 5000x4000 gives 5000/3333 = 1.50, plus 0.5 is 2, so about 2500x2000 is
     * decoded. A 4000-pixel long side gives 1.20 + 0.5, truncated to 1, which is a full-size
     * decode.
     */
    private fun resizeImageWallpaper(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // 只读取尺寸，不解码像素
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        Log.i(TAG, "options.outWidth :" + options.outWidth + "  outHeight:" + options.outHeight)
        val bitmap: Bitmap?
        if (options.outWidth < 3333 && options.outHeight < 3333) {
            options.inJustDecodeBounds = false
            bitmap = BitmapCreator.decodeFile(path, options)
        } else {
            options.inSampleSize = (Math.max(
                options.outWidth,
                options.outHeight
            ) * 1.0f / 3333 + 0.5).toInt()
            options.inJustDecodeBounds = false
            bitmap = BitmapCreator.decodeFile(path, options)
        }
        return bitmap
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda as the launch action.
     */
    fun interface WallpaperPickerLauncher {
        fun launch()
    }

}
