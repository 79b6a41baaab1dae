/*
 * Declares the events a pager of templates reports to its host: adding and customizing templates,
 * page selection, scroll state and transforms, entering delete mode, deletion, screenshots and
 * template creation. Every method has a default body, so an implementer overrides only the events
 * it handles.
 */
package com.miui.keyguard.editor.homepage.view

import android.view.View
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder

interface CrossViewPagerCallback {

    fun onAddTemplate() {

    }

    /**
     * When a caller omits generateType, it defaults to 1.
     */
    fun onTemplateCustomized(index: Int, pageIndex: Int, templateItemBean: TemplateItemBean?, generateType: Int = 1) {

    }

    fun onPageSelected(orientation: Int, x: Int, y: Int, scrollState: Int) {

    }

    fun onPageScrollStateChanged(orientation: Int, x: Int, y: Int, state: Int) {

    }

    fun onPageTransformed(model: Int, pageHolder: BaseViewHolder<*, *>, page: View, position: Float, pixelPosition: Float, selectPosition: Int) {

    }

    fun onPageEnterDeleteMode(model: Int, lastPosition: Int, deleteView: View, enterDeleteMode: Boolean) {

    }

    fun onPageDeleteCompleted(model: Int, lastPosition: Int, templateItemBean: TemplateItemBean?) {

    }

    /**
     * This is the only method with a result; it returns false unless an implementer overrides it.
     */
    fun onPageDeleted(model: Int, lastPosition: Int, templateItemBean: TemplateItemBean?): Boolean {
        return false
    }

    fun onCurrentTemplateScreenshot(lockTemplateView: BaseTemplateView, compatTemplateView: BaseTemplateView?, templateConfig: CommonConfig) {

    }

    fun onMyLockTemplateCreated(createdTemplateView: BaseTemplateView?, config: CommonConfig? = null) {

    }

    fun onMyHomeTemplateCreated(createdTemplateView: BaseTemplateView?) {

    }
}
