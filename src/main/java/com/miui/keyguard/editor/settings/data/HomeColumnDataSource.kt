/*
 * Caches the home screen column count in a process-wide object and fills it through an
 * asynchronous lookup launched on the editor's coroutine scope.
 */
package com.miui.keyguard.editor.settings.data

import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.segment.runSyncWithTimeOut
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object HomeColumnDataSource {
    private const val TAG = "HomeColumnDataSource"

    /**
     * Zero means no count is known yet. A lookup that yields a non-Int also stores zero, so the
     * next call starts another lookup.
     */
    private var homeColumns: Int = 0

    fun getHomeColumns(context: Context): Int {
        if (homeColumns != 0) {
            return homeColumns
        }
        EditorActivityViewModel.getCoroutineScope(context).launch {
            Log.d(TAG, "getHomeColumns start")
            val column = runSyncWithTimeOut(Dispatchers.IO, 100, true) {
                CommonUtils.obtainHomeColumnNums(context)
            }
            if (column != null) {
                Log.d(TAG, "getHomeColumns column number is $column")
                homeColumns = column as? Int ?: 0
                return@launch
            }
            Log.d(TAG, "getHomeColumns end")
        }

        // Falls back to 4 columns until the asynchronous lookup has stored a value
        return homeColumns.takeIf { it != 0 } ?: 4
    }

    /**
     * Resetting to zero makes the next getHomeColumns call launch a fresh lookup.
     */
    fun clearHomeColumns() {
        homeColumns = 0
    }

}
