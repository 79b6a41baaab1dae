/*
 * Builds a MainFragment.ResourcePreloadTask for the given context and returns it.
 */
package com.miui.keyguard.editor.homepage

import android.content.Context

fun createResourcePreloadTask(context: Context): MainFragment.ResourcePreloadTask {
    return MainFragment.ResourcePreloadTask(context)
}
