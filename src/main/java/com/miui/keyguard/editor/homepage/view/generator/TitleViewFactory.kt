/*
 * Builds a floor's header in code: a RelativeLayout with a title TextView and, centered under it,
 * a description TextView. Colors and text sizes come from resources. Callers fill in the texts
 * through the kg_tv_title and kg_tv_description IDs.
 */
package com.miui.keyguard.editor.homepage.view.generator

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.keyguard.editor.R

/**
 * A floor's title and description above its templates.
 */
class TitleViewFactory(private val context: Context) : DynamicViewFactory {
    override fun create(): View = RelativeLayout(context).apply {
        id = R.id.kg_title_module
        layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        val title = TextView(context).apply {
            id = R.id.kg_tv_title
            setTextColor(context.getColor(R.color.kg_editor_title_text_color))
            // COMPLEX_UNIT_PX is used because getDimension has already converted the dimension to
            // pixels. Passing sp here would scale the size a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.kg_editor_floor_title_text_size))
        }
        addView(title, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        })
        addView(TextView(context).apply {
            id = R.id.kg_tv_description
            setTextColor(context.getColor(R.color.kg_editor_description_text_color))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.kg_editor_floor_description_text_size))
        }, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            // BELOW refers to the title's ID, which is set on the title before it is added.
            addRule(RelativeLayout.BELOW, R.id.kg_tv_title)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        })
    }
}
