/*
 * Passes a content URI and a user id straight to the platform's ContentProvider.maybeAddUserId and
 * returns its result.
 */
package com.miui.aod.utils;

import android.content.ContentProvider;
import android.net.Uri;

/**
 * Points a content uri at the provider of a given user ("userId@authority").
 */
public final class ContentProviderUtils {
    private ContentProviderUtils() {
    }

    public static Uri maybeAddUserId(Uri uri, int userId) {
        return ContentProvider.maybeAddUserId(uri, userId);
    }
}
