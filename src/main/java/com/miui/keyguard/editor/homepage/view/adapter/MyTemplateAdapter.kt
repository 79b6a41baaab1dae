/*
 * Template adapter whose isPreset is always false, whatever the constructor argument, and which
 * removes a bean by index, returning null for an index out of range.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

class MyTemplateAdapter(preset: Boolean = true) : TemplateAdapter(preset) {
    override fun isPreset(): Boolean = false

    fun removeAt(index: Int): TemplateItemBean? {
        return if (index in mData.indices) {
            mData.removeAt(index)
        } else {
            null
        }
    }
}
