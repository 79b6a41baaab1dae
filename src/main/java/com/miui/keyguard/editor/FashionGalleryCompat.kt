/*
 * Decides whether the wallpaper editing flow should hand off to an external gallery activity, and
 * starts that activity from the given fragment if so. The gallery status from FashionGalleryHelper
 * gates the call first. The wallpaper resource type of the editor view model's applied template
 * then decides. The activity is started for a result, so the fragment receives its outcome.
 */
package com.miui.keyguard.editor

import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

class FashionGalleryCompat(private val fragment: Fragment) {

    companion object {
        private const val TAG = "FashionGalleryCompat"
    }

    /**
     * @return true when the gallery activity was started
     */
    fun shouldContinue(): Boolean {
        // A missing context, a missing view model or a failed start all yield false, so the caller
        // carries on with its own flow.
        return needStartGalleryDialog()
    }

    private fun needStartGalleryDialog(): Boolean {
        val context = fragment.context ?: return false
        val galleryStatusBean = FashionGalleryHelper.getGalleryStatus(fragment.activity?.applicationContext)
        if (galleryStatusBean.isCallGallery == false || galleryStatusBean.activityAction.isNullOrEmpty()) {
            Log.d(TAG, "No need to call gallery")
            return false
        }

        val viewModel = EditorActivityViewModel.getViewModel(context) ?: return false
        val applyConfig = viewModel.applyTemplateConfig
        val resourceType = applyConfig?.lockscreenInfo?.wallpaperInfo?.resourceType
        Log.d(TAG, "resourceType: $resourceType, galleryStatusBean: $galleryStatusBean")
        // A null resource type is treated like gallery or image, so a template without wallpaper
        // info still opens the gallery.
        if (resourceType == "gallery"
            || resourceType == "image"
            || resourceType == null) {
            Log.d(TAG, "show International ribbon dialog")
            try {
                val intent = Intent(galleryStatusBean.activityAction)
                // openSource is forwarded as -1 when the host intent lacks it, and as null when
                // the fragment has no activity.
                val openSource =
                    fragment.activity?.intent?.getIntExtra("openSource", -1)
                intent.putExtra("openSource", openSource)
                fragment.startActivityForResult(intent, 117)
                return true
            } catch (exception: Exception) {
                Log.d(TAG, "Failed to start gallery activity: ${galleryStatusBean.activityAction}", exception)
            }
        }

        return false
    }
}
