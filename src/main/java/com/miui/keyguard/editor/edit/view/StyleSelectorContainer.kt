/*
 * Vertical LinearLayout that frames a style selector. XML attributes decide whether fixed top and
 * bottom padding is applied and whether the decorated background uses the small or large corner
 * radius. Both setters are public, so code can also apply them after the view is created.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.BlendColorInfo
import com.miui.keyguard.editor.utils.BlendMode
import com.miui.keyguard.editor.utils.ViewUtil

open class StyleSelectorContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        context.obtainStyledAttributes(attrs, R.styleable.StyleSelectorContainer).apply {
            var fixPaddingVertical =
                getBoolean(R.styleable.StyleSelectorContainer_fixedPaddingVetical, true)
            val smallCorner = getBoolean(R.styleable.StyleSelectorContainer_smallCorner, false)
            // The values are read into locals first, so the typed array can be recycled before
            // they are used.
            recycle()

            setFixPaddingVertical(fixPaddingVertical)
            setDecorateBackground(smallCorner)
        }

        // An empty listener makes the container clickable, so taps on it are consumed here instead
        // of reaching views behind it or a parent's click handler.
        setOnClickListener { }
    }

    fun setFixPaddingVertical(fixPaddingVertical: Boolean) {
        // Passing false leaves any existing padding as it is rather than clearing it.
        if (fixPaddingVertical) {
            resources.getDimensionPixelOffset(R.dimen.kg_editor_container_padding).apply {
                setPadding(0, this, 0, this)
            }
        }
    }

    fun setDecorateBackground(smallCorner: Boolean) {
        // Draws the background with the chosen corner radius and two blend layers, one in
        // LINEAR_LIGHT mode and one in LAB mode.
        with(ViewUtil) { decorateBackground(
            resources.getDimension(if (smallCorner) R.dimen.kg_style_selector_corner_radius_small else R.dimen.kg_style_selector_corner_radius_large),
            arrayOf(
                BlendColorInfo(
                    getColor(R.color.kg_popup_blend_color1),
                    BlendMode.LINEAR_LIGHT
                ),
                BlendColorInfo(
                    getColor(R.color.kg_popup_blend_color2),
                    BlendMode.LAB
                )
            )
        ) }
    }
}
