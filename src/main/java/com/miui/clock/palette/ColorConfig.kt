/*
 * Bundles a clock's primary and secondary color sets with auto flags, color mode and wallpaper
 * darkness, and converts between this bundle and a ClockStyleInfo. fromClockStyleInfo reads every
 * color field from the info into the two color sets. updateClockStyleInfo writes those colors back
 * onto an existing info. The color sets are var, so a caller can replace them before writing back.
 */
package com.miui.clock.palette

import com.miui.clock.module.ClockStyleInfo

/**
 * textDark defaults to the inverse of wallpaperDark, so a dark wallpaper gives light text unless
 * the caller passes textDark explicitly.
 */
data class ColorConfig(
    var primaryColors: PrimaryColors,
    var secondaryColors: SecondaryColors,

    // 表示 primaryColor/secondaryColor 是否为自动计算
    val isAutoPrimary: Boolean = false,

    val isAutoSecondary: Boolean = false,

    // 颜色模式
    val colorMode: ClockColorMode,

    // 壁纸是否为深色
    val wallpaperDark: Boolean = false,

    // 文本颜色
    val textDark: Boolean = !wallpaperDark
) {
    companion object {
        fun fromClockStyleInfo(
            info: ClockStyleInfo,
            wallpaperDark: Boolean
        ): ColorConfig {
            // The raw clockEffect value from the info is mapped to a ClockColorMode and stored as
            // colorMode.
            val clockEffect = ClockColorMode.parseEffect(info.clockEffect)
            // Every primary field is passed explicitly, so none of the derived defaults in
            // PrimaryColors apply here, and originPrimaryColor takes the info's primaryColor.
            val primaryColors = PrimaryColors(
                primaryColor = info.primaryColor,
                blendColor = info.blendColor,
                aodPrimaryColor = info.aodPrimaryColor,
                fullAodPrimaryColor = info.fullAodPrimaryColor,
                aodBlendColor = info.aodBlendColor,
                fullAodBlendColor = info.fullAodBlendColor,
                originMagazineColor = info.originMagazineColor,
                animationPrimaryColor = info.animationPrimaryColor,
                originPrimaryColor = info.primaryColor,
                infoAreaColor = info.infoAreaColor,
                aodInfoColor = info.aodInfoColor,
                fullAodInfoColor = info.fullAodInfoColor,
            )
            // animationSecondaryColor is not passed, so it defaults to the info's secondaryColor.
            val secondaryColors = SecondaryColors(
                secondaryColor = info.secondaryColor,
                secondaryBlendColor = info.secondaryBlendColor,
                aodSecondaryColor = info.aodSecondaryColor,
                fullAodSecondaryColor = info.fullAodSecondaryColor,
                aodSecondaryBlendColor = info.aodSecondaryBlendColor,
                fullAodSecondaryBlendColor = info.fullAodSecondaryBlendColor
            )
            return ColorConfig(
                primaryColors = primaryColors,
                secondaryColors = secondaryColors,
                isAutoPrimary = info.isAutoPrimaryColor,
                isAutoSecondary = info.isAutoSecondaryColor,
                colorMode = clockEffect,
                wallpaperDark = wallpaperDark,
            )
        }

        /**
         * Copies the color values from colorConfig onto info in place. The auto flags, colorMode
         * and darkness flags are not written, and neither are the private originPrimaryColor and
         * animationSecondaryColor.
         */
        fun updateClockStyleInfo(info: ClockStyleInfo, colorConfig: ColorConfig) {
            colorConfig.primaryColors.run {
                info.primaryColor = primaryColor
                info.blendColor = blendColor
                info.aodPrimaryColor = aodPrimaryColor
                info.fullAodPrimaryColor = fullAodPrimaryColor
                info.aodBlendColor = aodBlendColor
                info.fullAodBlendColor = fullAodBlendColor
                info.originMagazineColor = originMagazineColor
                info.animationPrimaryColor = animationPrimaryColor
                info.infoAreaColor = infoAreaColor
                info.aodInfoColor = aodInfoColor
                info.fullAodInfoColor = fullAodInfoColor
            }
            colorConfig.secondaryColors.run {
                info.secondaryColor = secondaryColor
                info.secondaryBlendColor = secondaryBlendColor
                info.aodSecondaryColor = aodSecondaryColor
                info.fullAodSecondaryColor = fullAodSecondaryColor
                info.aodSecondaryBlendColor = aodSecondaryBlendColor
                info.fullAodSecondaryBlendColor = fullAodSecondaryBlendColor
            }
        }
    }
}
