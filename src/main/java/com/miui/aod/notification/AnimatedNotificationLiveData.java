/*
 * MutableLiveData that stores, next to each value, whether observers should animate it; observers
 * read the flag through needAnimate.
 */
package com.miui.aod.notification;

import androidx.lifecycle.MutableLiveData;

public class AnimatedNotificationLiveData<T> extends MutableLiveData<T> {

    private boolean animation = false;

    public void postValue(T value, boolean animation) {
        // The flag is set on the caller's thread right away, while postValue delivers the value
        // later on the main thread.
        this.animation = animation;
        super.postValue(value);
    }

    public void setValue(T value, boolean animation) {
        this.animation = animation;
        super.setValue(value);
    }

    public boolean needAnimate() {
        return animation;
    }
}
