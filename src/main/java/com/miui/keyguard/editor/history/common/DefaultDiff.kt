/*
 * Supplies a DiffUtil item callback for any type. It matches items by reference and compares
 * contents with equals.
 */
package com.miui.keyguard.editor.history.common

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * An item is the same object; its content is the same when the items are equal.
 */
fun <T : Any> getDefaultDiff(): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
    // Uses reference identity, so two equal but distinct instances count as different items.
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem === newItem

    // For a type without its own equals, this is also reference identity.
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
