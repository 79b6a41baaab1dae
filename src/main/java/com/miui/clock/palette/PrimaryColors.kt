/*
 * Holds a clock's primary color and the variants derived from it for blend, AOD, full AOD,
 * magazine and info-area use. Defaults are evaluated in declaration order, so each can read
 * earlier parameters. Given only primaryColor = X, blendColor is X, and aodBlendColor equals
 * aodPrimaryColor, both being transformAodColor(X).
 */
package com.miui.clock.palette

import com.miui.clock.utils.ColorUtils
import com.miui.clock.utils.GlobalColorUtils

data class PrimaryColors(
    // UI主色
    val primaryColor: Int,

    // UI主色的混合色
    val blendColor: Int = primaryColor,

    // UI的aod色
    val aodPrimaryColor: Int = GlobalColorUtils.transformAodColor(
        primaryColor
    ),

    // 全息UI的aod色
    val fullAodPrimaryColor: Int = GlobalColorUtils.transformFullAodColor(
        primaryColor
    ),

    // 主色的aod混合色
    val aodBlendColor: Int = GlobalColorUtils.transformAodColor(blendColor),

    // 主色的全息aod混合色
    var fullAodBlendColor: Int = GlobalColorUtils.transformFullAodColor(blendColor),

    // 原杂志色，0.6主色的颜色
    val originMagazineColor: Int = ColorUtils.blendColor(primaryColor, 0.6f),

    val animationPrimaryColor: Int = primaryColor,

    // 原始主色
    private val originPrimaryColor: Int = primaryColor,

    val infoAreaColor: Int = primaryColor,

    val aodInfoColor: Int = aodPrimaryColor,
    val fullAodInfoColor: Int = fullAodPrimaryColor
)
