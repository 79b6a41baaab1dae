/*
 * Sends partial-update notifications for one item to a RecyclerView adapter held through a weak
 * reference; once the adapter is collected, the calls do nothing.
 */
package com.miui.aod.stylelist

import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class DataChangedCallback(adapter: RecyclerView.Adapter<*>) {
    private val weakAdapter: WeakReference<RecyclerView.Adapter<*>>

    /**
     * Payloads true, then 1 only when underFilmDifferent, then 2 go out as separate
     * notifyItemChanged calls.
     */
    fun onDataChanged(position: Int, underFilmDifferent: Boolean) {
        weakAdapter.get()?.notifyItemChanged(position, true);
        if (underFilmDifferent) {
            weakAdapter.get()?.notifyItemChanged(position, 1);
        }
        weakAdapter.get()?.notifyItemChanged(position, 2);
    }

    init {
        weakAdapter = WeakReference(adapter)
    }
}
