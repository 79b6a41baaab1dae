/*
 * Singleton that drives one AI wallpaper generation at a time. startAIGenerate records the
 * original wallpaper, builds a task id from it and hands a content URI to ThemeApiWrapper, then
 * polls the task status every 5 seconds on IO while mIsRunning is true. Callbacks from the
 * generation side reach the handle* methods, and wallpaper changes and failures are only accepted
 * for the current task id while a run is active. getAiGenerateStatus and getDisableTips turn the
 * last status code into a UI state and dialog text. All state lives in mutable fields, so init
 * should come before a run and release clears them at the end.
 */
package com.miui.keyguard.editor.edit.aiwapper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.video.VideoCheckUtils
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.device.DeviceUtils
import miuix.os.Build
import miuix.os.DeviceHelper

/**
 * Private, so the only instance comes from getInstance.
 */
class AIWallPaperManager private constructor() {
    /**
     * Run gate: set true by startAIGenerate and cleared by stopStatusCheck or by a failed start;
     * the polling loop and isOnceGenerate both read it.
     */
    private val mIsRunning = AtomicBoolean(false)
    /**
     * Job of the polling loop, cancelled by stopStatusCheck only while the run flag is still set.
     */
    private var mStatusCheckJob: Job? = null

    private var mFinishCallBack: AIGenerateFinishCallback? = null
    /**
     * Weak references, so the manager does not keep the view or context alive; once collected,
     * templateView yields null and every use goes through a safe call.
     */
    private var mTemplateViewRef: WeakReference<IAIWallPaperChangeListener>? = null
    /**
     * Snapshot of the wallpaper a run started from; startAIGenerate replaces it only when the
     * converted info is not AI generated, so regenerating from a result keeps the first original.
     */
    internal var mOriginWallpaperInfo: WallpaperTypeInfo? = null
    var mOriginResourcePath: String? = null
        private set
    /**
     * True until handleWallpaperChange applies a result; handleWallpaperReset uses it to choose
     * between finishing at once and restoring the original.
     */
    private var mCurrentIsOrigin = true
    private var mContextRef: WeakReference<Context>? = null

    // 50010：正常状态
    private var mStatusCode: Int = 50010

    /**
     * Volatile because the polling loop on IO reads it while the handlers write it from other
     * threads.
     */
    @Volatile
    internal var mLocalIdentify: String? = null

    @Volatile
    internal var mLocalPath: String? = null
    /**
     * True only for resourceType "video" with videoType 2, as decided by isLivePhoto.
     */
    private var mLivePhoto = false

    @Volatile
    private var mCurrentTaskId: String? = null

    @Volatile
    private var mAiStyle: String? = null

    var mOriginIsVideo: Boolean? = null
        private set

    /**
     * Updated only when updateAiGenerateStatusCode is called with updateSwitchState set.
     */
    private var mCanSwitchDynamicStatic = false

    internal val templateView: IAIWallPaperChangeListener?
        get() = mTemplateViewRef?.get()

    /**
     * Also stops any earlier polling, which clears the run flag and the local identify and path.
     */
    fun init(
        context: Context?,
        templateView: IAIWallPaperChangeListener,
    ) {
        mTemplateViewRef = WeakReference(templateView)
        mContextRef = WeakReference(context)
        stopStatusCheck()
    }

    /**
     * notifyEditPageFinish must run first, because it reads mCurrentTaskId and mLocalIdentify,
     * which stopStatusCheck and the lines below clear. mLivePhoto, mCurrentIsOrigin and
     * mCanSwitchDynamicStatic are not reset here.
     */
    fun release(context: Context) {
        Log.i(TAG, "release")
        notifyEditPageFinish(context)
        stopStatusCheck()
        mFinishCallBack = null
        mContextRef = null
        mTemplateViewRef = null
        mOriginWallpaperInfo = null
        mStatusCode = 50010
        mLocalIdentify = null
        mLocalPath = null
        mCurrentTaskId = null
        mAiStyle = null
        mOriginIsVideo = null
        mOriginResourcePath = null
    }

