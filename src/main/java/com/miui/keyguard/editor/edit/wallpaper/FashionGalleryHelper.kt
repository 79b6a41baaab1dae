/*
 * Talks to an external gallery app through its content provider: every query goes through
 * callProviderMethod, which calls ContentResolver.call on an authority chosen by build type and
 * returns null on failure. The results answer whether the gallery is installed, whether its
 * lockscreen or desktop magazine is on, and whether a wallpaper type and loop type count as a
 * gallery carousel. Two results are cached in this singleton: the parsed carousel status, and the
 * tri-state opened flag. Callers clear them with ignoreCache and resetFashionGalleryOpened, and
 * closeLockscreenMagazine forces the flag to false. addWallpaperFromEditor packs editor output
 * into a Bundle for the provider, and CLOSE_SOURCE is read at call time.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.miui.keyguard.editor.homepage.bean.GalleryStatusBean
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.task.Task
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FashionGalleryHelper {

    /**
     * Lazily filled by getGalleryStatus and kept until a call passes ignoreCache; an empty or
     * failed reply is cached too, so the provider is not asked again.
     */
    private var galleryStatusBean: GalleryStatusBean? = null

    /**
     * Null means not yet queried; true or false is a cached answer from isGalleryInstalledAndOpen
     * or the value forced by closeLockscreenMagazine.
     */
    @Volatile var isFashionGalleryOpened: Boolean? = null

    /**
     * Mutable global copied into every addWallpaperFromEditor bundle, so it must be set before
     * that call (or the async one) is made.
     */
    var CLOSE_SOURCE = 0

    fun getGalleryStatus(context: Context?, ignoreCache: Boolean = false): GalleryStatusBean {
        if (ignoreCache) {
            galleryStatusBean = null
        }
        if (context == null) {
            return GalleryStatusBean()
        }
        // If the gallery is not installed the cache stays null, so each call checks installation
        // again and returns a fresh empty bean.
        if (galleryStatusBean == null && isFashionGalleryInstalled(context.applicationContext)) {
            try {
                val bundle = callProviderMethod(
                    context.applicationContext,
                    "getWallpaperCarouselInfoOs3"
                )
                val jsonStr = bundle?.getString(KEY_OUT_WC_INFO)
                Log.i(TAG, "getGalleryStatusBean: jsonStr == $jsonStr")
                galleryStatusBean = if (jsonStr.isNullOrEmpty()) {
                    GalleryStatusBean()
                } else {
                    GSON_SINGLETON.fromJson(jsonStr, GalleryStatusBean::class.java)
                }
            } catch (e: Exception) {
                Log.d(TAG, "getGalleryStatusBean: error", e)
                galleryStatusBean = GalleryStatusBean()
            }
        }
        return galleryStatusBean ?: GalleryStatusBean()
    }

    fun isLoopTemplate(loopType: Int?): Boolean {
        // Null maps to -1, so null and negative values are not templates; 0, 1 and 2 are.
        return (loopType ?: -1) >= 0
    }

    /**
     * International builds ignore loopType and need the lockscreen magazine open. Elsewhere,
     * loopType 0 loops only the lockscreen, 1 only the desktop, and 2 both; for example, loopType
     * 1 with isLockscreen true gives false.
     */
    fun isLoop(context: Context, isLockscreen: Boolean, loopType: Int?): Boolean {
        return when {
            DeviceUtil.isInternationalBuild() -> {
                isLockscreen && isGalleryInstalledAndOpen(context)
            }

            !isFashionGalleryInstalled(context) -> {
                false
            }

            isLockscreen -> {
                loopType == 2 || loopType == 0
            }

            else -> {
                loopType == 2 || loopType == 1
            }
        }
    }

    fun isGalleryInstalledAndOpen(context: Context): Boolean {
        // Provider and package queries use the application context, so an Activity is not held by
        // them.
        val applicationContext = if (context is Activity) {
            context.applicationContext
        } else {
            context
        }

        val isInstalled: Boolean
        val isOpen: Boolean

        isInstalled = isFashionGalleryInstalled(applicationContext)
        isOpen = isLockscreenMagazineOpen(applicationContext)

        Log.i(TAG, "isInstalledAndOpen -> isInstalled: $isInstalled, isOpen: $isOpen")

        return isInstalled && isOpen
    }

    fun getGalleryMagazineStatus(context: Context): Int {
        val applicationContext = if (context is Activity) {
            context.applicationContext
        } else {
            context
        }

        val isInstalled: Boolean
        val isDeskOpen: Boolean
        val isLockOpen: Boolean

        isInstalled = isFashionGalleryInstalled(applicationContext)
        isDeskOpen = isDeskMagazineOpen(applicationContext)
        isLockOpen = isLockscreenMagazineOpen(applicationContext)

        // Bit flags: 2 is the lockscreen and 1 the desktop, so both open gives 3. The result stays
        // 0 when the gallery is not installed, even if the provider reports open.
        var status = 0
        if (isInstalled) {
            if (isLockOpen) {
                status = 2
            }
            if (isDeskOpen) {
                status = status or 1
            }
        }

        Log.i(
            TAG,
            "isGalleryInstalledAndDeskOpen -> isInstalled: $isInstalled, isDeskOpen: $isDeskOpen isLockOpen: $isLockOpen status=$status"
        )

        return status
    }

    /**
     * 从组件中返回的数据
     * @param  loopType：0,则仅锁屏是联动模板; 1,则仅桌面是联动模板；2,则桌面锁屏都是联动模板。
     */
    fun isGalleryAvailable(
        context: Context,
        wallpaperType: String?,
        loopType: Int?,
        isLockscreen: Boolean
    ): Boolean {
        // Despite its name, this value is the loop decision from isLoop, which includes the
        // install check.
        val isInstallAndOpen = isLoop(context, isLockscreen, loopType)
        val isGalleryWallpaper: Boolean = isFashionGalleryWallpaper(wallpaperType)
        Log.i(
            TAG,
            "isGalleryAvailable -> isInstallAndOpen: $isInstallAndOpen, isGalleryWallpaper: $isGalleryWallpaper, wallpaperType: $wallpaperType"
        )
        return isInstallAndOpen && isGalleryWallpaper
    }

    /**
     * 提供给组件，添加墙纸
     * @param  isLock：组件侧传入的类型;
     * @param  loopType：原始图的类型:  0则仅限锁屏；1则仅桌面；2则桌面锁屏。
     */
    fun addWallpaperFromEditor(
        context: Context, wallpaperType: String, wallpaperUri: String?,
        wallpaperOriginUri: String?, cropped: Boolean, galleryJson: String?,
        isLock: Boolean, loopType: Int?
    ): Bundle? {
        Log.i(
            TAG, "addWallpaperFromEditor -> " +
                "isLock = $isLock, looptype = $loopType, wallpaperType = $wallpaperType, " +
                "wallpaperParcel = $wallpaperUri, wallpaperOriginUri = $wallpaperOriginUri, cropped = $cropped, " +
                "galleryContent = $galleryJson, closeSource = $CLOSE_SOURCE"
        )
        // Nulls are replaced before sending: a missing URI and missing JSON become empty strings,
        // and a missing loopType becomes -1. The origin URI is put as given, even null.
        val bundle = Bundle()
        bundle.putString(KEY_IN_WALLPAPER_TYPE, wallpaperType)
        bundle.putString(KEY_IN_WALLPAPER_URI, wallpaperUri ?: "")
        bundle.putString(KEY_IN_WALLPAPER_ORIGIN_URI, wallpaperOriginUri)
        bundle.putBoolean(KEY_IN_CROPPED, cropped)
        bundle.putString(KEY_IN_GALLERY_JSON, galleryJson ?: "")
        bundle.putBoolean(KEY_IN_IS_LOCK, isLock)
        bundle.putInt(KEY_IN_LOOP_TYPE, loopType ?: -1)
        bundle.putInt(KEY_CLOSE_SOURCE, CLOSE_SOURCE)

        Log.i(TAG, "call addWallpaperFromEditor -> $bundle")

        return callProviderMethod(context, "addWallpaperFromEditor", bundle)
    }

    @Suppress("LongParameterList")
    fun addWallpaperFromEditorAsync(
        context: Context, wallpaperType: String, wallpaperUri: String? = null,
        wallpaperOriginUri: String? = null, cropped: Boolean, galleryJson: String?,
        isLock: Boolean, loopType: Int?
    ) {
        // Runs through Task.run; the provider's reply Bundle is discarded.
        Task.run {
            addWallpaperFromEditor(
                context,
                wallpaperType,
                wallpaperUri,
                wallpaperOriginUri,
                cropped,
                galleryJson,
                isLock,
                loopType
            )
        }
    }

    private fun isLockscreenMagazineOpen(context: Context): Boolean {
        // Both a null reply and a missing key give false.
        return callProviderMethod(context, "isLockscreenMagazineOpen")?.getBoolean(
            KEY_OUT_OPEN, false
        ) ?: run {
            Log.w(TAG, "isLockscreenMagazineOpen: outBundle = null")
            false
        }
    }

    private fun isDeskMagazineOpen(context: Context): Boolean {
        return callProviderMethod(context, "getMagazineServiceStatus")?.getBoolean(
            KEY_OUT_DESK, false
        ) ?: run {
            Log.w(TAG, "isWallpaperMagazineOpen: outBundle = null")
            false
        }
    }

    fun closeLockscreenMagazine(context: Context, wallpaperType: String?) {
        Log.d(TAG, "closeLockscreenMagazine, wallpaperType= $wallpaperType")
        val bundle = Bundle().apply {
            putString(KEY_IN_WALLPAPER_TYPE, wallpaperType)
        }
        callProviderMethod(context, "closeLockscreenMagazine", bundle)
        // The cached flag is set to false whatever the provider call returned, so later reads skip
        // the query until reset.
        isFashionGalleryOpened = false
    }

    /**
     * The file is only checked for existence; the URI is built from path alone, so path should
     * start with a separator, e.g. "/x.png" is appended directly after the authority.
     */
    fun createWallpaperContentUri(file: File, path: String): Uri? {
        if (!file.exists()) {
            Log.w(TAG, "createContentUri failed: file not exists.")
            return null
        }
        val text = "content://miui.keyguard.editor.templatefileprovider$path"
        Log.i(TAG, "contentUri = $text")
        return Uri.parse(text)
    }

    fun getLockGalleryJson(context: Context, wallpaperType: String?, loopType: Int?): String? {
        return getGalleryJsonIfAvailable(
            context,
            wallpaperType,
            WallpaperManager.FLAG_LOCK,
            loopType
        )
    }

    fun getDeskGalleryJson(context: Context, wallpaperType: String?, loopType: Int?): String? {
        return getGalleryJsonIfAvailable(
            context,
            wallpaperType,
            WallpaperManager.FLAG_SYSTEM,
            loopType
        )
    }

    fun getGalleryJsonIfAvailable(
        context: Context,
        wallpaperType: String?,
        singleWhich: Int,
        loopType: Int?
    ): String? {
        // With no type given, the lockscreen wallpaper type is used even when singleWhich asks for
        // the desktop.
        val wpType = wallpaperType ?: WallpaperController.getInstance(context).lockWallpaperType
        // Only FLAG_LOCK selects the lockscreen rules; any other value, including FLAG_SYSTEM, is
        // treated as the desktop.
        val isGalleryAvailable = isGalleryAvailable(
            context, wpType, loopType, singleWhich == WallpaperManager.FLAG_LOCK
        )
        Log.i(
            TAG,
            "getGalleryJsonIfAvailable -> wallpaperType = $wpType, isGalleryAvailable = " +
                "$isGalleryAvailable, singleWhich = $singleWhich"
        )
        val json = if (isGalleryAvailable) {
            WallpaperController.getInstance(context).getGalleryJson(singleWhich)
        } else {
            null
        }
        if (json == null) {
            Log.i(TAG, "getGalleryJsonIfAvailable: null content")
        }
        return json
    }

    fun obtainFashionGalleryOpened(context: Context): Boolean {
        // Check and set are not atomic, so concurrent first callers may each query the provider.
        if (isFashionGalleryOpened == null) {
            isFashionGalleryOpened = isGalleryInstalledAndOpen(context)
        }
        return isFashionGalleryOpened!!
    }

    suspend fun isFashionGalleryOpened(context: Context): Boolean {
        // A cached value returns without switching threads; otherwise the provider and package
        // queries run on the IO dispatcher and the result is cached.
        return isFashionGalleryOpened ?: withContext(Dispatchers.IO) {
            val value = isGalleryInstalledAndOpen(context)
            isFashionGalleryOpened = value
            return@withContext value
        }
    }

    fun resetFashionGalleryOpened() {
        isFashionGalleryOpened = null
    }

    @Suppress("TooGenericExceptionCaught")
    private fun callProviderMethod(context: Context, method: String, arg: Bundle? = null): Bundle? {
        val startTime = SystemClock.uptimeMillis()
        // Any exception becomes a null reply; the finally block still logs the elapsed uptime for
        // both outcomes.
        return try {
            context.contentResolver.call(getProviderAuthorities(), method, null, arg)
        } catch (e: Exception) {
            Log.e(TAG, "callProviderMethod", e)
            return null
        } finally {
            val endTime = SystemClock.uptimeMillis()
            Log.i(TAG, "callProviderMethod: $method used ${endTime - startTime}ms.")
        }
    }

    fun getFashionGalleryPackage(): String {
        return if (DeviceUtil.isInternationalBuild()) INTERNATIONAL_FASHION_GALLERY else FASHION_GALLERY_PACKAGE
    }

    /**
     * Matches the package choice in getFashionGalleryPackage, so both follow the same build check.
     */
    private fun getProviderAuthorities(): String {
        return if (DeviceUtil.isInternationalBuild()) {
            "com.miui.android.fashiongallery.thirdPartyWallpaperProvider"
        } else {
            "com.xiaomi.tv.gallerylockscreen.lockscreen_magazine_provider"
        }
    }

    fun isFashionGalleryInstalled(context: Context): Boolean {
        val packageManager: PackageManager = context.packageManager
        return try {
            // getPackageInfo throws when the package is absent, which the catch turns into false.
            packageManager.getPackageInfo(getFashionGalleryPackage(), 0) != null
        } catch (e: Exception) {
            Log.e(TAG, "isFashionGalleryInstalled " + e.message)
            false
        }
    }

    private fun isFashionGalleryWallpaper(wallpaperType: String?): Boolean {
        // Only the exact string matches; null gives false.
        return "gallery" == wallpaperType
    }

    private const val TAG = "Keyguard-Editor-FashionGalleryHelper"

    private const val INTERNATIONAL_FASHION_GALLERY = "com.miui.android.fashiongallery"
    private const val FASHION_GALLERY_PACKAGE = "com.mfashiongallery.emag"

    private const val KEY_OUT_WC_INFO = "wcInfo"

    /** 杂志锁屏返回内容：是否打开 */
    private const val KEY_OUT_OPEN = "open"
    private const val KEY_OUT_DESK = "desk"

    private const val KEY_IN_WALLPAPER_TYPE = "wallpaper_type"
    private const val KEY_IN_WALLPAPER_URI = "wallpaper_uri"
    private const val KEY_IN_WALLPAPER_ORIGIN_URI = "wallpaper_origin_uri"
    private const val KEY_IN_CROPPED = "cropped"
    private const val KEY_IN_GALLERY_JSON = "gallery_json"
    private const val KEY_IN_IS_LOCK = "is_lock"
    private const val KEY_IN_LOOP_TYPE = "loop_type"

    // 是否从哪里点击壁纸
    private const val KEY_CLOSE_SOURCE = "closeSource"
}
