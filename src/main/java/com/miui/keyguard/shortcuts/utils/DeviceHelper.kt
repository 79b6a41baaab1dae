/*
 * Answers device capability questions for the shortcuts UI. It decides whether to use blur from
 * the CPU and GPU levels, a resource override and BlurHelper's support check. It decides what kind
 * of screen is in use from the device type reported by miuix.os.DeviceHelper and the fold state.
 * The CPU and GPU levels are queried once and cached, while the override flag defaults to false
 * and changes only when updateForceMiddle is called.
 */
package com.miui.keyguard.shortcuts.utils

import android.content.Context
import com.miui.keyguard.shortcuts.manager.DeviceFoldStateManager
import miuix.device.DeviceUtils

object DeviceHelper {
    private var isForceMiddleDevice = false

    private val cpuLevel: Int by lazy {
        DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_CPU).apply {
            LogUtils.logI("DeviceHelper", "cpu level $this")
        }
    }

    private val gpuLevel: Int by lazy {
        DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_GPU).apply {
            LogUtils.logI("DeviceHelper", "gpu level $this")
        }
    }

    fun updateForceMiddle(context: Context) {
        isForceMiddleDevice = isForceMiddleDevice(context)
    }

    /**
     * Looks up the integer resource force_middle_device in the com.android.systemui package by
     * name; a missing resource or package is caught and counts as false.
     */
    private fun isForceMiddleDevice(context: Context): Boolean {
        try {
            return context.resources.getInteger(
                context.resources.getIdentifier(
                    "force_middle_device",
                    "integer",
                    "com.android.systemui"
                )
            ) == 1
        } catch (t: Throwable) {
            LogUtils.logE("DeviceHelper", "get integer from systemUI failed: $t")
        }
        return false
    }


    /**
     * isDeviceUseBlur
     *
     * @return 是否使用模糊
     */
    fun isDeviceUseBlur(): Boolean {
        return isCpuAndGpuHighLevel() && !isForceMiddleDevice && BlurHelper.supportsBlursOnWindows()
    }

    /**
     * 是否 CPU 和 GPU 都是高等级
     *
     * @return 是否 CPU 和 GPU 都是高等级
     */
    fun isCpuAndGpuHighLevel(): Boolean {
        // Both cached levels must equal 2; any other value on either one disables blur.
        return cpuLevel == 2
                && gpuLevel == 2
    }

    // 设备类型 4：翻折屏
    fun isFlipDevice(context: Context): Boolean {
        return miuix.os.DeviceHelper.detectType(context) == 4
    }

    fun isTinyScreen(context: Context): Boolean {
        if (!isFlipDevice(context)) return false
        return DeviceFoldStateManager.isFolded() || miuix.os.DeviceHelper.isTinyScreen(context)
    }

    // 设备类型 3 和 5：折叠屏
    fun isFoldDevice(context: Context): Boolean {
        return miuix.os.DeviceHelper.detectType(context) == 3 ||
                miuix.os.DeviceHelper.detectType(context) == 5
    }

    fun isInternalScreen(context: Context): Boolean {
        // On a type 4 device, the internal screen is any state that is not tiny; every other type
        // defers to the wide-screen check.
        return when (miuix.os.DeviceHelper.detectType(context)) {
            4 -> {
                return !isTinyScreen(context)
            }

            else -> miuix.os.DeviceHelper.isWideScreen(context)
        }
    }
}
