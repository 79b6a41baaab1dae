/*
 * Wraps the theme content provider URI in one process-wide helper that reads, inserts and deletes
 * theme rows through the app's ContentResolver. Read methods turn cursor rows into ThemeEntity
 * objects via ThemeDbController, using the same application context. Write methods send an entity
 * as ContentValues or delete by its name.
 */
package com.miui.aod.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeProviderHelper {
    public static final Uri URI_THEME = Uri.parse("content://com.miui.aod.StyleDataProvider/theme");
    /**
     * Volatile so that the double-checked lock in getInstance publishes only a fully built
     * instance to other threads.
     */
    private static volatile ThemeProviderHelper sInstance;
    private final Context mContext;
    private final ContentResolver mResolver;

    public static ThemeProviderHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeProviderHelper.class) {
                if (sInstance == null) {
                    // The application context is kept so the singleton never holds on to a
                    // caller's shorter-lived context.
                    sInstance = new ThemeProviderHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ThemeProviderHelper(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    public List<ThemeEntity> getAllThemes() {
        // Try-with-resources closes the cursor on every path; a null cursor is allowed and is
        // simply not closed.
        try (Cursor cursor = mResolver.query(URI_THEME, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                List<ThemeEntity> themes = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ThemeEntity theme = ThemeDbController.getInstance(mContext).parseThemeEntity(cursor);
                    themes.add(theme);
                }
                return themes;
            }
            // A null cursor and an empty result both give the shared empty list, which callers
            // cannot add to.
            return Collections.emptyList();
        }
    }

    public ThemeEntity getThemeByIdentity(String identity) {
        ThemeEntity theme = null;
        try (Cursor cursor = mResolver.query(URI_THEME, null, null, new String[]{identity}, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is parsed; when there are no rows the method returns null.
                cursor.moveToNext();
                theme = ThemeDbController.getInstance(mContext).parseThemeEntity(cursor);
            }
        }
        return theme;
    }

    public void insert(ThemeEntity themeEntity) {
        if (themeEntity == null) {
            return;
        }
        mResolver.insert(URI_THEME, themeEntity.translateToContentValues());
    }

    public void delete(ThemeEntity themeEntity) {
        if (themeEntity == null) {
            return;
        }
        // The entity's name, not an id field, is the value bound as the only argument of the "id"
        // selection.
        mResolver.delete(URI_THEME, "id", new String[]{themeEntity.getName()});
    }

    public void clearTheme() {
        mResolver.delete(URI_THEME, null, null);
    }

}
