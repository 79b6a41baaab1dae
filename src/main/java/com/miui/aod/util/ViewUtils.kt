/*
 * Registers onPreDraw on this view through MiuiPreDrawListener.add and returns the listener.
 */
package com.miui.aod.util

import android.view.View

fun View.doOnMiuiPreDraw(onPreDraw: (MiuiPreDrawListener) -> Boolean): MiuiPreDrawListener {
    return MiuiPreDrawListener.add(this, onPreDraw)
}
