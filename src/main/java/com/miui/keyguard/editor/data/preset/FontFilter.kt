/*
 * Defines the font filter presets for each template. A FontFilter pairs a list of target title
 * strings with one FilterGroup array per target, and getCurrentFilterData returns the array for a
 * target index. Each template below is built lazily on first access. Each FilterGroup takes its
 * colors from DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS). The glow group (id 3) then
 * locks its colors and blocks ids 0 and 13 from selection. Finally each group's support flag is
 * read from FILTER_SUPPORT_INFO, with unlisted ids counting as supported. FILTER_SUPPORT_INFO is a
 * top-level value, so its DeviceConfig checks run once, when this file's properties are
 * initialized.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.clock.utils.DeviceConfig
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

class FontFilter(
    //标题Id
    val targetTitleResId: Array<Int>,
    //滤镜组
    val filterGroups: Array<out Array<out FilterGroup>>,
    //是否支持不同颜色
    val supportDifferentColor: Boolean = false,
) {
    //是否可修改
    val targetMutable: Array<Boolean?> by lazy { arrayOfNulls<Boolean?>(2).apply{
        // The array is created on first read with two slots, both true. Its elements stay
        // writable, so callers can change them later.
        this[0] = true
        this[1] = true
    } }

    /**
     * contentEquals on the outer array compares the inner FilterGroup arrays by identity, not
     * element by element. Two FontFilters are equal only when they share the same inner array
     * objects and their title ids match by value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FontFilter

        if (!targetTitleResId.contentEquals(other.targetTitleResId)) return false
        if (!filterGroups.contentEquals(other.filterGroups)) return false
        if (supportDifferentColor != other.supportDifferentColor) return false

        return true
    }

    /**
     * This matches equals: the inner arrays add their identity hashes, while the titles and the
     * flag add their values.
     */
    override fun hashCode(): Int {
        var result = targetTitleResId.contentHashCode()
        result = 31 * result + filterGroups.contentHashCode()
        result = 31 * result + supportDifferentColor.hashCode()
        return result
    }

    /**
     * Returns the cached array itself, not a copy. dynamicTextIndex must be below
     * filterGroups.size: only 0 for the single-target eastern, oversize, pad and pet filters, and
     * 0 to 2 for magazine C styles 2 and 5. A larger index throws ArrayIndexOutOfBoundsException.
     */
    fun getCurrentFilterData(dynamicTextIndex: Int): Array<out FilterGroup> = filterGroups[dynamicTextIndex]

    override fun toString(): String {
        return "FontFilter(targetTitleResId=${targetTitleResId.contentToString()}, filterGroups=${filterGroups.contentToString()}, supportDifferentColor=$supportDifferentColor)"
    }
}

// Filter type id -> whether the device supports that effect
val FILTER_SUPPORT_INFO: Map<Int, Boolean> = mapOf(
    0 to true,
    1 to true,
    2 to DeviceConfig.supportDiffEffect(),
    4 to DeviceConfig.supportGradientEffect(),
    3 to DeviceConfig.supportGlowEffect()
)
/**
 * Maps each template key to its own PresetColorInfo, each built with default arguments by a
 * separate constructor call. Looking up a key not listed here returns null.
 */
val PRESET_FILTER_COLOR_SELECT_INFO: Map<String, PresetColorInfo> = mapOf(
    "rhombus" to PresetColorInfo(),
    "classic" to PresetColorInfo(),
    "classic_plus" to PresetColorInfo(),
    "classic_max" to PresetColorInfo(),
    "magazine_a" to PresetColorInfo(),
    "magazine_b" to PresetColorInfo(),
    "magazine_c" to PresetColorInfo(),
    "doodle" to PresetColorInfo(),
    "smart_frame" to PresetColorInfo(),
    "eastern_a" to PresetColorInfo(),
    "eastern_b" to PresetColorInfo(),
    "eastern_c" to PresetColorInfo(),
    "oversize_a" to PresetColorInfo(),
    "oversize_b" to PresetColorInfo(),
    "pad_exclusive_a" to PresetColorInfo(),
    "pad_exclusive_b" to PresetColorInfo(),
    "pad_exclusive_c" to PresetColorInfo()
)
/**
 * Two maps with the same shape, keyed by filter ids 0 to 4, each value a separate
 * FilterTypeSelectInfo. Every filter starts on color 0 except glow (id 3), which starts on 1,
 * because the glow groups below mark color 0 as not selectable.
 */
