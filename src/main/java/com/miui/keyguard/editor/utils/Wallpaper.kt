/*
 * Sorts wallpapers into capability checks from a type string, a file path or a resource id, so
 * callers can decide whether blur, dimming, editing, history or a full target apply. Nearly all
 * checks are stateless companion functions. Only the glass-filter flag keeps state: it is read
 * once from the wallpaper package's metadata and then cached. isNeedDark joins the dark-type check
 * with the system-path check, and unSupportToHistory reuses isSpecialWallpaperType but lets
 * "sensor" through.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.miui.keyguard.editor.data.bean.MagicType

class Wallpaper {
    companion object {

        /**
         * Maps each listed wallpaper package name to a short key; any other package looks up as
         * null.
         */
        val superWallpaperPackageHashMap: HashMap<String, String> = hashMapOf(
            "com.miui.miwallpaper.snowmountain" to "snowmountain",
            "com.miui.miwallpaper.geometry" to "geometry",
            "com.miui.miwallpaper.saturn" to "saturn",
            "com.miui.miwallpaper.earth" to "earth",
            "com.miui.miwallpaper.mars" to "mars"
        )

        /**
         * Null or any id other than 2 and 3 gives false; isNormalLivePhotoResource accepts only 2.
         */
        fun isLivePhotoResource(livePhotoId: Int?) = livePhotoId == 2
                || livePhotoId == 3

        fun isNormalLivePhotoResource(livePhotoId: Int?) = livePhotoId == 2

        /**
         * Only a non-null path beginning with /system or /product counts, matched by plain string
         * prefix.
         */
        fun isSystemWallpaper(importantTaskPath: String?): Boolean {
            return importantTaskPath != null &&
                    (importantTaskPath.startsWith("/system") ||
                            importantTaskPath.startsWith("/product"))
        }

        /**
         * `it` is the wallpaper type. For example, type "image" at "/data/a.jpg" gives true, while
         * the same type at "/product/a.jpg" gives false.
         */
        fun isNeedDark(currentWallpaperPath: String?, it: String?): Boolean {
            return isSupportDarkWallpaperType(it) && !isSystemWallpaper(currentWallpaperPath)
        }

        val KEY_SENSOR_TYPE_SMALL_SCREEN_FRAME_COUNT = "sensor_type_small_screen_frame_count"
        val KEY_SENSOR_TYPE_ALL_SCREEN_FRAME_COUNT = "sensor_type_all_screen_frame_count"

        private val staticWallpaperTypes = setOf("image", "maml", "gallery")
        fun isStaticWallpaper(type: String) = type in staticWallpaperTypes

        fun isSensorWallpaper(type: String?) =
            type == "sensor"

        fun isSuperSavePowerWallpaper(type: String?) =
            type == "super_save_power"

        /**
         * Image and gallery always qualify, and video and sensor qualify only when
         * MagicType.isOrigin accepts magicType. No other type qualifies.
         */
        fun isSupportBlurWallpaperType(wallpaperType: String?, magicType: Int): Boolean {
            return wallpaperType == "image" ||
                    wallpaperType == "gallery" ||
                    (MagicType.isOrigin(magicType) && (
                            (wallpaperType == "video") || (wallpaperType == "sensor")))
        }

        fun isSupportDarkWallpaperType(type: String?): Boolean {
            return type == "image" ||
                    type == "gallery"
        }

        fun isSpecialWallpaperType(type: String?): Boolean {
            return type == "super_wallpaper" ||
                    type == "linkage_video" ||
                    type == "sensor"
        }

        fun needWallpaperTargetAll(type: String?): Boolean {
            return type == "maml" ||
                    type == "super_wallpaper" ||
                    type == "linkage_video" ||
                    type == "gallery"
        }

        /**
         * "sensor" is a special type but stays allowed here. For example, ("sensor", null) gives
         * false, while ("image", "linkage_video") or "live_picker" in either slot gives true.
         */
        fun unSupportToHistory(type: String?, secondaryType: String?): Boolean {
            val isUnsupportLivePhoto = type == "live_picker" ||
                    secondaryType == "live_picker"
            val isUnsupportPeculiarWallpaper = ((isSpecialWallpaperType(type) &&
                    type != "sensor") ||
                    (isSpecialWallpaperType(secondaryType) && secondaryType != "sensor"))
            return isUnsupportLivePhoto || isUnsupportPeculiarWallpaper
        }

        fun unSupportToEdit(type: String?, secondaryType: String?): Boolean {
            return type == "super_wallpaper" ||
                    type == "linkage_video" ||
                    secondaryType == "super_wallpaper" ||
                    secondaryType == "linkage_video"
        }

        /**
         * Null until the first isVideoSupportGlassFilter call, then holds that result for as long
         * as the companion object lives.
         */
        private var isVideoSupportGlassFilter: Boolean? = null
        fun isVideoSupportGlassFilter(context: Context): Boolean {
            if (isVideoSupportGlassFilter == null) {
                // A missing package or a null metadata bundle throws here, and the catch stores
                // false, so that failure is cached and never retried.
                isVideoSupportGlassFilter = try {
                    val applicationInfo = context.packageManager.getApplicationInfo("com.miui.miwallpaper", PackageManager.GET_META_DATA)
                    val isVideoSupportEffect = applicationInfo.metaData.getBoolean("com_miui_miwallpaper_isVideoSupportEffect", false)
                    Log.i("Keyguard-Editor-Wallpaper", "isVideoSupportGlassFilter: isVideoSupportGlassFilter = $isVideoSupportGlassFilter" )
                    isVideoSupportEffect
                } catch (e: Exception) {
                    false
                }

            }
            return isVideoSupportGlassFilter!!
        }

        /**
         * True only for type "sensor" when DeviceUtil.isFold holds and DeviceUtil.isLargeDisplay
         * is false for this context.
         */
        fun needSmallSensorWallpaper(type: String?, context: Context): Boolean {
            return DeviceUtil.isFold() && !DeviceUtil.isLargeDisplay(context)
                    && isSensorWallpaper(type)
        }

    }
}