    /**
     * Returns without calling finishCallBack when the fragment or its context is null. Otherwise
     * it sets the run flag before launching, so status queries report 1 from this point on.
     */
    fun startAIGenerate(
        fragment: Fragment?,
        info: WallpaperInfo?,
        isFromLock: Boolean,
        convertToWallpaperType: (WallpaperInfo?) -> WallpaperTypeInfo?,
        finishCallBack: AIGenerateFinishCallback,
    ) {
        val context = fragment?.context
        if (fragment == null || context == null) {
            Log.e(TAG, "fragment context error")
            return
        }
        mAiStyle = null
        mIsRunning.set(true)
        mFinishCallBack = finishCallBack
        val newWallPapwerInfo = convertToWallpaperType(info)
        // When the converted info is null or AI generated, the original fields from an earlier run
        // stay as they were.
        if (newWallPapwerInfo != null && !newWallPapwerInfo.isAiGenerated) {
            mLivePhoto = isLivePhoto(info)
            mOriginWallpaperInfo = newWallPapwerInfo
            mOriginResourcePath = getGeneratingFilePath(context, info)
            mCurrentIsOrigin = true
            // Only a plain video (videoType 0) counts as video here; a live photo (videoType 2)
            // gives false.
            mOriginIsVideo = info?.resourceType == "video" && info.videoType == 0
        }
        // Builds a separate WallpaperPositionInfo before the coroutine starts, so later edits to
        // the original's positionInfo object do not reach the request.
        val originPositionInfo = mOriginWallpaperInfo?.positionInfo?.let {
            WallpaperPositionInfo(
                it.left,
                it.top,
                it.right,
                it.bottom,
                it.matrixArr
            )
        }
        val originWallpaperInfo = mOriginWallpaperInfo
        val originPath = mOriginResourcePath
        val livePhoto = mLivePhoto
        Log.i(TAG, "startAIGenerate OriginWallpaperInfo $originWallpaperInfo  mOriginPath: $originPath mLivePhoto:$livePhoto")
        EditorActivityViewModel.getCoroutineScope(context).launch {
            // mOriginResourcePath is read again inside the coroutine. File() never returns null,
            // so the else branch is taken only when that path is null.
            val file = mOriginResourcePath?.let { path -> File(path) }
            if (file != null) {
                val wallpaperUri = FashionGalleryHelper.createWallpaperContentUri(file, "/editor_wallpaper")
                // Only images get a computed sample size; videos and live photos pass 1.
                val inSampleSize = if (info?.resourceType == "image") {
                    BitmapUtil.calculateInSampleSize(file.path)
                } else {
                    1
                }

                // Falls back to the incoming info when no non-AI original set mOriginIsVideo.
                val isVideo = mOriginIsVideo ?: (info?.resourceType == "video" && info.videoType == 0)
                val taskId = generateTaskId(isVideo)
                // A null URI ends the run at once: the flag is cleared and the callback gets
                // false.
                if (wallpaperUri != null) {
                    startAIGenerateReal(fragment, wallpaperUri, taskId, originPositionInfo, inSampleSize, isFromLock, mLivePhoto, finishCallBack, isVideo)
                } else {
                    mIsRunning.set(false)
                    finishCallBack.generateFinish(false)
                }
            } else {
                Log.e(TAG, "创建文件失败")
                mIsRunning.set(false)
                finishCallBack.generateFinish(false)
            }
            // Runs after the start or failure path, since startAIGenerateReal returns once polling
            // is launched. It writes the original bitmap to the cache path that
            // handleWallpaperReset reads back. The in-memory bitmap is kept only for a video
            // original; otherwise it is dropped and later restored from that file.
            withContext(Dispatchers.IO) {
                mOriginWallpaperInfo?.bitmap?.let { bitmap ->
                    val cacheFilePath = context.cacheDir.absolutePath + "ai_origin"
                    BitmapUtil.toPNG(bitmap, cacheFilePath)
                }
                if (mOriginIsVideo != true) {
                    mOriginWallpaperInfo?.bitmap = null
                }
            }
        }
    }