private val DEFAULT_FILTER_SELECT_TYPE_INFO: Array<Map<Int, FilterTypeSelectInfo>> = arrayOf(
    mapOf(
        0 to FilterTypeSelectInfo(0),
        1 to FilterTypeSelectInfo(0),
        2 to FilterTypeSelectInfo(0),
        4 to FilterTypeSelectInfo(0),
        3 to FilterTypeSelectInfo(1)
    ),
    mapOf(
        0 to FilterTypeSelectInfo(0),
        1 to FilterTypeSelectInfo(0),
        2 to FilterTypeSelectInfo(0),
        4 to FilterTypeSelectInfo(0),
        3 to FilterTypeSelectInfo(1)
    )
)
/**
 * A single shared FilterTypeSelectInfo starting at color 0 and index 0. Because there is only one
 * instance, a change made through any reader is seen by all of them.
 */
private val DEFAULT_UNIQUE_FILTER_SELECT_TYPE_INFO =
    FilterTypeSelectInfo(0)
// Filter colors
val DEFAULT_FILTER_COLORS = arrayOf(
    FilterColor(
        colorId = 0,
        colorDrawable = R.drawable.kg_ic_auto_pick_color,
        colorType = 0,
        mutable = false
    ),
    FilterColor(
        colorId = 1,
        color = -1,
        progressColor = -1,
        mutable = false
    ),
    FilterColor(colorId = 2, color = -5066062, progressColor = -8355712),
    FilterColor(colorId = 3, color = -146496, progressColor = -378834),
    FilterColor(colorId = 4, color = -11596, progressColor = -38395),
    FilterColor(colorId = 5, color = -7500, progressColor = -24827),
    FilterColor(colorId = 6, color = -2894, progressColor = -9984),
    FilterColor(colorId = 7, color = -2099533, progressColor = -7020029),
    FilterColor(colorId = 8, color = -4460348, progressColor = -14824134),
    FilterColor(colorId = 9, color = -4722705, progressColor = -15742262),
    FilterColor(colorId = 10, color = -4007425, progressColor = -13335809),
    FilterColor(colorId = 11, color = -2698755, progressColor = -8951815),
    FilterColor(colorId = 12, color = -473377, progressColor = -1621867),
    FilterColor(
        colorId = 13,
        color = -16777216,
        colorDrawable = R.drawable.kg_ic_color_picker,
        colorType = 2,
        mutable = false
    )
)
/**
 * Two targets, each offering the solid, obscure, overlap and glow groups. lazy builds this once,
 * so every caller shares the same FilterGroup objects, and a flag changed through one caller is
 * visible to all.
 */
