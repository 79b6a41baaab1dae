/*
 * Stores nine on/off flags for hierarchy checks, one for each of three screen kinds (small, large
 * portrait, large landscape) times three modes (plain, dual clock, with notification). The plain
 * and notification flags start true and the dual-clock ones start false. updateFrom overwrites
 * flags from a map keyed by fixed strings, copy makes an independent snapshot, and
 * getCurrentScreenHierarchy picks one flag for a screen state and clock mode.
 */
package com.miui.keyguard.editor.data.bean

class LargeScreenHierarchyEnable(
    var smallScreenHierarchyEnable: Boolean = true,
    var smallScreenHierarchyEnableInDualClock: Boolean = false,
    var smallScreenWithNotificationHierarchyEnable: Boolean = true,

    var largeScreenPortHierarchyEnable: Boolean = true,
    var largeScreenPortHierarchyEnableInDualClock: Boolean = false,
    var largeScreenPortWithNotificationHierarchyEnable: Boolean = true,

    var largeScreenLandHierarchyEnable: Boolean = true,
    var largeScreenLandHierarchyEnableInDualClock: Boolean = false,
    var largeScreenLandWithNotificationHierarchyEnable: Boolean = true
) {
    /**
     * Written by hand because this is not a data class; the new instance carries all nine flags,
     * so later updateFrom calls on either object leave the other unchanged.
     */
    fun copy(): LargeScreenHierarchyEnable {
        return LargeScreenHierarchyEnable(
            smallScreenHierarchyEnable = smallScreenHierarchyEnable,
            smallScreenHierarchyEnableInDualClock = smallScreenHierarchyEnableInDualClock,
            smallScreenWithNotificationHierarchyEnable = smallScreenWithNotificationHierarchyEnable,

            largeScreenPortHierarchyEnable = largeScreenPortHierarchyEnable,
            largeScreenPortHierarchyEnableInDualClock = largeScreenPortHierarchyEnableInDualClock,
            largeScreenPortWithNotificationHierarchyEnable =
                largeScreenPortWithNotificationHierarchyEnable,

            largeScreenLandHierarchyEnable = largeScreenLandHierarchyEnable,
            largeScreenLandHierarchyEnableInDualClock =
                largeScreenLandHierarchyEnableInDualClock,
            largeScreenLandWithNotificationHierarchyEnable =
                largeScreenLandWithNotificationHierarchyEnable,
        )
    }

    // 2 = large screen portrait, 3 = large screen landscape, anything else = small screen
    fun getCurrentScreenHierarchy(currentScreenState: Int, dualClock: Boolean): Boolean {
        // This method reads only the plain and dual-clock flags, not the with-notification ones.
        // For example, state 2 with dualClock true returns
        // largeScreenPortHierarchyEnableInDualClock, false by default, while state 0 with
        // dualClock false falls through to smallScreenHierarchyEnable, true by default.
        return when (currentScreenState) {
            2 -> if (dualClock) largeScreenPortHierarchyEnableInDualClock else largeScreenPortHierarchyEnable

            3 -> if (dualClock) largeScreenLandHierarchyEnableInDualClock else largeScreenLandHierarchyEnable

            else -> if (dualClock) smallScreenHierarchyEnableInDualClock else smallScreenHierarchyEnable
        }
    }

    /**
     * Only keys present in the map change a flag; absent keys keep their current value and other
     * keys are ignored, so an empty map changes nothing. For example,
     * {"hierarchy_check_large_screen_land": false} clears only largeScreenLandHierarchyEnable.
     */
    fun updateFrom(newResult: Map<String, Boolean>) {
        newResult["hierarchy_check_small_screen"]?.let { smallScreenHierarchyEnable = it }
        newResult["hierarchy_check_small_screen_dual_clock"]?.let { smallScreenHierarchyEnableInDualClock = it }
        newResult["hierarchy_check_small_screen_with_notification"]?.let { smallScreenWithNotificationHierarchyEnable = it }

        newResult["hierarchy_check_large_screen_port"]?.let { largeScreenPortHierarchyEnable = it }
        newResult["hierarchy_check_large_screen_port_dual_clock"]?.let { largeScreenPortHierarchyEnableInDualClock = it }
        newResult["hierarchy_check_large_screen_port_with_notification"]?.let { largeScreenPortWithNotificationHierarchyEnable = it }

        newResult["hierarchy_check_large_screen_land"]?.let { largeScreenLandHierarchyEnable = it }
        newResult["hierarchy_check_large_screen_land_dual_clock"]?.let { largeScreenLandHierarchyEnableInDualClock = it }
        newResult["hierarchy_check_large_screen_land_with_notification"]?.let { largeScreenLandWithNotificationHierarchyEnable = it }

    }
}
