/*
 * A style-list entry for the user's saved styles, with list type "my_aod_style" and view type 123.
 * updateData keeps the latest history data and passes it on to the adapter once createAdapter has
 * built one. createAdapter fills a new adapter with whatever data is held at that time, which may
 * be null. Clicks are enabled only when the count is above 1, and the right-hand value is the
 * count, or "0" when there is no data.
 */
package com.miui.aod.stylelist;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.history.HistorySubViewModel;
import com.miui.aod.history.MyStyleAdapter;

public class MyStyleListType implements StyleListViewModel.StyleListType {
    private HistorySubViewModel.HistorySubData mHistorySubData;
    private MyStyleAdapter myStyleAdapter;

    @Override
    public String getListType() {
        return "my_aod_style";
    }

    @Override
    public boolean isClickEnable() {
        return mHistorySubData != null && mHistorySubData.mCount > 1;
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, LifecycleOwner lifecycleOwner) {
        myStyleAdapter = new MyStyleAdapter(context);
        myStyleAdapter.onChanged(mHistorySubData);
        return myStyleAdapter;
    }

    public void updateData(HistorySubViewModel.HistorySubData data) {
        mHistorySubData = data;
        if (myStyleAdapter != null && data != null) {
            myStyleAdapter.onChanged(data);
        }
    }

    @Override
    public String getValueRight() {
        return mHistorySubData == null ? "0" : String.valueOf(mHistorySubData.mCount);
    }

    @Override
    public int getViewType() {
        return 123;
    }
}
