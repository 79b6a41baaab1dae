/*
 * Offers six smart-frame shapes in a popup above the frame template view, shifted by a dimension
 * offset, and reports the chosen style id. The drawable list and the style list are passed in
 * matching order.
 */
package com.miui.keyguard.editor.edit.style

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.frameclock.FrameTemplateView
import com.miui.keyguard.editor.edit.view.Gravity
import com.miui.keyguard.editor.edit.view.PopupConfig

class SmartFrameStyleEditor(
    templateView: FrameTemplateView,
    frameStyle: Int
) : DrawableStyleEditor(
    templateView,
    templateView,
    SMART_FRAME_DRAWABLE_LIST,
    SMART_FRAME_STYLE_LIST,
    frameStyle,
    null,
    PopupConfig(
        anchorGravity = Gravity.ABOVE,
        yOffset = templateView.resources.getDimensionPixelOffset(R.dimen.kg_smart_frame_style_editor_vertical_offset)
    )
) {
    override fun onItemSelected(position: Int) {
        // The position maps to a style id, not to the drawable index, so position 3 sends 1 under
        // edit code 150.
        editCallback.onEdited(150, SMART_FRAME_STYLE_LIST[position])
    }
}

/**
 * 智能边框样式id列表
 */
private val SMART_FRAME_STYLE_LIST = listOf(
    2, 4, 6,
    1, 5, 3
)

/**
 * 智能边框资源列表
 */
private val SMART_FRAME_DRAWABLE_LIST: List<Int> = listOf(
    R.drawable.kg_smart_frame_mask_shape_0, R.drawable.kg_smart_frame_mask_shape_1, R.drawable.kg_smart_frame_mask_shape_2,
    R.drawable.kg_smart_frame_mask_shape_3, R.drawable.kg_smart_frame_mask_shape_4, R.drawable.kg_smart_frame_mask_shape_5
)
