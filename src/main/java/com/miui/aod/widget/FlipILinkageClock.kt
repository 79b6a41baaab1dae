/*
 * Contract for flip-screen linkage clocks that are told when the display rotation changes.
 */
package com.miui.aod.widget

interface FlipILinkageClock {
    fun onRotationChanged()
}
