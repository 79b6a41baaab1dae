/*
 * Diffs two StyleListType lists for DiffUtil. Rows match by list type, a null list counts as
 * empty, and only the my_aod_style row is ever reported as changed, with a Boolean payload.
 */
package com.miui.aod.stylelist;

import androidx.recyclerview.widget.DiffUtil;

import com.miui.aod.stylelist.StyleListViewModel.StyleListType;

import java.util.Collections;
import java.util.List;

class StyleListDiffUtilCallback extends DiffUtil.Callback {
    private final List mOldList;
    private final List mNewList;

    StyleListDiffUtilCallback(List oldList, List newList) {
        this.mOldList = oldList == null ? Collections.emptyList() : oldList;
        this.mNewList = newList == null ? Collections.emptyList() : newList;
    }

    public int getOldListSize() {
        return this.mOldList.size();
    }

    public int getNewListSize() {
        return this.mNewList.size();
    }

    /**
     * Rows are matched by list type alone, so two entries with the same type are treated as the
     * same row.
     */
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        StyleListType oldStyleListType = (StyleListType) this.mOldList.get(oldItemPosition);
        StyleListType newStyleListType = (StyleListType) this.mNewList.get(newItemPosition);
        return oldStyleListType.getListType().equals(newStyleListType.getListType());
    }

    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        StyleListType oldStyleListType = (StyleListType) this.mOldList.get(oldItemPosition);
        StyleListType newStyleListType = (StyleListType) this.mNewList.get(newItemPosition);
        // Every row other than my_aod_style counts as unchanged. DiffUtil asks this only for rows
        // that already match, so a my_aod_style row present in both lists is always reported as
        // changed.
        return !oldStyleListType.getListType().equals("my_aod_style");
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        StyleListType oldStyleListType = (StyleListType) this.mOldList.get(oldItemPosition);
        // Only changed rows reach this method, so my_aod_style yields true, which StyleListAdapter
        // turns into a header-only rebind. Any other type yields null.
        return oldStyleListType.getListType().equals("my_aod_style") ? true : null;
    }
}
