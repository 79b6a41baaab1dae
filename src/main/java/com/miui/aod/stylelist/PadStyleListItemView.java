/*
 * A row that shows style choices in a three-column vertical grid and tracks which one is selected.
 * onFinishInflate finds the inner RecyclerView and installs the grid, so it has to run before
 * setAdapter or setAnimator. setAdapter parses the stored big-time style JSON through Utils and
 * Gson, and saves the first style as the default when no label is stored. It then marks the saved
 * label as selected in the adapter and remembers that label's index in mLastSelect. onAodItemClick
 * uses that index to clear the old cell's background, and handleUpdateTime passes time-format
 * changes to the attached cells.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.widget.ITimeUpdate;
import com.miui.aod.util.DeviceInfo;

import java.util.List;

import miuix.recyclerview.widget.RecyclerView;

public class PadStyleListItemView extends LinearLayout implements ITimeUpdate, PadStyleCategoryAdapter.OnAodItemClickListener {
    /**
     * Adapter index of the selected style. It starts at 0 and is updated by setAdapter and
     * onAodItemClick.
     */
    private int mLastSelect = 0;
    GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    public PadStyleListItemView(Context context) {
        this(context, null);
    }

    public PadStyleListItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PadStyleListItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.pad_style_list_item_layout);
        // On low-memory devices the recycled pool keeps no views of type 23, so those cells are
        // inflated anew rather than reused from the pool.
        if (DeviceInfo.isLowMemDevice()) {
            mRecyclerView.getRecycledViewPool().setMaxRecycledViews(23, 0);
        }
        // Three spans per row: with 7 styles the grid lays out rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mLayoutManager = gridLayoutManager;
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void setAnimator(RecyclerView.ItemAnimator itemAnimator) {
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // The cast ties this view to PadStyleCategoryAdapter. Registering this view as the
        // listener lets the adapter report clicks to onAodItemClick.
        PadStyleCategoryAdapter padStyleCategoryAdapter = (PadStyleCategoryAdapter) adapter;
        padStyleCategoryAdapter.setAodItemClickListener(this);
        List data = padStyleCategoryAdapter.getData();
        String aodUsingCategoryParam = Utils.getAodUsingCategoryParam(getContext(), CategoryConstants.CATEGORY_BIG_TIME);
        BigTimeCategoryInfo bigTimeCategoryInfo = new Gson()
                .fromJson(aodUsingCategoryParam, BigTimeCategoryInfo.class);
        String label = bigTimeCategoryInfo.getLabel();
        // No style saved yet: fall back to the first one and store it.
        if (label == null) {
            // Relies on data holding at least one item whose mProductsBean is a
            // BigTimeCategoryInfo. This default has the notification icon, battery icon and date
            // and time switched on before it is saved as JSON.
            bigTimeCategoryInfo = (BigTimeCategoryInfo) ((StyleCategoryAdapter.CategoryData) data.get(0)).mProductsBean;
            bigTimeCategoryInfo.switchOnNotificationIcon(true);
            bigTimeCategoryInfo.switchOnBatteryIcon(true);
            bigTimeCategoryInfo.switchOnDateAndTime(true);
            String json = new Gson().toJson(bigTimeCategoryInfo);
            // Saves the category name first, then its JSON, both under the big-time category.
            Utils.setAodUsingCategoryName(getContext(), CategoryConstants.CATEGORY_BIG_TIME);
            Utils.setAodUsingCategory(getContext(), CategoryConstants.CATEGORY_BIG_TIME, json);
        }
        String selectedLabel = bigTimeCategoryInfo.getLabel();
        padStyleCategoryAdapter.setSelect(selectedLabel);
        // Scans every item, so if several share the selected label the last index wins. With no
        // match, mLastSelect keeps its previous value.
        for (int i = 0; i < data.size(); i++) {
            StyleCategoryAdapter.CategoryData categoryData = (StyleCategoryAdapter.CategoryData) data.get(i);
            if (categoryData != null) {
                StyleInfo styleInfo = categoryData.mProductsBean;
                if (styleInfo != null && styleInfo.getLabel().equals(selectedLabel)) {
                    mLastSelect = i;
                }
            }
        }
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void handleUpdateTime(boolean is24HourFormat) {
        // Only children currently attached to the RecyclerView are reached.
        int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mRecyclerView.getChildAt(i);
            if (childAt instanceof ITimeUpdate) {
                ((ITimeUpdate) childAt).handleUpdateTime(is24HourFormat);
            }
        }
    }

    @Override
    public void onAodItemClick(int position) {
        // Clicking the cell that is already selected changes nothing.
        if (position == mLastSelect) {
            return;
        }
        LinearLayoutManager linearLayoutManager = mLayoutManager;
        if (linearLayoutManager != null) {
            // findViewByPosition returns null when the old cell is not laid out, so the background
            // is cleared only for a cell that is on screen.
            View view = linearLayoutManager.findViewByPosition(mLastSelect);
            if (view != null) {
                view.setBackground(null);
            }
        }
        // Recorded even when the old view was not found, so the next click clears the background
        // at this position.
        mLastSelect = position;
    }
}
