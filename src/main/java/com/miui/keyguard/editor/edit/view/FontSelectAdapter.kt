/*
 * Adapter for a two-item font style picker. Each item shows a font preview drawable, a spoken name
 * and an equal share of the container width. Selecting an item reports its font type to the
 * EditCallback. For any template other than magazine_a, both the drawables and the font type list
 * are reversed, so each position maps to a matching drawable and type.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.utils.DeviceUtil

class FontSelectAdapter(
    private val editCallback: EditCallback,
    selectedFontType: Int,
    templateId: String,
    private var context: Context
) : StyleSelectorAdapter<Int>(
    if ("magazine_a" == templateId) FONT_DRAWABLE_LIST else FONT_DRAWABLE_LIST.reversed()
) {
    /**
     * Maps position to font type. init replaces it with the template-ordered list, for example [1,
     * 0] for templates other than magazine_a.
     */
    private var fontTypeList = listOf(0, 1)

    private val containerWidth: Int = if (DeviceUtil.isPhone() || DeviceUtil.isFoldSmallScreen(context)) {
        DeviceUtil.currentDisplaySize(context).width()
    } else {
        context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
    }

    init {
        // If selectedFontType is not in the list, indexOf returns -1.
        selectedIndex = getSelectedIndex(selectedFontType, templateId)
    }

    private fun getSelectedIndex(selectedFontType: Int, templateId: String): Int {
        fontTypeList = getFontTypeList(templateId)
        return fontTypeList.indexOf(selectedFontType)
    }

    private fun getFontTypeList(templateId: String): List<Int> {
        return if ("magazine_a" == templateId) fontTypeList else fontTypeList.reversed()
    }

    override fun itemLayoutId(): Int {
        return R.layout.kg_layout_font_style_selector_item
    }

    override fun onBind(itemView: View?, position: Int) {
        super.onBind(itemView, position)
        itemView ?: return
        setItemWidth(itemView)
        itemView.findViewById<ImageView>(R.id.drawable_selector_item_icon)
            .setImageResource(data[position])
        itemView.contentDescription = itemView.context?.getString(FONT_DRAWABLE_LIST_NAMES[position])
    }

    override fun onItemSelect(itemView: View?, position: Int) {
        super.onItemSelect(itemView, position)
        // Reports the font type at the position, not the position itself. For a template other
        // than magazine_a, position 0 sends type 1.
        editCallback.onEdited(62, fontTypeList[position])
    }

    /**
     * Takes the container width, subtracts a side dimension twice, and splits the rest evenly
     * across the items. With a 1080 px container and a 60 px dimension, each item is (1080 - 120)
     * / 2 = 480 px wide.
     */
    private fun setItemWidth(itemView: View?) {
        itemView?.layoutParams?.run {
            width = (containerWidth - context.resources.getDimensionPixelSize(
                R.dimen.kg_magazine_b_signature_font_style_width)*2) / FONT_DRAWABLE_LIST.size
        }
    }
}

private val FONT_DRAWABLE_LIST = listOf(
    R.drawable.kg_font_style_one,
    R.drawable.kg_font_style_two
)

private val FONT_DRAWABLE_LIST_NAMES = listOf(
    R.string.kg_classic_font_type_misans_serif,
    R.string.kg_magazine_b_signature_type_sans_serif_font
)
