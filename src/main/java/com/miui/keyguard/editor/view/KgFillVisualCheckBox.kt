/*
 * Gives a checkable function button's icon box a solid fill when checked and a rounded frosted
 * background when unchecked. onFinishInflate binds the icon and the box. The state hook then
 * switches between the two looks, and isNormalButton turns that switching off. The checked fill
 * color comes from setSelectedBackgroundColor. setUnselectedBlendStyle only stores the colors and
 * modes it is given.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.BlendMode
import com.miui.keyguard.editor.utils.clearBackgroundBlendColor
import com.miui.keyguard.editor.utils.ViewUtil

class KgFillVisualCheckBox(context: Context?, attrs: AttributeSet?) : KgVisualCheckBox(context, attrs) {

    /** The icon box that takes the fill; named apart from View.getBackground(), a Drawable. */
    lateinit var fillBackground: View
    private var blendColor1 = Color.TRANSPARENT
    private var blendColor2 = Color.TRANSPARENT
    var isNormalButton: Boolean = false
    /**
     * Stays transparent until setSelectedBackgroundColor is called, so a checked box shows no fill
     * before then.
     */
    private var selectedBackgroundColor = Color.TRANSPARENT
    private var blendMode1: BlendMode = BlendMode.SRC_OVER
    private var blendMode2: BlendMode = BlendMode.COLOR

    override fun onFinishInflate() {
        super.onFinishInflate()
        icon = findViewById<ImageView>(R.id.kg_func_button_icon)
        // fillBackground is lateinit, so a checked-state update that runs before inflation
        // finishes throws UninitializedPropertyAccessException.
        fillBackground = findViewById(R.id.kg_func_icon_box)
    }

    override fun updateWhenCheckedChanged(isChecked: Boolean) {
        // Normal buttons keep whatever background they already have, in both states.
        if (isNormalButton) {
            return
        }
        if (isChecked) {
            fillBackground.setBackgroundColor(selectedBackgroundColor)

            fillBackground.clearBackgroundBlendColor()
        } else {
            // Removes the solid checked fill first, so only the frosted decoration shows in the
            // unchecked state.
            fillBackground.setBackgroundColor(Color.TRANSPARENT)

            // Unchecked state uses the frosted background instead of a solid fill
            with(ViewUtil) {
                fillBackground.decorateFrostedPured(
                    resources.getDimension(R.dimen.kg_function_button_icon_radius),
                    backgroundPureId = context.getColor(R.color.kg_white_14)
                )
            }
        }
    }

    fun setUnselectedBlendStyle(
        blendColor1: Int,
        blendMode1: BlendMode,
        blendColor2: Int,
        blendMode2: BlendMode
    ) {
        this.blendColor1 = blendColor1
        this.blendMode1 = blendMode1
        this.blendColor2 = blendColor2
        this.blendMode2 = blendMode2
    }

    fun setSelectedBackgroundColor(selectedBackgroundColor: Int) {
        this.selectedBackgroundColor = selectedBackgroundColor
    }
}
