/*
 * Single-method callback that is invoked with an Int when a list item is clicked.
 */
package com.miui.keyguard.shortcuts.list

fun interface OnItemClickListener {
    fun onItemClick(position: Int)
}