    /**
     * Does nothing without a task id; the call receives the application context.
     */
    fun notifyEditPageFinish(context: Context?) {
        if (context == null) {
            return
        }
        if (mCurrentTaskId != null) {
            ThemeApiWrapper.notifyEditPageFinish(context.applicationContext, mCurrentTaskId, mLocalIdentify)
        }
    }

    /**
     * Both values come from handleUpdateTaskInfo and are cleared by stopStatusCheck, so this only
     * acts between a task info update and the end of the run.
     */
    fun openGeneratingPage(
        context: Context,
        isFromLock: Boolean,
    ) {
        if (mLocalIdentify.isNullOrEmpty() || mLocalPath.isNullOrEmpty()) {
            return
        }
        ThemeApiWrapper.restoreWallpaper(context, mLocalIdentify, mLocalPath, isFromLock)
    }

    /**
     * Checks run in a fixed order and the first match sets mStatusCode and returns it. Example: a
     * non-AI image on a supported device whose source file is 60 MB passes every earlier check and
     * ends at 20030.
     */
    private suspend fun updateAiGenerateStatusCode(
        context: Context?,
        wallpaperInfo: WallpaperInfo?,
        updateSwitchState: Boolean,
        canSwitchDynamicStatic: Boolean,
    ): Int {
        // This reset to 50010 is what lets a code stored by handleGenerateFailed be cleared;
        // without it that code can be returned again by the DISABLE_ERROR_CODE_ARRAY_REMOTE check
        // below.
        if (updateSwitchState) {
            mCanSwitchDynamicStatic = canSwitchDynamicStatic
            mStatusCode = 50010
        }
        Log.i(TAG, "updateAiGenerateStatusCode wallpaperInfo: $wallpaperInfo")
        // mOriginResourcePath is refreshed by getAiGenerateStatus just before this call.
        if (wallpaperInfo == null || mOriginResourcePath.isNullOrEmpty()) {
            mStatusCode = -1
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (null or empty resource path)")
            return mStatusCode
        }
        if (!isSupportedDevice()) {
            mStatusCode = 40011
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (unsupported device)")
            return mStatusCode
        }
        // Checked before isAiGeneratedImage, so a direct-generate wallpaper is always allowed even
        // when isAiGenerated is set.
        if (isInAiGenerationProcess(wallpaperInfo)) {
            // AI生成过程中的壁纸，返回正常状态，允许重新生成
            mStatusCode = 50010
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (isInAiGenerationProcess - allowed)")
            return mStatusCode
        }
        if (isAiGeneratedImage(wallpaperInfo)) {
            mStatusCode = 20040
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (AI generated image - not allowed)")
            return mStatusCode
        }
        // Applies only to plain videos: DeviceHelper.detectType returning 2, 3 or 5 gives 40010,
        // which getAiGenerateStatus hides.
        if (wallpaperInfo.resourceType == "video" && wallpaperInfo.videoType == 0) {
            if (DeviceHelper.detectType(context) == 3 || DeviceHelper.detectType(context) == 5 || DeviceHelper.detectType(context) == 2) {
                mStatusCode = 40010
                Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (unsupported device(FOLD or TABLET))")
                return mStatusCode
            }
        }
        // A code left by an earlier failure is returned unchanged when it is in the remote disable
        // list and was not reset above.
        if (mStatusCode in AiWallPaperStatus.DISABLE_ERROR_CODE_ARRAY_REMOTE) {
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (disable error code)")
            return mStatusCode
        }
        // Supported types go on to the size check. A video of type 0 that failed the format check,
        // or of type 1, gives 40013. Otherwise 40012 applies when switching is allowed and
        // videoType is neither 2 nor 3, and everything else gives 40010.
        if (isSupportType(wallpaperInfo)) {
            if (isTooLarge()) {
                mStatusCode = 20030
                return mStatusCode
            }
        } else if (wallpaperInfo.resourceType == "video" && (wallpaperInfo.videoType == 0 || wallpaperInfo.videoType == 1)) {
            mStatusCode = 40013
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (unsupported video format)")
            return mStatusCode
        } else if (mCanSwitchDynamicStatic && wallpaperInfo.videoType != 2 && wallpaperInfo.videoType != 3) {
            mStatusCode = 40012
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (unsupported video)")
            return mStatusCode
        } else {
            mStatusCode = 40010
            Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (unsupported type)")
            return mStatusCode
        }
        mStatusCode = 50010
        Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (all checks passed)")
        return mStatusCode
    }

