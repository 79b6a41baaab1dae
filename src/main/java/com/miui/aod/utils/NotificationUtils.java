/*
 * Both helpers are stateless. registerAsSystemService looks up the platform method by reflection
 * on every call, and maybeAddUserId only rebuilds a URI's authority.
 */
package com.miui.aod.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * The platform calls behind the notification listener that the display runs inside the system
 * UI's process: registering the listener as a system service (it is not bound through the
 * settings of enabled listeners), and the user-qualified content URIs ("userId@authority").
 */
public final class NotificationUtils {

    private static final String TAG = "NotificationUtils";
    /**
     * The one user id that maybeAddUserId leaves out of URIs.
     */
    private static final int USER_CURRENT = -2;

    private NotificationUtils() {
    }

    /**
     * NotificationListenerService.registerAsSystemService, a system-only call; the service's
     * RemoteException reaches the caller, other failures are logged.
     */
    public static void registerAsSystemService(NotificationListenerService service, Context context,
            ComponentName componentName, int userId) throws RemoteException {
        try {
            NotificationListenerService.class
                    .getMethod("registerAsSystemService", Context.class, ComponentName.class, int.class)
                    .invoke(service, context, componentName, userId);
        } catch (InvocationTargetException e) {
            // The method's own exception arrives wrapped in InvocationTargetException. A
            // RemoteException is unwrapped and rethrown so the caller can react; any other cause
            // is only logged.
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            Log.e(TAG, "registerAsSystemService", e);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "registerAsSystemService", e);
        }
    }

    /** Puts the user id in front of a content URI's authority unless it names a user already. */
    public static Uri maybeAddUserId(Uri uri, int userId) {
        if (uri == null) {
            return null;
        }
        if (userId != USER_CURRENT && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && uri.getUserInfo() == null) {
            return uri.buildUpon().encodedAuthority(userId + "@" + uri.getEncodedAuthority()).build();
        }
        return uri;
    }
}
