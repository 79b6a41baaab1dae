@file:JvmName("LinkageClockKt")

package com.miui.aod.widget

// Gradient index applied to the clock view when binding
var gradientIndex = 0
