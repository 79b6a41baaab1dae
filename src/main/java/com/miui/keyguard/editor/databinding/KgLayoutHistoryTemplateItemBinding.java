/*
 * Abstract binding for one entry in the history list, holding its apply progress bar, desk and
 * lock-screen frames, desk mask image and template-state text as public final fields. Two
 * variables, dataBean and vm, are stored in protected fields; their setters are left to the
 * concrete subclass, which marks them dirty and schedules a rebind, and the getters return the
 * stored values.
 */
package com.miui.keyguard.editor.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.miui.keyguard.editor.history.bean.HistoryItemBean;
import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.internal.widget.RoundFrameLayout;

public abstract class KgLayoutHistoryTemplateItemBinding extends ViewDataBinding {

    public final ProgressBar applyProgress;

    public final RoundFrameLayout ivDesk;

    public final AppCompatImageView ivDeskMask;

    public final RoundFrameLayout ivLockscreen;

    public final AppCompatTextView tvTemplateState;

    /**
     * The history entry shown by this item; null until setDataBean is called.
     */
    protected HistoryItemBean mDataBean;
    /**
     * Shared screen view model supplying the delete-mode and night-mode state; null until setVm is
     * called.
     */
    protected EditHistoryViewModel mVm;

    /**
     * The third argument is the number of LiveData fields the subclass observes.
     */
    protected KgLayoutHistoryTemplateItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ProgressBar applyProgress, RoundFrameLayout ivDesk,
            AppCompatImageView ivDeskMask, RoundFrameLayout ivLockscreen,
            AppCompatTextView tvTemplateState) {
        super(_bindingComponent, _root, _localFieldCount);
        this.applyProgress = applyProgress;
        this.ivDesk = ivDesk;
        this.ivDeskMask = ivDeskMask;
        this.ivLockscreen = ivLockscreen;
        this.tvTemplateState = tvTemplateState;
    }

    /**
     * In the subclass this only records the bean and requests a rebind; the views change on the
     * next executeBindings pass.
     */
    public abstract void setDataBean(HistoryItemBean dataBean);

    public HistoryItemBean getDataBean() {
        return mDataBean;
    }

    public abstract void setVm(EditHistoryViewModel vm);

    public EditHistoryViewModel getVm() {
        return mVm;
    }
}
