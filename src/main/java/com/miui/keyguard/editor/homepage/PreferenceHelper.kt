/*
 * Prepares stored state for the template browser. One call forces the default preferences file to
 * be read; the other returns the fragment's gallery status or an empty default.
 */
package com.miui.keyguard.editor.homepage

import android.content.Context
import com.miui.keyguard.editor.homepage.bean.GalleryStatusBean

/**
 * Reads the stored state the browser needs, meant to run off the main thread.
 */
object PreferenceHelper {
    /**
     * Loads the preference file into memory, so later reads on the main thread don't wait on disk.
     */
    fun loadDataFromStorage(context: Context) {
        // all is read only for its side effect of loading the file; the returned map is discarded.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).all
    }

    /**
     * Never returns null, because a missing bean is replaced by a new default one.
     */
    fun loadGalleryStatusBean(fragment: MainFragment): GalleryStatusBean =
        fragment.loadGalleryStatusBean() ?: GalleryStatusBean()
}
