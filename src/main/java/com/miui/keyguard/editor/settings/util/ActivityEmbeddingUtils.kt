/*
 * Wraps Jetpack WindowManager embedding checks: whether activity splits are available on the
 * device, and whether a context is an Activity currently shown inside an embedded split. The
 * second check calls the first.
 */
package com.miui.keyguard.editor.settings.util

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.window.embedding.ActivityEmbeddingController
import androidx.window.embedding.SplitController

object ActivityEmbeddingUtils {
    private const val TAG = "ActivityEmbeddingUtils"

    @JvmStatic
    fun isSplitEnabled(context: Context): Boolean {
        val isSupport =
            SplitController.getInstance(context).splitSupportStatus == SplitController.SplitSupportStatus.SPLIT_AVAILABLE
        Log.d(TAG, "isSplitEnabled: $isSupport")
        return isSupport
    }

    @JvmStatic
    fun isActivityAlreadyEmbedded(activity: Context): Boolean {
        var isEmbedded = false
        if (activity !is Activity) {
            return false
        }
        // A non-Activity context returns false early, and when splits are unavailable embedding is
        // never queried, so the result stays false.
        if (isSplitEnabled(activity)) {
            isEmbedded = ActivityEmbeddingController.getInstance(activity).isActivityEmbedded(activity)
        }
        Log.d(TAG, "isActivityAlreadyEmbedded: $isEmbedded")
        return isEmbedded
    }
}
