/*
 * Holds one selectable style entry: a label resource, a style number, its data kind, a layout kind
 * from the companion constants, and a private bit field of flags.
 */
package com.miui.keyguard.editor.edit.clock

class ClassicSelectorBean(val labelResId: Int, val style: Int, val dateType: ClassicDataType, val beanType: Int = CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) {
    private var flag = 0

    /**
     * Returns true while bit 0 of the flags is clear, so updateFlags(true, 1) makes this false and
     * updateFlags(false, 1) restores it.
     */
    fun supportGlobal(): Boolean {
        return (flag and 1) == 0
    }

    fun updateFlags(enabled: Boolean, mask: Int) {
        if (enabled) {
            this.flag = this.flag or mask
        } else {
            this.flag = this.flag and mask.inv()
        }
    }

    companion object {
        val CLASSIC_SELECTOR_BEAN_TYPE_NORMAL: Int = 0
        val CLASSIC_SELECTOR_BEAN_TYPE_LABEL: Int = 1
        val CLASSIC_SELECTOR_BEAN_TYPE_ALL: Int = 2
    }
}
