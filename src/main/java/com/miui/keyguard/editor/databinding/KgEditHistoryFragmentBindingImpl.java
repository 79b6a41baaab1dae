/*
 * Keeps the edit-history screen in step with three LiveData values of EditHistoryViewModel: delete
 * mode, night mode and the selected-item list. Each source of change sets one bit in mDirtyFlags:
 * 1 for delete mode, 2 for night mode, 4 for the selected list, 8 for a new view model and 16 for
 * invalidateAll. LiveData changes arrive through onFieldChange, using slot numbers that
 * executeBindings registers; setters and observers then ask for a rebind. executeBindings takes a
 * snapshot of the bits, clears them and updates only the view groups whose mask matches. The
 * constructor ends with invalidateAll, so the first pass fills every view.
 */
package com.miui.keyguard.editor.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.miui.keyguard.editor.BR;
import com.miui.keyguard.editor.R;
import com.miui.keyguard.editor.history.bean.HistoryItemBean;
import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel;

import java.util.List;

import miuix.appcompat.widget.Button;
import miuix.core.widget.NestedScrollView;
import miuix.recyclerview.widget.RecyclerView;

public class KgEditHistoryFragmentBindingImpl extends KgEditHistoryFragmentBinding {
    /**
     * Null because this layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 3 to 5 of the array that mapBindings fills; slots 0 to 2 are found
     * through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-change bits as described above; every read and write happens under
     * synchronized(this), because observers and the rebind pass may touch it from different call
     * paths.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 3);
        sViewsWithIds.put(R.id.history_list, 4);
        sViewsWithIds.put(R.id.history_foot_view, 5);
    }

    public KgEditHistoryFragmentBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 6 is the total number of view slots; the private constructor casts each slot index to
        // its field.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private KgEditHistoryFragmentBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // 3 is the number of LiveData fields observed, matching slots 0, 1 and 2 handled in
        // onFieldChange.
        super(bindingComponent, view, 3, (Button) objArr[2], (View) objArr[5], (RecyclerView) objArr[4], (Button) objArr[1], (ConstraintLayout) objArr[0], (NestedScrollView) objArr[3]);
        this.mDirtyFlags = -1;
        ((KgEditHistoryFragmentBinding) this).historyDelete.setTag(null);
        ((KgEditHistoryFragmentBinding) this).historyMore.setTag(null);
        ((KgEditHistoryFragmentBinding) this).historyRoot.setTag(null);
        // Links this binding to the root view so that it can be looked up from that view later.
        setRootTag(view);
        // Schedules a full first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting only bit 16 is enough, because every mask tested in executeBindings (31, 25,
            // 26, 28) includes 16.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from a setVm or LiveData change until executeBindings clears the bits.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Only BR.vm belongs to this layout; any other id returns false so the caller knows the
        // variable was not accepted.
        if (BR.vm != i) {
            return false;
        }
        setVm((EditHistoryViewModel) obj);
        return true;
    }

    @Override
    public void setVm(EditHistoryViewModel editHistoryViewModel) {
        this.mVm = editHistoryViewModel;
        synchronized (this) {
            // Bit 8 is part of every mask, so a new view model makes executeBindings re-read all
            // three LiveData values and move the observers onto the new instances.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        // Field indices match the updateLiveDataRegistration slots: 0 is delete mode, 1 is night
        // mode and 2 is the selected list.
        if (i == 0) {
            return onChangeVmDeleteMode((LiveData) obj, i2);
        }
        if (i == 1) {
            return onChangeVmNightMode((LiveData) obj, i2);
        }
        if (i == 2) {
            return onChangeVmSelectedListLiveData((LiveData) obj, i2);
        }
        return false;
    }

    private boolean onChangeVmDeleteMode(LiveData<Boolean> liveData, int i) {
        // A LiveData change is reported with BR._all; any other id is ignored and returns false,
        // so no rebind is triggered.
        if (i == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmNightMode(LiveData<Boolean> liveData, int i) {
        if (i == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmSelectedListLiveData(LiveData<List<HistoryItemBean>> liveData, int i) {
        if (i == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are read and cleared under the lock, so a change that arrives during
            // binding sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        EditHistoryViewModel editHistoryViewModel = this.mVm;
        int moreVisibility;
        int moreTextColor;
        boolean deleteEnabled;
        float deleteAlpha;
        int rootBackgroundColor;
        int deleteVisibility;
        int deleteTextColor;
        Drawable deleteDrawable;
        // 31 covers all five bits; if none is set, every view update below is skipped.
        if ((dirtyFlags & 31) != 0) {
            // 25 is 16 | 8 | 1. Visibility is therefore recomputed on full invalidation, on a new
            // view model or on a delete-mode change; a night-mode change alone (2 & 25 = 0) leaves
            // it untouched.
            long deleteModeFlags = dirtyFlags & 25;
            if (deleteModeFlags != 0) {
                LiveData<Boolean> deleteMode = editHistoryViewModel != null ? editHistoryViewModel.getDeleteMode() : null;
                // Replaces whatever LiveData was observed in slot 0 with the current one; a null
                // view model passes null and stops observing.
                updateLiveDataRegistration(0, deleteMode);
                // A null view model or an unset value unboxes to false, which shows the more
                // button and hides the delete button.
                boolean safeUnbox = ViewDataBinding.safeUnbox(deleteMode != null ? (Boolean) deleteMode.getValue() : null);
                if (deleteModeFlags != 0) {
                    dirtyFlags |= safeUnbox ? 256 : 128;
                }
                // In delete mode the delete button is shown and the "more" button hidden
                deleteVisibility = safeUnbox ? 0 : 8;
                if ((dirtyFlags & 25) != 0) {
                    dirtyFlags |= safeUnbox ? 32768 : 65536;
                }
                moreVisibility = safeUnbox ? 8 : 0;
            } else {
                moreVisibility = 0;
                deleteVisibility = 0;
            }
            // 26 is 16 | 8 | 2, so colors and the icon are refreshed on invalidation, a new view
            // model or a night-mode change.
            long nightModeFlags = dirtyFlags & 26;
            if (nightModeFlags != 0) {
                LiveData<Boolean> nightMode = editHistoryViewModel != null ? editHistoryViewModel.getNightMode() : null;
                updateLiveDataRegistration(1, nightMode);
                boolean safeUnbox2 = ViewDataBinding.safeUnbox(nightMode != null ? (Boolean) nightMode.getValue() : null);
                if (nightModeFlags != 0) {
                    dirtyFlags |= safeUnbox2 ? 1066048 : 533024;
                }
                // Both the white and black text variants are resolved through the delete button's
                // own context.
                deleteTextColor = ViewDataBinding.getColorFromResource(this.historyDelete, safeUnbox2 ? R.color.kg_white_80 : R.color.kg_black_80);
                deleteDrawable = safeUnbox2 ? AppCompatResources.getDrawable(this.historyDelete.getContext(), R.drawable.kg_icon_history_delete_dark) : AppCompatResources.getDrawable(this.historyDelete.getContext(), R.drawable.kg_icon_history_delete_light);
                moreTextColor = ViewDataBinding.getColorFromResource(this.historyMore, safeUnbox2 ? R.color.kg_white_80 : R.color.kg_black_80);
                rootBackgroundColor = ViewDataBinding.getColorFromResource(this.historyRoot, safeUnbox2 ? R.color.kg_black_100 : R.color.kg_editor_history_bg_color_light);
            } else {
                deleteDrawable = null;
                moreTextColor = 0;
                deleteTextColor = 0;
                rootBackgroundColor = 0;
            }
            // 28 is 16 | 8 | 4, so the enabled state follows invalidation, a new view model or a
            // change to the selected list.
            long selectedListFlags = dirtyFlags & 28;
            if (selectedListFlags != 0) {
                LiveData<List<HistoryItemBean>> selectedListLiveData = editHistoryViewModel != null ? editHistoryViewModel.getSelectedListLiveData() : null;
                updateLiveDataRegistration(2, selectedListLiveData);
                List<HistoryItemBean> value = selectedListLiveData != null ? selectedListLiveData.getValue() : null;
                // A null list counts as empty. For example, 2 selected items give size 2, so the
                // button is enabled at alpha 1.0; 0 items disable it at alpha 0.3.
                int size = value != null ? value.size() : 0;
                boolean z = size == 0;
                if (selectedListFlags != 0) {
                    dirtyFlags |= z ? 266240 : 133120;
                }
                // Nothing selected: the delete button is disabled and dimmed
                deleteEnabled = !z;
                deleteAlpha = z ? 0.3f : 1.0f;
            } else {
                deleteEnabled = false;
                deleteAlpha = 0.0f;
            }
        } else {
            deleteEnabled = false;
            moreVisibility = 0;
            deleteVisibility = 0;
            moreTextColor = 0;
            deleteDrawable = null;
            deleteTextColor = 0;
            deleteAlpha = 0.0f;
            rootBackgroundColor = 0;
        }
        if ((dirtyFlags & 26) != 0) {
            // Night mode swaps the icon shown above the delete button's text between the dark and
            // light variants.
            TextViewBindingAdapter.setDrawableTop(this.historyDelete, deleteDrawable);
            this.historyDelete.setTextColor(deleteTextColor);
            this.historyMore.setTextColor(moreTextColor);
            // The resolved color int is wrapped into a drawable before it is set as the root
            // background.
            ViewBindingAdapter.setBackground(this.historyRoot, Converters.convertColorToDrawable(rootBackgroundColor));
        }
        if ((dirtyFlags & 28) != 0) {
            this.historyDelete.setEnabled(deleteEnabled);
            // setAlpha is applied only when the build SDK is at least 11.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.historyDelete.setAlpha(deleteAlpha);
            }
        }
        if ((dirtyFlags & 25) != 0) {
            // Delete and more are always set together, so exactly one of them is visible.
            this.historyDelete.setVisibility(deleteVisibility);
            this.historyMore.setVisibility(moreVisibility);
        }
    }
}
