/*
 * Abstract binding for the edit-history screen, holding the screen's delete and more buttons, foot
 * view, list, root layout and scroll view as public final fields, plus the EditHistoryViewModel
 * variable. The concrete subclass implements setVm so that it stores the view model, marks it
 * dirty and schedules a rebind instead of updating views directly.
 */
package com.miui.keyguard.editor.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel;

import miuix.appcompat.widget.Button;
import miuix.core.widget.NestedScrollView;
import miuix.recyclerview.widget.RecyclerView;

public abstract class KgEditHistoryFragmentBinding extends ViewDataBinding {

    public final Button historyDelete;

    public final View historyFootView;

    public final RecyclerView historyList;

    public final Button historyMore;

    public final ConstraintLayout historyRoot;

    public final NestedScrollView scrollView;

    /**
     * Written only by the subclass's setVm; getVm returns it unchanged, so it stays null until a
     * view model is bound.
     */
    protected EditHistoryViewModel mVm;

    /**
     * The third argument tells ViewDataBinding how many observable fields the binding tracks.
     */
    protected KgEditHistoryFragmentBinding(Object _bindingComponent, View _root,
                                           int _localFieldCount, Button historyDelete, View historyFootView, RecyclerView historyList,
                                           Button historyMore, ConstraintLayout historyRoot, NestedScrollView scrollView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.historyDelete = historyDelete;
        this.historyFootView = historyFootView;
        this.historyList = historyList;
        this.historyMore = historyMore;
        this.historyRoot = historyRoot;
        this.scrollView = scrollView;
    }

    public abstract void setVm(EditHistoryViewModel vm);

    public EditHistoryViewModel getVm() {
        return mVm;
    }
}
