/*
 * Keeps one history list item in step with the view model's delete-mode and night-mode LiveData
 * and with its HistoryItemBean. Change bits are 1 for delete mode, 2 for night mode, 4 for a new
 * view model, 8 for a new bean and 16 for invalidateAll. executeBindings takes a snapshot of the
 * bits and applies three groups. The theme group (mask 22) sets the progress tint and both
 * backgrounds. The bean group (mask 24) sets progress visibility and the desk mask. The status
 * text is refreshed through BindAdapter.updateStatus on any bit.
 */
package com.miui.keyguard.editor.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.miui.keyguard.editor.BR;
import com.miui.keyguard.editor.R;
import com.miui.keyguard.editor.history.bean.HistoryItemBean;
import com.miui.keyguard.editor.history.common.BindAdapter;
import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.internal.widget.RoundFrameLayout;

public class KgLayoutHistoryTemplateItemBindingImpl extends KgLayoutHistoryTemplateItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    /**
     * The root ConstraintLayout from slot 0 is kept privately because the base class exposes no
     * field for it; its background follows the theme.
     */
    private final ConstraintLayout itemRoot;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slots 4 and 5 are found by id; slots 0 to 3 come from binding tags.
        sViewsWithIds.put(R.id.iv_lockscreen, 4);
        sViewsWithIds.put(R.id.iv_desk, 5);
    }

    public KgLayoutHistoryTemplateItemBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private KgLayoutHistoryTemplateItemBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // 2 LiveData fields are observed, delete mode in slot 0 and night mode in slot 1.
        super(bindingComponent, view, 2, (ProgressBar) objArr[3], (RoundFrameLayout) objArr[5], (AppCompatImageView) objArr[1], (RoundFrameLayout) objArr[4], (AppCompatTextView) objArr[2]);
        this.mDirtyFlags = -1;
        ((KgLayoutHistoryTemplateItemBinding) this).applyProgress.setTag(null);
        ((KgLayoutHistoryTemplateItemBinding) this).ivDeskMask.setTag(null);
        ConstraintLayout constraintLayout = (ConstraintLayout) objArr[0];
        this.itemRoot = constraintLayout;
        constraintLayout.setTag(null);
        ((KgLayoutHistoryTemplateItemBinding) this).tvTemplateState.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 lies in every mask used (31, 22, 24), so it alone triggers a full pass.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Accepts vm and dataBean; any other id returns false.
        if (BR.vm == i) {
            setVm((EditHistoryViewModel) obj);
            return true;
        } else if (BR.dataBean != i) {
            return false;
        } else {
            setDataBean((HistoryItemBean) obj);
            return true;
        }
    }

    @Override
    public void setVm(EditHistoryViewModel editHistoryViewModel) {
        this.mVm = editHistoryViewModel;
        synchronized (this) {
            // Bit 4 falls in masks 22 and 31, so a new view model redoes the theme and status text
            // but not the progress visibility (4 & 24 = 0).
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    public void setDataBean(HistoryItemBean historyItemBean) {
        this.mDataBean = historyItemBean;
        synchronized (this) {
            // Bit 8 falls in masks 24 and 31: a new bean updates visibility, mask and status but
            // does not reload theme drawables (8 & 22 = 0).
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.dataBean);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        if (i == 0) {
            return onChangeVmDeleteMode((LiveData) obj, i2);
        }
        // Only two observable slots exist, so any index other than 0 or 1 is ignored.
        if (i != 1) {
            return false;
        }
        return onChangeVmNightMode((LiveData) obj, i2);
    }

    private boolean onChangeVmDeleteMode(LiveData<Boolean> liveData, int i) {
        // Only whole-value changes, reported as BR._all, mark the item dirty.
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

    @Override
    protected void executeBindings() {
        long j;
        synchronized (this) {
            // The bits are read and cleared under the lock, so changes that arrive mid-pass cause
            // another rebind.
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        EditHistoryViewModel editHistoryViewModel = this.mVm;
        HistoryItemBean historyItemBean = this.mDataBean;
        boolean safeUnbox;
        boolean safeUnbox2;
        int i;
        Drawable drawable2;
        int i2;
        Drawable drawable;
        // Both LiveData values are re-read and re-registered on any pending bit, including a
        // bean-only change, because updateStatus needs both flags.
        if ((j & 31) != 0) {
            LiveData<Boolean> deleteMode = editHistoryViewModel != null ? editHistoryViewModel.getDeleteMode() : null;
            LiveData<Boolean> nightMode = editHistoryViewModel != null ? editHistoryViewModel.getNightMode() : null;
            updateLiveDataRegistration(0, deleteMode);
            updateLiveDataRegistration(1, nightMode);
            Boolean deleteModeValue = deleteMode != null ? (Boolean) deleteMode.getValue() : null;
            Boolean nightModeValue = nightMode != null ? (Boolean) nightMode.getValue() : null;
            // A null view model or unset value unboxes to false, the light and non-delete case.
            safeUnbox = ViewDataBinding.safeUnbox(deleteModeValue);
            safeUnbox2 = ViewDataBinding.safeUnbox(nightModeValue);
            // 22 is 16 | 4 | 2, so a delete-mode change alone (bit 1) skips the drawable and tint
            // lookups.
            if ((j & 22) != 0) {
                j |= safeUnbox2 ? 5184 : 2592;
            }
            if ((j & 22) != 0) {
                // The progress spinner tint is a 30% white or black color resource, chosen by
                // night mode.
                i = safeUnbox2 ? ViewDataBinding.getColorFromResource(this.applyProgress, R.color.kg_white_30) : ViewDataBinding.getColorFromResource(this.applyProgress, R.color.kg_black_30);
                drawable2 = AppCompatResources.getDrawable(this.tvTemplateState.getContext(), safeUnbox2 ? R.drawable.kg_editor_history_item_btn_bg_dark : R.drawable.kg_editor_history_item_btn_bg_light);
                drawable = safeUnbox2 ? AppCompatResources.getDrawable(this.itemRoot.getContext(), R.drawable.kg_editor_history_item_bg_dark) : AppCompatResources.getDrawable(this.itemRoot.getContext(), R.drawable.kg_editor_history_item_bg_light);
            } else {
                i = 0;
                drawable2 = null;
                drawable = null;
            }
            // 24 is 16 | 8; a null bean reads as status 0, so its progress bar is hidden.
            long j2 = j & 24;
            if (j2 != 0) {
                // The progress bar is only shown while the item's status is 1
                boolean applying = (historyItemBean != null ? historyItemBean.getStatus() : 0) == 1;
                if (j2 != 0) {
                    j |= applying ? 256 : 128;
                }
                i2 = applying ? 0 : 8;
            } else {
                i2 = 0;
            }
        } else {
            safeUnbox2 = false;
            i = 0;
            drawable2 = null;
            safeUnbox = false;
            drawable = null;
            i2 = 0;
        }
        if ((j & 24) != 0) {
            this.applyProgress.setVisibility(i2);
            // updateMask receives the bean as is, including null when no bean is set.
            BindAdapter.updateMask(this.ivDeskMask, historyItemBean);
        }
        if ((j & 22) != 0) {
            // setIndeterminateTintList is applied only when the build SDK is at least 21.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.applyProgress.setIndeterminateTintList(Converters.convertColorToColorStateList(i));
            }
            ViewBindingAdapter.setBackground(this.itemRoot, drawable);
            ViewBindingAdapter.setBackground(this.tvTemplateState, drawable2);
        }
        if ((j & 31) != 0) {
            // safeUnbox2 holds night mode and safeUnbox holds delete mode, passed in that order.
            BindAdapter.updateStatus(this.tvTemplateState, historyItemBean, safeUnbox2, safeUnbox);
        }
    }
}
