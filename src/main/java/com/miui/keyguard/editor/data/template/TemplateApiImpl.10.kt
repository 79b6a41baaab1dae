package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import kotlin.jvm.internal.Ref

class TemplateApiImpl(
    val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {
    private var enableGetCurrentLockWallpaperFromWM = false

    /**
     * Sets followStatus to 2 when the lock bitmap matches the home one, else 0. For an image home
     * in the require-current flow it must also match the file at homePath. The !! throws before
     * anything is saved if targetRef holds null.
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
                        // Bitmap.sameAs(null) is false, so a null from fromFile yields status 0.
                        targetRef.element?.sameAs(BitmapUtil.fromFile(homePath)) == true
                    } else {
                        true
                    }

        // 更新跟随状态
        config?.apply { updateCurrentFollowStatus(this, if (isSameWithHomeWallpaper) 2 else 0, "same lock in cross") }

        Log.i("Keyguard-Editor-TemplateApiImpl", "requireLockScreenWallpaper: save lock result: $saveResult")
    }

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
        // Taken after the save, so the logged cost covers only the comparison and the status
        // update.
        val currentMs = System.currentTimeMillis()

        // 判断锁屏壁纸和桌面壁纸是否一致
        val isSameWithLockWallpaper =
            homeWallpaper.sameAs(lockWallpaperFromMiuiWMS.element) == true &&
                    if (isCallFromRequireCurrent &&
                        currentTemplateConfigInternal?.homeInfo?.wallpaperInfo?.resourceType == "image"
                    ) {
                        // This checks the file at wallpaperPath, not homePath.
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
     * Null unless the lock magicType is depth video, and also when the config is null.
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
        enableGetCurrentLockWallpaperFromWM = true
    }

    /**
     * Only a changed status is written and persisted, so repeated equal results cause no template
     * update.
     */
    private fun updateCurrentFollowStatus(config: CommonConfig, newFollowStatus: Int, tag: String) {
        if (newFollowStatus != config.homeInfo.followStatus) {
            Log.d("Keyguard-Editor-TemplateApiImpl", "updateCurrentFollowStatus: tag=$tag, newFollowStatus=$newFollowStatus")
            config.homeInfo.followStatus = newFollowStatus
            // followStatus is set first so updateCurrentTemplate sees the new value.
            updateCurrentTemplate(config, tag)
        }
    }

    /**
     * Returns null when there is no current template or on any exception.
     */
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
            val templateConfig =
                getCurrentTemplateConfigInternal() ?: return null
            Log.i(
                "Keyguard-Editor-TemplateApiImpl", "getCurrentTemplateInternal: getWallpaper=$getWallpaper" +
                        " getSourceWallpaper=$getSourceWallpaper needDarkenWallpaperFromTheme=$needDarkenWallpaperFromTheme" +
                        " needUpdateCurrentTemplate=$needUpdateWallpaperInfo outerWallpaperTypeInfo=${outerTarget != null}" +
                        " needReloadCurrentWallpaper=$needLoadWallpaperIfNeeded wallpaperTargetReal=$wallpaperTarget"
            )

            // A narrower target is only honoured when outerTarget is given. Combined lock or home
            // wallpaper types and third-party wallpapers force "all".
            val wallpaperTargetReal = if (outerTarget != null && wallpaperTarget != "all") {
                val wallpaperController = WallpaperController.getInstance(context, false)
                val lockWallpaperType = wallpaperController.getLockWallpaperType()
                val homeWallpaperType = wallpaperController.getHomeWallpaperType()
                if (Wallpaper.needWallpaperTargetAll(lockWallpaperType)
                    || Wallpaper.needWallpaperTargetAll(homeWallpaperType)
                    || isThirdPartyWallpaper()
                ) { // 传入组合类型时，设置为ALL
                    "all"
                } else wallpaperTarget
            } else wallpaperTarget

            // An outer target that resolves to "all" only refreshes the outer info. Nothing is
            // reloaded, loaded or darkened.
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

                if (needLoadWallpaperIfNeeded && lockscreenRequireType != 0) {
                    updateCurrentTemplateWallpaperInfo(templateConfig)

                    // Gets a deepCopy rather than templateConfig itself.
                    val requireCurrent = instance.requireLockScreenWallpaper(
                        templateConfig.deepCopy(),
                        lockscreenRequireType
                    )

                    // On a foldable with a sensor wallpaper, large and small variants are stored
                    // separately. Each falls back to the plain lock or home bitmap when missing.
                    val isLockSensorWallpaper = DeviceUtil.isFold() &&
                            Wallpaper.isSensorWallpaper(templateConfig.lockscreenInfo.wallpaperInfo?.resourceType)
                    val isHomeSensorWallpaper = DeviceUtil.isFold() &&
                            Wallpaper.isSensorWallpaper(templateConfig.homeInfo.wallpaperInfo?.resourceType)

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

                    // For depth video the comparison uses wallpaperForPickColor, the same bitmap
                    // stored as the non-sensor lock currentWallpaper.
                    val lockWallpaperForCompare = if (MagicType.isDepthVideo(templateConfig.lockscreenInfo.wallpaperInfo?.magicType)) {
                        requireCurrent?.wallpaperForPickColor
                    } else requireCurrent?.lockWallpaper
                    // With lockscreenRequireType 1 or 2 and an image home wallpaper, the fetched
                    // bitmaps must also match the saved file of the other side. Type 2 compares
                    // the lock bitmap with WALLPAPER_HOME, and type 1 compares the home bitmap
                    // with WALLPAPER. Type 3 or a non-image home needs only the first match.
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

                    // Unlike updateCurrentFollowStatus, this writes the template even when
                    // followStatus is unchanged.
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

                    // With outerTarget null this branch takes type 2 and loads the home wallpaper
                    // from its origin. Type 3 goes to the middle branch and loads nothing more,
                    // since both sides were just fetched. Type 1 falls through to the last branch.
                    // The tests use wallpaperTarget, not wallpaperTargetReal.
                    if ((outerTarget == null || wallpaperTarget != "home")
                        && lockscreenRequireType == 2
                    ) {
                        // A null wallpaperInfo throws here, and the catch below turns it into a
                        // null result.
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
                        // Subject, depth and darkening are applied in the reload path only after
                        // the lock side is loaded from its origin.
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
                    if (needUpdateWallpaperInfo) {
                        updateCurrentTemplateWallpaperInfo(templateConfig)
                    }
                    if (getWallpaper) {
                        if (outerTarget != null) {
                            // wallpaperTargetReal is never "all" here, because that case is
                            // handled by the first branch. The side opposite the target is loaded,
                            // and the targeted side comes from updateOuterWallpaperInfo.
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
                        tryLoadSubjectBitmap(templateConfig, true, false)
                        tryLoadDepthWallpaper(templateConfig)
                    }
                    // Runs even when getWallpaper is false; !getWallpaper is passed as the last
                    // argument.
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
            // Any exception, including the !! failures above, returns null, the same result as
            // having no current template.
            Log.e("Keyguard-Editor-TemplateApiImpl", "currentTemplate: $e", e)
            return null
        }
    }
}
