/*
 * Connects the editor's wallpaper requests to the MIUI wallpaper service through one shared
 * instance built on BaseWallpaperController. Callers get the instance from the companion's
 * getInstance overloads. By default these refuse the main thread, create the object once from the
 * application context, and then read the wallpaper package's capability flags. Apply calls for
 * image, video, sensor and gallery wallpapers turn their lock, home and all flags into a
 * WallpaperWhich and pass the work to base-class or miuiWallpaperManager calls. Color and darkness
 * queries go to MiuiColorScheme. The mutable state is two capability flags, set by
 * refreshMiuiWallpaperInfo, and a lazily filled cache of previewable effect ids.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.annotation.WorkerThread
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.data.bean.SensorWallpaperPrams
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.WallpaperApplyParam
import com.miui.keyguard.editor.utils.BaseWallpaperController
import com.miui.keyguard.editor.utils.DeviceType
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.PickWallpaperColorInfo
import com.miui.miwallpaper.material.MiuiColorScheme
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.stream.Collectors
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so the companion's getInstance is the only way to get an instance,
 * and every caller shares that one object.
 */
@WorkerThread
class WallpaperController private constructor(context: Context) : BaseWallpaperController(context), IWallpaperController {
    /**
     * Cached result of the companion's meta-data check. It only changes when
     * refreshMiuiWallpaperInfo runs, which happens once at creation and again whenever a caller
     * invokes it.
     */
    var isWallpaperSupportWaitImage: Boolean = false
        private set
    /**
     * True when TemplateApi reports that the current lock wallpaper was not set through
     * isMiuiSetLockWallpaper. Like the field above, it is only updated by
     * refreshMiuiWallpaperInfo.
     */
    private var isThirdLockscreenWallpaper = false

    /**
     * The which codes of the lock screen, the home screen and both (both screens of a flip
     * device when it is one).
     */
    @get:JvmName("allWhichOfController")
    private val allWhich: WallpaperWhich
        get() = if (DeviceUtil.isFlip()) WallpaperWhich.FlipAllWhich else WallpaperWhich.AllWhich
    @get:JvmName("lockWhichOfController")
    private val lockWhich: WallpaperWhich
        get() = WallpaperWhich.LockWhich
    @get:JvmName("homeWhichOfController")
    private val homeWhich: WallpaperWhich
        get() = WallpaperWhich.HomeWhich
    /**
     * Backing cache for canPreviewEffectList. It stays null until that getter is first read.
     */
    private var _supportPreviewEffectList: Set<Int>? = null
    /**
     * Call this again after the wallpaper package or the lock wallpaper source may have changed,
     * because needResetMagicType reads only the values stored here.
     */
    fun refreshMiuiWallpaperInfo(context: Context) {
        isWallpaperSupportWaitImage = Companion.isWallpaperSupportWaitImage(context)
        isThirdLockscreenWallpaper = !TemplateApi.getInstance(context).isMiuiSetLockWallpaper()
        Log.w(
            TAG, "refreshMiuiWallpaperInfo: isWallpaperSupportWaitImage=" + isWallpaperSupportWaitImage
                    + " isThirdLockscreenWallpaper=" + isThirdLockscreenWallpaper
        )
    }

    fun needResetMagicType(): Boolean {
        Log.d(
            TAG, "needResetMagicType: isWallpaperSupportWaitImage=" + isWallpaperSupportWaitImage
                    + " isThirdLockscreenWallpaper=" + isThirdLockscreenWallpaper
        )
        // The result is true only when both hold: the wallpaper package declares wait-image
        // support, and the lock wallpaper was set outside TemplateApi's MIUI path.
        return isWallpaperSupportWaitImage && isThirdLockscreenWallpaper
    }

