/*
 * Maps template items to view holders by item type, reusing one item-view factory built lazily
 * from the first parent's context and the floor flag set at construction. Type 1 gets a template
 * holder, types 2 to 4 and -1 get a preview holder, and any other type is logged and gets a blank
 * holder.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.utils.CommonUtils

open class TemplateAdapter : BaseAdapter<TemplateItemBean, CrossViewPagerCallback> {
    private val TAG = "Keyguard-Editor-TemplateAdapter"
    private val myFloor: Boolean
    private var itemViewFactory: BaseItemViewFactoryImpl? = null

    constructor(myFloor: Boolean = false) : super(0) {
        this.myFloor = myFloor
    }

    /**
     * A null item maps to -1, so it still gets a preview holder.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.itemType ?: -1

    /**
     * Items with equal hash codes get equal ids, and a null item gets 0.
     */
    override fun getItemId(position: Int): Long = getItem(position)?.hashCode()?.toLong() ?: 0L

    override fun createMyViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TemplateItemBean, CrossViewPagerCallback> {
        val context = parent.context
        val inflater = getLayoutInflater(context)
        // Built only once, so later holders reuse the first parent's context.
        if (itemViewFactory == null) {
            itemViewFactory = BaseItemViewFactoryImpl(context, myFloor)
        }
        // Subclasses can override isPreset to change these params for every new holder.
        val params = FactoryParams(isPreset())
        return when (viewType) {
            1 -> MyTemplateViewHolder(inflater, parent, itemViewFactory!!, params)
            2,
            3,
            4,
            -1 -> TemplatePreviewViewHolder(inflater, parent, itemViewFactory!!, params,
                    CommonUtils.checkThemeSupportDownload(context))
            else -> {
                Log.w(TAG, "Unsupported viewType: $viewType")
                BlankViewHolder(context)
            }
        }
    }

    open fun isPreset(): Boolean = true
}
