/*
 * Callback for the dual-zone city lookup: when caching is on and a name arrived, stores it in the
 * zone map under dual_zone_info, then forwards the result, null included, to the consumer.
 */
package com.miui.aod.icu

import android.util.Log
import androidx.core.util.Consumer
import com.miui.aod.settings.AodStyleSelectActivity

internal class DualZoneInfoCompleteListener(private val useCache: Boolean, private val consumer: Consumer<String?>) :
    GetZoneNameTask.OnGetZoneNameCompleteListener {
    override fun onComplete(zoneName: String?) {
        if (useCache && zoneName != null) {
            val map = AodStyleSelectActivity.getZoneMap()
            map?.put("content://com.android.settings.provider.MiuiSettingsDataProvider/dual_zone_info", zoneName)
            Log.v("ICUManager", "put value 2")
        }
        consumer.accept(zoneName)
    }
}
