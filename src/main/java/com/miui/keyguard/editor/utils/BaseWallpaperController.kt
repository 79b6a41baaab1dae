/*
 * Wraps MiuiWallpaperManager for the keyguard editor. It applies image, video, sensor, gallery and
 * super wallpapers through a WallpaperApplierBuilder stamped with the current clock style, and it
 * reads wallpaper types, paths and previews. The manager arrives asynchronously from initSync in
 * the constructor, so members that touch it must not run before that callback. Only listener
 * registration copes with the wait: it queues into fastRegisterListeners, and the callback drains
 * that queue. Super wallpaper metadata comes from a content provider and is cached by id, while
 * sensor parameters are also written to Secure settings that the protected getters read back.
 */
package com.miui.keyguard.editor.utils

import android.content.ComponentName
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.core.graphics.drawable.toBitmap
import com.android.thememanager.settings.superwallpaper.activity.data.SuperWallpaperSummaryData
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.template.WallpaperApplyParam
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback
import com.miui.miwallpaper.MiuiWallpaperManager
import com.miui.miwallpaper.MiuiWallpaperManager.WallpaperApplierBuilder
import com.miui.miwallpaper.sensor.SensorParams
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import miuix.provider.ExtraSettings.Secure

private const val TAG = "BaseWallpaperController"

abstract class BaseWallpaperController(context: Context) {
    /**
     * Members that use the manager, except registering and unregistering wallpaper change
     * listeners, throw UninitializedPropertyAccessException if called before the initSync
     * callback assigns it.
     * Volatile lets another thread's isInitialized check see that assignment.
     */
    @Volatile
    protected lateinit var miuiWallpaperManager: MiuiWallpaperManager
    /**
     * Holds the clock template id and style values. getWallpaperBuilder reads it on every build,
     * so it must be set before the apply call it is meant to affect.
     */
    private var pickWallpaperColorInfo: PickWallpaperColorInfo? = null
    /**
     * Caches super wallpaper summaries by id. Only updateSummaryDataMap fills it, and access is
     * not synchronized.
     */
    private var mSummaryDataMap = HashMap<String, SuperWallpaperSummaryData>()

    // Listeners registered before the wallpaper manager finished initializing
    private val fastRegisterListeners = ConcurrentLinkedQueue<Pair<IMiuiWallpaperManagerCallback, Int>>()

    /**
     * Starts manager setup without blocking. Once the callback assigns the manager, it replays
     * each queued registration in queue order. The !! throws if the callback delivers null.
     */
    init {
        MiuiWallpaperManager.initSync(context) {
            miuiWallpaperManager = it!!
            while (fastRegisterListeners.isNotEmpty()) {
                // poll can return null if the queue empties between the isNotEmpty check and this
                // call, hence the let.
                fastRegisterListeners.poll()?.let { registerInfo ->
                    miuiWallpaperManager.registerWallpaperChangeListener(
                        registerInfo.first,
                        registerInfo.second
                    )
                }
            }
        }
    }

    /**
     * Calls a provider method through an unstable client, so a dying provider process surfaces as
     * an exception rather than taking this process down. Any exception is logged and yields null,
     * as does a missing provider, and the client is closed on every path.
     */
    private fun getResultFromProvider(
        context: Context,
        uri: Uri,
        method: String,
        arg: String,
        extras: Bundle?
    ): Bundle? {
        var client: ContentProviderClient? = null
        try {
            client = context.contentResolver.acquireUnstableContentProviderClient(uri)
            client ?: return null
            return client.call(method, arg, extras)
        } catch (e: Exception) {
            Log.e(TAG, "getResultFromProvider", e)
        } finally {
            client?.close()
        }
        return null
    }

    fun isVideoLoop(which: Int): Boolean {
        return miuiWallpaperManager.videoLoop(which)
    }

    /**
     * True only when the wallpaper cannot reverse-play and its loop flag is set. Any
     * reverse-playback support makes it false whatever the loop flag says.
     */
    fun isSupportLoop(which: Int): Boolean {
        return if (!miuiWallpaperManager.supportReversePlayback(which)) {
            isVideoLoop(which)
        } else false
    }

    /**
     * Uppercases only the first character, in the default locale. Null or empty input gives an
     * empty string, and "ocean" gives "Ocean".
     */
    private fun upperCaseFirstChar(text: String?): String {
        if (TextUtils.isEmpty(text)) {
            return ""
        }
        return text!!.substring(0, 1).uppercase(Locale.getDefault()) + text.substring(1)
    }

