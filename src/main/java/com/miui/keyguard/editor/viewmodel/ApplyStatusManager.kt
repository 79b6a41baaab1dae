/*
 * Holds one process-wide apply status, accepting only 0, 1 or 2, with synchronized reads and
 * writes; status 1 counts as applying.
 */
package com.miui.keyguard.editor.viewmodel

import android.util.Log

object ApplyStatusManager {
    private const val TAG = "EditorActivityViewModel"

    @Volatile
    private var status: Int = 0

    @Synchronized
    fun updateStatus(status: Int) {
        // Out-of-range values are logged and dropped, so the previous status stays in place.
        if (status !in arrayOf(
                0,
                1,
                2
            )
        ) {
            Log.w(TAG, "Invalid status value: $status")
            return
        }
        Log.d(TAG, "updateStatus: status=$status")
        this.status = status
    }

    @Synchronized
    fun getStatus(): Int {
        return status
    }

    fun isApplying(): Boolean {
        return getStatus() == 1
    }
}
