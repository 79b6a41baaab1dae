/*
 * Shows six alignment choices as a single row of icons and turns the chosen position into a
 * numeric style code that it reports through the edit callback. The style list used for that
 * mapping depends on layout direction. In right-to-left layouts, the same on-screen slot therefore
 * yields the mirrored code. The selected index is set from the incoming style at construction. The
 * base adapter tracks it from then on, and each selection passes through onItemSelect. Item widths
 * are computed once from the container width, so the six items share that width evenly.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.utils.DeviceUtil

class AlignSelectAdapter(
    private val context: Context,
    private val editCallback: EditCallback,
    private val alignStyle: Int
) : StyleSelectorAdapter<Int>(ALIGN_DRAWABLE_LIST) {

    companion object {
        private val ALIGN_DRAWABLE_LIST = listOf(
            R.drawable.kg_ic_align_top_left,
            R.drawable.kg_ic_align_top_right,
            R.drawable.kg_ic_align_left,
            R.drawable.kg_ic_align_center,
            R.drawable.kg_ic_align_right,
            R.drawable.kg_ic_align_edge
        )

        /**
         * Position-aligned with ALIGN_DRAWABLE_LIST and ALIGN_TEXT_LIST_NAMES; all three lists
         * must keep the same order and length.
         */
        private val ALIGN_STYLE_LIST = listOf(
            101, 102, 103, 104, 105, 106
        )

        /**
         * Swaps the first two codes and the third and fifth, so in RTL slot 0 gives 102 and slot 2
         * gives 105; 104 and 106 keep their slots.
         */
        private val ALIGN_STYLE_LIST_RTL = listOf(
            102, 101, 105, 104, 103, 106
        )

        private val ALIGN_TEXT_LIST_NAMES = listOf(
            R.string.kg_magazine_b_signature_type_vertical_row_to_left,
            R.string.kg_magazine_b_signature_type_vertical_row_to_right,
            R.string.kg_magazine_b_signature_type_horizontal_row_left,
            R.string.kg_magazine_b_signature_type_horizontal_row_centered,
            R.string.kg_magazine_b_signature_type_horizontal_row_right,
            R.string.kg_magazine_b_signature_type_ends_horizontal_row_aligned
        )
    }

    private val isRtl = DeviceUtil.isRtl(context)

    private val containerWidth: Int

    init {
        (if (isRtl) ALIGN_STYLE_LIST_RTL else ALIGN_STYLE_LIST).indexOf(alignStyle).let {
            selectedIndex = it
        }
        // Phones and small fold screens use the full display width; other devices use a fixed pad
        // container dimension.
        containerWidth = if (DeviceUtil.isPhone() || DeviceUtil.isFoldSmallScreen(context)) {
            DeviceUtil.currentDisplaySize(context).width()
        } else {
            context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val context = parent.context
        return ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.kg_layout_drawable_selector_item_align, parent, false)
        )
    }

    override fun onBind(view: View?, position: Int) {
        val itemView = view ?: return
        val alignImage = itemView.findViewById<ImageView>(R.id.align_image)
        val context = itemView.context
        alignImage.background = ContextCompat.getDrawable(context, R.drawable.kg_background_align_select_view)
        // data holds ALIGN_DRAWABLE_LIST as given to the base constructor, so position picks the
        // icon directly.
        val drawable = ContextCompat.getDrawable(alignImage.context, data[position])
        // The auto-mirrored drawable follows the device direction, so it is drawn mirrored only in
        // RTL locales.
        drawable?.setLayoutDirection(if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR)
        drawable?.isAutoMirrored = true
        alignImage.setImageDrawable(drawable)
        alignImage.contentDescription = itemView.context.getString(ALIGN_TEXT_LIST_NAMES[position])
        alignImage.scaleType = ImageView.ScaleType.CENTER
        // When the starting style is 106, every bind reports the current selection again, not only
        // user taps.
        if (alignStyle == 106) {
            editCallback.onEdited(61, selectedData())
        }
        setItemWidth(itemView)
        super.onBind(view, position)
    }

    /**
     * Returns 0 because onCreateViewHolder inflates the item layout itself.
     */
    override fun itemLayoutId(): Int = 0

    override fun onItemSelect(view: View?, position: Int) {
        super.onItemSelect(view, position)
        editCallback.onEdited(61, selectedData())
    }

    /**
     * Uses the same direction-dependent list as init, so a code read in at construction maps back
     * to the same code.
     */
    private fun selectedData(): Int {
        return (if (isRtl) ALIGN_STYLE_LIST_RTL else ALIGN_STYLE_LIST)[selectedIndex]
    }

    /**
     * Example: containerWidth 1080 and offset 24 give (1080 - 48) / 6 = 172 px per item. Integer
     * division drops any remainder.
     */
    private fun setItemWidth(view: View?) {
        view?.layoutParams?.let {
            it.width = (containerWidth - context.resources
                .getDimensionPixelSize(R.dimen.kg_editor_first_and_last_item_offset) * 2)
                .div(ALIGN_STYLE_LIST.size)
        }
    }
}