    /**
     * Fetches every super wallpaper summary from the wallpaper resource provider. Returns null
     * when the provider is missing, the call fails, or the result array is null or empty.
     */
    private fun getSuperWallpaperSummaryDatas(context: Context): Array<SuperWallpaperSummaryData>? {
        val uri = Uri.parse("content://com.miui.miwallpaper.resource.wallpaper")

        val bundle = getResultFromProvider(
            context,
            uri,
            "METHOD_GET_SUPER_WALLPAPER_RESOURCE",
            "ARG_GET_SUPER_WALLPAPER_ALL_RESOURCE",
            null
        )

        if (bundle != null) {
            // The bundle needs this class loader before unparceling, or the summary Parcelable
            // class cannot be resolved.
            bundle.classLoader = SuperWallpaperSummaryData::class.java.classLoader
            val parcelables = bundle.getParcelableArray("result_super_wallpaper_data")
            if (!parcelables.isNullOrEmpty()) {
                // Each element is cast, so an element of another type throws ClassCastException.
                val data = Array(parcelables.size) { parcelables[it] as SuperWallpaperSummaryData }
                for (element in data) {
                    Log.d(TAG, "get pre super wallpaper data:" + element.id)
                }
                return data
            }
        }
        return null
    }

    private fun updateSummaryDataMap(context: Context) {
        // Called on a miss: the provider is queried again, so a super wallpaper installed after
        // the last load is found.
        val summaryDatas = getSuperWallpaperSummaryDatas(context)
        // Clearing before refilling means a failed fetch leaves the cache empty, so the next
        // lookup queries the provider again.
        mSummaryDataMap.clear()
        summaryDatas?.forEach {
            mSummaryDataMap[it.id] = it
        }
    }

    private fun getSummaryData(id: String?): SuperWallpaperSummaryData? {
        val map = mSummaryDataMap
        return map[id]
    }

    /**
     * Applies a super wallpaper. It looks up the summary (reloading the cache once on a miss),
     * derives the service class from the package and id, gathers four preview drawables, and hands
     * them as bitmaps to the builder with the component. Throws NullPointerException if the id is
     * still unknown after the reload or the summary has no id.
     */
    fun setSuperWallpaper(
        context: Context,
        id: String?,
        enableBlur: Boolean
    ) {
        var packageName: String?
        var summaryData = getSummaryData(id)
        if (summaryData == null) {
            updateSummaryDataMap(context)
            summaryData = getSummaryData(id)
        }
        val summaryDataNonNull = summaryData!!
        val wallpaperId = summaryData.id!!
        // For example, package p and id ocean give the class p.superwallpaper.OceanSuperWallpaper.
        val className =
            summaryData.packageName + ".superwallpaper." + upperCaseFirstChar(wallpaperId) + "SuperWallpaper"

        packageName = summaryDataNonNull.packageName
        val componentName = ComponentName(packageName, className)

        // Previews are taken from landData first. Any preview still missing is looked up in the
        // service meta-data below.
        val landData = summaryDataNonNull.landData
        var lockScreenDarkDrawable: Drawable?
        var lockScreenDrawable: Drawable?
        var desktopDarkDrawable: Drawable?
        var desktopDrawable: Drawable?
        if (landData != null) {
            lockScreenDarkDrawable =
                landData.lockscreenSmallPreviewDark?.loadDrawable(context)
            lockScreenDrawable = landData.lockscreenSmallPreview?.loadDrawable(context)
            desktopDarkDrawable = landData.desktopSmallPreviewDark?.loadDrawable(context)
            desktopDrawable = landData.desktopSmallPreview?.loadDrawable(context)
            Log.d(
                TAG,
                "summaryData.landData not null, lockDark = $lockScreenDarkDrawable, lock = $lockScreenDrawable, desktopDark = $desktopDarkDrawable, desktop  $desktopDrawable"
            )
        } else {
            Log.e(
                TAG,
                "summaryData or summaryData.landData is null, summaryData = $summaryData"
            )
            lockScreenDarkDrawable = null
            lockScreenDrawable = null
            desktopDarkDrawable = null
            desktopDrawable = null
        }
        // Fallback: resolves the package's super wallpaper service and reads resource ids for only
        // the missing previews.
        if (lockScreenDarkDrawable == null || lockScreenDrawable == null
            || desktopDarkDrawable == null || desktopDrawable == null
        ) {
            val packageManager = context.packageManager
            val intent = Intent("miui.service.wallpaper.SuperWallpaperService")
            intent.setPackage(componentName.packageName)
            val list = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
            if (!list.isNullOrEmpty()) {
                // Only the first resolved service is used. A missing key reads as 0 through
                // Bundle.getInt's default.
                val metaData = list[0].serviceInfo.metaData
                if (desktopDarkDrawable == null) {
                    desktopDarkDrawable = Icon.createWithResource(
                        componentName.packageName,
                        metaData.getInt("home_small_preview_0_dark")
                    ).loadDrawable(context)
                }
                if (desktopDrawable == null) {
                    desktopDrawable = Icon.createWithResource(
                        componentName.packageName,
                        metaData.getInt("home_small_preview_0")
                    ).loadDrawable(context)
                }
                if (lockScreenDarkDrawable == null) {
                    lockScreenDarkDrawable = Icon.createWithResource(
                        componentName.packageName,
                        metaData.getInt("lockscreen_small_preview_dark")
                    ).loadDrawable(context)
                }
                if (lockScreenDrawable == null) {
                    lockScreenDrawable = Icon.createWithResource(
                        componentName.packageName,
                        metaData.getInt("lockscreen_small_preview")
                    ).loadDrawable(context)
                }
            } else {
                Log.e(
                    TAG,
                    "queryIntentServices is null or list size empty, list = $list"
                )
            }
        }
        desktopDrawable?.toBitmap()
        // A null drawable becomes a null bitmap argument, and blur is set before apply.
        getWallpaperBuilder().superWallpaper(
            componentName, desktopDrawable?.toBitmap(), desktopDarkDrawable?.toBitmap(),
            lockScreenDrawable?.toBitmap(), lockScreenDarkDrawable?.toBitmap()
        ).enableBlur(enableBlur).apply()
    }

