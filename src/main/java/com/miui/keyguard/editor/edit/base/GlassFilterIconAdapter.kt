/*
 * Binds glass-filter icons into the editor's selector and turns each selection into edits. Icon
 * padding, width and height come from dimension resources. On select, it shows the label for that
 * position and reports the position's glass value under edit key 10. It then enables or disables
 * the blur switch, depending on whether that value supports blur for the current wallpaper type.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View
import android.widget.ImageView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.view.DrawableSelectorAdapter
import com.miui.keyguard.editor.edit.view.StyleSelectorView

internal class GlassFilterIconAdapter(private val editor: GlassFilterEditor) :
    DrawableSelectorAdapter(emptyList()) {
    override fun onBind(view: View?, position: Int) {
        super.onBind(view, position)
        if (view != null) {
            val padding =
                editor.context.resources.getDimensionPixelSize(R.dimen.kg_glass_filter_icon_padding)
            view.setPadding(padding, padding, padding, padding)
        }
    }

    override fun onItemSelect(view: View?, position: Int) {
        super.onItemSelect(view, position)

        val selectorView: StyleSelectorView<Int> = editor.selectorView
        // labelList and glassValuesList must cover every position, or indexing throws.
        selectorView.setLabel(editor.labelList[position])
        editor.editCallback.onEdited(10, editor.glassValuesList[position])

        val supportBlur =
            GlassFilterEditor.supportEffectBlur(editor.glassValuesList[position], editor.curWallpaperType)
        editor.changeSwitchState(supportBlur)
    }

    override fun onBindDrawable(imageView: ImageView) {
        imageView.layoutParams.width = editor.context.resources
            .getDimensionPixelOffset(R.dimen.kg_glass_filter_icon_width)
        imageView.layoutParams.height = editor.context.resources
            .getDimensionPixelOffset(R.dimen.kg_glass_filter_icon_height)
    }
}
