/*
 * Asks the system whether the device is in lock task mode and returns false if any reflective
 * lookup or call throws.
 */
package com.miui.keyguard.editor.edit

import android.util.Log

// ActivityTaskManager is a hidden API, so it is reached through reflection.
private suspend fun queryLockTaskMode(): Boolean {
    return try {
        val activityTaskManagerClass = Class.forName("android.app.ActivityTaskManager")
        val getInstanceMethod = activityTaskManagerClass.getDeclaredMethod("getInstance")
        val instance = getInstanceMethod.invoke(null)
        val isInLockTaskModeMethod = activityTaskManagerClass.getMethod("isInLockTaskMode")
        val isInLockModeResult = isInLockTaskModeMethod.invoke(instance)
        Log.i("Keyguard-Editor-", "isInLockMode: $isInLockModeResult")
        // A result that is not a Boolean throws ClassCastException, and the catch below turns that
        // into false.
        isInLockModeResult as Boolean
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