    fun setPickWallpaperColorInfo(pickWallpaperColorInfo: PickWallpaperColorInfo?) {
        this.pickWallpaperColorInfo = pickWallpaperColorInfo
    }

    /**
     * Builds a fresh applier for each apply, stamped with the template id and the two clock style
     * values. Without pickWallpaperColorInfo, the template is classic and both values are -1.
     */
    private fun getWallpaperBuilder(): WallpaperApplierBuilder {
        Log.i(
            TAG,
            "getWallpaperBuilder: pickWallpaperColorInfo = $pickWallpaperColorInfo"
        )
        val clockStyleType = WallpaperApplierBuilder(miuiWallpaperManager).clockStyleType(
            pickWallpaperColorInfo?.templateId ?: "classic"
        )
        return clockStyleType.clockTypeInfo(
            intArrayOf(
                pickWallpaperColorInfo?.clockInfoStyle ?: -1,
                pickWallpaperColorInfo?.signatureAlignment ?: -1
            )
        )
    }

    /**
     * Returns the origin path only for a video wallpaper. Any other type gives an empty string
     * rather than null.
     */
    protected fun getVideoWallpaperOriginPathImpl(which: WallpaperWhich): String? {
        return if (miuiWallpaperManager.getMiuiWallpaperType(which.which) == "video") {
            miuiWallpaperManager.getMiuiWallpaperPath(null, which.which, false, false)
        } else {
            ""
        }
    }

    protected fun getDefaultVideoDepthSubjectImpl(which: WallpaperWhich): String? {
        return miuiWallpaperManager.getDefaultVideoDepthSubject(which.which)
    }

    /**
     * Depth effects are refused for video: the call only logs and applies nothing. Otherwise
     * fromGallery maps to 1 for true and to 0 for false or null.
     */
    protected fun applyVideoWallpaper(
        path: String?, src: Any?, loop: Boolean,
        effectId: Int,
        wallpaperWhich: WallpaperWhich, wallpaperFileChanged: Boolean, enableBlur: Boolean,
        selectedItem: Int, fromGallery: Boolean?
    ) {
        if (MagicType.isDepth(effectId)) {
            Log.w("WallpaperController", "video wallpaper not support Depth")
        } else {
            getWallpaperBuilder().which(wallpaperWhich.which).video(
                src, path, loop,
                if (fromGallery == true) 1 else 0
            ).effectId(effectId)
                .wallpaperFileChanged(wallpaperFileChanged).enableBlur(enableBlur)
                .setDoodleStatus(selectedItem).apply()
        }

    }

    fun getWallpaperPath(
        type: String, which: Int,
        darkMode: Boolean, origin: Boolean
    ): String? {
        return miuiWallpaperManager.getMiuiWallpaperPath(
            type,
            which,
            darkMode,
            origin
        )
    }

