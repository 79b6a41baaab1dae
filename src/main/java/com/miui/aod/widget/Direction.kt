/*
 * Names where a camera cutout sits: left, right, or nowhere.
 */
package com.miui.aod.widget

enum class Direction {
    CAMERA_CUTOUT_ON_THE_LEFT,
    CAMERA_CUTOUT_ON_THE_RIGHT,
    CAMERA_CUTOUT_ON_NONE
}
