/*
 * Plain holder that only wraps a page container view.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class EditorDialogPagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
