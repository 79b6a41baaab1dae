/*
 * Answers a query for the always-on display's notifications with a cursor built on the spot from
 * NotificationController's current list. The URI must match both the authority, ignoring any user
 * prefix, and the path. The cursor holds the field values as they were at query time.
 */
package com.miui.aod.db;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.aod.AODApplication;
import com.miui.aod.notification.NotificationController;

import java.util.List;

/**
 * The notifications that the display shows, as the system UI reads them (onSystemUIAction with a
 * query URI): one row per notification, in the display's order. NotificationController signals a
 * change on {@link #URI_NOTIFICATION} after each update.
 */
public final class NotificationProvider {

    public static final String AUTHORITY = "com.miui.aod.notification";
    public static final Uri URI_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/notification");

    /**
     * This order must match the values passed to addRow in query.
     */
    public static final String[] COLUMNS = {"key", "package_name", "class_name", "title", "text", "post_time"};

    private NotificationProvider() {
    }

    /** The rows for URI_NOTIFICATION (with or without a user id); null for any other URI. */
    public static Cursor query(Uri uri) {
        // Only the path is compared after the authority, so a URI that carries query parameters
        // still matches.
        if (uri == null || !AUTHORITY.equals(authorityWithoutUser(uri))
                || !TextUtils.equals(URI_NOTIFICATION.getPath(), uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<NotificationController.NotificationData> list =
                NotificationController.getInstance(AODApplication.sInstance).getNotificationList();
        // An empty list gives a cursor with no rows, not null.
        for (NotificationController.NotificationData data : list) {
            cursor.addRow(new Object[]{data.mKey, data.mPackageName, data.mClassName, data.mTitle,
                    data.mText, data.mPostTime});
        }
        return cursor;
    }

    private static String authorityWithoutUser(Uri uri) {
        String authority = uri.getAuthority();
        if (authority == null) {
            return null;
        }
        int at = authority.lastIndexOf('@');
        return at >= 0 ? authority.substring(at + 1) : authority;
    }
}
