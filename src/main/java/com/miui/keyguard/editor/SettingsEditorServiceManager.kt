/*
 * Keeps a weak reference to the current EditorActivity so outside callers can ask its main
 * fragment to reload all data. A newer activity always replaces the stored one. updateCrossPager
 * does nothing once the reference is unset or collected.
 */
package com.miui.keyguard.editor

import android.util.Log

import java.lang.ref.WeakReference

object SettingsEditorServiceManager {
    private const val TAG = "SettingsKeyguardEditorServiceManager"
    private var activityReference: WeakReference<EditorActivity>? = null

    fun setActivity(activity: EditorActivity) {
        activityReference?.also {
            Log.d(TAG, "already have activity=${it.get()}")
            activityReference = WeakReference(activity)
        } ?: let {
            activityReference = WeakReference(activity)
        }
    }

    fun updateCrossPager() {
        activityReference?.get()?.also {
            it.mainFragment?.reloadAllData()
        }
    }
}
