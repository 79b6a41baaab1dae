/*
 * Shows a reset tip, places a freshly built current-screen template in the screenshot container,
 * waits briefly, then captures it. The results come back through the two Ref holders rather than a
 * return value, so callers read the bitmaps from the holders.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.Toast
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.Screenshots
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.ViewUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun TemplateApplyController.resetScreenshotTemplate(
    config: CommonConfig,
    historyScreenshot: Ref.ObjectRef<Bitmap?>,
    historyWallpaperScreenshot: Ref.ObjectRef<Bitmap?>
) {
    ToastUtil.showText(R.string.kg_gallery_reset_magic_type_tips, Toast.LENGTH_SHORT)
    // The tip is shown even when there is no container. In that case, or when building the
    // template fails, nothing is captured and both holders keep their earlier values.
    screenshotContainer ?: return
    val historyTemplate = DeviceScreenshotHelper.createCurrentScreenTemplate(activity, config)
        ?: return
    screenshotContainer?.removeAllViews()
    screenshotContainer?.visibility = View.VISIBLE
    screenshotContainer?.addView(historyTemplate)

    // Give the freshly attached template a moment to lay out before capturing it
    delay(100L)
    val shots = Screenshots()

    DeviceScreenshotHelper.takeScreenshotSync(
        historyTemplate,
        shots,
        false,
        false
    ) { _, view, _ ->
        Log.d(TAG, "history screenshot finish")
        historyScreenshot.element = ViewUtil.drawToBitmap(view)
        // This stays null when the template has no wallpaper layer or that layer has no view.
        historyWallpaperScreenshot.element =
            historyTemplate.wallpaperLayer?.wallpaperLayerView()?.let { ViewUtil.drawToBitmap(it) }
    }
}
