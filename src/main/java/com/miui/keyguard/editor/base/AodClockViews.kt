/*
 * Groups an AOD root view with its nullable clock views.
 */
package com.miui.keyguard.editor.base

import android.view.View

data class AodClockViews(var rootView: View? = null, val clockViews: MutableList<Any?> = arrayListOf())
