package com.miui.keyguard.editor.view

/**
 * 定义颜色调整作用的目标。
 *
 */
enum class ColorModificationTarget {
    /** 同时调整主要和次要部分的颜色。 */
    BOTH_PARTS,

    /** 仅调整主要部分的颜色。 */
    PRIMARY_PART,

    /** 仅调整次要部分的颜色。 */
    SECONDARY_PART
}
