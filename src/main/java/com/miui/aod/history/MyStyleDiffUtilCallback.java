/*
 * Tells DiffUtil how two MyStyleData key lists relate: history rows match by entity content,
 * preset rows by StyleInfo.isSameHistoryRecord, and a history row never matches a preset row. Null
 * lists count as empty, and the content check reuses the identity check.
 */
package com.miui.aod.history;

import androidx.recyclerview.widget.DiffUtil;

import com.miui.aod.category.CategoryInfo;
import com.miui.aod.common.StyleInfo;

import java.util.Collections;
import java.util.List;

public class MyStyleDiffUtilCallback extends DiffUtil.Callback {

    private final List mOldList;
    private final List mNewList;

    public MyStyleDiffUtilCallback(List oldList, List newList) {
        // The adapter's first diff passes a null old list, which becomes empty so every new row is
        // inserted.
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
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final MyStyleAdapter.MyStyleData oldData =
                (MyStyleAdapter.MyStyleData) mOldList.get(oldItemPosition);
        final MyStyleAdapter.MyStyleData newData =
                (MyStyleAdapter.MyStyleData) mNewList.get(newItemPosition);

        final CategoryInfo oldCateInfo = oldData.mCateInfo;

        // A row with a CategoryInfo never matches one without, in either direction.
        if (oldCateInfo == null && newData.mCateInfo != null) {
            return false;
        }

        if (oldCateInfo != null && newData.mCateInfo == null) {
            return false;
        }

        if (oldData.isHistory() && newData.isHistory()) {
            // Two history rows are the same item only when their entities report equal content.
            return oldData.mEntity.isContentSame(newData.mEntity);
        } else {
            final StyleInfo oldStyleInfo = oldCateInfo;
            // A null old CategoryInfo can only remain when neither row carries one, and such rows
            // never match.
            if (oldStyleInfo == null) return false;
            // 至少有一个是预设
            return oldStyleInfo.isSameHistoryRecord(newData.mCateInfo);
        }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Reuses the identity check, so every pair DiffUtil matched is also reported unchanged and
        // gets no change notification from the diff.
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
