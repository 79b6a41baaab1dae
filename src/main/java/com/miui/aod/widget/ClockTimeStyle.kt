/*
 * Lists the four clock time styles, each with a string key used for lookup.
 */
package com.miui.aod.widget

enum class ClockTimeStyle(val value: String) {
    CLOCK_TIME_STYLE_1("clock_time_style_1"),
    CLOCK_TIME_STYLE_2("clock_time_style_2"),
    CLOCK_TIME_STYLE_3("clock_time_style_3"),
    CLOCK_TIME_STYLE_4("clock_time_style_4"),
}
