package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.PickWallpaperColorInfo
import com.miui.keyguard.editor.utils.ThemeUtil
import com.miui.keyguard.editor.utils.Wallpaper
import java.io.File
import kotlin.Pair

class TemplateApiImpl(
    private val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {

    @Volatile
    private var canDeleteWhenApplying = true

    private fun notifyGalleryOnApply(changeWallpaper: Boolean, wallpaperResourceType: String, loopType: Int?) {
        // International builds skip the gallery notification entirely.
        if (!DeviceUtil.isInternationalBuild()) {
            FashionGalleryHelper.addWallpaperFromEditorAsync(
                context = context,
                wallpaperResourceType = wallpaperResourceType,
                isFromMiuiWallpaper = false,
                wallpaperPackageName = null,
                changeWallpaper = changeWallpaper,
                loopType = loopType
            )
        }
    }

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
        // A template missing either wallpaper info is logged and reported as unchanged.
        if (newLockWallpaperInfo == null || newHomeWallpaperInfo == null) {
            Log.e(
                "Keyguard-Editor-TemplateApiImpl",
                "applyWallpaper error: "
            )
            return false
        }
        // True if either the lock or the home file, position or type differs.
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
        // A missing old info, origin path or position always counts as changed. resourceType uses
        // nullable equals, so two null types count as equal.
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
        // With no old info the magic type always counts as changed.
        return oldWallpaperInfo == null || oldWallpaperInfo.magicType != currentWallpaperInfo.magicType
    }

    private fun copyOriginWallpaper(originResourcePath: String?, uri: String): String? {
        // An empty source path returns the given uri as is, with no content uri built.
        if (TextUtils.isEmpty(originResourcePath)) {
            Log.w("Keyguard-Editor-TemplateApiImpl", "originResourcePath is empty")
            return uri
        }
        return try {
            val newPath: String =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER_COPIED)
            // On success the result is a content uri for the copied file under wallpaper_copied.
            FileUtil.copyFile(originResourcePath, newPath)
            FashionGalleryHelper.createWallpaperContentUri(
                File(newPath),
                "/template_current/wallpaper_copied"
            ).toString()
        } catch (e: Exception) {
            // If the copy fails, the content uri is built from the given uri under the wallpaper
            // path instead.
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
        // Without matting no cropped copy is made, and the current uri passes through, even when
        // it is null.
        if (!enableMatting) {
            return wallpaperCurrentUri
        }
        val copyPath = copyBitmap(
            bitmap,
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER_CROPPED)
        )
        Log.i("Keyguard-Editor-TemplateApiImpl", "copyCroppedWallpaper -> copyPath = $copyPath")
        // A null or empty copy path gives null rather than a uri.
        return copyPath?.takeIf { it.isNotEmpty() }?.let {
            FashionGalleryHelper.createWallpaperContentUri(
                File(it),
                "/template_current/wallpaper_cropped"
            )?.toString()
        }
    }

    private fun needApplyAll(bitmap: Bitmap?, applyTemplateConfig: CommonConfig) =
        bitmap == null && applyTemplateConfig.let {
            val lockScreenWallpaperInfo = it.lockscreenInfo.wallpaperInfo
            val homeWallpaperInfo = it.homeInfo.wallpaperInfo
            !Wallpaper.isSpecialWallpaperType(lockScreenWallpaperInfo?.resourceType) &&
                    it.homeInfo.followStatus == 2 &&
                    homeWallpaperInfo?.magicType == lockScreenWallpaperInfo?.magicType
        }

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
        // The history entry is added before any check, so it is recorded even when the apply below
        // is skipped or fails.
        ThemeUtil.addHistoryWallpaper(context, applyTemplateConfig)
        // Both infos must be present. A null throws here, outside the try below, so the exception
        // reaches the caller instead of turning into false.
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
        val isThirdPartyTheme = isThirdPartyTheme()
        var isWallpaperChanged = true
        var isSameMagicType = false
        if (!isThirdPartyTheme) {
            val currentTemplateConfig =
                getCurrentTemplateInternal(needCheck = false)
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
            // Both current infos must exist and agree on magicType, isNeedDark and enableBlur. A
            // missing current info counts as a different magic type and forces an apply.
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
        // Third-party themes always apply, because the checks above are skipped and the defaults
        // stay changed=true and same=false. Otherwise a matching file and matching magic, dark and
        // blur settings skip the apply and only refresh the matting flag.
        return if (isThirdPartyTheme || isWallpaperChanged || !isSameMagicType) {
            try {
                val wallpaperController =
                    WallpaperController.getInstance(context)
                wallpaperController.setPickWallpaperColorInfo(pickWallpaperColorInfo)

                fun applyWallpaper(
                    info: WallpaperInfo,
                    wallpaperBitmap: Bitmap,
                    path: String,
                    applyAll: Boolean
                ) {
                    // Lock or home is decided by infoType, not by which argument slot the info
                    // came from.
                    val isLock = info.infoType == WallpaperInfoType.LOCK_WALLPAPER
                    // Matting needs a type and magic combination that supports blur, and
                    // enableBlur set on the info.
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
                                // A non-looping gallery wallpaper goes through the image path with
                                // isLoop forced to false.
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
                            // The video is copied into the current-template location first, and
                            // originResourcePath is replaced so later steps use the copy.
                            info.originResourcePath = copyFile(
                                info.originResourcePath,
                                filePathGenerator.generateCurrentTemplateFilePath(info.videoWallpaperFileType)
                            )
                            // A depth video points depthVideo at the same copied file.
                            if (MagicType.isDepthVideo(info.magicType) || info.isDepthVideo) {
                                info.depthVideo = info.originResourcePath
                            }
                            // Without applyAll each screen applies its own video. With applyAll
                            // only the lock info reaches the controller, and its apply-all flag is
                            // true.
                            if (!applyAll) {
                                wallpaperController.applyVideoWallpaper(
                                    info.originResourcePath,
                                    wallpaperBitmap,
                                    info.magicType,
                                    info.isSupportLoop,
                                    isLock,
                                    isWallpaperChanged,
                                    enableMatting,
                                    false,
                                    if (isLoop) true else info.enableDoodle,
                                    info.isSupportFullScreenAod
                                )
                            } else if (info.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
                                wallpaperController.applyVideoWallpaper(
                                    info.originResourcePath,
                                    wallpaperBitmap,
                                    info.magicType,
                                    info.isSupportLoop,
                                    isLock,
                                    isWallpaperChanged,
                                    enableMatting,
                                    true,
                                    if (isLoop) true else info.enableDoodle,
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

                // Apply-all runs only with no cropped bitmap, a lock type that is not special,
                // home followStatus 2 and equal magic types on both screens. Lock is applied first
                // with applyAll set to true.
                if (needApplyAll(croppedWallpaperBitmap, applyTemplateConfig)) {
                    Log.d("Keyguard-Editor-TemplateApiImpl", "applyEditWallpaper: FOLLOW_STATUS_ALL")
                    applyWallpaper(
                        lockScreenWallpaperInfo,
                        lockWallpaperBitmap,
                        lockWallpaperUri,
                        true
                    )
                    // Home is applied separately only for video. Its video branch copies the file
                    // but, with applyAll, calls the controller only for the lock info.
                    if (lockScreenWallpaperInfo.resourceType == "video") {
                        applyWallpaper(
                            homeWallpaperInfo,
                            homeWallpaperBitmap,
                            homeWallpaperUri,
                            true
                        )
                    }
                    // Gallery is told changeWallpaper=false, and a null home resource type is
                    // reported as "image".
                    notifyGalleryOnApply(
                        changeWallpaper = false,
                        wallpaperResourceType = homeWallpaperInfo.resourceType ?: "image",
                        loopType = homeWallpaperInfo.extraInfo?.loopType
                    )
                } else {
                    // The flag is false only while the home wallpaper is applied and is set back
                    // to true before the lock wallpaper, so home always goes first here. @Volatile
                    // makes each write visible to other threads that read it.
                    canDeleteWhenApplying = false
                    applyWallpaper(homeWallpaperInfo, homeWallpaperBitmap, homeWallpaperUri, false)
                    canDeleteWhenApplying = true
                    applyWallpaper(lockScreenWallpaperInfo, lockWallpaperBitmap, lockWallpaperUri, false)
                }
                true
            } catch (e: Exception) {
                Log.e("Keyguard-Editor-TemplateApiImpl", "applyWallpaper: $e")
                // This return exits the whole method, so a failed apply gives the same false as a
                // skipped one.
                return false
            }
        } else {
            setSupportMattingWhenWallpaperNotChanged(
                lockScreenWallpaperInfo.supportSubject,
                lockScreenWallpaperInfo.resourceType ?: ""
            )
            return false
        }
    }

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
        // Skipping a re-apply needs every check to pass, including the current template id being
        // "doodle", so any other current template always gets the wallpaper applied again. On
        // either side a null source compared with a null source counts as equal.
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
        // The matting flag is only maintained for image wallpapers. Other types leave it
        // untouched.
        if (resourceType != "image") {
            return
        }
        // Matting stays on only when the gallery is not installed and open and the wallpaper
        // supports a subject.
        val supportMatting =
            !FashionGalleryHelper.isGalleryInstalledAndOpen(context) && supportSubject
        // The setting is written only when the value actually changes.
        if (supportMatting != TemplateDataUtil.isSupportMatting(context)) {
            Log.i("Keyguard-Editor-TemplateApiImpl", "setSupportMattingWhenWallpaperNotChanged value $supportMatting")
            TemplateDataUtil.setSupportMatting(context, supportMatting)
        }
    }

}
