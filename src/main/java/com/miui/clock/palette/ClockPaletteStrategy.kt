/*
 * Turns a clock's colour configuration into final colours by colour mode, using auto colours that
 * each implementing strategy supplies. determineColors stores the palette, then sends the work to
 * the pure, blur-blend or overlay handler; overlay reuses pure. Each handler keeps the config's
 * own colours where the matching auto flag is off. It returns a copy of the config with new
 * primary and secondary colour sets.
 */
package com.miui.clock.palette

interface ClockPaletteStrategy {

    fun determineColors(
        systemState: SystemState,
        currentConfig: ColorConfig,
        palette: Map<String, Int>?
    ): ColorConfig {
        // Copies the palette into a mutable map on the strategy before dispatch, replacing any
        // earlier one. A null palette clears it.
        this.palette = palette?.toMutableMap()
        return when (currentConfig.colorMode) {
            ClockColorMode.PURE -> handlePureMode(systemState, currentConfig)
            ClockColorMode.BLUR_BLEND -> handleBlurBlendMode(systemState, currentConfig)
            ClockColorMode.OVERLAY -> handleOverlayMode(systemState, currentConfig)
        }
    }

    fun handlePureMode(
        systemState: SystemState,
        config: ColorConfig
    ): ColorConfig {
        // An auto flag picks the strategy colour for this mode and wallpaper brightness; otherwise
        // the config's own colour is kept. Only the main colour of each set is filled in.
        val primaryColors = if (config.isAutoPrimary) {
            val primaryColor =
                getAutoPrimaryColor(config.colorMode, config.wallpaperDark)
            PrimaryColors(primaryColor = primaryColor)
        } else {
            PrimaryColors(primaryColor = config.primaryColors.primaryColor)
        }
        val secondaryColors = if (config.isAutoSecondary) {
            val secondaryColor =
                getAutoSecondaryColor(config.colorMode, config.wallpaperDark)
            SecondaryColors(secondaryColor = secondaryColor)
        } else {
            SecondaryColors(secondaryColor = config.secondaryColors.secondaryColor)
        }
        // copy keeps every other config field as it was.
        return config.copy(primaryColors = primaryColors, secondaryColors = secondaryColors)
    }

    fun handleOverlayMode(
        systemState: SystemState,
        config: ColorConfig
    ): ColorConfig {
        return handlePureMode(systemState, config)
    }

    fun handleBlurBlendMode(
        systemState: SystemState,
        config: ColorConfig
    ): ColorConfig {
        // Starts from the auto blend colours for the config's mode. When advanced visuals are on,
        // these stay even for manual colour sets.
        var primaryBlendColor = getAutoPrimaryColor(config.colorMode, config.wallpaperDark)
        var secondaryBlendColor = getAutoSecondaryColor(config.colorMode, config.wallpaperDark)
        // Without advanced visuals fall back to pure-mode colors or the configured blend colors
        if (!systemState.advancedVisualEnabled) {
            primaryBlendColor = if (config.isAutoPrimary) {
                getAutoPrimaryColor(ClockColorMode.PURE, config.wallpaperDark)
            } else {
                config.primaryColors.blendColor
            }
            secondaryBlendColor = if (config.isAutoSecondary) {
                getAutoSecondaryColor(ClockColorMode.PURE, config.wallpaperDark)
            } else {
                config.secondaryColors.secondaryBlendColor
            }
        }

        val blurPrimaryColor =
            getAutoBlurPrimaryColor(config.colorMode, config.wallpaperDark)
        val primaryColors = if (config.isAutoPrimary) {
            val aodPrimaryColor =
                getAutoAodBlurColor(config.colorMode, config.wallpaperDark)
            // The AOD blend colour is always looked up as for a dark wallpaper, whatever the real
            // wallpaper is.
            val aodBlurPrimaryColor =
                getAutoBlurPrimaryColor(config.colorMode, true)
            val originMagazineColor =
                getAutoOriginMagazineColor(config.colorMode, config.wallpaperDark)
            PrimaryColors(
                primaryBlendColor,
                blurPrimaryColor,
                aodPrimaryColor = aodPrimaryColor,
                aodBlendColor = aodBlurPrimaryColor,
                originMagazineColor = originMagazineColor
            )
        } else {
            // In the manual set, the first colour is the blend colour chosen above and the second
            // is the configured blend colour. For example, with advanced visuals off and
            // isAutoPrimary false, both are config.primaryColors.blendColor.
            PrimaryColors(
                primaryBlendColor,
                config.primaryColors.blendColor
                )
        }
        val blurSecondaryColor =
            getAutoBlurSecondaryColor(config.colorMode, config.wallpaperDark)
        val secondaryColors = if (config.isAutoSecondary) {
            val aodSecondaryColor =
                getAutoAodBlurSecondaryColor(config.colorMode, config.wallpaperDark)
            // As for primary, the AOD secondary blend colour is always taken as for a dark
            // wallpaper.
            val aodBlurSecondaryColor =
                getAutoBlurSecondaryColor(config.colorMode, true)
            SecondaryColors(
                secondaryBlendColor,
                blurSecondaryColor,
                aodSecondaryColor = aodSecondaryColor,
                aodSecondaryBlendColor = aodBlurSecondaryColor
            )
        } else {
            // Mirrors the manual primary set. With advanced visuals off and isAutoSecondary false,
            // both values equal config.secondaryColors.secondaryBlendColor.
            SecondaryColors(
                secondaryBlendColor,
                config.secondaryColors.secondaryBlendColor
            )
        }
        return config.copy(primaryColors = primaryColors, secondaryColors = secondaryColors)
    }

    /**
     * Each strategy must provide this palette storage, and determineColors overwrites it on every
     * call.
     */
    var palette: MutableMap<String, Int>?

    // region primary
    fun getAutoPrimaryColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int
    /**
     * Each auto getter takes the mode and wallpaper brightness. Blur-blend passes the config's
     * mode, or PURE when advanced visuals are off.
     */
    fun getAutoBlurPrimaryColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int
    fun getAutoOriginMagazineColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int

    fun getAutoAodBlurColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int
    //endregion
    // region secondary
    fun getAutoSecondaryColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int
    fun getAutoBlurSecondaryColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int
    //endregion

    //region aod
    fun getAutoAodBlurSecondaryColor(colorEffect: ClockColorMode, wallpaperDark: Boolean): Int
    //endregion
}
