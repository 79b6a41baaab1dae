/*
 * Drives the pad style list: each entry of mDataList is a StyleListViewModel.StyleListType that
 * picks its row's view type and its list type. View type 123 inflates a PadStyleListItemView
 * wrapped in StyleListViewHolder. That holder's bind hands the row a nested adapter from
 * getAdapter, which caches one adapter per list type string in mAdapterMap. View type 125 inflates
 * a PadSettingsView in a plain ViewHolder whose bind does nothing. Every read of mDataList is
 * guarded by a position check.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.R;
import com.miui.aod.settings.PadSettingsView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PadStyleListAdapter extends RecyclerView.Adapter<PadStyleListAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * volatile makes a reference written by setData visible to other threads that read it.
     */
    private volatile List mDataList;
    private final LayoutInflater mLayoutInflater;
    /**
     * Maps a list type string to the nested adapter built for it, so rows that share a list type
     * reuse one adapter instance.
     */
    private final Map mAdapterMap = new ArrayMap<>();

    public static PadStyleListAdapter newInstance(Context context) {
        return new PadStyleListAdapter(context);
    }

    private PadStyleListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
    }

    /**
     * Swaps only the list reference and sends no change notification, so the RecyclerView keeps
     * its current rows until it is notified.
     */
    public void setData(List list) {
        mDataList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 123 or 125 fails with IllegalArgumentException.
        switch (viewType) {
            case 123:
                PadStyleListItemView itemView =
                        (PadStyleListItemView) mLayoutInflater.inflate(R.layout.pad_style_list_item_layout, parent, false);
                return new StyleListViewHolder(itemView);
            case 125:
                PadSettingsView settingsView =
                        (PadSettingsView) mLayoutInflater.inflate(R.layout.pad_settings_item_layout, parent, false);
                return new ViewHolder(settingsView);
            default:
                throw new IllegalArgumentException("wrong viewType");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions outside the list leave the holder untouched instead of throwing.
        if (position >= 0 && position < mDataList.size()) {
            holder.bind((StyleListViewModel.StyleListType) mDataList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind. Non-Boolean payloads, and rows that are not
        // StyleListViewHolder, are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // A Boolean payload only refreshes the title info of a style list row.
            for (Object o : payloads) {
                if (o instanceof Boolean
                        && holder instanceof StyleListViewHolder
                        && position >= 0
                        && position < mDataList.size()) {
                    ((StyleListViewHolder) holder).bindTitleInfo((StyleListViewModel.StyleListType) mDataList.get(position));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to 0 for positions outside the list.
        if (position >= 0 && position < mDataList.size()) {
            return ((StyleListViewModel.StyleListType) mDataList.get(position)).getViewType();
        }
        return 0;
    }

    /**
     * Returns the cached adapter for the entry's list type. On a miss it asks the entry to create
     * one with a null second argument, and caches the result only when it is non-null, so a null
     * result is retried on the next bind. Example: two entries that both report list type "A" get
     * the same adapter object.
     */
    private RecyclerView.Adapter getAdapter(StyleListViewModel.StyleListType styleListType) {
        String listType = styleListType.getListType();
        if (mAdapterMap.containsKey(listType)) {
            return (RecyclerView.Adapter) mAdapterMap.get(listType);
        }
        RecyclerView.Adapter adapter = styleListType.createAdapter(mContext, null);
        if (adapter != null) {
            mAdapterMap.put(listType, adapter);
        }
        return adapter;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Only style list rows get the per-row recycle call; settings rows skip it.
        if (viewHolder instanceof StyleListViewHolder) {
            ((StyleListViewHolder) viewHolder).recycle();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }

        void bind(StyleListViewModel.StyleListType styleListType) {
        }
    }

    /**
     * Row holder for view type 123. It keeps the inflated PadStyleListItemView typed so that bind
     * can pass it an adapter.
     */
    class StyleListViewHolder extends ViewHolder {
        private final PadStyleListItemView mItemView;

        StyleListViewHolder(PadStyleListItemView padStyleListItemView) {
            super(padStyleListItemView);
            mItemView = padStyleListItemView;
        }

        @Override
        void bind(StyleListViewModel.StyleListType styleListType) {
            // PadStyleListItemView.setAdapter casts the adapter to PadStyleCategoryAdapter, so the
            // entry's createAdapter has to return that type.
            mItemView.setAdapter(getAdapter(styleListType));
        }

        void bindTitleInfo(StyleListViewModel.StyleListType styleListType) {
        }

        public void recycle() {
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VIEW_TYPE {
    }
}
