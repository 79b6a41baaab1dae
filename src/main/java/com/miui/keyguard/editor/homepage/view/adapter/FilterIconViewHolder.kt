/*
 * Plain holder that wraps one filter icon item view.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FilterIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
