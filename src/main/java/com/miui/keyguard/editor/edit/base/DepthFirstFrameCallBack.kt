/*
 * Reacts to a depth video's first frame by updating the weakly held template on the main
 * dispatcher of its editor coroutine scope; nothing happens once the template is gone.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import android.view.View
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class DepthFirstFrameCallBack(private val templateWeak: WeakReference<BaseTemplateView>) {
    fun onFirstFrame() {
        templateWeak.get()?.apply {
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                Log.d("Keyguard-Editor-BaseTemplateView",
                    "BaseTemplateView::startPlayerWithDepthVideo:EVENT_FIRST_FRAME")
                needRemoveBackground = true
                // The foreground layer is shown only for depth-video wallpapers and hidden
                // otherwise, and then the wallpaper's video is checked.
                if (MagicType.isDepthVideo(templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) {
                    depthVideoForegroundLayer?.visibility = View.VISIBLE
                } else {
                    depthVideoForegroundLayer?.visibility = View.GONE
                }
                templateConfig?.lockscreenInfo?.wallpaperInfo?.apply {
                    checkVideoValid(magicType, originResourcePath)
                }
            }
        }
    }
}