    /**
     * Chains every option onto one builder for the given which. The apply result is only logged,
     * so callers are not told whether it succeeded.
     */
    protected fun applyImageWallpaper(
        wallpaper: Any,
        effectId: Int,
        wallpaperWhich: WallpaperWhich,
        wallpaperFileChanged: Boolean,
        darkModeWallpaper: Boolean,
        enableBlur: Boolean,
        isDepth: Boolean,
        selectedItem: Int,
        originWallpaperWH: Pair<Int, Int>,
        param: WallpaperApplyParam
    ) {
        Log.w(TAG, "applyImageLockWallpaper: which=" + wallpaperWhich.which)
        val builder = getWallpaperBuilder().which(wallpaperWhich.which).image(wallpaper)
        Log.i(
            TAG,
            "Wallpaper_enableDoodle := $selectedItem"
        )
        val applyResult =
            builder.effectId(effectId)
                .wallpaperFileChanged(
                    wallpaperFileChanged
                ).supportDark(darkModeWallpaper)
                .enableBlur(enableBlur).supportMatting(isDepth).setDoodleStatus(
                    selectedItem
                )
                .setOriginBitmapWH(originWallpaperWH.first, originWallpaperWH.second).apply()
        Log.w(TAG, "applyImageLockWallpaper: applyResult=$applyResult")
    }

    /**
     * Reports the dark variant as image, so callers see one type for both. Other values, including
     * null, pass through unchanged.
     */
    protected fun getMiuiWallpaperType(wallpaperWhich: WallpaperWhich): String? {
        var type: String? = miuiWallpaperManager.getMiuiWallpaperType(wallpaperWhich.which)
        Log.i(TAG, "type:===$type which=$wallpaperWhich")
        if (type == "dark") {
            type = "image"
        }
        return type
    }

    /**
     * Converts the manager's preview into a software bitmap through BitmapCreator.
     */
    fun getWallpaperPreview(wallpaperWhich: WallpaperWhich): Bitmap? {
        return BitmapCreator.ensureSoftwareBitmap(
            miuiWallpaperManager.getMiuiWallpaperPreview(
                wallpaperWhich.which
            )
        )
    }

    /**
     * Fold devices use their own lock and home targets, and flip devices their own all target.
     */
    protected fun getLockWhich(): WallpaperWhich {
        return if (DeviceUtil.isFold()) WallpaperWhich.FoldLockWhich else WallpaperWhich.LockWhich
    }

    protected fun getHomeWhich(): WallpaperWhich {
        return if (DeviceUtil.isFold()) WallpaperWhich.FoldHomeWhich else WallpaperWhich.HomeWhich
    }

    protected fun getAllWhich(): WallpaperWhich {
        return if (DeviceUtil.isFlip()) WallpaperWhich.FlipAllWhich else WallpaperWhich.AllWhich
    }

    /**
     * Normalizes the sensor parameters, stores them in Secure settings, then applies the sensor
     * wallpaper with the same values and a doodle status of 1. For example, a bigScreenFrameCount
     * of -3 becomes 0, a stiffness of null or 0 becomes 10, and a null factor becomes 0.
     */
    protected fun setMiuiSensorWallpaper(
        context: Context,
        imageUri: String?,
        bitmap: Bitmap?,
        depthBitmap: Bitmap?,
        which: Int,
        bigScreenFrameCount: Int?,
        smallScreenFrameCount: Int?,
        stiffness: Int?,
        duration: Int?,
        factor: Float?,
        firstAnimType: String?,
        effectId: Int,
        wallpaperFileChanged: Boolean,
        enableBlur: Boolean
    ) {
        var actualBigFrame = if (bigScreenFrameCount == null || bigScreenFrameCount < 0) 0 else bigScreenFrameCount
        var actualSmallFrame = if (smallScreenFrameCount == null || smallScreenFrameCount < 0) 0 else smallScreenFrameCount
        var actualStiffness = if (stiffness == null || stiffness <= 0) 10 else stiffness
        var actualDuration = duration ?: 0
        var actualFactor = factor ?: 0.0f
        // Settings are written before apply, so the stored values match what the builder receives.
        setFrameCount(
            context,
            actualBigFrame,
            actualSmallFrame,
            actualStiffness,
            actualDuration,
            actualFactor,
            firstAnimType
        )
        getWallpaperBuilder().which(which).sensor(bitmap, depthBitmap, imageUri).setSensorParams(
            SensorParams(
                firstAnimType,
                actualStiffness,
                actualBigFrame,
                actualSmallFrame,
                actualFactor,
                actualDuration
            )
        ).enableBlur(enableBlur).effectId(effectId).setDoodleStatus(1).wallpaperFileChanged(
            wallpaperFileChanged
        ).apply()
    }

