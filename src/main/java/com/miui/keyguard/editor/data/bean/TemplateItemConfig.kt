/*
 * Holds one template's settings given at construction; the five mutable integer fields below start
 * at zero and are assigned afterwards.
 */
package com.miui.keyguard.editor.data.bean

data class TemplateItemConfig(
    val templateName: String,
    val wallpaperPath: String,
    val maskPath: String?,
    val depth: Boolean = false,
    val depthVideo: Boolean = false,
    val preload: Boolean = false,
    val effectWallpaperPath: String?,
    val loadingColor: Int = 0,
    val templateId: String?,
) {
    /**
     * Body fields are left out of the generated equals, hashCode, toString and copy.
     */
    var hideFlag: Int = 0

    var belowLayerResId: Int = 0

    var clockLayerResId: Int = 0

    var reqWidth: Int = 0

    var reqHeight: Int = 0
}
