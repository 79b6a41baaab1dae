/*
 * Acts as a process-wide lifecycle and ViewModel owner whose state follows the doze machine.
 * INITIALIZED creates the notification ViewModel and sends ON_CREATE, DOZE pauses, DOZE_AOD
 * resumes, and FINISH removes the observer and destroys. destroy clears the ViewModel store and
 * the category and settings caches.
 */
package com.miui.aod;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.miui.aod.category.CategoryFactory;
import com.miui.aod.doze.DozeMachine;
import com.miui.aod.notification.NotificationViewModel;
import com.miui.aod.resource.CachedSettings;

public class DozeLifecycleOwner implements LifecycleOwner, ViewModelStoreOwner, DozeMachine.Part {

    private static volatile DozeLifecycleOwner sInstance;

    private final LifecycleRegistry mLifecycleRegistry;
    private final ViewModelStore mViewModelStore;
    private NotificationViewModel notificationViewModel;

    public static DozeLifecycleOwner getInstance() {
        // Double-checked locking on the volatile field creates at most one instance.
        if (sInstance == null) {
            synchronized (DozeLifecycleOwner.class) {
                if (sInstance == null)
                    sInstance = new DozeLifecycleOwner();
            }
        }
        return sInstance;
    }

    private DozeLifecycleOwner() {
        mLifecycleRegistry = new LifecycleRegistry(this);
        mViewModelStore = new ViewModelStore();
    }

    public void initState() {
        mLifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        switch (newState) {
            case INITIALIZED:
                // 创建ViewModel，监听Observable
                notificationViewModel = new ViewModelProvider(sInstance).get(NotificationViewModel.class);
                notificationViewModel.observe(sInstance);
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                break;
            case DOZE:
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                break;
            case DOZE_AOD:
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                break;
            // Assumes an INITIALIZED transition came first; otherwise notificationViewModel is
            // null here.
            case FINISH:
                notificationViewModel.removeObserve();
                notificationViewModel = null;
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {
        // Clearing the store drops the cached NotificationViewModel, so the next INITIALIZED
        // transition builds a new one.
        mViewModelStore.clear();
        CategoryFactory.cleanCache();
        CachedSettings.cleanCache();
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }
}
