/*
 * Notification entry that carries the view shown in the focus container. Equality and hashing use
 * only package name and key, both null-safe and never the view. Equal objects get equal hashes.
 */
package com.miui.aod.notification;

import android.view.View;

import java.util.Objects;

/**
 * Data to identify a notification entry.
 */
public final class FocusNotificationData extends NotificationController.NotificationData {
    /**
     * Added to the focus container by DiffDispatch.diff; has no part in equals or hashCode.
     */
    public final View mView;

    public FocusNotificationData(String packageName, View view) {
        super(packageName, "");
        mView = view;
    }

    @Override
    public String toString() {
        return super.toString() + "@FocusNotificationData";
    }

    @Override
    public boolean equals(Object obj) {
        // Any NotificationData is accepted for comparison, not only FocusNotificationData.
        if (!(obj instanceof NotificationController.NotificationData)) {
            return false;
        }
        NotificationController.NotificationData other = (NotificationController.NotificationData) obj;
        // A null field matches only a null field on the other object.
        if (mPackageName == null && other.mPackageName != null) {
            return false;
        }
        if (mPackageName != null && !mPackageName.equals(other.mPackageName)) {
            return false;
        }
        if (mKey == null && other.mKey != null) {
            return false;
        }
        if (mKey != null && !mKey.equals(other.mKey)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mKey);
    }
}
