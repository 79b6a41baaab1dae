/*
 * Turns the full-screen AOD disable reason kept in secure settings into a tip string: the stored
 * bit mask is read (0 when unset), and an empty string comes back when none of the listed bits is
 * set.
 */
package com.miui.aod.fullaod

import android.content.Context
import com.miui.aod.R
import com.miui.aod.utils.MiuiSettingsUtils

fun getToastReason(context: Context): String {
    return getToastReason(
        context,
        MiuiSettingsUtils.Secure.getInt(context.contentResolver, "full_screen_aod_disable_reason", 0)
    )
}

// reason is a bit mask; the first matching bit in this order picks the tip
private fun getToastReason(context: Context, reason: Int): String {
    // Example: a mask of 10 has bits 8 and 2 set, and this branch is checked first, so the
    // power-off tip is shown.
    return if (reason and 8 != 0) {
        context.getString(R.string.full_aod_disable_tip_reason_power_off)
    } else if (reason and 2 != 0) {
        context.getString(R.string.full_aod_disable_tip_reason_high_power)
    } else if (reason and 4 != 0) {
        context.getString(R.string.full_aod_disable_tip_reason_speaker_occupied)
    } else if (reason and 1 != 0) {
        context.getString(R.string.full_aod_disable_tip_reason_screen_temperature)
    } else if (reason and 0x20 != 0) {
        context.getString(R.string.full_aod_disable_tip_reason_low_power_mode)
    } else {
        ""
    }
}
