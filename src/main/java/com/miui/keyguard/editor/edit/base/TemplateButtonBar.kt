/*
 * Function button bar for the template editor. Each add method creates a button through the
 * inherited add helpers and then gives its icon box a frosted, pure-colour rounded background.
 * Preset methods fix the id, icon and title, and for some a preview drawable, talkback string or
 * blue fill colour. The getters look buttons up again by id in root. The enable and disable
 * methods sweep the checkbox children of buttonGroup, always leaving the hierarchy and AI generate
 * buttons as they are, and enabling derives the font and filter states from templateView.
 */
package com.miui.keyguard.editor.edit.base

import android.os.Trace
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.KgVisualCheckBox

/**
 * templateView supplies the colour for the frosted background and the dual-clock and wallpaper
 * state read by enableAllExceptHierarchy.
 */
class TemplateButtonBar(
    parent: ViewGroup, val templateView: BaseTemplateView, private val editMode: Int = 2
) : FunctionButtonBar(parent, templateView) {

    /**
     * The four WithBlurBackground methods share one pattern: the base helper adds the button at
     * index, then decorateFrostedPuredBackground styles it before it is returned, so callers never
     * receive an undecorated button.
     */
    fun addNormalButtonWithBlurBackground(
        id: Int, @DrawableRes iconResId: Int, @StringRes titleResId: Int, index: Int
    ): KgVisualCheckBox {
        val button = addNormalButton(id, iconResId, titleResId, index)
        decorateFrostedPuredBackground(button)
        return button
    }

    fun addBorderButtonWithBlurBackground(
        id: Int, @DrawableRes iconResId: Int, @StringRes titleResId: Int, index: Int
    ): KgVisualCheckBox {
        val button = addBorderButton(id, iconResId, titleResId, index)
        decorateFrostedPuredBackground(button)
        return button
    }

    fun addBorderPreviewButtonWithBlurBackground(
        id: Int,
        @DrawableRes iconResId: Int,
        @StringRes titleResId: Int,
        @DrawableRes previewResId: Int,
        index: Int = -1,
        talkbackResId: Int? = null
    ): KgVisualCheckBox {
        return addBorderPreviewButton(
            id,
            iconResId,
            titleResId,
            previewResId,
            index,
            talkbackResId
        ).also { decorateFrostedPuredBackground(it) }
    }

    fun addFillButtonWithBlurBackground(
        id: Int,
        @DrawableRes iconResId: Int,
        @StringRes titleResId: Int,
        bgColor: Int,
        index: Int
    ): KgVisualCheckBox {
        val button = addFillButton(id, iconResId, titleResId, index, bgColor)
        decorateFrostedPuredBackground(button)
        return button
    }

    /**
     * Rounds the icon box with the kg_function_button_icon_radius dimension and fills it with
     * kg_white_14 taken from templateView; with(ViewUtil) brings the decorateFrostedPured
     * extension into scope. A button without an icon box is returned unstyled.
     */
    private fun decorateFrostedPuredBackground(button: KgVisualCheckBox) {
        // The trace section is opened and closed only when the editor debug flag is set, so other
        // runs skip the tracing calls.
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("decorateFrostedPuredBackground")
        }
        button.iconBox?.let {
            with(ViewUtil) {
                it.decorateFrostedPured(
                    button.resources.getDimension(R.dimen.kg_function_button_icon_radius),
                    backgroundPureId = templateView.getColor(R.color.kg_white_14)
                )
            }
        }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
    }

    /**
     * Reuses the wallpaper icon but has its own follow id and preview, plus a talkback string;
     * index is passed straight through to the base helper.
     */
    fun addFollowButton(index: Int = -1): KgVisualCheckBox {
        return addBorderPreviewButtonWithBlurBackground(
            id = R.id.kg_function_button_follow,
            iconResId = R.drawable.kg_function_button_icon_wallpaper,
            titleResId = R.string.kg_function_button_text_follow,
            previewResId = R.drawable.kg_home_reset_follow,
            index = index,
            talkbackResId = R.string.kg_talkback_follow_the_keyguard
        )
    }

    fun addHomeBlur(index: Int = -1): KgVisualCheckBox {
        val button = addFillButtonWithBlurBackground(
            id = R.id.kg_function_button_home_blur,
            iconResId = R.drawable.kg_function_button_icon_blur,
            titleResId = R.string.kg_wallpaper_filter_type_obscure,
            bgColor = root.context.getColor(R.color.kg_blue),
            index = index,
        )
        return button
    }

    /**
     * Normal-style variant. addHomeWallpaperPickerButton below uses the same icon and default
     * title but a different id and a preview drawable, so wallpaperPickerButton finds only this
     * one.
     */
    fun addWallpaperPickerButton(
        index: Int = -1, titleResId: Int = R.string.kg_function_button_text_wallpaper
    ): KgVisualCheckBox {
        return addNormalButtonWithBlurBackground(
            id = R.id.kg_function_button_wallpaper,
            iconResId = R.drawable.kg_function_button_icon_wallpaper,
            titleResId = titleResId,
            index = index
        )
    }

    fun addHomeWallpaperPickerButton(
        index: Int = -1, titleResId: Int = R.string.kg_function_button_text_wallpaper
    ): KgVisualCheckBox {
        return addBorderPreviewButtonWithBlurBackground(
            id = R.id.kg_function_home_button_wallpaper,
            iconResId = R.drawable.kg_function_button_icon_wallpaper,
            titleResId = titleResId,
            previewResId = R.drawable.kg_home_new_wallpaper,
            index = index
        )
    }

    /**
     * Nullable because findViewById yields null when no view with this id has been added under
     * root.
     */
    val wallpaperPickerButton: KgVisualCheckBox?
        get() = root.findViewById(R.id.kg_function_button_wallpaper)

    fun addHierarchyButton(index: Int = -1): KgVisualCheckBox {
        return addFillButtonWithBlurBackground(
            id = R.id.kg_function_button_hierarchy,
            iconResId = R.drawable.kg_function_button_icon_hierarchy_selector,
            titleResId = R.string.kg_function_button_text_hierarchy,
            bgColor = root.context.getColor(R.color.kg_blue),
            index = index
        )
    }

    fun addAiGenerateButton(index: Int = -1): KgVisualCheckBox {
        return addNormalButtonWithBlurBackground(
            id = R.id.kg_function_button_ai_generate,
            iconResId = R.drawable.kg_function_button_icon_generate,
            titleResId = R.string.kg_title_ai_generate,
            index = index
        )
    }

    val aiGenerateButton: KgVisualCheckBox
        get() = root.findViewById(R.id.kg_function_button_ai_generate)

    fun addFilterButton(index: Int = -1): KgVisualCheckBox {
        return addBorderButtonWithBlurBackground(
            id = R.id.kg_function_button_filter,
            iconResId = R.drawable.kg_function_button_icon_filter,
            titleResId = R.string.kg_title_effect_name,
            index = index
        )
    }

    val filterButton: KgVisualCheckBox?
        get() = root.findViewById(R.id.kg_function_button_filter)

    /**
     * Re-enables checkboxes after editing. The hierarchy and AI generate buttons and any
     * non-checkbox children are skipped, so their state stays as set elsewhere.
     */
    fun enableAllExceptHierarchy() {
        for (i in 0 until buttonGroup.childCount) {
            val button = buttonGroup.getChildAt(i)
            if (button is KgVisualCheckBox &&
                button.id != R.id.kg_function_button_hierarchy &&
                button.id != R.id.kg_function_button_ai_generate) {
                // Font stays disabled while the template shows a dual clock.
                if (button.id == R.id.kg_function_button_font) {
                    if (templateView.isDualClock) {
                        button.disable()
                    } else {
                        button.enable()
                    }
                } else if (button.id == R.id.kg_function_button_filter) {
                    // Filter is disabled only when a wallpaper layer exists and reports scaleable
                    // false; with no wallpaper layer the comparison null == false fails and the
                    // button is enabled.
                    if (templateView.wallpaperLayer?.scaleable == false) {
                        button.disable()
                    } else {
                        button.enable()
                    }
                } else {
                    button.enable()
                }
            }
        }
    }

    /**
     * Mirror of enableAllExceptHierarchy with the same two exclusions, but it disables
     * unconditionally, without the font or filter checks.
     */
    fun disableAllExceptHierarchy() {
        for (i in 0 until buttonGroup.childCount) {
            val button = buttonGroup.getChildAt(i)
            if (button is KgVisualCheckBox &&
                button.id != R.id.kg_function_button_hierarchy &&
                button.id != R.id.kg_function_button_ai_generate
            ) {
                button.disable()
            }
        }
    }
}
