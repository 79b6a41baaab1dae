/*
 * Region, device and font-weight helpers for the AOD clock, plus a city lookup for a time zone.
 * loadCity chooses the zone_info URI when the zone is the device default and dual_zone_info
 * otherwise. When the caller is AodStyleSelectActivity, it first serves the name from that
 * activity's shared zone map, creating the map if absent. Otherwise it starts GetZoneNameTask,
 * whose listener caches the name and passes it on. The TextView extension hides the view on a null
 * city and shows it with the name otherwise.
 */
package com.miui.aod.icu

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import com.miui.aod.settings.AodStyleSelectActivity
import java.util.TimeZone
import miui.os.Build

object ICUManager {

    /**
     * 是否是日本系统
     */
    fun isJapanBuild(): Boolean {
        return Build.getRegion().startsWith("JP")
    }

    /**
     * 通过当前设置的时区来获取城市名
     * get city name by timezone
     */
    fun TextView.loadCity(context: Context, timezone: TimeZone?) {
        // The lambda runs when the consumer is called, either at once from the cache or later from
        // the task's listener.
        loadCity(context, timezone) { city: String? ->
            if (city == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = city
            }
        }
    }

    /**
     * 通过当前设置的时区来获取城市名
     * get city name by timezone
     */
    fun loadCity(context: Context, timezone: TimeZone?, consumer: Consumer<String?>) {
        // Exact class match: any other context, including a subclass of AodStyleSelectActivity,
        // neither reads nor fills the cache.
        val isAodStyleSelectClass = context.javaClass == AodStyleSelectActivity::class.java
        Log.v("ICUManager", isAodStyleSelectClass.toString())
        // A null timezone returns without calling the consumer, so a TextView keeps its current
        // visibility and text.
        if (timezone != null) {
            // Compared by id, so a separate TimeZone instance with the default's id still takes
            // the zone_info path.
            if (timezone.id == TimeZone.getDefault().id) {
                if (isAodStyleSelectClass) {
                    val map = AodStyleSelectActivity.getZoneMap()
                    var city: String?
                    if (map != null) {
                        if (map.containsKey("content://com.android.settings.provider.MiuiSettingsDataProvider/zone_info")) {
                            city = map["content://com.android.settings.provider.MiuiSettingsDataProvider/zone_info"] as String?
                            Log.v("ICUManager", "useCache")
                            consumer.accept(city)
                            return
                        }
                    } else {
                        Log.v("ICUManager", "mZoneMap init")
                        // No return here, so after creating the map control falls through to the
                        // task below.
                        AodStyleSelectActivity.initZoneMap()
                    }
                }
                // The listener caches only when the caller is AodStyleSelectActivity, matching the
                // cache read above.
                GetZoneNameTask.doTask(
                    ZoneInfoCompleteListener(isAodStyleSelectClass, consumer),
                    context, "content://com.android.settings.provider.MiuiSettingsDataProvider/zone_info"
                )
            } else {
                if (isAodStyleSelectClass) {
                    val map = AodStyleSelectActivity.getZoneMap()
                    var city: String?
                    if (map != null) {
                        if (map.containsKey("content://com.android.settings.provider.MiuiSettingsDataProvider/dual_zone_info")) {
                            city = map["content://com.android.settings.provider.MiuiSettingsDataProvider/dual_zone_info"] as String?
                            Log.v("ICUManager", "useCache 2")
                            consumer.accept(city)
                            return
                        }
                    } else {
                        Log.v("ICUManager", "mZoneMap init city2")
                        AodStyleSelectActivity.initZoneMap()
                    }
                }
                GetZoneNameTask.doTask(
                    DualZoneInfoCompleteListener(isAodStyleSelectClass, consumer),
                    context, "content://com.android.settings.provider.MiuiSettingsDataProvider/dual_zone_info"
                )
            }
        }
    }

    /**
     * 仅支持外屏常显的设备
     */
    fun smartOnlySupportOuterDevice(): Boolean {
        return "babylon" == Build.DEVICE
    }

    /**
     * 仅支持内屏常显的设备
     */
    fun smartOnlySupportInnerDevice(): Boolean {
        return "ruyi" == Build.DEVICE
    }

    fun isBoldInJapan(fontWeight: Int): Boolean {
        // Example: 700 counts as bold and 699 does not; the threshold equals getWeightInJapan's
        // value.
        return fontWeight >= 700
    }

    fun getThickInJapan(): Int {
        return 400
    }

    fun getWeightInJapan(): Int {
        return 700
    }
}
