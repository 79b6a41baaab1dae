/*
 * Contract between style selection presenters and views. The presenter side extends
 * DefaultLifecycleObserver, so it can be added to a Lifecycle and receive create, resume, pause
 * and destroy calls. Every lifecycle and apply method does nothing by default, so implementers
 * override only what they use; view defaults likewise return null or do nothing.
 */
package com.miui.aod.components;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.aod.common.StyleInfo;
import com.miui.aod.widget.IAodClock;

public interface StyleSelectContract {

    interface StyleSelectPresenter<V> extends DefaultLifecycleObserver {

        String getStyleCategory();

        V getView();

        default void applyStyleParameter(String param) {

        }

        @Override
        default void onCreate(@NonNull LifecycleOwner owner) {

        }

        @Override
        default void onResume(@NonNull LifecycleOwner owner) {

        }

        @Override
        default void onPause(@NonNull LifecycleOwner owner) {
        }

        @Override
        default void onDestroy(@NonNull LifecycleOwner owner) {

        }

    }

    /**
     * Inside this interface, the name StyleSelectPresenter means the type parameter, not the
     * presenter interface above.
     */
    interface StyleSelectView<StyleSelectPresenter> {

        BaseStyleSelectPresenter getPresenter();

        default IAodClock initStyleInfoSelected(String category, String param, Bundle savedInstanceState) {
            return null;
        }

        default void setPresenter(StyleSelectPresenter presenter) {

        }

        default void updateTime() {

        }

        default StyleInfo getStyleInfo() {
            return null;
        }

        default void freshStatusIfNeeded() {

        }
    }

}
