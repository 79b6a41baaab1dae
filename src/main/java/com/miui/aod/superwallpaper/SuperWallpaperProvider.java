/*
 * Lets another process, through ContentProvider.call, force the always-on display off the super
 * wallpaper style and back to a default or previous style. The query, insert, update, delete and
 * type methods are inert stubs that return null or 0.
 */
package com.miui.aod.superwallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.aod.util.MMKVUtils;

public class SuperWallpaperProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.i("SuperWallpaperProvider", "SuperWallpaperProvider call: " + method);
        // MMKVUtils is initialized with the application context on every call, before dispatch.
        // Only "fallbackDefaultAod" triggers work; any other method name is just logged. The
        // Bundle returned is always null.
        MMKVUtils.initialize(getContext().getApplicationContext());
        if (method.equals("fallbackDefaultAod")) {
            SuperWallpaperReceiver.fallbackDefaultAod(getContext());
        }
        return null;
    }
}
