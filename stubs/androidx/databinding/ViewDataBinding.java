// Stand-in for data binding's runtime class androidx.databinding.ViewDataBinding (databinding-runtime is not
// served). It does what the checked-in generated *BindingImpl classes call: finds the bound views of an inflated
// layout (mapBindings), keeps the binding for its root view, observes LiveData fields while a lifecycle owner is
// set, and runs executeBindings on the main thread after requestRebind or at once in executePendingBindings.
//
// Layout convention (what the data binding compiler would write): the root view carries the tag
// "layout/<name>_0", every other view with a bound expression the tag "binding_<n>"; views that are only looked up
// are found by the ids the binding class lists.
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {
    private static final Map<View, ViewDataBinding> sBindingOfRoot = new WeakHashMap<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private final LiveDataListener[] mLocalFieldObservers;
    private LifecycleOwner mLifecycleOwner;
    private OnStartListener mOnStartListener;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    /**
     * The library's rebind first checks that the root is attached to a window, and otherwise waits
     * for it to attach. This stub runs the bindings for a detached root too.
     */
    private final Runnable mRebindRunnable = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRoot = root;
        mLocalFieldObservers = new LiveDataListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    protected void setRootTag(View view) {
        synchronized (sBindingOfRoot) {
            // The library stores the binding in the root's tag under R.id.dataBinding. Here it
            // goes into a weak map, so the view's tags stay untouched and only getBinding finds
            // it.
            sBindingOfRoot.put(view, this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        synchronized (sBindingOfRoot) {
            return view == null ? null : sBindingOfRoot.get(view);
        }
    }

    /** Schedules executeBindings on the main thread; waits for onStart when the lifecycle owner is not started. */
    protected void requestRebind() {
        LifecycleOwner owner = mLifecycleOwner;
        if (owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // The library posts a Choreographer frame callback here; this stub posts a plain
        // main-looper message.
        sMainHandler.post(mRebindRunnable);
    }

    /** Runs the pending bindings now. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /** LiveData fields are only observed while an owner is set, and bindings wait for its onStart. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        if (mLifecycleOwner != null && mOnStartListener != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
        }
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            if (mOnStartListener == null) {
                mOnStartListener = new OnStartListener(this);
            }
            lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
        }
        for (LiveDataListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.setLifecycleOwner(lifecycleOwner);
            }
        }
    }

    /**
     * Observes {@code observable} as local field {@code localFieldId}, dropping the field's earlier LiveData.
     * Returns whether the registration changed.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        LiveDataListener current = mLocalFieldObservers[localFieldId];
        if (current != null && current.mTarget == observable) {
            return false;
        }
        if (current != null) {
            current.unregister();
            mLocalFieldObservers[localFieldId] = null;
        }
        if (observable == null) {
            return current != null;
        }
        LiveDataListener listener = new LiveDataListener(this, localFieldId, observable);
        mLocalFieldObservers[localFieldId] = listener;
        listener.setLifecycleOwner(mLifecycleOwner);
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        // Unlike the library, nothing here skips changes delivered while a LiveData is being
        // registered. Observing one that already holds a value under a started owner can therefore
        // call onFieldChange and request a rebind at once.
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String s = (String) tag;
            // The library reads a layout/ tag only on the root it was given. Here any view with
            // such a tag, at any depth, takes the index after its last underscore.
            if (s.startsWith("layout/") || s.startsWith("binding_")) {
                int underscore = s.lastIndexOf('_');
                if (underscore > 0) {
                    try {
                        index = Integer.parseInt(s.substring(underscore + 1));
                    } catch (NumberFormatException ignored) {
                        index = -1;
                    }
                }
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    protected static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    protected static long safeUnbox(Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    protected static float safeUnbox(Float boxed) {
        return boxed == null ? 0f : boxed;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Which included layouts a binding holds; the bindings here include none. */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }
    }

    private static final class LiveDataListener implements androidx.lifecycle.Observer<Object> {
        /**
         * The binding is held strongly here, where the library's listener holds it weakly. An
         * observed LiveData therefore keeps the binding reachable until unregister.
         */
        private final ViewDataBinding mBinding;
        private final int mLocalFieldId;
        final LiveData<?> mTarget;
        private LifecycleOwner mOwner;

        LiveDataListener(ViewDataBinding binding, int localFieldId, LiveData<?> target) {
            mBinding = binding;
            mLocalFieldId = localFieldId;
            mTarget = target;
        }

        void setLifecycleOwner(LifecycleOwner owner) {
            if (mOwner != null) {
                mTarget.removeObserver(this);
            }
            mOwner = owner;
            if (owner != null) {
                mTarget.observe(owner, this);
            }
        }

        void unregister() {
            mTarget.removeObserver(this);
            mOwner = null;
        }

        @Override
        public void onChanged(Object value) {
            mBinding.handleFieldChange(mLocalFieldId, mTarget, 0);
        }
    }

    static final class OnStartListener implements LifecycleEventObserver {
        private final java.lang.ref.WeakReference<ViewDataBinding> mBinding;

        OnStartListener(ViewDataBinding binding) {
            mBinding = new java.lang.ref.WeakReference<>(binding);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            ViewDataBinding binding = mBinding.get();
            if (event == Lifecycle.Event.ON_START && binding != null) {
                binding.executePendingBindings();
            }
        }
    }
}
