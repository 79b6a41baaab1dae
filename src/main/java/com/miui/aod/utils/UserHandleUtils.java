/*
 * Keeps the current user id in one static field and wraps per-user ContentObserver registration;
 * MiuiSettingsUtils reads the field for every settings call.
 */
package com.miui.aod.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.UserHandle;

/**
 * The user the display works for: the foreground user's id when the class loads, and again on
 * each refresh() (called on create and on each user switch).
 */
public final class UserHandleUtils {
    /**
     * The field is volatile, so a refresh on one thread is seen by reads on others; between a user
     * switch and the next refresh(), it still holds the old user.
     */
    public static volatile int USER_CURRENT = ActivityManager.getCurrentUser();

    private UserHandleUtils() {
    }

    public static void refresh() {
        USER_CURRENT = ActivityManager.getCurrentUser();
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static void registerContentObserverForUser(Context context, Uri uri,
            boolean notifyForDescendants, ContentObserver observer, int userId) {
        context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer,
                userId);
    }

    public static void unregisterContentObserverForUser(Context context, ContentObserver observer) {
        // Unregistering needs no user, because the observer object alone identifies its
        // registrations.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
