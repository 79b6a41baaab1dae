/*
 * Base adapter whose items are drawable resource ids, each shown in the icon of a shared selector
 * layout; onBindDrawable lets subclasses adjust the image after it is set.
 */
package com.miui.keyguard.editor.edit.view

import android.view.View
import android.widget.ImageView
import com.miui.keyguard.editor.R

internal abstract class DrawableSelectorAdapter(data: List<Int>) :
    StyleSelectorAdapter<Int>(data) {
    override fun itemLayoutId(): Int {
        return R.layout.kg_layout_drawable_selector_item
    }

    override fun onBind(view: View?, index: Int) {
        super.onBind(view, index)
        view ?: return
        val image = view.findViewById<ImageView>(R.id.drawable_selector_item_icon)
        val resId = data[index]
        image.setImageResource(resId)

        onBindDrawable(image)

        val ctx = view.context
        // Numbering starts at 1, so index 0 reads as the typesetting string followed by 1.
        image.contentDescription = ctx.getString(R.string.kg_typesetting_string) + (index + 1)
    }

    open fun onBindDrawable(imageView: ImageView) {}
}
