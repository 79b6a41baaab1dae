/*
 * Grid item decoration that splits a fixed spacing across columns so every cell gets equal width.
 * It can also add spacing on the outer edges. The last row gets a fixed bottom offset.
 */
package com.miui.aod.history;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean includeEdge;
    private final int spacing;
    private final int spanCount;

    public GridSpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With edges, each column's left and right share the spacing so outer gaps equal inner
            // gaps. For spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column 1
            // gets 20 and 20, column 2 gets 10 and 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, the outer sides get nothing. For spanCount 3 and spacing 30: column 0
            // gets left 0 and right 20, column 1 gets 10 and 10, column 2 gets 20 and 0. Only rows
            // after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
        // An item is in the last row when its one-based row number equals the total row count.
        // With 7 items and 3 columns, positions 6 to 6 give ceil(7/3) = 3, but position 5 gives 2.
        // This overrides any bottom set above.
        if (parent.getAdapter() != null && getLineCount(position + 1) == getLineCount(parent.getAdapter().
                getItemCount())) {
            outRect.bottom = 210;
        }
    }

    /**
     * Number of rows needed for count items, rounded up: ceil(count / spanCount).
     */
    private int getLineCount(int count) {
        return (int) Math.ceil(count * 1.0 / spanCount);
    }
}
