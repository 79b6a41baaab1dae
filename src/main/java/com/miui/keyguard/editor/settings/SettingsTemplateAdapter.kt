/*
 * Adapts template beans to pager pages and picks the view holder from the bean's item type. Type
 * -1 gets the negative card layout, types 2 and 4 get history holders and type 1 gets custom
 * template holders. History and custom holders share one layout and both receive the data model
 * provider.
 */
package com.miui.keyguard.editor.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.adapter.BaseAdapter
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder

class SettingsTemplateAdapter(
    private var dataModelProvider: SettingsTemplateDataModelProvider?,
) : BaseAdapter<TemplateItemBean, CrossViewPagerCallback>(0) {
    override fun getItemViewType(position: Int): Int {
        // A missing item maps to -1, so it is built as a negative card rather than failing.
        return getItem(position)?.itemType ?: -1
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the bean's hashCode, so beans with equal hash codes share an id, and a
        // missing item gets 0.
        return getItem(position)?.hashCode()?.toLong() ?: 0
    }

    override fun createMyViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<TemplateItemBean, CrossViewPagerCallback> {
        return when (viewType) {
            -1 -> {
                val root = LayoutInflater.from(parent.context).inflate(
                    R.layout.kg_settings_item_template_negative_card_pager,
                    parent,
                    false
                )
                SettingsNegativeViewHolder(root)
            }

            // history item types
            4, 2 -> {
                val root = LayoutInflater.from(parent.context).inflate(
                    R.layout.kg_settings_item_template_pager,
                    parent,
                    false
                )
                TemplateHistoryViewHolder(dataModelProvider, root)
            }

            // custom template item type
            1 -> {
                val root = LayoutInflater.from(parent.context).inflate(
                    R.layout.kg_settings_item_template_pager,
                    parent,
                    false
                )
                SettingsMyTemplateViewHolder(dataModelProvider, root)
            }

            else -> {
                // Any other type fails here, so a new itemType needs its own branch before such
                // items reach the pager.
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }
}
