/*
 * A text view that lowers its own text size until the current text fits a width derived from
 * several dimension resources.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.miui.keyguard.editor.R

class CustomButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs,defStyleAttr) {

    /**
     * Container width minus, for each of two sides, the icon width, icon end margin, container
     * padding and horizontal button padding, computed once in pixels at construction.
     */
    val width = resources.getDimension(R.dimen.kg_main_item_container_width) -
        2 * (resources.getDimension(R.dimen.kg_main_item_depth_video_icon_width) +
        resources.getDimension(R.dimen.kg_main_item_depth_video_icon_margin_end) +
        resources.getDimension(R.dimen.kg_main_item_container_padding) +
        resources.getDimension(R.dimen.kg_main_item_custom_button_padding_horizontal))

    /**
     * Steps the size down by 0.5 px and re-measures with the same paint, which setTextSize
     * updates. It never enlarges the text, and empty text measures 0, so the loop does not run.
     */
    fun resetTextSize() {
        val paint = paint
        val textSize = paint.textSize
        var endTextSize = textSize
        var textWidth =
            Layout.getDesiredWidth(text.toString(), 0, text.length, paint)
        while (textWidth > width) {
            endTextSize -= 0.5f
            setTextSize(TypedValue.COMPLEX_UNIT_PX, endTextSize)
            textWidth = Layout.getDesiredWidth(text.toString(), 0, text.length, paint)
        }
    }

}
