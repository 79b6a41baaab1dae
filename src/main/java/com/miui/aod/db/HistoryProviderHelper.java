package com.miui.aod.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.miui.aod.category.CategoryFactory;
import com.miui.aod.common.StyleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * History DB provider proxy
 */

public class HistoryProviderHelper {
    private final Context mContext;
    private static volatile HistoryProviderHelper sInstance;
    /**
     * Must match the provider's authority and "history" path; any other URI makes every query here
     * return a null cursor and every write do nothing.
     */
    public static Uri URI_HISTORY = Uri.parse("content://com.miui.aod.StyleDataProvider/history");
    private final ContentResolver mResolver;

    /**
     * Gets the singleton instance of HistoryProviderHelper.
     *
     * @return The singleton instance.
     */
    public static HistoryProviderHelper getInstance(Context context) {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance. Only the application context is held, so no caller's Activity is retained.
        if (sInstance == null) {
            synchronized (HistoryProviderHelper.class) {
                if (sInstance == null) {
                    sInstance = new HistoryProviderHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private HistoryProviderHelper(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Gets all history entries from the database.
     *
     * @return A list of all history entries.
     */
    public List<HistoryEntity> getAllHistories() {
        // A null cursor or zero rows yields the shared immutable empty list, so callers must not
        // add to the result.
        try (Cursor cursor = mResolver.query(URI_HISTORY, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                List<HistoryEntity> histories = new ArrayList<>();
                HistoryDbController dbController = HistoryDbController.getInstance(mContext);
                while (cursor.moveToNext()) {
                    HistoryEntity entity = dbController.parseHistoryEntity(cursor);
                    histories.add(entity);
                }
                return histories;
            }
            return Collections.emptyList();
        }
    }

    /**
     * Gets the total number of history entries.
     *
     * @return The number of history entries.
     */
    public int getHistoryCount() {
        try (Cursor cursor = mResolver.query(URI_HISTORY, null, null, null, null)) {
            if (cursor != null) {
                return cursor.getCount();
            }
            return 0;
        }
    }

    /**
     * Gets the first N history entries.
     *
     * @param num The maximum number of entries to read.
     * @return The history entries, or an empty list if none could be read.
     */

    public List<HistoryEntity> getPreHistories(int num) {
        // Reads rows in the provider's default order and stops once num entries are collected; for
        // example, num 3 over 10 rows gives the first 3. Any read failure drops the partial list
        // and returns the empty list.
        try (Cursor cursor = mResolver.query(URI_HISTORY, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    List<HistoryEntity> entities = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        HistoryEntity entity = HistoryEntity.translateFromCursor(cursor);
                        entities.add(entity);
                        if (entities.size() >= num) {
                            break;
                        }
                    }
                    return entities;
                } catch (Exception e) {
                    return Collections.emptyList();
                }
            }
            return Collections.emptyList();
        }
    }

    /**
     * Gets all history entries for the given category name.
     *
     * @param cateName The category name to filter by.
     * @return A list of history entries for the specified category.
     */
    public List<HistoryEntity> getAllHistoriesWithCateName(String cateName) {
        // The provider matches the literal selection "cateName" and filters by the first argument
        // only; this is not an SQL clause.
        try (Cursor cursor = mResolver.query(URI_HISTORY, null, "cateName", new String[] { cateName }, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                List<HistoryEntity> histories = new ArrayList<>();
                while (cursor.moveToNext()) {
                    histories.add(HistoryDbController.getInstance(mContext).parseHistoryEntity(cursor));
                }
                return histories;
            }
            return Collections.emptyList();
        }
    }

    /**
     * Inserts a history entry into the database.
     *
     * @param entity The history entity to insert.
     */
    public void insert(HistoryEntity entity) {
        if (entity == null) {
            return;
        }
        mResolver.insert(URI_HISTORY, entity.translateToContentValues());
    }

    /**
     * 通过styleInfo去构造新的HistoryEntity对象并插入数据库
     */
    public void insert(String cateName, String jsonParameter) {
        // Entries of the same category that describe the same record are removed before the
        // insert, so a style applied again ends up with a single entry.
        List<HistoryEntity> allHistoriesWithCateName = getAllHistoriesWithCateName(cateName);
        StyleInfo styleInfo = CategoryFactory.createStyleInfo(mContext, cateName, jsonParameter);
        List<HistoryEntity> deleteList = new ArrayList<>();
        for (HistoryEntity entity : allHistoriesWithCateName) {
            StyleInfo info = CategoryFactory.createStyleInfo(mContext, entity.getCateName(), entity.getJsonParameter());
            if (info != null && info.isSameHistoryRecord(styleInfo)) {
                deleteList.add(entity);
            }
        }
        // Removes those rows without deleting their theme rows, since the entry inserted next
        // stands for the same record.
        deleteOldHistory(deleteList);
        insert(new HistoryEntity(null, System.currentTimeMillis(), cateName, jsonParameter));
        // "asc" is the only sort value the provider acts on, and the first overSize rows in that
        // order are removed. With 53 rows, overSize is 3, so 3 rows go and 50 remain. Failures are
        // only logged, because the new entry is already stored.
        try  (Cursor cursor = mResolver.query(URI_HISTORY, null, null, null, "asc")) {   //把总数超过50条的数据清理掉
            if (cursor != null) {
                int overSize = cursor.getCount() - 50;
                // deleteList is reused; clearing it keeps the duplicates deleted above from being
                // deleted twice.
                deleteList.clear();
                if (overSize > 0) {
                    for (int i = 0; i < overSize; i++) {
                        if (cursor.moveToNext()) {
                            HistoryEntity entity =
                                    HistoryDbController.getInstance(mContext).parseHistoryEntity(cursor);
                            deleteList.add(entity);
                        }
                    }
                    delete(deleteList);

                }
            }
        } catch (Exception ex) {
            Log.e("HistoryProviderHelper", "error...", ex);
        }
    }

    /**
     * delete old history
     */
    private void deleteOldHistory(List<HistoryEntity> deleteList) {
        delete(deleteList, false);
    }

    /**
     * Deletes a list of history entries from the database.
     *
     * @param deleteList The list of history entries to delete.
     */
    public void delete(List<HistoryEntity> deleteList) {
        delete(deleteList, true);
    }

    /**
     * 通过HistoryEntity对象去构造新的StyleInfo并删除数据库，在内部同时删除 Theme
     */
    private void delete(List<HistoryEntity> deleteList, boolean isDeleteTheme) {
        // A null list does nothing. An empty list reaches no delete, because createHistoryIdArray
        // returns null for it.
        if (deleteList == null) {
            return;
        }
        List<String> identities = new ArrayList<>();
        for (HistoryEntity entity : deleteList) {
            StyleInfo info = CategoryFactory.createStyleInfo(mContext, entity.getCateName(), entity.getJsonParameter());
            if (info != null) {
                // The style's own cleanup runs for every entry, whether or not its theme row is
                // removed.
                info.onDeleteHistoryRecord(mContext);
                if (isDeleteTheme && info.getThemeBean() != null) {
                    identities.add(info.getThemeBean().mIdentity);
                }
            }

        }
        // Theme rows go before history rows; the provider looks these identities up in the theme
        // NAME column.
        if (!identities.isEmpty()) {
            String[] args = new String[identities.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = identities.get(i);
            }
            mResolver.delete(ThemeProviderHelper.URI_THEME, "id", args);
        }
        // Ids are passed as strings and parsed back with Long.parseLong by the provider.
        String[] ids = StyleDataProvider.createHistoryIdArray(deleteList);
        if (ids != null && ids.length > 0) {
            mResolver.delete(URI_HISTORY, "id", ids);
        }
    }

    /**
     * Clears all history entries from the database.
     */
    public void clearHistory() {
        mResolver.delete(URI_HISTORY, null, null);
    }

    /**
     * Clears the history entries for the super wallpaper from the database.
     */
    public void clearSuperWallpaperHistory() {
        mResolver.delete(URI_HISTORY, "cateName", new String[] { "super_wallpaper" });
    }
}
