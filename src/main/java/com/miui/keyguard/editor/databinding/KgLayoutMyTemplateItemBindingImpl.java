/*
 * Binds one history template item layout to an EditHistoryViewModel and a HistoryItemBean. Setters
 * and LiveData change callbacks set bits in mDirtyFlags and request a rebind. executeBindings
 * takes and clears those bits under the lock, then recomputes only the view properties whose
 * inputs changed. Night mode picks the progress tint and root background, the bean's status picks
 * progress visibility, and the state text view gets the bean and both modes through
 * BindAdapter.updateStatus. Each bind registers the vm's deleteMode and nightMode LiveData as
 * observed slots 0 and 1, so their changes come back through onFieldChange.
 */
package com.miui.keyguard.editor.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.miui.keyguard.editor.BR;
import com.miui.keyguard.editor.R;
import com.miui.keyguard.editor.history.common.BindAdapter;

public class KgLayoutMyTemplateItemBindingImpl extends KgLayoutMyTemplateItemBinding  {

    /**
     * Null because the layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expressions get slots 3, 4 and 5 of the bindings
        // array that mapBindings fills; the constructor casts those slots to the keyguard
        // container, desk container and desk click view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.keyguard_container, 3);
        sViewsWithIds.put(R.id.desk_container, 4);
        sViewsWithIds.put(R.id.desk_click_view, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public KgLayoutMyTemplateItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the bindings array size: the root at 0, the two bound views at 1 and 2, and the
        // three id-only views at 3 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private KgLayoutMyTemplateItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the count of observable field slots, matching the deleteMode and nightMode cases in
        // onFieldChange.
        super(bindingComponent, root, 2
            , (miuix.androidbasewidget.widget.ProgressBar) bindings[2]
            , (android.view.View) bindings[5]
            , (miuix.internal.widget.RoundFrameLayout) bindings[4]
            , (miuix.internal.widget.RoundFrameLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.applyProgress.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvTemplateState.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views show the default values before any variable
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 sits inside every mask that executeBindings tests (0x1f, 0x16 and 0x18), so
                // the next bind recomputes every property.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value of the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids for other variables fall through to false, so the caller can tell that this binding
        // did not take the value.
        if (BR.vm == variableId) {
            setVm((com.miui.keyguard.editor.viewmodel.EditHistoryViewModel) variable);
        }
        else if (BR.dataBean == variableId) {
            setDataBean((com.miui.keyguard.editor.history.bean.HistoryItemBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.miui.keyguard.editor.viewmodel.EditHistoryViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x4 is inside masks 0x1f and 0x16 but not 0x18, so a new vm redoes the tint, the
            // background and the state text but leaves progress visibility alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    public void setDataBean(@Nullable com.miui.keyguard.editor.history.bean.HistoryItemBean DataBean) {
        this.mDataBean = DataBean;
        synchronized(this) {
            // 0x8 is inside masks 0x1f and 0x18 but not 0x16, so a new bean redoes progress
            // visibility and the state text, but not the tint or the background.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.dataBean);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration: 0 for deleteMode, 1
        // for nightMode.
        switch (localFieldId) {
            case 0 :
                return onChangeVmDeleteMode((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVmNightMode((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmDeleteMode(androidx.lifecycle.LiveData<java.lang.Boolean> VmDeleteMode, int fieldId) {
        // Only a whole-value change marks the binding dirty; returning true reports that the field
        // changed.
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x1 is only inside mask 0x1f, so a deleteMode change rebinds the state text and
                // nothing else.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmNightMode(androidx.lifecycle.LiveData<java.lang.Boolean> VmNightMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x2 is inside masks 0x1f and 0x16, so a nightMode change rebinds the tint, the
                // background and the state text.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared while holding the lock, so a change that arrives during
        // binding sets fresh bits and is handled on the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> vmDeleteMode = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> vmNightMode = null;
        com.miui.keyguard.editor.viewmodel.EditHistoryViewModel vm = mVm;
        boolean vmDeleteModeGetValue = false;
        com.miui.keyguard.editor.history.bean.HistoryItemBean dataBean = mDataBean;
        boolean vmNightModeGetValue = false;
        int dataBeanStatus = 0;
        boolean dataBeanStatusEqual1 = false;
        int applyProgressVisibility = 0;
        Drawable rootLayoutBackground = null;
        int applyProgressTintColor = 0;

        // The LiveData are read on any change, even a bean-only one, because the state text needs
        // both mode values.
        if ((dirtyFlags & 0x1fL) != 0) {


                if (vm != null) {
                    // read vm.deleteMode
                    vmDeleteMode = vm.getDeleteMode();
                    // read vm.nightMode
                    vmNightMode = vm.getNightMode();
                }
            updateLiveDataRegistration(0, vmDeleteMode);
            updateLiveDataRegistration(1, vmNightMode);


                // safeUnbox turns a null value into false, so with no vm or no value both modes
                // count as off, giving the light background and no delete mode.
                if (vmDeleteMode != null) {
                    // read vm.deleteMode.getValue()
                    vmDeleteModeGetValue = safeUnbox(vmDeleteMode.getValue());
                }
                if (vmNightMode != null) {
                    // read vm.nightMode.getValue()
                    vmNightModeGetValue = safeUnbox(vmNightMode.getValue());
                }
        }

        if ((dirtyFlags & 0x18L) != 0) {



                // A null bean counts as status 0. For example status 1 gives VISIBLE, while status
                // 0 or 2 gives GONE.
                if (dataBean != null) {
                    // read dataBean.status
                    dataBeanStatus = dataBean.getStatus();
                }
                else {
                    // read dataBean.status
                    dataBeanStatus = 0;
                }


                // read dataBeanStatus == 1
                dataBeanStatusEqual1 = (dataBeanStatus) == (1);
            if((dirtyFlags & 0x18L) != 0) {
                if(dataBeanStatusEqual1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read dataBeanStatus == 1 ? View.VISIBLE : View.GONE
                applyProgressVisibility = ((dataBeanStatusEqual1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x1fL) != 0) {

            // Example: with night mode on, the progress tint is kg_white_30 and the background is
            // kg_editor_history_item_bg_dark; otherwise the tint is kg_black_30 and the background
            // is the light drawable.
            if((dirtyFlags & 0x16L) != 0) {
                if(vmNightModeGetValue) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }


                // read vmNightMode.getValue() ? kg_white_30 : kg_black_30
                applyProgressTintColor = ((vmNightModeGetValue) ? (getColorFromResource(applyProgress, R.color.kg_white_30)) : (getColorFromResource(applyProgress, R.color.kg_black_30)));
                // read vmNightMode.getValue() ? kg_editor_history_item_bg_dark : kg_editor_history_item_bg_light
                rootLayoutBackground = AppCompatResources.getDrawable(rootLayout.getContext(), (vmNightModeGetValue) ? R.drawable.kg_editor_history_item_bg_dark : R.drawable.kg_editor_history_item_bg_light);
            }
        }
        if ((dirtyFlags & 0x16L) != 0) {

            // The tint list is applied only on API 21 or later; on older builds only the
            // background changes.
            if (getBuildSdkInt() >= 21) {

                this.applyProgress.setIndeterminateTintList(Converters.convertColorToColorStateList(applyProgressTintColor));
            }
            ViewBindingAdapter.setBackground(this.rootLayout, rootLayoutBackground);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.applyProgress.setVisibility(applyProgressVisibility);
        }
        if ((dirtyFlags & 0x1fL) != 0) {

                // Gets the current bean, which may be null, together with both mode flags; it runs
                // on any input change.
                BindAdapter.updateStatus(this.tvTemplateState, dataBean, vmNightModeGetValue, vmDeleteModeGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.deleteMode
        flag 1 (0x2L): vm.nightMode
        flag 2 (0x4L): vm
        flag 3 (0x8L): dataBean
        flag 4 (0x10L): null
        flag 5 (0x20L): vmNightMode.getValue() ? kg_white_30 : kg_black_30
        flag 6 (0x40L): vmNightMode.getValue() ? kg_white_30 : kg_black_30
        flag 7 (0x80L): dataBean.status == 1 ? View.VISIBLE : View.GONE
        flag 8 (0x100L): dataBean.status == 1 ? View.VISIBLE : View.GONE
        flag 9 (0x200L): vmNightMode.getValue() ? kg_editor_history_item_bg_dark : kg_editor_history_item_bg_light
        flag 10 (0x400L): vmNightMode.getValue() ? kg_editor_history_item_bg_dark : kg_editor_history_item_bg_light
    flag mapping end*/
}
