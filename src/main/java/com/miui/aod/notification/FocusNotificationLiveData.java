/*
 * MutableLiveData subtype adding no behavior; it only gives a separate type.
 */
package com.miui.aod.notification;

import androidx.lifecycle.MutableLiveData;

public class FocusNotificationLiveData<T> extends MutableLiveData<T> {
}
