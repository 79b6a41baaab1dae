/*
 * Exposes two greenDAO-backed tables, themes and history, to other components through content
 * URIs. getTableName turns each incoming URI into an internal key, and every operation branches on
 * that key. The selection string is treated as a keyword rather than as SQL: null means
 * "everything", "id" and "cateName" pick a delete or filter mode, and the selection arguments
 * carry the values. Each successful write notifies observers of the same URI. The controllers are
 * only assigned in onCreate, so every other method depends on that having run first.
 */
package com.miui.aod.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Content provider exposing theme and history data.
 */

public class StyleDataProvider extends ContentProvider {
    /**
     * Must match the authority in the URIs that callers build, such as
     * HistoryProviderHelper.URI_HISTORY, or every request falls through to NO_MATCH.
     */
    private static final String AUTHORITY = "com.miui.aod.StyleDataProvider";
    private static final String TABLE_NAME_THEME = "theme";
    private static final String TABLE_NAME_HISTORY = "history";
    private static final int MATCH_THEME = 1;
    private static final int MATCH_HISTORY = 2;
    /**
     * Built once per class; any URI other than the two registered paths matches nothing, so
     * getTableName yields null and each operation returns early.
     */
    private static final UriMatcher mMatcher;

    static {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI(AUTHORITY, TABLE_NAME_THEME, MATCH_THEME);
        mMatcher.addURI(AUTHORITY, TABLE_NAME_HISTORY, MATCH_HISTORY);
    }

    /**
     * Resolver used only to send notifyChange after writes; the two controllers are shared
     * singletons rather than per-provider objects.
     */
    private ContentResolver mContentResolver;
    private ThemeDbController mThemeDbController;
    private HistoryDbController mHistoryDbController;

    /**
     * init db controller
     *
     * @return true if initialization succeeds, false otherwise.
     */
    @Override
    public boolean onCreate() {
        mThemeDbController = ThemeDbController.getInstance(getContext());
        mHistoryDbController = HistoryDbController.getInstance(getContext());
        mContentResolver = getContext().getContentResolver();
        return true;
    }

    @SuppressWarnings("checkstyle:FinalParameters")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // An unknown URI yields a null cursor instead of throwing.
        String tableName = getTableName(uri);
        if (tableName == null) {
            return null;
        }
        Cursor resultCursor = null;
        // The selection is never read for themes; when arguments are present, only the first one
        // is used, and it is matched against the theme NAME column. With no arguments, the
        // controller receives null and returns every theme.
        if ("theme.db".equals(tableName)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                String themeId = selectionArgs[0];
                resultCursor = mThemeDbController.getAllThemesCursorByIdentity(themeId);
            } else {
                resultCursor = mThemeDbController.getAllThemesCursorByIdentity(null);
            }
        } else if ("history.db".equals(tableName)) {
            // Only the literal selection "cateName" filters history; any other selection returns
            // all rows. The sort order is a keyword as well: "asc" gives ascending, while anything
            // else, including null, passes false.
            if ("cateName".equals(selection) && selectionArgs != null && selectionArgs.length > 0) {
                String cateName = selectionArgs[0];
                resultCursor =
                        mHistoryDbController.getAllHistoryCursorWithCateName(cateName, "asc".equals(sortOrder));
            } else {
                resultCursor = mHistoryDbController.getAllHistoryCursor("asc".equals(sortOrder));
            }
        }
        return resultCursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @SuppressWarnings("checkstyle:FinalParameters")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the request URI itself rather than a row URI, so callers cannot learn the new
        // key from the result.
        String tableName = getTableName(uri);
        if (tableName == null || values == null) {
            Log.i("StyleDataProvider", "insert: tableName == null || values == null");
            return null;
        }
        if ("theme.db".equals(tableName)) {
            // The converted entity has a null id, so the DAO assigns one. Because NAME carries a
            // unique index, insertOrReplace replaces any existing theme with the same name.
            ThemeEntity entity = ThemeEntity.translateToThemeEntity(values);
            mThemeDbController.insertOrReplace(entity);
            mContentResolver.notifyChange(uri, null);
        } else if ("history.db".equals(tableName)) {
            HistoryEntity entity = HistoryEntity.translateToThemeEntity(values);
            mHistoryDbController.insert(entity);
            mContentResolver.notifyChange(uri, null);
        }
        return uri;
    }

    @SuppressWarnings("checkstyle:FinalParameters")
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Each matching argument is deleted one at a time, and observers are notified once per
        // call. An unrecognised selection deletes nothing and sends no notification.
        String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        if ("theme.db".equals(tableName)) {
            if (selection == null) {
                mThemeDbController.deleteAll();
                mContentResolver.notifyChange(uri, null);
            } else if ("id".equals(selection) && selectionArgs != null && selectionArgs.length > 0) {
                String[] identities = selectionArgs;
                for (String identity : identities) {
                    mThemeDbController.delete(identity);
                }
                mContentResolver.notifyChange(uri, null);
            }
        } else if ("history.db".equals(tableName)) {
            if (selection == null) {
                mHistoryDbController.deleteAll();
                mContentResolver.notifyChange(uri, null);
            } else if ("id".equals(selection) && selectionArgs != null && selectionArgs.length > 0) {
                String[] ids = selectionArgs;
                for (String id : ids) {
                    // Ids arrive as strings, so a non-numeric value makes Long.parseLong throw
                    // NumberFormatException partway through the loop, after earlier ids have
                    // already been removed.
                    mHistoryDbController.delete(Long.parseLong(id));
                }
                mContentResolver.notifyChange(uri, null);
            } else if ("cateName".equals(selection) && selectionArgs != null && selectionArgs.length > 0) {
                String[] cateNames = selectionArgs;
                for (String cateName : cateNames) {
                    mHistoryDbController.delete(cateName);
                }
                mContentResolver.notifyChange(uri, null);
            }
        }
        // Returns 0 on every path, whatever was deleted.
        return 0;
    }

    @SuppressWarnings("checkstyle:FinalParameters")
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        // A theme update is routed through insert, so the row is matched by NAME and the selection
        // is not used. History updates do nothing.
        if ("theme.db".equals(tableName)) {
            insert(uri, values);
        }
        return 0;
    }

    private String getTableName(Uri uri) {
        switch (mMatcher.match(uri)) {
            case MATCH_THEME:
                return "theme.db";
            case MATCH_HISTORY:
                return "history.db";
            default:
                return null;
        }
    }

    /**
     * Creates an array of history IDs from a list of history entities.
     *
     * @param historyList The list of history entities.
     * @return The array of history IDs.
     */
    public static String[] createHistoryIdArray(List<HistoryEntity> historyList) {
        // A null or empty list yields null rather than an empty array, which is why callers check
        // for both. For example, entities with ids 3 and 7 give {"3", "7"}.
        if (historyList == null || historyList.isEmpty()) {
            return null;
        }
        int len = historyList.size();
        String[] ids = new String[len];
        for (int i = 0; i < len; i++) {
            ids[i] = String.valueOf(historyList.get(i).getId());
        }
        return ids;
    }
}