    //Lock wallpaper related interfaces
    override val lockWallpaperPreview: Bitmap?
        get() =
            getWallpaperPreview(if (DeviceUtil.isFold() && !DeviceUtil.isFoldLargeScreen(EditorApplicationProxy.application)) WallpaperWhich.SmallLock else WallpaperWhich.LockWhich)
    override val homeWallpaperPreview: Bitmap?
        get() = getWallpaperPreview(if (DeviceUtil.isFold() && !DeviceUtil.isFoldLargeScreen(EditorApplicationProxy.application)) WallpaperWhich.SmallHome else WallpaperWhich.HomeWhich)

    override fun applyImageLockWallpaper(
        wallpaper: Bitmap, wallpaperId: Int, isLock: Boolean,
        isPreview: Boolean, isEffectEnabled: Boolean, enableBlur: Boolean,
        isSuperWallpaper: Boolean, clockStyle: Int,
        originWallpaperWH: Pair<Float?, Float?>, param: WallpaperApplyParam, applyAll: Boolean
    ) {
        // applyAll takes precedence over isLock. For example, applyAll=true with isLock=false
        // still targets allWhich, which becomes FlipAllWhich on flip devices.
        val which =
            if (applyAll) allWhich else (if (isLock) lockWhich else homeWhich)
        // Only read for the log line here. The full param, including this flag, goes on to
        // applyImageWallpaper.
        val homeEnableBlur = param.homeEnableBlur
        Log.d(
            TAG,
            "applyImageLockWallpaper: lite device which=" + which + " isLock=" + isLock + ",enableBlur = " + enableBlur + ", homeEnableBlur = " + homeEnableBlur + " applyAll=" + applyAll
        )
        applyImageWallpaper(
            wallpaper,
            wallpaperId,
            which,
            isPreview,
            isEffectEnabled,
            enableBlur,
            isSuperWallpaper,
            clockStyle,
            // The wallpaper builder takes whole pixels; an unknown side is 0.
            Pair(originWallpaperWH.first?.toInt() ?: 0, originWallpaperWH.second?.toInt() ?: 0),
            param
        )
        Log.d(TAG, "applyImageLockWallpaper: end")
    }

    fun getVideoDepthBitmap(): MutableList<Bitmap> {
        return miuiWallpaperManager.videoDepthScreenshot
    }

    //Video wallpaper related interfaces
    override fun applyVideoWallpaper(
        videoPath: String?, videoObject: Any?,
        videoIndex: Int, isLoop: Boolean, isLock: Boolean,
        enableSound: Boolean, isVisible: Boolean, applyAll: Boolean,
        videoStyle: Int, isReverse: Boolean?
    ) {
        val which =
            if (applyAll) allWhich else (if (isLock) lockWhich else homeWhich)
        Log.d(
            TAG, "applyVideoWallpaper: which=" + which +
                    " videoPath=" + videoPath + " applyAll=" + applyAll
        )
        // The base call takes isLoop before videoIndex, which is the reverse of this method's
        // parameter order. Keep that in mind when changing either signature.
        applyVideoWallpaper(
            videoPath,
            videoObject,
            isLoop,
            videoIndex,
            which,
            enableSound,
            isVisible,
            videoStyle,
            isReverse
        )
    }

    override fun getVideoWallpaperOriginPath(which: WallpaperWhich): String? {
        return getVideoWallpaperOriginPathImpl(which)
    }

    val homeVideoWallpaperOriginPath: String?
        get() = getVideoWallpaperOriginPathImpl(WallpaperWhich.HomeWhich)

    fun getDefaultVideoDepthSubject(which: WallpaperWhich): String? {
        return getDefaultVideoDepthSubjectImpl(which)
    }

