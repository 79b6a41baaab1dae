/*
 * Defines three fixed option lists for the classic editor, each entry pairing a string resource
 * label, an integer code and a ClassicDataType. Within each list, entries run in type order: TEXT
 * first, then WEATHER, then HEALTH. Some entries call updateFlags(true, 1) inside apply, which
 * runs on the new bean and returns that same instance, so the list holds the flagged object. The
 * lists are top-level vals built once, so every reader shares the same bean instances.
 */
package com.miui.keyguard.editor.edit.clock

import com.miui.keyguard.editor.R

/**
 * Options for the text area, starting with the empty choice at code 0; both lunar entries are
 * flagged. Its weather and health codes match CONTENT_AREA_DATA except sunrise/sunset, which is
 * 404 here and 403 there, and it has no rainfall or air-pressure entry.
 */
val TEXT_AREA_DATA: List<ClassicSelectorBean> = listOf(
    ClassicSelectorBean(R.string.kg_classic_item_empty, 0, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_date, 100, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_lunar_date, 101, ClassicDataType.TEXT).apply { updateFlags(true, 1) },
    ClassicSelectorBean(R.string.kg_classic_item_lunar_date1, 103, ClassicDataType.TEXT).apply { updateFlags(true, 1) },

    ClassicSelectorBean(R.string.kg_classic_item_temperature, 400, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_air_quality, 401, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_sunrise_or_sunset, 404, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_ultraviolet_ray, 405, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_somatosensory, 406, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_wind, 407, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_humidity, 408, ClassicDataType.WEATHER),

    ClassicSelectorBean(R.string.kg_classic_item_step_number, 500, ClassicDataType.HEALTH),
    ClassicSelectorBean(R.string.kg_classic_item_stand, 504, ClassicDataType.HEALTH)
)

/**
 * Options for the clock area; unlike the other two lists it has no empty entry at code 0, so it
 * holds only clock choices, and its three Chinese-style entries are flagged.
 */
val CLOCK_AREA_DATA: List<ClassicSelectorBean> = listOf(
    ClassicSelectorBean(R.string.kg_classic_item_number_clock, 300, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_chinese_clock, 301, ClassicDataType.TEXT).apply { updateFlags(true, 1) },

    ClassicSelectorBean(R.string.kg_classic_item_number_hour, 302, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_number_min, 303, ClassicDataType.TEXT),

    ClassicSelectorBean(R.string.kg_classic_item_chinese_hour, 304, ClassicDataType.TEXT).apply { updateFlags(true, 1) },
    ClassicSelectorBean(R.string.kg_classic_item_chinese_min, 305, ClassicDataType.TEXT).apply { updateFlags(true, 1) }
)

/**
 * Combined list for the content area: the empty choice, the same six clock entries as
 * CLOCK_AREA_DATA, then date, weather and health entries; its type is inferred as
 * List<ClassicSelectorBean>. Eight entries share the kg_classic_item_date label and differ only by
 * code (200 to 205, 209, 210), so the code, not the label, tells them apart. It also adds rainfall
 * probability (flagged) and air pressure, which TEXT_AREA_DATA lacks.
 */
val CONTENT_AREA_DATA = listOf(
    ClassicSelectorBean(R.string.kg_classic_item_empty, 0, ClassicDataType.TEXT),
    // 文字-时钟
    ClassicSelectorBean(R.string.kg_classic_item_number_clock, 300, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_chinese_clock, 301, ClassicDataType.TEXT).apply { updateFlags(true, 1) },

    ClassicSelectorBean(R.string.kg_classic_item_number_hour, 302, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_number_min, 303, ClassicDataType.TEXT),

    ClassicSelectorBean(R.string.kg_classic_item_chinese_hour, 304, ClassicDataType.TEXT).apply { updateFlags(true, 1) },
    ClassicSelectorBean(R.string.kg_classic_item_chinese_min, 305, ClassicDataType.TEXT).apply { updateFlags(true, 1) },

    // 文字-日期
    ClassicSelectorBean(R.string.kg_classic_item_date, 200, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_date, 202, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_date, 209, ClassicDataType.TEXT).apply { updateFlags(true, 1) },

    ClassicSelectorBean(R.string.kg_classic_item_date, 201, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_date, 210, ClassicDataType.TEXT).apply { updateFlags(true, 1) },

    ClassicSelectorBean(R.string.kg_classic_item_date, 203, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_date, 205, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_date, 204, ClassicDataType.TEXT),

    ClassicSelectorBean(R.string.kg_classic_item_week, 206, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_month, 207, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_day, 208, ClassicDataType.TEXT),
    ClassicSelectorBean(R.string.kg_classic_item_lunar_month_day, 211, ClassicDataType.TEXT).apply { updateFlags(true, 1) },
    ClassicSelectorBean(R.string.kg_classic_item_lunar_year, 212, ClassicDataType.TEXT).apply { updateFlags(true, 1) },


    // 天气
    ClassicSelectorBean(R.string.kg_classic_item_temperature, 400, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_air_quality, 401, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_rainfall_probability, 402, ClassicDataType.WEATHER).apply { updateFlags(true, 1) },
    ClassicSelectorBean(R.string.kg_classic_item_sunrise_or_sunset, 403, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_ultraviolet_ray, 405, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_somatosensory, 406, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_wind, 407, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_humidity, 408, ClassicDataType.WEATHER),
    ClassicSelectorBean(R.string.kg_classic_item_air_pressure, 409, ClassicDataType.WEATHER),

    ClassicSelectorBean(R.string.kg_classic_item_step_number, 500, ClassicDataType.HEALTH),
    ClassicSelectorBean(R.string.kg_classic_item_stand, 504, ClassicDataType.HEALTH)

)
