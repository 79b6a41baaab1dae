package com.miui.keyguard.editor.data.template

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmapOrNull
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.NOTIFY_PACKAGES_ON_APPLY
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.segment.defaultCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplateApiImpl: TemplateApi {

    private var thirdPartyWallpaperServicePreview: Bitmap? = null
    internal lateinit var context: Context
    private lateinit var templateDao: TemplateHistoryDao
    internal lateinit var filePathGenerator: TemplateFilePathGenerator
    private var enableGetCurrentLockWallpaperFromWM = false
    override fun insertHistoryConfig(config: TemplateHistoryConfig) {
        Log.i("Keyguard-Editor-TemplateApiImpl", "insertHistoryConfig: $config")
        templateDao.addOrReplace(config)
        // 删除多余模板
        defaultCoroutineScope.launch(Dispatchers.IO) {
            val count = templateDao.getHistoryCount()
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

    /**
     * Prefers the path recorded in the wallpaper info when that file exists. Otherwise, including
     * for unmapped types or null info, it falls back to the generated current-template path for
     * the type.
     */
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
        // A third-party wallpaper returns the cached service preview as is, and nothing is written
        // to disk.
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
        // Writes the bitmap as a JPEG only when no file exists at the path, so an existing source
        // file is never overwritten.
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
            // Branch order matters: a third-party theme is checked before a third-party wallpaper.
            // Any exception below leaves the result null.
            val currentTemplateInfo = when {
                isThirdPartyTheme() -> {
                    // Outside the editor process the template files are read through the provider.
                    // The editor process reads them from disk directly.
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
                // Only LOCK_WALLPAPER maps to LockWhich. Null info and every other type are
                // checked as HomeWhich.
                isThirdPartyWallpaper(if (wallpaperInfo?.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
                    WallpaperWhich.LockWhich } else { WallpaperWhich.HomeWhich }) -> {
                    // Falls back to a placeholder drawable when no service preview has been
                    // cached.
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
            // A null or non-home type reads the lock bucket.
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
        // The direct WallpaperManager read is attempted only in the editor process, while the
        // keyguard is locked and the flag is set. A missing KeyguardManager counts as not locked.
        if (!Process.isKeyguardeditorProcess) return null
        try {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            val isLocked = keyguardManager?.isKeyguardLocked
            val enabled = enableGetCurrentLockWallpaperFromWM
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentLockWallpaperAsBitmap: isKeyguardLocked=$isLocked,enableGetCurrentLockWallpaperFromWM=$enabled")
            if (isLocked != true || !enabled) return  null

            val start = System.currentTimeMillis()
            // Releases after VANILLA_ICE_CREAM use the W variant. Older ones use the reflective
            // call.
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
            // Returns an immutable ARGB_8888 copy rather than the bitmap handed back by
            // WallpaperManager.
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
            // A hidden method is looked up by reflection. Any lookup, access or invoke failure is
            // logged and yields null.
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
            // For a gallery resource set by the fashion gallery package, the generated path is
            // used and the path recorded in the config is ignored. The non-null assertion holds
            // because resourceType matched "gallery".
            val configWallpaperPath = if (wallpaperInfo?.resourceType == "gallery" && getLockWallpaperSetPkg() == FashionGalleryHelper.fashionGalleryPackage) {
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
        // When no original can be decoded, the displayed wallpaper is used instead.
        if (currentWallpaper == null) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "try miuiWallpaper, config wallpaper not exit")
            currentWallpaper = getCurrentWallpaper(wallpaperInfo)
        }
        return currentWallpaper
    }

    private fun getCurrentOriginalWallpaperInternal(path: String?): Bitmap? {
        try {
            // A missing file is only logged; decoding is still attempted, and any exception yields
            // null.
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
        // Sends one explicit-package broadcast per listed package.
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
                // The copy result replaces originResourcePath, and a null result is logged as a
                // failed copy. Each copy is given 1000 ms.
                lockVideoWallpaper.originResourcePath = copyFile(
                    lockVideoWallpaper.originResourcePath,
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER),
                    timeoutMillis = 1000L,
                    checkExist = true)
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
                    timeoutMillis = 1000L,
                checkExist = true
                )
                if (homeVideoWallpaper.originResourcePath == null) {
                    Log.e("Keyguard-Editor-TemplateApiImpl", "copyVideoForLivePhotoResource: copy homeVideoWallpaper failed!")
                }
            }
        }
    }
}
