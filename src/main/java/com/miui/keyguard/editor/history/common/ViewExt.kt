/*
 * Adds a debounced click listener. The timestamp is one file-level value shared by every view, so
 * a click on one view can suppress a click on another.
 */
package com.miui.keyguard.editor.history.common

import android.view.View

private var lastTime = 0L

/**
 * 防抖动点击事件
 */
fun View.clickNoRepeat(interval: Long = 500, onClick: (View) -> Unit) {
    setOnClickListener {
        val current = System.currentTimeMillis()
        if (current < lastTime) {
            lastTime = 0
        }
        if (lastTime != 0L && (current - lastTime < interval)) {
            // Suppressed clicks still refresh the timestamp, so steady rapid tapping stays
            // blocked.
            lastTime = current
            return@setOnClickListener
        }
        lastTime = current
        onClick(it)
    }
}
