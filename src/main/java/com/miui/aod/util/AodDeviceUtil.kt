/*
 * Reports display metrics: the initial DPI, scaled when a persisted resolution is set;
 * DeviceUtil's initial DPI divided by the default density; and the current window bounds.
 */
package com.miui.aod.util

import android.content.Context
import android.graphics.Rect
import android.os.ServiceManager
import android.os.SystemProperties
import android.util.DisplayMetrics
import android.view.Display
import android.view.IWindowManager
import android.view.WindowManager
import com.miui.keyguard.editor.utils.DeviceUtil
import miui.util.FeatureParser

object AodDeviceUtil {
    fun initialDensityDpi(): Int {
        val wm: IWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"))
        var maxDpi = wm.getInitialDisplayDensity(Display.DEFAULT_DISPLAY)
        val supportedList: IntArray? = FeatureParser.getIntArray("screen_resolution_supported")
        // Scaling needs more than one supported resolution and a non-empty property; the DPI is
        // multiplied by the property's first comma-separated value over the first supported entry,
        // so 1080 over 1440 at 480 DPI gives 360.
        if (supportedList != null && supportedList.size > 1) {
            val original: String? = SystemProperties.get("persist.sys.miui_resolution", null)
            if (original != null && original != "") {
                val list: List<String> = ",".toRegex()
                    .split(original, 0)
                    .dropLastWhile { it.isEmpty() }
                val strings: Array<String> = list.toTypedArray<String>()
                // A non-numeric first value makes toInt throw NumberFormatException.
                val curSize = strings[0]
                maxDpi = (curSize.toInt() * 1.0f / supportedList[0].toFloat() * maxDpi).toInt()
            }
        }
        return maxDpi
    }

    fun initialDensity(): Float {
        return DeviceUtil.initialDensityDpi() * 1.0f / DisplayMetrics.DENSITY_DEFAULT
    }

    fun currentDisplaySize(context: Context): Rect {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.currentWindowMetrics.bounds
    }
}
