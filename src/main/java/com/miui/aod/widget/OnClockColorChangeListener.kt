package com.miui.aod.widget

interface OnClockColorChangeListener {
    /**
     * Handle aod clock color updates
     */
    fun updateClockColor(color: Int)
}
