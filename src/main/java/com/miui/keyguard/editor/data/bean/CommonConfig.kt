/*
 * Loads, migrates and copies the combined lock-screen and home-screen configuration. fromJson
 * first parses the current format. When that fails or lacks lockscreenInfo, it parses an older
 * TemplateConfig and wraps it with fromOTA. When only homeInfo is missing, it builds one from the
 * lock-screen wallpapers. Every path then upgrades lock-screen data below version 3 and stamps
 * each wallpaper's infoType.
 */
package com.miui.keyguard.editor.data.bean

import android.util.Log
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON

data class CommonConfig(
    var lastUpdate: String?,
    var updateTemplate: Long,
    var version: Int,
    var lockscreenInfo: TemplateConfig,
    var homeInfo: HomeConfig
) {
    /**
     * Declared outside the constructor, so copy, equals and hashCode ignore it, and deepCopy
     * always returns it as false.
     */
    var isUpdated: Boolean = false

    fun deepCopy(): CommonConfig {
        // copy alone would share nested objects, so lockscreenInfo and the home wallpaperInfo are
        // replaced with deep copies while other fields carry over as they are.
        return copy(
            lockscreenInfo = lockscreenInfo.deepCopy(),
            homeInfo = homeInfo.copy(wallpaperInfo = homeInfo.wallpaperInfo?.deepCopy())
        )
    }

    companion object {
        /**
         * Wraps a single older template as both sections, stamps updateTemplate with the current
         * time and gives home its own copies of both wallpapers.
         */
        fun fromOTA(config: TemplateConfig): CommonConfig {
            return CommonConfig(
                config.lastUpdate,
                System.currentTimeMillis(),
                config.version,
                config,
                HomeConfig(
                    2,
                    config.wallpaperInfo?.deepCopy(),
                    config.wallpaperInfoForVideo?.deepCopy(),
                    config.hideParam
                ).apply {
                    // Only the home copy loses magic type and blur; the lock-screen wallpaperInfo
                    // keeps its values because the objects are separate.
                    wallpaperInfo?.magicType = 0
                    wallpaperInfo?.enableBlur = false
                }
            ).apply {
                lockscreenInfo.wallpaperInfo?.infoType = WallpaperInfoType.LOCK_WALLPAPER
                homeInfo.wallpaperInfo?.infoType = WallpaperInfoType.HOME_WALLPAPER
            }
        }

        fun fromJson(json: String, ota: String? = null): CommonConfig {
            // The old-format json is the given one, or the OTA one if the given one can't be parsed
            var oldJson: String? = json
            // A parse failure yields null and switches the fallback source to ota.
            val newConfig = try {
                GSON_SINGLETON.fromJson(json, CommonConfig::class.java)
            } catch (e: Exception) {
                Log.d("TemplateConfig", "fromJson: error:$e json=$json")
                oldJson = ota
                null
            }
            // Gson can leave non-null Kotlin properties null, so a parse lacking lockscreenInfo
            // also counts as old format, and then the given json is read rather than ota.
            val config = if (newConfig?.lockscreenInfo == null) {
                val oldConfig = GSON_SINGLETON.fromJson(oldJson, TemplateConfig::class.java)
                Log.d("TemplateConfig", "OTA json: oldConfig=$oldConfig")
                fromOTA(oldConfig)
            } else if (newConfig.homeInfo == null) {
                newConfig.apply {
                    version = 2
                    homeInfo = HomeConfig(
                        0,
                        lockscreenInfo.wallpaperInfo?.deepCopy(),
                        lockscreenInfo.wallpaperInfoForVideo?.deepCopy(),
                        lockscreenInfo.hideParam
                    )
                }
            } else newConfig

            // Migration sets version to 3, so it runs once per stored config.
            if (config.lockscreenInfo.version < 3) {
                updateCurrentTemplateWithOTA(config.lockscreenInfo)
            }
            // Stamped on every path, overriding whatever infoType the json held.
            config.lockscreenInfo.wallpaperInfo?.infoType = WallpaperInfoType.LOCK_WALLPAPER
            config.homeInfo.wallpaperInfo?.infoType = WallpaperInfoType.HOME_WALLPAPER
            return config
        }

        private fun updateCurrentTemplateWithOTA(config: TemplateConfig) {
            Log.d(
                "TemplateConfig",
                "version=" + config.version + ", updateCurrentTemplateWithOTA: templateId="
                    + config.clockInfo.templateId + ", clockInfo.style=" + config.clockInfo.style
            )
            config.version = 3
            // Old classic_plus styles map to a new style plus a weight. For example, style 22
            // becomes style 21 with weight 250, so styles 21, 22, 23 and 27 now differ only by
            // weight.
            if (config.clockInfo.templateId == "classic_plus") {
                when (config.clockInfo.style) {
                    21 -> {
                        config.clockInfo.style = 21
                        config.clockInfo.clockWeight = 305
                    }

                    22 -> {
                        config.clockInfo.style = 21
                        config.clockInfo.clockWeight = 250
                    }

                    23 -> {
                        config.clockInfo.style = 21
                        config.clockInfo.clockWeight = 450
                    }

                    24 -> {
                        config.clockInfo.style = 22
                        config.clockInfo.clockWeight = 420
                    }

                    25 -> {
                        config.clockInfo.style = 24
                        config.clockInfo.clockWeight = 330
                    }

                    26 -> {
                        config.clockInfo.style = 23
                        config.clockInfo.clockWeight = 450
                    }

                    27 -> {
                        config.clockInfo.style = 21
                        config.clockInfo.clockWeight = 630
                    }

                    28 -> {
                        config.clockInfo.style = 25
                        config.clockInfo.clockWeight = 520
                    }

                    else -> {
                        config.clockInfo.style = config.clockInfo.style
                        config.clockInfo.clockWeight = config.clockInfo.clockWeight
                    }
                }
            }
            updateClassicFirstLine(config.clockInfo)
        }

        private fun updateClassicFirstLine(clockInfo: ClockInfo) {
            // For classic, only a first line of 11 is rewritten, to 0 on international builds or
            // 101 otherwise; the early return skips the log.
            if (clockInfo.templateId == "classic") {
                if (clockInfo.classicLine1 != 11) {
                    return
                }
                clockInfo.classicLine1 = if (DeviceUtil.isInternationalBuild()) 0 else 101
            } else if (clockInfo.templateId == "classic_plus") {
                clockInfo.classicLine1 =
                    if (clockInfo.classicLine3 == 11) 100 else clockInfo.classicLine3
            }
            Log.d(
                "TemplateConfig",
                "updateClassicFirstLine: clockInfo.classicLine1=" + clockInfo.classicLine1
            )
        }
    }
}
