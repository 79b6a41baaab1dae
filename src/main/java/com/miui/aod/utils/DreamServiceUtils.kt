/*
 * Wraps DreamService doze calls so an always-on display can set screen state, brightness, dozing
 * and debug mode without crashing on platforms that lack a call. Reflection checks once, lazily,
 * for a float overload of setDozeScreenBrightness. When that overload exists, int brightness
 * levels are mapped to floats bounded by device or system-resource minimum and maximum values;
 * otherwise the int API is used. Each public call catches failures and logs them instead of
 * throwing. The float bounds depend on the same check result, so they are read from resources only
 * when the float method exists.
 */
package com.miui.aod.utils

import android.content.res.Resources
import android.service.dreams.DreamService
import android.util.Log
import android.util.TypedValue
import java.lang.reflect.Method

object DreamServiceUtils {
    private const val TAG = "DreamServiceUtils"

    private const val DEFAULT_LOW_BRIGHTNESS = 1

    /**
     * This is resolved at most once per process; a null result sends every brightness call down
     * the int path.
     */
    private val floatBrightnessMethod: Method? by lazy {
        try {
            val method = DreamService::class.java.getMethod(
                "setDozeScreenBrightness",
                Float::class.javaPrimitiveType
            )
            Log.d(TAG, "Float brightness API available")
            method
        } catch (e: NoSuchMethodException) {
            Log.d(TAG, "Float brightness API not available, using int API")
            null
        }
    }

    /**
     * Tries the DeviceFeature field first, then the system dimen resource, then falls back to 0.
     */
    private val lowBrightnessFloat: Float by lazy {
        if (floatBrightnessMethod == null) {
            Log.d(TAG, "lowBrightnessFloat skipped (no float API), default: 0.0")
            0f
        } else {
            val value = getDeviceFeatureFloat("BRIGHTNESS_MIN_FLOAT")
                ?: getFloatSystemConfig("config_screenBrightnessSettingMinimumFloat", 0f)
            Log.d(TAG, "lowBrightnessFloat initialized: $value")
            value
        }
    }

    private val highBrightnessFloat: Float by lazy {
        if (floatBrightnessMethod == null) {
            Log.d(TAG, "highBrightnessFloat skipped (no float API), default: 1.0")
            1f
        } else {
            val value = getDeviceFeatureFloat("BRIGHTNESS_MAX_FLOAT")
                ?: getFloatSystemConfig("config_screenBrightnessSettingMaximumFloat", 1f)
            Log.d(TAG, "highBrightnessFloat initialized: $value")
            value
        }
    }

    @get:JvmName("defaultHighBrightnessValue")
    private val defaultHighBrightness: Int by lazy {
        val brightnessOn = CommonUtils.BRIGHTNESS_ON
        // When BRIGHTNESS_ON is 1 or less, for example 0, the high level becomes 16383; a larger
        // value such as 255 is returned as is.
        if (brightnessOn <= 1) {
            16383
        } else {
            brightnessOn
        }
    }

    @JvmStatic
    fun isSupportFloatBrightness(): Boolean {
        return floatBrightnessMethod != null
    }

    @JvmStatic
    fun getDefaultLowBrightness(): Int = DEFAULT_LOW_BRIGHTNESS

    @JvmStatic
    fun getDefaultHighBrightness(): Int = defaultHighBrightness

    /**
     * Reads a float field from miui.os.DeviceFeature, or null if it is unavailable.
     */
    private fun getDeviceFeatureFloat(fieldName: String): Float? {
        return try {
            val deviceFeatureClass = Class.forName("miui.os.DeviceFeature")
            val field = deviceFeatureClass.getField(fieldName)
            // The field is read as static, so getFloat gets null as its instance. A missing class
            // or field, or a field that is not a float, ends up in the catch and yields null.
            field.getFloat(null)
        } catch (e: Exception) {
            Log.d(TAG, "DeviceFeature.$fieldName not available: ${e.message}")
            null
        }
    }