val CLASSIC_TEMPLATE_FONT_FILTER by lazy {
    // Titles come first, then one group array per title. Every template here keeps the two counts
    // equal, so each title index is also a valid getCurrentFilterData index.
    FontFilter(
        arrayOf(
            R.string.kg_classic_item_type_label, R.string.kg_font_filter_rhombus_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    // Runs inside the glow group's own apply, before the outer apply sets support,
                    // so it touches only this group's colors.
                    colorData.forEach {
                        // Ids 0 and 13 are the DEFAULT_FILTER_COLORS entries with drawables and
                        // colorType 0 and 2. Here only they lose supportSelect; every other glow
                        // color stays selectable.
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        // Every glow color, including 0 and 13, becomes not mutable, and reset()
                        // never restores this flag.
                        it.mutable = false
                    }
                }
            ).apply {
                // Looks up each group's filterId. Ids 0 and 1 map to true, ids 2 and 3 follow
                // DeviceConfig, and an id missing from the map counts as supported. For example,
                // on a device without the diff effect, the overlap group (id 2) gets support
                // false.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    // Same glow lock, applied separately to the second target's own group.
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                // Without this pass the second target's groups would keep the constructor default
                // of true, and unsupported effects would be offered.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Two targets with solid, obscure and overlap but no glow group, so none of the glow locking
 * applies here.
 */
val CLASSIC_PLUS_TEMPLATE_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_classic_plus_item_type_label,
            R.string.kg_font_filter_line_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                // Only overlap (id 2) can end up unsupported here, since ids 0 and 1 always map to
                // true.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                // Same support pass for the second target's groups.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same group layout as the classic filter, but its first target uses the time label.
 */
val CLASSIC_MAX_TEMPLATE_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_classic_item_type_time,
            R.string.kg_font_filter_rhombus_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    // Glow colors are fixed; the auto-pick and picker entries can't be selected
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                // Groups whose effect isn't listed are treated as supported
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    // The second target's glow colors are locked on their own group, separately
                    // from the first target's.
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                // Glow support here follows DeviceConfig.supportGlowEffect(), just as it does for
                // the first target.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Two targets, each with only the solid group. Id 0 always maps to true, so the support pass never
 * turns it off.
 */
val RHOMBUS_TEMPLATE_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_rhombus_item_type_label,
            R.string.kg_font_filter_rhombus_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * The first target offers solid, overlap and glow, and the second drops glow. So index 0 returns
 * three groups and index 1 returns two.
 */
val MAGAZINE_A_B_TEMPLATE_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_magazine_ab_style_label,
            R.string.kg_font_filter_line_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    // Only the first target's glow group is locked, since the second target has
                    // none.
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                // Both of these groups are solid or overlap, so at most the overlap group can
                // become unsupported.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Two targets, each with solid and overlap. Style 4 below uses the same titles and groups, yet
 * equals keeps the two apart, because their inner arrays are distinct objects.
 */
val MAGAZINE_C_STYLE_1_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_magazine_c_date_primary_label,
            R.string.kg_font_filter_magazine_c_date_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                // Support pass for the second target's solid and overlap groups.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Three titles and three group arrays. The first target gets solid and overlap, and the other two
 * only solid, so getCurrentFilterData accepts indexes 0 to 2.
 */
val MAGAZINE_C_STYLE_2_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_magazine_c_date_primary_label,
            R.string.kg_font_filter_magazine_c_2_date_secondary_label,
            R.string.kg_font_filter_magazine_c_2_week_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                // A solid-only array: id 0 always maps to true, so this target is always
                // supported.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Two targets with solid and overlap, titled with the line labels.
 */
val MAGAZINE_C_STYLE_3_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_magazine_c_3_line_primary_label,
            R.string.kg_font_filter_line_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Mirrors style 1 in titles and groups but builds its own objects.
 */
val MAGAZINE_C_STYLE_4_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_magazine_c_date_primary_label,
            R.string.kg_font_filter_magazine_c_date_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Three targets, each with solid and overlap; indexes 0 to 2 are valid.
 */
val MAGAZINE_C_STYLE_5_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_magazine_c_5_week_label,
            R.string.kg_font_filter_magazine_c_5_date_label,
            R.string.kg_font_filter_magazine_c_5_year_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Two targets, each with solid and glow. Each target builds its own glow group, so the glow lock
 * runs once per target.
 */
val DOODLE_TEMPLATE_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(
            R.string.kg_font_filter_doodle_primary_label,
            R.string.kg_font_filter_doodle_secondary_label
        ),
        arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    // Locks the second target's glow colors the same way as the first target's.
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * A single target with solid, obscure and glow, so only index 0 is valid for getCurrentFilterData.
 */
val EASTERN_ART_A_STYLE_1_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same single-target layout of solid, obscure and glow as style 1.
 */
val EASTERN_ART_A_STYLE_2_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same solid, obscure and glow layout, with its own group objects.
 */
val EASTERN_ART_B_STYLE_1_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same solid, obscure and glow layout, with its own group objects.
 */
val EASTERN_ART_B_STYLE_2_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Single target with solid, obscure and glow, built like the eastern filters above.
 */
val TRADITIONAL_CHINA_C_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Single target with solid, overlap and glow. On a device that lacks both the diff and glow
 * effects, only solid stays supported.
 */
val OVERSIZE_A_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same solid, overlap and glow layout as oversize A.
 */
val OVERSIZE_B_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_font_filter_eastern_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                    colorData.forEach {
                        if (it.colorId == 0 || it.colorId == 13) {
                            it.supportSelect = false
                        }
                        it.mutable = false
                    }
                }
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Single target with solid, obscure and overlap, and no glow group.
 */
val PAD_A_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_pad_item_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same layout as pad A, with separate objects.
 */
val PAD_B_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_pad_item_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Same layout as pad A, with separate objects.
 */
val PAD_C_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_pad_item_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
/**
 * Single target with solid, obscure and overlap, titled with the pet label.
 */
val PETS_FONT_FILTER by lazy {
    FontFilter(
        arrayOf(R.string.kg_pet_item_primary_label), arrayOf(
            arrayOf(
                FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
                FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS))
            ).apply {
                // Overlap is the only group here whose support depends on the device.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
