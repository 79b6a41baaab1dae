/*
 * Sets item offsets for a horizontal RecyclerView: every item gets mItemMargin on its left, and
 * the first and last items get mItemMarginStart on their outer edge, mirrored when
 * Utils.isLayoutRtl() is true.
 */
package com.miui.aod.components.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.Utils;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int mItemMarginStart;
    private final int mItemMargin;

    public MarginItemDecoration(int itemMarginStart, int itemMargin) {
        mItemMarginStart = itemMarginStart;
        mItemMargin = itemMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = mItemMargin;
        int padding = mItemMarginStart;
        // Left-to-right example with start 20 and gap 8: the first item has left 20, middle items
        // have left 8, and the last item has left 8 and right 20. A null adapter skips the
        // last-item case.
        if (parent.getChildLayoutPosition(view) == 0) {
            if (!Utils.isLayoutRtl()) {
                outRect.left = padding;
            } else {
                outRect.right = padding;
            }
        } else if (parent.getAdapter() != null && parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
            if (!Utils.isLayoutRtl()) {
                outRect.right = padding;
            } else {
                outRect.left = padding;
            }
        }
    }

}
