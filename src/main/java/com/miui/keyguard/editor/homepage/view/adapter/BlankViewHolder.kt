/*
 * Placeholder holder backed by an empty plain View. Because its bind does not call super, itemData
 * stays null, it has no target content view, and it ignores page transforms.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.view.View
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback

class BlankViewHolder(context: Context) :
    BaseViewHolder<TemplateItemBean, CrossViewPagerCallback>(
        View(context)
    ) {
    override fun onViewHolderCreated(itemView: View) { }
    override fun onViewHolderBound(data: TemplateItemBean?, position: Int) {}
    override val targetContentView: View? = null

    override fun onPageTransformed(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Float,
        statusBarHeight: Int
    ) {

    }
}
