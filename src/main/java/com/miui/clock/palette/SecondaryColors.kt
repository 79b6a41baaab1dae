/*
 * Holds a clock's secondary color and its blend, AOD and full AOD variants. The blend-based
 * defaults read secondaryBlendColor. Overriding only the blend color therefore changes
 * aodSecondaryBlendColor and fullAodSecondaryBlendColor, while aodSecondaryColor still follows
 * secondaryColor.
 */
package com.miui.clock.palette

import com.miui.clock.utils.GlobalColorUtils

data class SecondaryColors(
    // 副色
    val secondaryColor: Int,

    // 副色的混合色
    val secondaryBlendColor: Int = secondaryColor,

    // 副动画色
    private val animationSecondaryColor: Int = secondaryColor,

    // 副色的aod色
    val aodSecondaryColor: Int = GlobalColorUtils.transformAodColor(
        secondaryColor
    ),

    // 副色的全息AOD色
    val fullAodSecondaryColor: Int = GlobalColorUtils.transformFullAodColor(
        secondaryColor
    ),

    // 副色混合色的aod色
    val aodSecondaryBlendColor: Int = GlobalColorUtils.transformAodColor(secondaryBlendColor),

    // 副色混合色的全息AOD
    var fullAodSecondaryBlendColor: Int = GlobalColorUtils.transformFullAodColor(
        secondaryBlendColor
    ),
)
