/*
 * DiffUtil callback that compares two snapshots of history items. Identity comes from the entity's
 * content check, and content equality covers only the selection flag. Every change reports an
 * empty Bundle payload, which the adapter handles as a state-only refresh.
 */
package com.miui.aod.history;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

public class HistoryEditDataDiffUtilCallback extends DiffUtil.Callback {
    private final List mNewList;
    private final List mOldList;

    public HistoryEditDataDiffUtilCallback(List oldList, List newList) {
        // A null list counts as empty, so the first diff against no snapshot reports every new
        // item as inserted.
        mOldList = oldList == null ? Collections.emptyList() : oldList;
        mNewList = newList == null ? Collections.emptyList() : newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        HistoryEditViewModel.HistoryEditData oldData = (HistoryEditViewModel.HistoryEditData) mOldList.get(oldPosition);
        HistoryEditViewModel.HistoryEditData newData = (HistoryEditViewModel.HistoryEditData) mNewList.get(newPosition);
        // Two items count as the same entry when their entities report the same content. Object
        // identity does not decide it.
        return oldData.mEntity.isContentSame(newData.mEntity);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        HistoryEditViewModel.HistoryEditData oldData = (HistoryEditViewModel.HistoryEditData) mOldList.get(oldPosition);
        HistoryEditViewModel.HistoryEditData newData = (HistoryEditViewModel.HistoryEditData) mNewList.get(newPosition);
        // Only the selected flag is compared, so any other difference between matching entries is
        // not reported as a change.
        return oldData.isSelected() == newData.isSelected();
    }

    @Override
    public Object getChangePayload(int oldPosition, int newPosition) {
        // Always an empty Bundle, so changed rows go through HistoryViewHolder.updateState and not
        // a full bind.
        return new Bundle();
    }
}
