/*
 * Inflates R.layout.color_vg straight into the given parent, then hides its color container and
 * sets that container's parent top margin to zero.
 */
package com.miui.aod.components.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.miui.aod.R

/**
 * 隐藏颜色选择区域，并去掉其父布局的上边距
 */
class LinkageStyleSelectView(context: Context) : BaseStyleSelectView(context) {
    override fun inflateStyleSelectPanelView(parent: ViewGroup) {
        mLayoutInflater.inflate(R.layout.color_vg, parent, true)
        // The !! throws if no view with this id can be found under mRootView.
        val colorView = mRootView.findViewById<View>(R.id.color_container)!!
        colorView.visibility = View.GONE
        ((colorView.parent as View).layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
    }
}