    private fun isLivePhoto(info: WallpaperInfo?): Boolean {
        return info?.resourceType == "video" &&
            info.videoType == 2
    }

    /**
     * The limit 52428800 equals 50 * 1024 * 1024 and matches the 50 passed to the too-large tip.
     * The comparison is >=, so a file of exactly that size is rejected. The log uses integer
     * division, so 52428799 bytes shows as 49 MB.
     */
    private fun isTooLarge(): Boolean {
        mOriginResourcePath?.let {
            val originFile = File(it)
            Log.i(TAG, "size ${originFile.length() / 1024 / 1024} MB")
            // 上限 50MB
            if (originFile.exists() && originFile.length() >= 52428800L) {
                Log.i(TAG, "updateAiGenerateStatusCode result: $mStatusCode (file too large)")
                return true
            }
        }
        return false
    }

    /**
     * 判断壁纸是否为AI生图（非AI生成过程）
     */
    private fun isAiGeneratedImage(wallpaperInfo: WallpaperInfo): Boolean {
        // A direct-generate wallpaper is never treated as a finished AI image, even with
        // isAiGenerated set.
        return wallpaperInfo.isAiGenerated && !wallpaperInfo.isDirectGenerate
    }

    /**
     * 判断壁纸是否处于AI生成过程中
     */
    private fun isInAiGenerationProcess(wallpaperInfo: WallpaperInfo): Boolean {
        return wallpaperInfo.isDirectGenerate
    }

    /**
     * 检查设备是否支持AI壁纸生成功能
     */
    private fun isSupportedDevice(): Boolean {
        // International builds are never supported; other builds need the product device to be in
        // CNDeviceMap.
        return if (!Build.IS_INTERNATIONAL_BUILD) {
            Constant.CNDeviceMap.contains(DeviceUtils.getProductDevice())
        } else {
            false
        }
    }

    /**
     * 检查壁纸类型是否支持AI生成
     * @param wallpaperInfo 壁纸信息
     * @return 支持返回true，不支持返回false
     */
    private suspend fun isSupportType(wallpaperInfo: WallpaperInfo): Boolean {
        return when (wallpaperInfo.resourceType) {
            "image" -> {
                // 图片类型都支持（包括静态图和动态图）
                true
            }

            "video" -> when (wallpaperInfo.videoType) {
                0 -> {
                    // 视频类型，检查格式
                    checkVideoFormat(mOriginResourcePath)
                }

                2 -> {
                    // Live Photo，支持
                    true
                }

                else -> {
                    // 其它壁纸类型，不支持
                    false
                }
            }

            else -> {
                // 非图片或视频类型，不支持
                false
            }
        }
    }

    /**
     * 检查视频文件是否符合AI生成的格式要求
     * @param videoPath 视频文件路径
     * @return 符合要求返回true，不符合返回false
     */
    private suspend fun checkVideoFormat(videoPath: String?): Boolean {
        // A missing path or file returns false without opening an extractor. Any exception,
        // including a missing video track, also returns false, and the extractor is released in
        // every case.
        if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
            Log.w(TAG, "Video file not found: $videoPath")
            return false
        }

