/*
 * Adds horizontal spacing between list items, with a wider margin at both ends of the list that
 * follows the layout direction.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.R;
import com.miui.aod.Utils;

class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int first_item_space;
    private final int item_space;

    SpacesItemDecoration(Context context) {
        item_space = context.getResources().getDimensionPixelSize(R.dimen.pad_item_rect_space);
        first_item_space = context.getResources().getDimensionPixelSize(R.dimen.pad_margin_start_r);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Every item starts with item_space on the left. Position 0 gets first_item_space on its
        // leading edge, and the last position gets it on its trailing edge. In RTL the first item
        // keeps item_space on the left and gains first_item_space on the right. With a single item
        // only the position 0 branch runs, so its trailing edge gets nothing extra.
        rect.left = item_space;
        if (recyclerView.getChildLayoutPosition(view) == 0) {
            if (!Utils.isLayoutRtl()) {
                rect.left = first_item_space;
            } else {
                rect.right = first_item_space;
            }
        } else if (recyclerView.getChildLayoutPosition(view) == state.getItemCount() - 1) {
            if (!Utils.isLayoutRtl()) {
                rect.right = first_item_space;
            } else {
                rect.left = first_item_space;
            }
        }
    }
}
