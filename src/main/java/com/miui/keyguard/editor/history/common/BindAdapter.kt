/*
 * Binds a history item's state to views. updateMask picks the preview overlay drawable from the
 * template's dark-wallpaper flag. updateStatus restyles a status label for three cases: applying,
 * in use, or available to apply. Each branch of updateStatus resets gravity, padding, text, text
 * color, compound drawables, background and accessibility importance, so moving a view between
 * states overwrites all of these. Dark mode selects the color and background variants. Editing
 * mode blanks the apply text and may show a check icon in its place.
 */
package com.miui.keyguard.editor.history.common

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.history.bean.HistoryItemBean
import com.miui.keyguard.editor.history.bean.STATE_APPLYING
import com.miui.keyguard.editor.history.bean.STATE_USING
import com.miui.keyguard.editor.history.bean.TYPE_UNABLE
import com.miui.keyguard.editor.utils.CommonUtils

/**
 * 历史页面绑定:
 *
 */
object BindAdapter {

    /**
     * 绑定主题预览paper是否需要加阴影
     */
    @JvmStatic
    fun updateMask(view: AppCompatImageView, bean: HistoryItemBean?) {
        // A null bean, a null template or history, or any flag value other than 1 is treated as a
        // light wallpaper.
        val targetResource: Int = CommonUtils.obtainHomeLayoutDrawable(
            (view.context),
            bean?.templateItemBean?.history?.isDarkWallpaper == 1
        )
        view.setImageResource(targetResource)
    }


    @JvmStatic
    fun updateStatus(
        view: AppCompatTextView,
        bean: HistoryItemBean?,
        isDark: Boolean,
        isEditing: Boolean
    ) {
        var targetResource: Int

        // A null bean fails both status checks and falls through to the apply style.
        if (bean?.status == STATE_APPLYING) {
            // 应用中样式
            val paddingLeft =
                view.resources.getDimensionPixelSize(R.dimen.kg_editor_history_item_state_padding_left)
            val paddingRight =
                view.resources.getDimensionPixelSize(R.dimen.kg_editor_history_item_state_padding_right)
            // Only the applying state is right-aligned with padding taken from resources. The
            // other states are centred with zero padding.
            view.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            view.setPadding(
                paddingLeft,
                0,
                paddingRight,
                0
            )
            // Zero as a resource id clears all four compound drawables.
            targetResource = 0
            view.text = view.resources.getText(R.string.kg_settings_apply_loading)
            view.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (isDark) R.color.kg_white_50 else R.color.kg_black_60
                )
            )
            view.setCompoundDrawablesWithIntrinsicBounds(
                targetResource,
                targetResource,
                targetResource,
                targetResource
            )
            if (isDark) {
                view.setBackgroundResource(R.drawable.kg_editor_history_item_btn_bg_dark)
            } else {
                view.setBackgroundResource(R.drawable.kg_editor_history_item_btn_bg_light)
            }
            // In both the applying and using states the label is hidden from accessibility
            // services. Only the apply state sets AUTO.
            view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        } else {
            if (bean?.status == STATE_USING) {
                // 正在使用样式
                view.gravity = Gravity.CENTER
                view.setPadding(0, 0, 0, 0)
                targetResource = 0
                view.text = view.resources.getText(R.string.kg_settings_template_using)
                view.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        if (isDark) R.color.kg_white_50 else R.color.kg_black_60
                    )
                )
                view.setCompoundDrawablesWithIntrinsicBounds(
                    targetResource,
                    targetResource,
                    targetResource,
                    targetResource
                )
                // The using state removes the button background, so the label shows as plain text.
                view.setBackgroundResource(targetResource)
                view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

            } else {

                // 设为壁纸样式
                view.gravity = Gravity.CENTER
                view.setPadding(0, 0, 0, 0)
                // While editing, the visible text is empty, but contentDescription still names the
                // apply action unless a selection description below replaces it.
                view.text = if (isEditing.not()) {
                    view.resources.getText(R.string.kg_apply)
                } else {
                    ""
                }

                view.contentDescription = view.resources.getText(R.string.kg_apply)
                view.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        if (isDark) R.color.kg_white_80 else R.color.kg_black_80
                    )
                )
                // Outside editing, the background is the dark or light button shape. While editing
                // there is no background, whatever isDark is.
                when {
                    isDark && isEditing.not() -> {
                        view.setBackgroundResource(R.drawable.kg_editor_history_item_btn_bg_dark)
                    }

                    isEditing.not() -> {
                        view.setBackgroundResource(R.drawable.kg_editor_history_item_btn_bg_light)
                    }

                    else -> {
                        view.setBackgroundResource(0)
                    }
                }
                view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO


                // 编辑态时，判断该item是否已经是选中状态了以及item是否需要显示选中态
                targetResource = if (isEditing.not() || bean == null) {
                    0
                } else if (bean.templateItemBean?.itemType != TYPE_UNABLE) {
                    0
                } else if (bean.selected.not() && isDark) {
                    view.contentDescription = view.resources.getText(R.string.kg_talkback_not_selected)
                    R.drawable.kg_icon_history_unchecked_dark
                } else if ((bean.selected && isDark) || (bean.selected && isDark.not())) {
                    view.contentDescription = view.resources.getText(R.string.kg_talkback_selected)
                    R.drawable.kg_icon_history_checked_light
                } else {
                    view.contentDescription = view.resources.getText(R.string.kg_talkback_not_selected)
                    R.drawable.kg_icon_history_unchecked_light
                }

                // The icon goes in the top slot, above the empty or apply text. A zero id clears
                // any earlier icon.
                view.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    targetResource,
                    0,
                    0
                )
            }
        }
    }
}