        return withContext(Dispatchers.IO) {
            var mediaExtractor: MediaExtractor? = null
            try {
                mediaExtractor = MediaExtractor()
                mediaExtractor.setDataSource(videoPath)
                val videoFormat = VideoCheckUtils.getVideoFormat(mediaExtractor)
                    ?: throw IllegalStateException("Not Found videoTrack")
                val isPortrait = VideoCheckUtils.isHorizontalVideo(videoFormat)
                val frameRate = VideoCheckUtils.getVideoFrameRate(videoFormat)
                val duration = VideoCheckUtils.getVideoDuration(videoFormat)
                // isPortrait holds the result of isHorizontalVideo, so a valid video is one that
                // call reports as not horizontal, with a duration of at most 6,000,000 and a frame
                // rate of at most 30. Example: 25 fps with duration 5,000,000 is valid; 60 fps is
                // not.
                val isValid = !isPortrait && duration <= 6 * 1000 * 1000L && frameRate <= 30
                Log.i(
                    TAG,
                    "Video check result: valid=$isValid, portrait=${!isPortrait}, duration=${duration}ms, FrameRate=${frameRate}}",
                )
                isValid
            } catch (e: Exception) {
                Log.e(TAG, "Error checking video format: $videoPath", e)
                false
            } finally {
                mediaExtractor?.release()
            }
        }
    }

    /**
     * 获取当前壁纸的AI生成状态
     * @return 1：可用，2：禁用，3：不可用且隐藏
     */
    suspend fun getAiGenerateStatus(
        context: Context?,
        wallpaperInfo: WallpaperInfo?,
        updateSwitchState: Boolean,
        canSwitchDynamicStatic: Boolean,
    ): Int {
        // During a run this returns 1 without re-checking anything or touching the stored code.
        if (isGenerateRunning()) {
            return 1
        }
        // The path is recomputed with the context stored by init, not the context argument.
        mContextRef?.get()?.let { mContext ->
            mOriginResourcePath = getGeneratingFilePath(mContext, wallpaperInfo)
        }

        val updateAiGenerateStatusCode = updateAiGenerateStatusCode(
            context,
            wallpaperInfo,
            updateSwitchState,
            canSwitchDynamicStatic
        )
        // -1, 40010 and 40011 give 3. Other codes give 2 when they are in DISABLE_ERROR_CODE_ARRAY
        // and 1 otherwise; 50010 therefore gives 1 unless that list contains it.
        if (updateAiGenerateStatusCode == 40010 ||
            updateAiGenerateStatusCode == -1 ||
            updateAiGenerateStatusCode == 40011
        ) {
            return 3
        }

        return if (updateAiGenerateStatusCode in AiWallPaperStatus.DISABLE_ERROR_CODE_ARRAY) {
            2
        } else {
            1
        }
    }

    /**
     * Reads whatever mStatusCode the last status check or failure left. The Boolean is true only
     * for 1011, the format arguments are the fixed values shown (50, 300 and 667), and any other
     * code returns null.
     */
    fun getDisableTips(context: Context): Triple<String?, String, Boolean>? {
        return when (mStatusCode) {
            1008 -> Triple(
                context.getString(R.string.kg_dialog_ai_blocking_for_image_not_clear_title),
                context.getString(R.string.kg_dialog_ai_blocking_for_image_not_clear),
                false
            )

            1011 -> Triple(
                context.getString(R.string.kg_dialog_ai_blocking_for_content_violation_title),
                context.getString(R.string.kg_dialog_ai_blocking_for_content_violation),
                true
            )

            1016 -> Triple(
                context.getString(R.string.kg_dialog_ai_blocking_for_account_abnormal_title),
                context.getString(R.string.kg_dialog_ai_blocking_for_account_abnormal),
                false
            )

            1019 -> Triple(
                context.getString(R.string.kg_dialog_ai_blocking_for_service_unavailable_title),
                context.getString(R.string.kg_dialog_ai_blocking_for_service_unavailable),
                false
            )

            20030 -> {
                Triple(
                    null,
                    context.getString(
                        R.string.kg_dialog_ai_blocking_for_too_large,
                        50
                    ),
                    false
                )
            }

            20040 -> {
                Triple(
                    null,
                    context.getString(R.string.kg_dialog_ai_blocking_for_ai_generated),
                    false
                )
            }

            1024 -> {
                Triple(
                    null,
                    context.getString(R.string.kg_dialog_ai_blocking_for_resolution_too_small, 300, 667),
                    false
                )
            }

            40013 -> {
                Triple(
                    null,
                    context.getString(R.string.kg_dialog_ai_blocking_for_not_support_wallpaper),
                    false
                )
            }

            40012 -> {
                Triple(
                    null,
                    context.getString(R.string.kg_dialog_ai_blocking_for_not_support_video),
                    false
                )
            }

            else -> {
                return null
            }
        }
    }

    /**
     * Ignored unless a run is active and the intent's taskId equals mCurrentTaskId. Polling stops
     * before the view is told, and the intent is tagged with wallpaper_from before the bundle is
     * passed on.
     */
    fun handleWallpaperChange(bundle: Bundle?) {
        val intent = bundle?.getParcelable<Intent>("data")
        val taskId = intent?.getStringExtra("taskId")
        if (!isOnceGenerate(taskId)) {
            return
        }
        stopStatusCheck()
        Log.i(TAG, "handleWallpaperChange")
        if (intent != null) {
            intent.putExtra("wallpaper_from", "from_ai_generate")
        }
        templateView?.onWallPaperChange(bundle)
        mCurrentIsOrigin = false
    }

    /**
     * If no result was applied, the finish callback gets true and nothing is restored. Otherwise
     * the cached PNG is decoded on IO and the original is restored on Main. Nothing happens once
     * the stored context is gone.
     */
    fun handleWallpaperReset() {
        stopStatusCheck()
        if (mCurrentIsOrigin) {
            mFinishCallBack?.generateFinish(true)
            return
        }

        mContextRef?.get()?.let { context ->
            EditorActivityViewModel.getCoroutineScope(context).launch {
                var cacheBitmap: Bitmap? = null
                withContext(Dispatchers.IO) {
                    val cacheFilePath = context.cacheDir.absolutePath + "ai_origin"
                    if (File(cacheFilePath).exists()) {
                        cacheBitmap = BitmapUtil.resizeImageWallpaper(cacheFilePath)
                    }
                }
                withContext(Dispatchers.Main) {
                    mOriginWallpaperInfo?.bitmap = cacheBitmap
                    // A live photo original has its type set back to "video" before the view
                    // restores it.
                    if (mOriginWallpaperInfo?.videoType == 2) {
                        mOriginWallpaperInfo?.type = "video"
                    }
                    templateView?.onWallPaperReset(mOriginWallpaperInfo)
                }
            }
        }
    }

    /**
     * Cleared again at each startAIGenerate and at release.
     */
    fun handleSelectedStyle(bundle: Bundle?) {
        mAiStyle = bundle?.getString("aiStyle")
        Log.i(TAG, "handleSelectedStyle aiStyle：$mAiStyle")
    }

    /**
     * These values feed the polling query and openGeneratingPage until stopStatusCheck clears
     * them.
     */
    fun handleUpdateTaskInfo(bundle: Bundle?) {
        mLocalIdentify = bundle?.getString("localIdentify")
        mLocalPath = bundle?.getString("localPath")
        Log.i(TAG, "handleUpdateTaskInfo mLocalIdentify：$mLocalIdentify" + " mLocalPath:$mLocalPath")
    }

    /**
     * A missing error_code falls back to 50010; a non-numeric one makes toInt throw
     * NumberFormatException. Code 4800 is handled even when no run is active or the task id
     * differs.
     */
    fun handleGenerateFailed(bundle: Bundle?) {
        val taskId = bundle?.getString("taskId")
        val errorCode = bundle?.getString("error_code")?.toInt() ?: 50010
        if (!isOnceGenerate(taskId) && 4800 != errorCode) {
            return
        }
        mStatusCode = errorCode
        // Title and content come from the bundle only for codes in NEED_ALTER_ERROR_CODE_ARRAY,
        // and the flag is true only for 1011; otherwise the view gets null.
        val dataTitleAndContent = if (mStatusCode in AiWallPaperStatus.NEED_ALTER_ERROR_CODE_ARRAY) {
            val errorTitle = bundle?.getString("error_title")
            val errorContent = bundle?.getString("error_content")
            Triple(errorTitle, errorContent, mStatusCode == 1011)
        } else {
            null
        }
        stopStatusCheck()
        templateView?.handleGenerateFailed(dataTitleAndContent, mStatusCode)
        Log.i(TAG, "handleGenerateFailed $mStatusCode")
    }

    /**
     * An image with videoType 2 uses the live photo's original image path. A non-AI plain video
     * uses its originResourcePath. Anything else uses the stored original's path if that file
     * exists, or else the template's current path. A null result becomes "".
     */
    private fun getGeneratingFilePath(context: Context, wallpaperInfo: WallpaperInfo?): String {
        return (if (wallpaperInfo?.resourceType == "image" && wallpaperInfo.videoType == 2) {
            wallpaperInfo.extraInfo?.originLivePhotoImagePath
        } else if (wallpaperInfo?.resourceType == "video" && wallpaperInfo.videoType == 0 && !wallpaperInfo.isAiGenerated) {
            wallpaperInfo.originResourcePath
        } else {
            val originPath = mOriginWallpaperInfo?.resourcePath
            if (FileUtil.isFileExist(originPath)) {
                originPath
            } else {
                TemplateApi.getInstance(context).currentWallPaperPath(wallpaperInfo)
            }
        }).orEmpty()
    }

    /**
     * For a video the id hashes the path, the position hash, the MD5 of the original bitmap as PNG
     * and the duration. For anything else only the path and position hash are used. A null part is
     * concatenated as "null", so the same original at the same position always gives the same id.
     */
    private fun generateTaskId(isVideo: Boolean): String {
        val taskId: String
        var imageMd5: String? = null
        var duration: Long? = null

        if (isVideo) {
            val mediaExtractor = MediaExtractor()
            try {
                mOriginResourcePath?.let { path ->
                    mediaExtractor.setDataSource(path)
                    val videoFormat = VideoCheckUtils.getVideoFormat(mediaExtractor)
                    videoFormat?.let {
                        duration = VideoCheckUtils.getVideoDuration(it)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error getting video duration", e)
                // Returns "" without updating mCurrentTaskId.
                return ""
            } finally {
                mediaExtractor.release()
            }

            val bitmap = mOriginWallpaperInfo?.bitmap
            imageMd5 = bitmap?.let { btm ->
                ByteArrayOutputStream().use { baos ->
                    btm.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    val imageBytes = baos.toByteArray()
                    try {
                        MessageDigest.getInstance("MD5")
                            .digest(imageBytes)
                            .joinToString("") { "%02x".format(it) }
                    } catch (e: Exception) {
                        Log.e(TAG, "MD5 algorithm not available", e)
                        ""
                    }
                }
            }
            val idString = (mOriginWallpaperInfo?.resourcePath ?: "") +
                    mOriginWallpaperInfo?.positionInfo?.hashCodeWithPrecisionCorrection() +
                    (imageMd5 ?: "") + duration.toString()
            taskId = FileUtil.encodeMD5(idString)
        } else {
            val idString = mOriginWallpaperInfo?.resourcePath +
                    mOriginWallpaperInfo?.positionInfo?.hashCodeWithPrecisionCorrection()
            taskId = FileUtil.encodeMD5(idString)
        }

        Log.i(
            TAG,
            "taskId=$taskId, resourcePath=${mOriginWallpaperInfo?.resourcePath},positionInfo=${mOriginWallpaperInfo?.positionInfo}, imageMd5=$imageMd5, duration=$duration "
        )
        // Storing the id here is what makes isOnceGenerate accept this run's callbacks.
        mCurrentTaskId = taskId
        return taskId
    }

    /**
     * The original and the task id survive only when the new selection is a direct-generate
     * wallpaper; the local task info is always cleared and polling stopped.
     */
    fun onWallPaperSelected(info: WallpaperTypeInfo?) {
        if (info == null || !info.isDirectGenerate) {
            mOriginWallpaperInfo = null
            mCurrentTaskId = null
        }
        mLocalIdentify = null
        mLocalPath = null
        stopStatusCheck()
    }

    /**
     * Without an activity it returns before starting anything and without calling the callback.
     */
    private suspend fun startAIGenerateReal(
        fragment: Fragment,
        generatingUri: Uri,
        taskId: String,
        positionInfo: WallpaperPositionInfo?,
        inSampleSize: Int,
        isFron3DLock: Boolean,
        isLivePhoto: Boolean,
        callback: AIGenerateFinishCallback,
        isVideo: Boolean,
    ) {
        val context = fragment.activity ?: run {
            Log.e(TAG, "fragment activity error")
            return
        }
        // The request is started on Main. Polling is then launched on IO in the activity's scope,
        // and its job is kept so stopStatusCheck can cancel it.
        withContext(Dispatchers.Main) {
            ThemeApiWrapper.startAIGenerate(
                fragment,
                taskId,
                generatingUri,
                positionInfo,
                inSampleSize,
                isFron3DLock,
                isLivePhoto,
                isVideo
            )
        }

        mStatusCheckJob = EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.IO) {
            startStatusCheck(context, callback)
        }
    }

    /**
     * Queries every 5 seconds while the run flag is set. "Complete" stops polling and reports
     * true, "Error" stops it and reports false, and any other status keeps looping. A null context
     * just stops the loop. Because stopStatusCheck cancels this same job, the pending delay ends
     * it as well.
     */
    private suspend fun startStatusCheck(context: Context?, callback: AIGenerateFinishCallback) {
        while (isGenerateRunning()) {
            if (context != null) {
                Log.d(TAG, "轮询检查AI生成任务是否完成 mLocalIdentify：- $mLocalIdentify")
                ThemeApiWrapper.getAiGenerateStatus(context, mLocalIdentify) { queryBundle ->
                    val status = queryBundle.getString("aiTaskStatus")
                    Log.d(TAG, "轮询检查AI生成任务是否完成  status： $status localIdentify: $mLocalIdentify localPath: $mLocalPath")
                    if (status == "Complete") {
                        stopStatusCheck()
                        callback.generateFinish(true)
                    } else if (status == "Error") {
                        stopStatusCheck()
                        callback.generateFinish(false)
                    }
                }
            } else {
                stopStatusCheck()
            }
            delay(5000L)
        }
    }

    /**
     * Both the active run and an exact task id match are required; a null taskId matches only
     * while mCurrentTaskId is also null.
     */
    private fun isOnceGenerate(taskId: String?): Boolean {
        if (!isGenerateRunning()) {
            Log.i(TAG, "reject isGenerateRunning + ${isGenerateRunning()}")
            return false
        }
        if (taskId != mCurrentTaskId) {
            Log.i(TAG, "taskId: $taskId mCurrentTaskId: $mCurrentTaskId")
            return false
        }
        return true
    }

    fun isGenerateRunning(): Boolean {
        return mIsRunning.get()
    }

    /**
     * getAndSet makes the cancel happen once even when several paths call this, while the local
     * identify and path are cleared on every call.
     */
    internal fun stopStatusCheck() {
        if (mIsRunning.getAndSet(false)) {
            mStatusCheckJob?.cancel()
            mStatusCheckJob = null
        }
        mLocalIdentify = null
        mLocalPath = null
    }

    /**
     * The getter builds a new set on every access.
     */
    object Constant {
        // 支持AI壁纸生成的国内设备列表
        val CNDeviceMap: HashSet<String>
            get() = hashSetOf(
                "nezha",
                "popsicle",
                "pudding",
                "pandora",
                "piano",
                "yupei",
                "annibale",
                "myron",
                "dali",
                "dijun",
                "bixi",
                "onyx",
                "luming",
                "jinghu",
                "violin",
                "turner",
                "xuanyuan",
                "haotian",
                "dada",
                "miro",
                "zorn",
                "rodin",
                "muyu",
                "uke",
                "rothko",
                "duchamp",
                "ruyi",
                "goku",
                "aurora",
                "houji",
                "manet",
                "vermeer",
                "sheng",
                "corot",
                "chenfeng",
                "peridot",
                "shennong",
                "shennong_t",
                "babylon",
                "ishtar",
                "nuwa",
                "fuxi",
                "socrates",
                "klee",
                "dash",
                "pecan",
                "pixiu"
            )
    }

    /**
     * Double-checked locking: the volatile instance is read once without the lock and created only
     * under it.
     */
    companion object {
        private const val TAG = "AIWallPaperManager"

        @Volatile
        private var instance: AIWallPaperManager? = null

        fun getInstance(): AIWallPaperManager {
            return instance ?: synchronized(this) {
                instance ?: AIWallPaperManager().also { instance = it }
            }
        }
    }
}
