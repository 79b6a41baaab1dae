/*
 * Identifiers for the date-only clock bean and the magazine-C style type.
 */
package com.miui.keyguard.editor.edit.magazineclock

internal const val DATE_ONLY_CLOCK_ID = "magazine_c_date_only"

internal const val STYLE_TYPE_MAGAZINE_C = "magazine_c"
