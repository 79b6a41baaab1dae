/*
 * Forwards any row click to the fragment's selection update, passing null when the position lies
 * outside the adapter's current list.
 */
package com.miui.keyguard.editor.history

import android.view.View

class ItemSelectListener(
    private val adapter: HistoryAdapter,
    private val fragment: HistoryFragment
) : (Int, View) -> Unit {
    override fun invoke(position: Int, v: View) {
        val template = adapter.currentList.getOrNull(position)
        fragment.updateItemSelected(position, template)
    }
}