    /**
     * Reads a brightness setting float from Android system resources.
     */
    private fun getFloatSystemConfig(resourceName: String, defaultValue: Float): Float {
        var result = defaultValue
        try {
            val resources = Resources.getSystem()
            // getIdentifier returns 0 for an unknown name, which leaves the default in place.
            val id = resources.getIdentifier(resourceName, "dimen", "android")
            if (id != 0) {
                val outValue = TypedValue()
                // Resolves references and replaces the default only when the value is TYPE_FLOAT,
                // so an entry stored with another type keeps the default.
                resources.getValue(id, outValue, true)
                if (outValue.type == TypedValue.TYPE_FLOAT) {
                    result = outValue.float
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get $resourceName", e)
        }
        return result
    }

    /**
     * Maps an int doze brightness to the float scale; -1 and 0 pass through unchanged.
     */
    private fun convertToFloatBrightness(brightness: Int): Float {
        // Only exact matches are mapped. With BRIGHTNESS_ON at 0, an input of 16383 becomes
        // highBrightnessFloat and 1 becomes lowBrightnessFloat. Any other value, such as 50, logs
        // a warning and also gets the low float.
        return when (brightness) {
            -1, 0 -> brightness.toFloat()
            defaultHighBrightness -> highBrightnessFloat
            DEFAULT_LOW_BRIGHTNESS -> lowBrightnessFloat
            else -> {
                Log.w(TAG, "convertToFloatBrightness brightness:$brightness not low($DEFAULT_LOW_BRIGHTNESS), please confirm.")
                lowBrightnessFloat
            }
        }
    }

    /**
     * 不同ROM需要适配，请重写适配代码
     */
    @JvmStatic
    fun setDozeScreenState(dreamService: DreamService, screenState: Int) {
        runCatching {
            dreamService.setDozeScreenState(screenState)
        }.onFailure {
            Log.e(TAG, "setDozeScreenState error, please adapt it, ${it.message}")
        }
        Log.d(TAG, "screen state set to: $screenState")
    }

    /**
     * 不同ROM需要适配，请重写适配代码
     */
    @JvmStatic
    fun setDozeScreenBrightness(dreamService: DreamService, brightness: Int) {
        // The first access here triggers the reflection lookup if nothing has run it yet.
        val brightnessInFloat = floatBrightnessMethod

        if (brightnessInFloat != null) {
            // The conversion is done before the try, so reading the lazy bounds happens outside
            // the fallback handling.
            val value = convertToFloatBrightness(brightness)
            try {
                brightnessInFloat.invoke(dreamService, value)
                Log.d(TAG, "brightness set to float: $value (from int: $brightness)")
                // Returning here skips the int call. If invoke throws, execution falls through and
                // the original int value is sent instead.
                return
            } catch (e: Exception) {
                Log.e(TAG, "Float brightness invoke failed, fallback to int", e)
            }
        }
        runCatching {
            dreamService.setDozeScreenBrightness(brightness)
        }.onFailure {
            Log.e(TAG, "setDozeScreenBrightness error, please adapt it, ${it.message}")
        }
        // This log runs whether or not the int call succeeded.
        Log.d(TAG, "brightness set to: $brightness")
    }

    @JvmStatic
    fun startDozing(dreamService: DreamService) {
        // A failure is only logged, with no retry and no result reported to the caller.
        runCatching {
            dreamService.startDozing()
        }.onFailure {
            Log.e(TAG, "startDozing error, please adapt it, ${it.message}")
        }
    }

    /**
     * 不同ROM需要适配，请重写适配代码
     */
    @JvmStatic
    fun setDebug(dreamService: DreamService, debug: Boolean) {
        // Like the other wrappers, an error here is swallowed after logging.
        runCatching {
            dreamService.setDebug(debug)
        }.onFailure {
            Log.e(TAG, "setDebug error, please adapt it, ${it.message}")
        }
    }
}
