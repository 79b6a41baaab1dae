/*
 * Keeps one process-wide greenDAO session over the "theme.db" database and wraps its theme DAO in
 * a few insert, delete and query calls. The constructor opens a writable database straight away,
 * so the first getInstance call does disk I/O. Every data method is synchronized on the single
 * instance, which makes calls from the provider run one at a time.
 */
package com.miui.aod.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class ThemeDbController {
    private static volatile ThemeDbController sDbController;
    private DaoMaster.DevOpenHelper mHelper;
    private final Context context;
    private final ThemeEntityDao mThemeEntityDao;

    private ThemeDbController(Context context) {
        this.context = context;
        // greenDAO open helper for the database file "theme.db"; getWritableDatabase can reopen
        // through it if the field is null.
        mHelper = new DaoMaster.DevOpenHelper(context, "theme.db", null);
        mThemeEntityDao = new DaoMaster(getWritableDatabase()).newSession().getThemeEntityDao();
    }

    /**
     * Uses double-checked locking on the volatile field and stores the application context, so
     * passing an Activity does not keep that Activity alive.
     */
    static ThemeDbController getInstance(Context context) {
        if (sDbController == null) {
            synchronized (ThemeDbController.class) {
                if (sDbController == null) {
                    sDbController = new ThemeDbController(context.getApplicationContext());
                }
            }
        }
        return sDbController;
    }

    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "theme.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    synchronized void insertOrReplace(ThemeEntity entity) {
        mThemeEntityDao.insertOrReplace(entity);
    }

    synchronized void delete(ThemeEntity entity) {
        mThemeEntityDao.delete(entity);
    }

    /**
     * Looks up the row by NAME first, since the DAO deletes by entity key; an unknown identity
     * does nothing.
     */
    synchronized public void delete(String identity) {
        ThemeEntity theme = searchByIdentity(identity);
        if (theme != null) {
            delete(theme);
        }
    }

    synchronized public void deleteAll() {
        mThemeEntityDao.deleteAll();
    }

    synchronized ThemeEntity searchByIdentity(String identity) {
        // With the unique index on NAME, at most one row matches, and greenDAO's unique() returns
        // null when none does.
        return mThemeEntityDao.queryBuilder().where(ThemeEntityDao.Properties.Name.eq(identity)).build().unique();
    }

    synchronized Cursor getAllThemesCursorByIdentity(String identity) {
        // Both null and "" select every theme.
        if (TextUtils.isEmpty(identity)) {
            return mThemeEntityDao.queryBuilder().buildCursor().query();
        }
        return mThemeEntityDao.queryBuilder()
                .where(ThemeEntityDao.Properties.Name.eq(identity)).buildCursor().query();
    }

    synchronized ThemeEntity parseThemeEntity(Cursor cursor) {
        if (cursor != null) {
            // Offset 0 reads the row from the cursor's current position, so the caller must
            // already have moved the cursor onto a row.
            return mThemeEntityDao.readEntity(cursor, 0);
        }
        return null;
    }
}