    override fun getDynamicColor(context: Context, bitmap: Bitmap, clockInfo: String?, clockPosition: String?, glowBgType: Int, CPAlignment: Int, signatureColor: Rect?, which: WallpaperWhich
    ): MutableMap<*, *>? {
        Log.i(
            TAG, "getDynamicColor: w=" + bitmap.width + " h=" + bitmap.height + " lockscreenInfo=" + clockInfo
                    + ", rectWhich=" + clockPosition + ", clockStyle=" + glowBgType + ", signatureAlign=" + CPAlignment + "，which=" + which.which
        )
        // MiuiColorScheme takes its arguments in a different order from this method: clockInfo,
        // glowBgType, CPAlignment, clockPosition, signatureColor, then the raw which int. The
        // palette map is returned unchanged and may be null.
        val miuiWallpaperPalette =
            MiuiColorScheme.getMiuiWallpaperPalette(
                context,
                bitmap,
                clockInfo,
                glowBgType,
                CPAlignment,
                clockPosition,
                signatureColor,
                which.which
            )
        return miuiWallpaperPalette
    }

    override fun applySuperWallpaper(path: String?, context: Context, isSuperEnable: Boolean) {
        super.setSuperWallpaper(context, path, isSuperEnable)
    }

    //Get wallpaper type adaptation
    override val lockWallpaperType: String
        get() = getMiuiWallpaperType(WallpaperWhich.LockWhich) ?: ""
    override val homeWallpaperType: String
        get() = getMiuiWallpaperType(WallpaperWhich.HomeWhich) ?: ""

    override fun getWallpaperType(type: DeviceType, isLock: Boolean): String {
        // Because this when is used as an expression, it must cover every DeviceType value; adding
        // a value requires a branch here. PHONE and PAD read the same which codes, and FOLD reads
        // the fold-specific ones. A null type from the manager becomes an empty string.
        return when (type) {
            DeviceType.PHONE ->
                getMiuiWallpaperType(if (isLock) WallpaperWhich.LockWhich else WallpaperWhich.HomeWhich)

            DeviceType.PAD ->
                getMiuiWallpaperType(if (isLock) WallpaperWhich.LockWhich else WallpaperWhich.HomeWhich)

            DeviceType.FOLD ->
                getMiuiWallpaperType(if (isLock) WallpaperWhich.FoldLockWhich else WallpaperWhich.FoldHomeWhich)

        } ?: ""
    }

    override fun isDarkWallpaper(
        context: Context, bitmap: Bitmap, clockInfo: String?, clockPosition: String?,
        glowBgType: Int, CPAlignment: Int, which: WallpaperWhich
    ): Boolean? {
        Log.i(
            TAG,
            "isDarkWallpaper: lockscreenInfo=" + clockInfo + ", rectWhich=" + clockPosition + ", clockStyle=" + glowBgType + ", signatureAlign=" + CPAlignment + "， which=" + which.which
        )
        // Same reordering as getDynamicColor, but without signatureColor. The nullable result is
        // passed through as is, so a null means the scheme gave no answer.
        return MiuiColorScheme.getIsDeepWallpaper(
            context,
            bitmap,
            clockInfo,
            glowBgType,
            CPAlignment,
            clockPosition,
            which.which
        )
    }

    override fun setMiuiSensorWallpaper(
        context: Context,
        videoPath: String?,
        previewLock: Bitmap?,
        previewHome: Bitmap?,
        frameCount: Int?,
        smallScreenFrameCount: Int?,
        stiffness: Int?,
        duration: Int?,
        factor: Float?,
        animType: String?,
        videoIndex: Int,
        enableSound: Boolean,
        isVisible: Boolean,
        applyAll: Boolean,
        isLock: Boolean
    ) {
        // The lock, home and all choice follows the same rule as the other apply methods, with
        // applyAll winning over isLock. Only the integer which value reaches the base call.
        super.setMiuiSensorWallpaper(
            context,
            videoPath,
            previewLock,
            previewHome,
            // Flip devices use fixed which values: 3 = all, 2 = lock, 1 = home
            if (DeviceUtil.isFlip()) (if (applyAll) WallpaperWhich.FlipAllWhich.which else (if (isLock) WallpaperWhich.LockWhich.which else WallpaperWhich.HomeWhich.which)) else (if (applyAll) allWhich.which
            else (if (isLock) lockWhich.which
                else homeWhich.which)),
            frameCount,
            smallScreenFrameCount,
            stiffness,
            duration,
            factor,
            animType,
            videoIndex,
            enableSound,
            isVisible
        )
    }

