/*
 * Picks the settings template pager's pixel sizes, scales, radius and placeholder art from
 * resources, based on the device form and display state reported by DeviceUtil. Every provider
 * that branches on device form tests isPad before isFold, so pad values win when both hold. In
 * several fold branches the phone resource is used unless the display is large or in landscape.
 * The height providers build on each other. Container width feeds container height, and that
 * height, the red dot hold space and the apply button height and margin add up to the whole
 * settings view height.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.view.Display
import android.hardware.display.DisplayManager
import android.graphics.Point
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.util.CrossListViewUtil
import com.miui.keyguard.editor.utils.DeviceUtil

object SettingsResourceProvider {

    /**
     * Spacing between neighbouring templates, which SettingsPagerMarginTransformer subtracts from
     * each page's shrink to set the visible gap. A fold without a large display uses the phone
     * value.
     */
    fun provideSettingsTemplateSpacing(context: Context): Int {
        return when {
            DeviceUtil.isPad() -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_pad_item_template_spacing
            )
            DeviceUtil.isFold() -> {
                if (DeviceUtil.isLargeDisplay(context)) {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_fold_item_template_spacing
                    )
                } else {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_item_template_spacing
                    )
                }
            }
            else -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_item_template_spacing
            )
        }
    }

    /**
     * Chosen in the same pad, large fold, otherwise phone order as the spacing.
     */
    fun provideSettingsAddButtonSize(context: Context): Int {
        return when {
            DeviceUtil.isPad() -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_pad_item_template_add_button_size
            )
            DeviceUtil.isFold() -> {
                if (DeviceUtil.isLargeDisplay(context)) {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_fold_item_template_add_button_size
                    )
                } else {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_item_template_add_button_size
                    )
                }
            }
            else -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_item_template_add_button_size
            )
        }
    }

    /**
     * Bottom margin of the customize button, chosen in the same order as the spacing.
     */
    fun provideCustomMarginButtonBottom(context: Context): Int {
        return when {
            DeviceUtil.isPad() -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_pad_item_customize_button_margin_bottom
            )
            DeviceUtil.isFold() -> {
                if (DeviceUtil.isLargeDisplay(context)) {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_fold_item_customize_button_margin_bottom
                    )
                } else {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_item_customize_button_margin_bottom
                    )
                }
            }
            else -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_item_customize_button_margin_bottom
            )
        }
    }

    /**
     * On a pad, landscape is split by whether the window is in freeform. On a fold, landscape is
     * checked before large display, so a landscape fold gets the landscape width whatever its
     * display size.
     */
    fun provideSettingsViewWidth(context: Context): Int {
        return when {
            DeviceUtil.isPad() -> {
                if (DeviceUtil.isDisplayLandScape(context)) {
                    if (DeviceUtil.isInFreeform(context)) {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_pad_dktmode_view_pager_width_land
                        )
                    } else {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_pad_view_pager_width_land
                        )
                    }
                } else {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_pad_view_pager_width_port
                    )
                }
            }
            DeviceUtil.isFold() -> {
                when {
                    DeviceUtil.isDisplayLandScape(context) -> {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_fold_view_pager_width_land
                        )
                    }
                    DeviceUtil.isLargeDisplay(context) -> {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_fold_view_pager_width_port
                        )
                    }
                    else -> {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_view_pager_width
                        )
                    }
                }
            }
            else -> context.resources.getDimensionPixelSize(R.dimen.kg_settings_view_pager_width)
        }
    }

    /**
     * Sums container height, red dot hold space, apply button height and its top margin: for
     * example 900 + 40 + 120 + 30 gives 1090 px.
     */
    fun provideWholeSettingsViewHeight(context: Context): Float {
        val templateContainerHeight = provideSettingsViewWithRedDotHeight(context)
        val usingTextViewHeight = provideApplyButtonHeight(context)
        val usingTextViewTopMargin = provideApplyButtonMargin(context)
        return templateContainerHeight + usingTextViewHeight + usingTextViewTopMargin
    }

    /**
     * The container height arrives as a truncated Int before the red dot hold space is added to
     * it.
     */
    fun provideSettingsViewWithRedDotHeight(context: Context): Float {
        val templateContainerHeight = provideTemplateContainerHeight(context)
        val redDotHoldSpace = providerDeleteHoldSpace(context)
        return templateContainerHeight + redDotHoldSpace
    }

    /**
     * Reads the same resource as provideApplyButtonHeight, so both return equal values;
     * provideUsingTextViewTopMargin and provideApplyButtonMargin are paired the same way.
     */
    fun provideUsingTextViewHeight(context: Context): Float {
        return context.resources.getDimensionPixelSize(
            R.dimen.kg_settings_template_apply_button_height
        ).toFloat()
    }

    fun provideUsingTextViewTopMargin(context: Context): Float {
        return context.resources.getDimensionPixelSize(
            R.dimen.kg_settings_template_apply_button_margin_top
        ).toFloat()
    }

    /**
     * Space held for the red dot, counted into provideSettingsViewWithRedDotHeight and through it
     * into the whole view height.
     */
    private fun providerDeleteHoldSpace(context: Context): Float {
        return context.resources.getDimensionPixelSize(R.dimen.kg_settings_red_dot_hold_space)
            .toFloat()
    }

    private fun provideApplyButtonHeight(context: Context): Float {
        return context.resources.getDimensionPixelSize(
            R.dimen.kg_settings_template_apply_button_height
        ).toFloat()
    }

    private fun provideApplyButtonMargin(context: Context): Float {
        return context.resources.getDimensionPixelSize(
            R.dimen.kg_settings_template_apply_button_margin_top
        ).toFloat()
    }

    //获取横竖切换时的模板容器宽度
    fun provideTemplateContainerWidth(context: Context): Int {
        // Branches in the same order as provideSettingsViewWidth but reads item template widths.
        // This value also drives provideTemplateContainerHeight, so changing it changes every
        // height built on it.
        return when {
            DeviceUtil.isPad() -> {
                if (DeviceUtil.isDisplayLandScape(context)) {
                    if (DeviceUtil.isInFreeform(context)) {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_pad_dktmode_item_template_width_land
                        )
                    } else {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_pad_item_template_width_land
                        )
                    }
                } else {
                    context.resources.getDimensionPixelSize(
                        R.dimen.kg_settings_pad_item_template_width_port
                    )
                }
            }
            DeviceUtil.isFold() -> {
                when {
                    DeviceUtil.isDisplayLandScape(context) -> {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_fold_item_template_width_land
                        )
                    }
                    DeviceUtil.isLargeDisplay(context) -> {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_fold_item_template_width_port
                        )
                    }
                    else -> {
                        context.resources.getDimensionPixelSize(
                            R.dimen.kg_settings_item_template_width
                        )
                    }
                }
            }
            else -> context.resources.getDimensionPixelSize(R.dimen.kg_settings_item_template_width)
        }
    }

    //获取横竖切换时的模板容器高度
    fun provideTemplateContainerHeight(context: Context): Int {
        // Height is derived from the width through CrossListViewUtil with zero vertical padding,
        // then truncated to whole pixels, so 812.7 becomes 812.
        return CrossListViewUtil.calculateTemplateContainerHeight(
            context = context,
            width = provideTemplateContainerWidth(context).toFloat(),
            ctlPaddingV = 0f
        ).toInt()
    }

    //获取横竖切换时的模板容器圆角
    fun provideTemplateRadius(context: Context): Int {
        // Unlike the spacing and sizes, every fold gets the fold radius whatever its display size.
        return when {
            DeviceUtil.isPad() -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_pad_item_template_radius
            )
            DeviceUtil.isFold() -> context.resources.getDimensionPixelSize(
                R.dimen.kg_settings_fold_item_template_radius
            )
            else -> context.resources.getDimensionPixelSize(R.dimen.kg_settings_item_template_radius)
        }
    }

    //获取显示真实尺寸
    fun requireDisplayRealSize(context: Context) = Point().also {
        // A context with no display of its own measures the default display; with no display at
        // all the returned Point stays at 0,0.
        val display = try {
            context.display
        } catch (e: UnsupportedOperationException) {
            context.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)
        }
        // getRealSize writes into the Point being built, which is what the function returns.
        display?.getRealSize(it)
    }

    /**
     * A float read from a dimension resource with getFloat. Pads choose by orientation, while
     * folds and other devices each use a single value. SettingsPagerMarginTransformer reads it as
     * the minimum page scale on every transform, so a change here alters the page gaps on the next
     * transform.
     */
    fun provideTemplateScale(context: Context): Float {
        return when {
            DeviceUtil.isPad() -> {
                if (DeviceUtil.isDisplayLandScape(context)) {
                    context.resources.getFloat(R.dimen.kg_settings_pad_template_scale_land)
                } else {
                    context.resources.getFloat(R.dimen.kg_settings_pad_template_scale_port)
                }
            }
            DeviceUtil.isFold() -> {
                context.resources.getFloat(R.dimen.kg_settings_fold_template_scale)
            }
            else -> context.resources.getFloat(R.dimen.kg_settings_template_scale)
        }
    }

    /**
     * Returns a drawable resource id, not a size. The fold branch checks landscape, then large
     * display, then falls back to the phone placeholder.
     */
    fun provideDeskTopIconDrawable(context: Context): Int {
        return when {
            DeviceUtil.isPad() -> {
                if (DeviceUtil.isDisplayLandScape(context)) {
                    R.drawable.kg_settings_negative_desktop_placeholder_pad_land
                } else {
                    R.drawable.kg_settings_negative_desktop_placeholder_pad_port
                }
            }
            DeviceUtil.isFold() -> {
                if (DeviceUtil.isDisplayLandScape(context)) {
                    R.drawable.kg_settings_negative_desktop_placeholder_fold_land
                } else if (DeviceUtil.isLargeDisplay(context)) {
                    R.drawable.kg_settings_negative_desktop_placeholder_fold_port
                } else {
                    R.drawable.kg_settings_negative_desktop_placeholder
                }
            }
            else -> R.drawable.kg_settings_negative_desktop_placeholder
        }
    }
}
