/*
 * Decides whether template backup and restore may run on this device. Both checks reject an OS
 * version below 3. Restore also requires the device type recorded in the old SystemParams and the
 * current type to fall in the same class: phone or flip, tablet, or fold. Every decision is
 * logged.
 */
package com.miui.keyguard.editor.data.template

import android.util.Log
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil

private const val TAG = "Keyguard-Editor-MatchManager"

class MatchManager(private val oldSystemParams: SystemParams) {

    fun isMatchRestore(): Boolean {
        val currentOsVersion = DeviceUtil.osVersion()
        val currentDeviceType = CommonUtils.detectType()
        Log.i(
            TAG,
            "isMatchRestore: currentOsVersion = $currentOsVersion," +
                    "currentDeviceType = $currentDeviceType," +
                    "oldSystemParams.osVersion = ${oldSystemParams.osVersion}," +
                    "oldSystemParams.deviceType = ${oldSystemParams.deviceType}"
        )
        // Cases are checked in order, so an old OS is rejected before device types are compared.
        return when {
            currentOsVersion < 3 -> {
                Log.i(TAG, "isMatchRestore: os is old,but apk is new")
                false
            }

            !deviceMatch(oldSystemParams.deviceType, currentDeviceType) ->
                Log.i(TAG, "isMatchRestore: device did not match").run { false }

            else -> true
        }
    }

    /**
     * Example: an old phone and a new flip match in the first branch, while an old phone and a new
     * tablet fall through all three and return false. A type that belongs to several classes
     * matches if any one class holds for both.
     */
    private fun deviceMatch(oldDeviceType: Int, newDeviceType: Int): Boolean {
        return when {
            (CommonUtils.isPhoneOrFlipDevice(oldDeviceType) && CommonUtils.isPhoneOrFlipDevice(newDeviceType)).also {
                if (it) {
                    Log.i(TAG, "deviceMatch: device match by phone or flip")
                }
            } -> true

            (CommonUtils.isTabletDevice(oldDeviceType) && CommonUtils.isTabletDevice(newDeviceType)).also {
                if (it) {
                    Log.i(TAG, "deviceMatch: device match by tablet")
                }
            } -> true

            (CommonUtils.isFoldDevice(oldDeviceType) && CommonUtils.isFoldDevice(newDeviceType)).also {
                if (it) {
                    Log.i(TAG, "deviceMatch: device match by fold")
                }
            } -> true

            else -> Log.i(TAG, "deviceMatch: device did not match").run { false }
        }
    }

    /**
     * Unlike restore, backup ignores oldSystemParams and checks only the OS version.
     */
    fun isMatchBackup(): Boolean {
        val currentOsVersion = DeviceUtil.osVersion()
        Log.i(TAG, "isMatchBackup: currentOsVersion = $currentOsVersion")
        return when {
            currentOsVersion < 3 -> {
                Log.i(TAG, "isMatchBackup: os is old,but apk is new")
                false
            }

            else -> true
        }
    }
}