    override fun curWallpaperIsSupportDark(which: Int): Boolean {
        return miuiWallpaperManager.supportDark(WallpaperWhich.LockWhich.which)
    }

    /**
     * Returns the sensor video file path paired with its parameters. Any exception, including a
     * JSONException from a malformed fallback config, is logged and makes the whole result null.
     */
    override fun getSensorPrams(context: Context, isLock: Boolean): Pair<String?, SensorWallpaperPrams>? {
        var pair: Pair<String?, SensorWallpaperPrams>? = null
        try {
            val miuiWallpaperSensorFilePath =
                miuiWallpaperManager.getMiuiWallpaperSensorFilePath(
                    if (isLock) WallpaperWhich.LockWhich.which else WallpaperWhich.HomeWhich.which
                )
            // frameFolderPath holds the full-screen frame count. Passing true as the second
            // argument reads the small-screen count instead.
            var frameFolderPath = getFrameCount(context, false)
            var smallScreenFrameCount = getFrameCount(context, true)
            var stiffness = getStiffness(context)
            var duration = getDuration(context)
            var factor = getFactor(context)
            var animType = getAnimType(context)
            // The JSON fallback is only considered for the default MIUI wallpaper, and only when
            // some value is unusable: a frame count or duration of 0 or less, a factor of 0 or
            // less, a negative small-screen count, or an empty anim type. Stiffness is not checked
            // here.
            if (isMiuiDefaultWallpaper) {
                if (frameFolderPath <= 0 || smallScreenFrameCount < 0 || duration <= 0 || factor <= 0 || TextUtils.isEmpty(
                        animType
                    )
                ) {
                    // Every key found in the config overrides its value, including values that
                    // were already valid. For example, if duration was 0 and the file also has
                    // stiffness 300, then stiffness becomes 300 as well.
                    val sensorParamsJson = sensorPramsJson
                    if (sensorParamsJson != null) {
                        val smallFramesAny =
                            extractParamsFromJson(sensorParamsJson, "smallScreenFrameCount")
                        if (smallFramesAny is Int) {
                            smallScreenFrameCount = smallFramesAny
                        }
                        val stiffnessAny =
                            extractParamsFromJson(sensorParamsJson, "stiffness")
                        if (stiffnessAny is Int) {
                            stiffness = stiffnessAny
                        }
                        val animTypeAny =
                            extractParamsFromJson(sensorParamsJson, "anim_type")
                        if (animTypeAny is String) {
                            animType = animTypeAny
                        }
                        val allFramesAny =
                            extractParamsFromJson(sensorParamsJson, "videoFrameCount")
                        if (allFramesAny is Int) {
                            frameFolderPath = allFramesAny
                        }
                        val firstAnimAny =
                            extractParamsFromJson(sensorParamsJson, "firstAnim")
                        // Both factor and duration come from the firstAnim object. If either key
                        // is missing, getInt throws, and the outer catch returns null.
                        if (firstAnimAny is JSONObject) {
                            factor = firstAnimAny.getInt("factor").toFloat()
                            duration = firstAnimAny.getInt("duration")
                        }
                    }
                    // This line is logged every time the fallback branch is taken, even when the
                    // config was read and applied or when the file could not be read.
                    Log.i(
                        TAG,
                        "getSensorPrams error, getSensorPramsJson: sensorParamsJson=$sensorParamsJson"
                    )
                }
            }
            Log.i(
                TAG,
                "getSensorPrams: allFrame=" + frameFolderPath + ", smallFrames=" + smallScreenFrameCount + ", stiffness=" + stiffness + ", duration=" + duration + ", factor=" + factor + ", animType=" + animType
            )
            // The static file comes from the Small lock or home which, and the preview file from
            // the regular one. They fill the second and first path slots of SensorWallpaperPrams
            // respectively.
            val miuiWallpaperStaticSensorFilePath =
                miuiWallpaperManager.getMiuiWallpaperSensorPreviewFilePath(
                    if (isLock) WallpaperWhich.SmallLock.which else WallpaperWhich.SmallHome.which
                )
            val miuiWallpaperSensorPreviewFilePath =
                miuiWallpaperManager.getMiuiWallpaperSensorPreviewFilePath(
                    if (isLock) WallpaperWhich.LockWhich.which else WallpaperWhich.HomeWhich.which
                )
            pair = Pair(
                miuiWallpaperSensorFilePath,
                SensorWallpaperPrams(
                    miuiWallpaperSensorPreviewFilePath,
                    miuiWallpaperStaticSensorFilePath,
                    frameFolderPath, smallScreenFrameCount,
                    stiffness, duration, factor, animType
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, "getSensorPrams: ", e)
        }
        return pair
    }

    /**
     * Returns null for an absent key and for any key not listed below. A present key of the wrong
     * JSON type makes the getter throw, and that exception reaches getSensorPrams' catch.
     */
    private fun extractParamsFromJson(jsonObject: JSONObject, key: String): Any? {
        return if (jsonObject.has(key)) {
            when (key) {
                "firstAnim" -> {
                    jsonObject.getJSONObject(key)
                }

                "stiffness" -> {
                    jsonObject.getInt(key)
                }

                "smallScreenFrameCount" -> {
                    jsonObject.getInt(key)
                }

                "videoFrameCount" -> {
                    jsonObject.getInt(key)
                }

                "anim_type" -> {
                    jsonObject.getString(key)
                }

                else -> {
                    null
                }
            }
        } else {
            null
        }
    }

    /**
     * Reads and parses the fixed config file on every access, with no caching. An unreadable file
     * or invalid JSON is printed and gives null.
     */
    private val sensorPramsJson: JSONObject?
        get() {
            val file =
                File("/system/media/wallpaper/fold_wallpaper_group/default_sensor_wallpaper_config.json")
            try {
                val configText = file.readText()
                return JSONObject(configText)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

    override fun applyFashionGalleryWallpaper(
        wallpaperInputStream: InputStream,
        galleryId: Int,
        isLock: Boolean,
        path: String?,
        isPreview: Boolean,
        isEffectEnabled: Boolean,
        applyAll: Boolean
    ): Boolean {
        val which =
            if (applyAll) allWhich else (if (isLock) lockWhich else homeWhich)
        Log.i(TAG, "applyFashionGalleryWallpaper: which=$which")
        // The gallery call receives the integer which value, chosen with applyAll taking
        // precedence over isLock.
        return setFashionGalleryWallpaper(
            wallpaperInputStream, galleryId, which.which,
            path, isPreview, isEffectEnabled
        )
    }

    override fun getGalleryJson(which: Int): String? {
        return miuiWallpaperManager.getGalleryJson(which)
    }

    /**
     * Always reports the lock screen's blur state, whichever screen is being edited.
     */
    override val curBlurStatus: Boolean?
        get() = miuiWallpaperManager.blurState(WallpaperWhich.LockWhich.which)

    override fun isMiuiWallpaperComponentUsing(which: Int): Boolean {
        return miuiWallpaperManager.isMiuiWallpaperComponentUsing(which)
    }

    override fun getCurrentMagicType(which: Int): Int {
        return miuiWallpaperManager.getEffectId(which)
    }

    override val canPreviewEffectList: Set<Int>
        get() {
            // The list is refetched whenever the cache is null or empty, so an empty result from
            // the manager is queried again on every read.
            if (_supportPreviewEffectList.isNullOrEmpty()) {
                _supportPreviewEffectList = miuiWallpaperManager.canPreviewEffectList
                    .stream().map { s: String ->
                        try {
                            // An entry that is not a number is logged and becomes -1. Because the
                            // results are collected into a set, duplicates collapse: for example,
                            // ["5", "x", "y", "5"] becomes {5, -1}.
                            return@map s.toInt()
                        } catch (e: Exception) {
                            Log.e(TAG, "getCanPreviewEffectList: ", e)
                        }
                        -1
                    }.collect(Collectors.toSet())
                Log.i(TAG, "getCanPreviewEffectList: $_supportPreviewEffectList")
            }
            return _supportPreviewEffectList!!
        }

    override fun supportReversePlayback(which: Int): Boolean {
        return miuiWallpaperManager.supportReversePlayback(which)
    }

    companion object {
        private const val TAG = "WallpaperController"

        @Volatile
        internal var instance: WallpaperController? = null
        /**
         * This overload keeps the worker-thread check on, so calling it from the main thread
         * throws.
         */
        fun getInstance(context: Context): WallpaperController {
            return getInstance(context, true)
        }

        /**
         * Uses double-checked locking on the volatile instance. Only the first successful call
         * creates the controller, from the application context, and reads the capability flags
         * with the caller's context. Later calls ignore their context argument.
         */
        fun getInstance(context: Context, inWorkThread: Boolean): WallpaperController {
            if (inWorkThread) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw RuntimeException("getInstance must be call in work thread!")
                }
            }
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = WallpaperController(context.applicationContext)
                        instance!!.refreshMiuiWallpaperInfo(context)
                    }
                }
            }
            return instance!!
        }

        /**
         * Returns null until one of the creating overloads has run.
         */
        fun getInstance(): WallpaperController? {
            return instance
        }

        fun getCurrentWallpaperWhich(context: Context?): WallpaperWhich {
            // A null context falls back to the application. A fold device in its small-screen
            // state edits SmallLock, and every other device edits LockWhich.
            val context = context ?: EditorApplicationProxy.application
            return if (DeviceUtil.isFoldSmallScreen(context)) {
                WallpaperWhich.SmallLock
            } else {
                WallpaperWhich.LockWhich
            }
        }

        fun getPickWallpaperColorInfo(
            template: String?, clockStyle: Int?, CPAlignment: Int?,
        ): PickWallpaperColorInfo {
            // A null template is recorded as "classic". contains(null) is false, so that case
            // always clears both clock fields.
            val info = PickWallpaperColorInfo(template ?: "classic")
            // Clock style and signature alignment are kept only for templates in
            // APPLY_WITH_CLOCK_STYLE_TEMPLATE. For example, "eastern_b" with clockStyle 2 keeps 2,
            // while "classic" stores null for both fields.
            if (APPLY_WITH_CLOCK_STYLE_TEMPLATE.contains(template)) {
                info.clockInfoStyle = clockStyle
                info.signatureAlignment = CPAlignment
            } else {
                info.clockInfoStyle = null
                info.signatureAlignment = null
            }
            return info
        }

        fun isWallpaperSupportWaitImage(context: Context): Boolean {
            return try {
                // If the package is not installed, getApplicationInfo throws, and the catch below
                // turns that into false.
                val info = context.packageManager.getApplicationInfo(
                    "com.miui.miwallpaper",
                    PackageManager.GET_META_DATA
                )
                val metaData = info.metaData
                // A missing meta-data bundle or key counts as 0. Only a positive integer value
                // enables wait-image support.
                val status = metaData?.getInt(
                    "com_miui_miwallpaper_imageDrawEndCallback",
                    0
                )
                (status ?: 0) > 0
            } catch (e: Throwable) {
                Log.d(TAG, "read miwallpaper error:$e")
                false
            }
        }
    }
}
