/*
 * A plain holder that wraps the inflated page view and keeps no extra state.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FilterColorViewPagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
