package com.miui.keyguard.editor.homepage.view.transformer

import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder

/**
 * Viewpager alpha changed callback.
 * We need to get pageHolder to notify textView or imageView change the alpha value.
 */
class PagerAlphaTransformer(private val orientation: Int) : ScrollStateChangedPageTransformer() {
    override fun transformPage(page: View, position: Float) {
        // 垂直滑动没有处理
        val pageHolder = page.getTag(R.id.kg_template_holder)
        // Pages without a BaseViewHolder tag never get a callback.
        if (pageHolder !is BaseViewHolder<*, *>) return
        // 水平方向且非空闲状态
        if (orientation == 0 && getScrollState() != 0) {
            if (position <= -1 || position >= 1) { // 滑动到了左右极端位置
                pageHolder.onPageTransformed(orientation, 0f, 0f, getScrollState())
            } else if (position <= 0) { // 页面在左侧
                // Alpha runs from 0 at -1 to 1 at 0. Position -0.25 sends 0.75 as both values.
                pageHolder.onPageTransformed(orientation, 1 + position, 1 + position, getScrollState())
            } else { // 页面在右侧
                pageHolder.onPageTransformed(orientation, 1 - position, 1 - position, getScrollState())
            }
        }
    }
}
