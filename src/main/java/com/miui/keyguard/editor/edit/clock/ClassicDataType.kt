/*
 * Kind of data a selectable style shows: text, weather or health.
 */
package com.miui.keyguard.editor.edit.clock

enum class ClassicDataType {
    TEXT,
    WEATHER,
    HEALTH
}