    /**
     * Each value goes to its own Secure key, and a null animation type is stored as an empty
     * string.
     */
    private fun setFrameCount(
        context: Context,
        bigScreenFrameCount: Int,
        smallScreenFrameCount: Int,
        stiffness: Int,
        duration: Int,
        factor: Float,
        firstAnimType: String?
    ) {
        Secure.putInt(
            context.contentResolver,
            Wallpaper.KEY_SENSOR_TYPE_ALL_SCREEN_FRAME_COUNT,
            bigScreenFrameCount
        )
        Secure.putInt(
            context.contentResolver,
            Wallpaper.KEY_SENSOR_TYPE_SMALL_SCREEN_FRAME_COUNT,
            smallScreenFrameCount
        )
        Secure.putInt(context.contentResolver, "sensor_type_stiffness", stiffness)
        Secure.putInt(context.contentResolver, "sensor_decelerate_duration", duration)
        Secure.putFloat(context.contentResolver, "sensor_decelerate_factor", factor)
        Secure.putString(context.contentResolver, "sensor_first_anim_type", firstAnimType ?: "")
    }

    /**
     * Returns -1 when nothing is stored. setFrameCount never writes that value, because it clamps
     * negatives to 0.
     */
    protected fun getFrameCount(context: Context, smallScreen: Boolean): Int {
        val key = if (smallScreen) Wallpaper.KEY_SENSOR_TYPE_SMALL_SCREEN_FRAME_COUNT else Wallpaper.KEY_SENSOR_TYPE_ALL_SCREEN_FRAME_COUNT
        return Secure.getInt(context.contentResolver, key, -1)
    }

    /**
     * These defaults mirror the normalization in setMiuiSensorWallpaper: stiffness 10, duration 0,
     * factor 0 and an empty animation type.
     */
    protected fun getStiffness(context: Context): Int {
        return Secure.getInt(context.contentResolver, "sensor_type_stiffness", 10)
    }

    protected fun getDuration(context: Context): Int {
        return Secure.getInt(context.contentResolver, "sensor_decelerate_duration", 0)
    }

    protected fun getFactor(context: Context): Float {
        return Secure.getFloat(context.contentResolver, "sensor_decelerate_factor", 0f)
    }

    protected fun getAnimType(context: Context): String {
        return Secure.getString(context.contentResolver, "sensor_first_anim_type", "")
    }

    /**
     * Returns the builder's apply result. The true passed to gallery is forwarded unchanged.
     */
    protected open fun setFashionGalleryWallpaper(
        wallpaperInputStream: InputStream,
        effectId: Int,
        which: Int,
        resourcePath: String?,
        wallpaperFileChanged: Boolean,
        enableBlur: Boolean
    ): Boolean {
        return getWallpaperBuilder().which(which).effectId(effectId).wallpaperFileChanged(
            wallpaperFileChanged
        ).gallery(wallpaperInputStream, true, resourcePath).enableBlur(
            enableBlur
        ).apply()
    }

    /**
     * Before the manager exists, the listener and its which are queued for the init callback to
     * register. Afterwards they are registered directly.
     */
    fun registerWallpaperChangedListener(listener: IMiuiWallpaperManagerCallback, which: Int) {
        if (!::miuiWallpaperManager.isInitialized) {
            Log.d(TAG, "registerWallpaperChangedListener: miuiWallpaperManager not ready")
            fastRegisterListeners.add(Pair(listener, which))
        } else {
            miuiWallpaperManager.registerWallpaperChangeListener(
                listener, which
            )
        }
    }

    /**
     * Before the manager is ready, this drops the listener from the registrations still queued.
     */
    fun unregisterWallpaperChangedListener(listener: IMiuiWallpaperManagerCallback) {
        if (!::miuiWallpaperManager.isInitialized) {
            fastRegisterListeners.removeIf { it.first == listener }
        } else {
            miuiWallpaperManager.unRegisterWallpaperChangeListener(listener)
        }
    }

    /**
     * Checks only the LockWhich target, and throws if read before the manager is initialized.
     */
    val isMiuiDefaultWallpaper: Boolean
        get() = miuiWallpaperManager.isMiuiDefaultWallpaper(WallpaperWhich.LockWhich.which)
}
