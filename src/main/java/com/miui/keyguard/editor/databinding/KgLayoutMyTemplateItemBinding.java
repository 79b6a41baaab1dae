/*
 * Abstract binding for one entry in the user's template list, holding its apply progress bar, a
 * desk click view, desk and keyguard container frames and the template-state text as public final
 * fields. Like the history item binding, it carries a HistoryItemBean and the shared
 * EditHistoryViewModel in protected fields. The setters are abstract, so a subclass decides how a
 * new value marks the binding dirty, and the getters return whatever was last stored.
 */
package com.miui.keyguard.editor.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.miui.keyguard.editor.history.bean.HistoryItemBean;
import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.internal.widget.RoundFrameLayout;

public abstract class KgLayoutMyTemplateItemBinding extends ViewDataBinding {

    public final ProgressBar applyProgress;

    /**
     * Held as a plain View, so only the View API is available to callers.
     */
    public final View deskClickView;

    public final RoundFrameLayout deskContainer;

    public final RoundFrameLayout keyguardContainer;

    public final AppCompatTextView tvTemplateState;

    /**
     * Entry shown by this item; null until setDataBean stores one.
     */
    protected HistoryItemBean mDataBean;
    /**
     * Shared screen view model; null until setVm stores one.
     */
    protected EditHistoryViewModel mVm;

    /**
     * The third argument is the number of observable fields the subclass tracks.
     */
    protected KgLayoutMyTemplateItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ProgressBar applyProgress, View deskClickView,
            RoundFrameLayout deskContainer, RoundFrameLayout keyguardContainer,
            AppCompatTextView tvTemplateState) {
        super(_bindingComponent, _root, _localFieldCount);
        this.applyProgress = applyProgress;
        this.deskClickView = deskClickView;
        this.deskContainer = deskContainer;
        this.keyguardContainer = keyguardContainer;
        this.tvTemplateState = tvTemplateState;
    }

    /**
     * Declared abstract, so the update behaviour depends entirely on the subclass.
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
