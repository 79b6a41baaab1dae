/*
 * Builds an overlay frame that holds one centered, clickable delete icon. Colors and radii are
 * read from ResourcesProvider when the view is constructed, and the constructor only creates and
 * adds the button. The blended backgrounds are applied only when initialize() is called, so a host
 * must call it before the layer shows that look.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.BlendColorInfo
import com.miui.keyguard.editor.utils.BlendMode
import com.miui.keyguard.editor.utils.ViewUtil

class DeleteLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val previewRadius: Float =
        ResourcesProvider.provideTemplateOutlineRadius(context)

    private val customButtonBlendColor1 =
        ResourcesProvider.provideCustomButtonBlendColor1(context)

    private val customButtonBlendColor2 =
        ResourcesProvider.provideCustomButtonBlendColor2(context)

    private val deleteButtonRadius =
        ResourcesProvider.provideDeleteButtonRadius(context)

    private val deleteButtonBlendColor1 =
        ResourcesProvider.provideDeleteButtonBlendColor1(context)

    private val deleteButtonBlendColor2 =
        ResourcesProvider.provideDeleteButtonBlendColor2(context)

    private val blurRadius =
        ResourcesProvider.provideBlurRadius(context)

    private val deleteLayerBackgroundColor =
        ResourcesProvider.provideDeleteLayerBackgroundColor(context)

    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * order, so the button already exists when addView runs.
     */
    private val deleteButton: View = ImageView(context).apply {
        setId(R.id.button_delete)
        layoutParams = LayoutParams(
            resources.getDimensionPixelSize(R.dimen.kg_main_item_delete_button_width),
            resources.getDimensionPixelSize(R.dimen.kg_main_item_delete_button_height)
        ).apply {
            gravity = Gravity.CENTER
        }
        isClickable = true
        resources.getDimensionPixelSize(R.dimen.kg_main_item_delete_padding).let {
            setPadding(it, it, it, it)
        }
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.kg_icon_template_delete)
        contentDescription =
            resources.getString(R.string.kg_main_item_delete_button_text)
    }

    init {
        // The layer and its button get separate content descriptions, so accessibility services
        // can announce each one on its own.
        setContentDescription(resources.getString(R.string.kg_template_preview_content_description))
        addView(deleteButton)
    }

    fun initialize() {
        with(ViewUtil) {
            setBackgroundBlurModeWhenBlurEnabled(this@DeleteLayer)

            // The receiver here is the layer itself: its background uses the preview outline
            // radius, with a SRC_OVER then COLOR_BURN blend pair over the delete-layer background
            // color.
            decorateBackground(
                previewRadius,
                arrayOf(
                    BlendColorInfo(customButtonBlendColor1, BlendMode.SRC_OVER),
                    BlendColorInfo(customButtonBlendColor2, BlendMode.COLOR_BURN)
                ),
                deleteLayerBackgroundColor
            )

            // The button gets its own radius and a COLOR_DODGE then SRC_OVER pair over the
            // kg_main_delete_button_background_for_lite color.
            deleteButton.decorateBackground(
                deleteButtonRadius,
                arrayOf(
                    BlendColorInfo(deleteButtonBlendColor1, BlendMode.COLOR_DODGE),
                    BlendColorInfo(deleteButtonBlendColor2, BlendMode.SRC_OVER)
                ),
                getColor(R.color.kg_main_delete_button_background_for_lite)
            )
        }
    }
}
