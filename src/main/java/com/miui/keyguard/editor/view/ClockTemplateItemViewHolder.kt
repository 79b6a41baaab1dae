/*
 * Binds one clock template item to its cell. It wires the click to the callback, mirrors selection
 * onto the view, sets an accessibility description and loads the preview drawable. The preview
 * name is resolved to a resource id at runtime, with a night variant for doodle templates outside
 * the light theme.
 */
package com.miui.keyguard.editor.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.data.template.TemplateDataUtil

class ClockTemplateItemViewHolder(
    val itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val templateImageView: ImageView =
        itemView.findViewById(R.id.kg_clock_template_image)

    @SuppressLint("UseCompatLoadingForDrawables")
    fun bindTemplateItemView(
        clockTemplateItem: ClockTemplateItem,
        clickCallback: (ClockTemplateItem, Int) -> Unit,
        templatesTitleRes: Int
    ) {
        // The listener captures this item and title resource, so the holder must be rebound
        // whenever it is reused for another item.
        itemView.setOnClickListener {
            clickCallback.invoke(clockTemplateItem, templatesTitleRes)
        }
        itemView.isSelected = clockTemplateItem.isSelected

        if (clockTemplateItem.contentDescription != null) {
            var contentDescRes = TemplateDataUtil.getTemplateNameForAccessibility(
                clockTemplateItem.templateConfig?.clockInfo,
                clockTemplateItem.templateConfig?.templateName
            ) ?: R.string.kg_template_preview_content_description
            // Replaces whatever the lookup returned, so depth_pets templates always announce the
            // digital doodle clock string.
            if (clockTemplateItem.templateConfig?.clockInfo?.templateId == "depth_pets") {
                contentDescRes = R.string.kg_doodle_clock_type_digital
            }
            itemView?.contentDescription =
                itemView?.context?.resources?.getString(contentDescRes)
        }

        // For example, templateRes "doodle_a" in a dark theme looks up "doodle_a_night". In the
        // light theme, or for names without "doodle", the name is used as is.
        val resId = if (clockTemplateItem.templateRes.contains("doodle")
            && !ActivityUIAdapter.isLightTheme(itemView.context)) {
            TemplateDataUtil.findDrawableResIdByName(
                itemView.context,
                clockTemplateItem.templateRes + "_night"
            )
        } else {
            TemplateDataUtil.findDrawableResIdByName(
                itemView.context,
                clockTemplateItem.templateRes
            )
        }

        // A non-positive id means no drawable of that name was found, and the image and its
        // accessibility flag are then left unchanged.
        if (resId > 0) {
            templateImageView.setImageDrawable(
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    resId,
                    itemView.context.theme
                )
            )
            templateImageView.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }
}
