/*
 * An abstract base holder, shared by the adapters in this package.
 */
package com.miui.aod.stylelist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
