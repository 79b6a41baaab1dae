package com.miui.keyguard.editor.track

/**
 * Measures elapsed wall-clock milliseconds between a begin call and a get call for a string key.
 * The start times are kept in a shared map without synchronization.
 */
object TrackTimeUtils {

    private var sCalTimeMap = HashMap<String, Long>()
    private var sColdStartTime = 0L

    fun beginTimeCalculate(key: String) {
        val startTime = System.currentTimeMillis()
        sCalTimeMap[key] = startTime
    }

    fun getTimeCalculate(key: String): Long {
        val startTime = System.currentTimeMillis()
        // An unknown key gives -1; e.g. begin at 1000 and get at 1250 returns 250 and removes the
        // key, so a second get returns -1.
        val time = sCalTimeMap[key] ?: return -1L
        sCalTimeMap.remove(key)
        return startTime - time
    }

    private fun clearTimeCalculate(key: String) {
        sCalTimeMap.remove(key)
    }

    fun clearStartTimeCalculate() {
        clearTimeCalculate("editor_start")
        sColdStartTime = 0L
    }
}
