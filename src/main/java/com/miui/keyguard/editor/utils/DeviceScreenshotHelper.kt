package com.miui.keyguard.editor.utils

/**
 * Hierarchy check switches for each layout variant. Only the small-screen layout with
 * notifications is enabled. Built on first access.
 */
internal val screenHierarchyEnableForShader by lazy {
    mapOf(
        "hierarchy_check_large_screen_land" to false,
        "hierarchy_check_large_screen_land_dual_clock" to false,
        "hierarchy_check_large_screen_land_with_notification" to false,
        "hierarchy_check_large_screen_port" to false,
        "hierarchy_check_large_screen_port_dual_clock" to false,
        "hierarchy_check_large_screen_port_with_notification" to false,
        "hierarchy_check_small_screen" to false,
        "hierarchy_check_small_screen_dual_clock" to false,
        "hierarchy_check_small_screen_with_notification" to true
    )
}
