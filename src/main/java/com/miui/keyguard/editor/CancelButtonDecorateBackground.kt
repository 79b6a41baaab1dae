/*
 * Waits briefly, then paints the cancel button's rounded background, choosing the color from
 * whether the preview is full screen and, only in that case, whether the wallpaper is dark.
 */
package com.miui.keyguard.editor

import android.widget.TextView
import com.miui.keyguard.editor.utils.ViewUtil
import kotlinx.coroutines.delay

suspend fun decorateCancelButtonBackgroundAfterDelay(fullScreenPreview: Boolean, view: TextView, activity: EditorActivity, isDarkWallpaper: Boolean) {
    // Only the full-screen preview waits 100 ms; otherwise delay(0) returns at once without
    // suspending.
    delay(if (fullScreenPreview) 100L else 0L)

    ViewUtil.decorateBackgroundByDefault(
        view,
        R.dimen.kg_top_button_corner_radius,
        0, 0,
        if (fullScreenPreview) activity.getColor(if (isDarkWallpaper) R.color.kg_editor_cancel_button_background_for_lite_dark else R.color.kg_editor_cancel_button_background_for_lite_light) else activity.getColor(R.color.kg_editor_cancel_button_main_item_background_for_lite),
        false
    )
}
