/*
 * Maps a value to its fraction between begin and end, and back.
 */
package com.miui.keyguard.shortcuts.utils

object AnimationUtils {
    fun perFromVal(value: Float, begin: Float, end: Float): Float = (value - begin) / (end - begin)
    fun valFromPer(per: Float, begin: Float, end: Float): Float = begin + (end - begin) * per
}
