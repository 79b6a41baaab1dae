/*
 * Receives an observed touch event and returns a Boolean result.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.view.MotionEvent

interface ObserverClickListener {
    fun onObserveTouchClick(ev: MotionEvent): Boolean
}
