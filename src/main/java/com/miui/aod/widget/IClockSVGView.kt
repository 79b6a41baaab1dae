package com.miui.aod.widget

/**
 * Marker interface that declares no members of its own.
 */
interface IClockSVGView
