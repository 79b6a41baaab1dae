/*
 * Stores and reads template history rows in the `template_history_config` table through Room,
 * using the `RoomDatabase` passed to the constructor. Writes go through three kinds of object: an
 * insertion adapter that replaces conflicting rows, a deletion adapter keyed on `id`, and four
 * shared SQL statements. Each write runs inside a transaction on that same database. Reads acquire
 * a `RoomSQLiteQuery`, find every column index by name, build one `TemplateHistoryConfig` per row
 * with `id` set after construction, and close the cursor and release the query in a finally block.
 * The `isCurrent` column splits the table: 1 marks the current row and 0 marks history rows, which
 * most list and count queries keep to. Two operations also consult `preset_templates` to find
 * history rows whose `templateId` matches neither a preset `templateName` nor a preset
 * `templateId`.
 */
package com.miui.keyguard.editor.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements `TemplateHistoryDao` by hand-mapping every column, so adding or renaming a column
 * means changing the insert SQL, the bind positions and each read method's column lookups
 * together.
 */
public final class TemplateHistoryDao_Impl implements TemplateHistoryDao {
    /**
     * Single database shared by every adapter and statement below; each write opens and closes its
     * transaction on it, so all work here happens against this one connection pool.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement and the binding of all 21 columns; only `addOrReplace`
     * uses it.
     */
    private final EntityInsertionAdapter<TemplateHistoryConfig> __insertionAdapterOfTemplateHistoryConfig;

    /**
     * Despite its type name, used only for deletion: its query matches on `id` alone, so only that
     * field of the passed entity matters. `delete(TemplateHistoryConfig)` is its only caller.
     */
    private final EntityDeletionOrUpdateAdapter<TemplateHistoryConfig> __deletionAdapterOfTemplateHistoryConfig;

    /**
     * Reusable compiled statement for deleting by a raw id. Callers must pair `acquire` with
     * `release`, because the statement object is shared between calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Reusable statement that empties the whole table, including the current row; used only by
     * `clear`.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * Reusable statement that removes rows flagged `isCurrent = 1`; used only by `deleteCurrent`.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteCurrent;

    /**
     * Reusable statement for the preset-aware cleanup run by `deleteInValid`; its SQL reads
     * `preset_templates`, so that table must exist in the same database.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteInValid;

  /**
   * Builds the adapters and shared statements against `__db` without running any SQL, so
   * constructing the DAO does not touch the database.
   */
  @SuppressWarnings("deprecation")
  public TemplateHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateHistoryConfig = new EntityInsertionAdapter<TemplateHistoryConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique key and then
        // inserts the new one, so saving an entity with an existing id overwrites that row.
        // `nullif(?, 0)` turns an id of 0 into NULL; for an integer primary key, SQLite then picks
        // a new rowid. Example: an entity with id 0 gets a fresh id, while an entity with id 7
        // replaces row 7.
        return "INSERT OR REPLACE INTO `template_history_config` (`templateId`,`configUri`,`loadingColor`,`smallScreenshotUri`,`largePortraitScreenshotUri`,`largeLandscapeScreenshotUri`,`smallWallpaperScreenshotUri`,`largePortWallpaperScreenshotUri`,`largeLandWallpaperScreenshotUri`,`isDualClock`,`isThirdPartyWallpaper`,`resourceType`,`originResourcePath`,`lastModifiedTime`,`templateName`,`isCurrent`,`hideFlag`,`magicType`,`isDarkWallpaper`,`isAiGenerated`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Bind positions 1 to 21 must follow the column order in the insert SQL above, with `id`
      // last in the `nullif` slot. Moving one column without the others would silently store
      // values in the wrong columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateHistoryConfig entity) {
        // Each nullable string field gets an explicit `bindNull` branch rather than passing null
        // to `bindString`, so a missing value is stored as SQL NULL and read back as null by the
        // query methods.
        if (entity.getTemplateId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTemplateId());
        }
        if (entity.getConfigUri() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConfigUri());
        }
        // `loadingColor` is a primitive int, so it has no null branch and is widened to long for
        // binding; reads take it back with `getInt`.
        statement.bindLong(3, entity.getLoadingColor());
        if (entity.getSmallScreenshotUri() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSmallScreenshotUri());
        }
        if (entity.getLargePortraitScreenshotUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLargePortraitScreenshotUri());
        }
        if (entity.getLargeLandscapeScreenshotUri() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLargeLandscapeScreenshotUri());
        }
        if (entity.getSmallWallpaperScreenshotUri() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSmallWallpaperScreenshotUri());
        }
        if (entity.getLargePortWallpaperScreenshotUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLargePortWallpaperScreenshotUri());
        }
        if (entity.getLargeLandWallpaperScreenshotUri() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLargeLandWallpaperScreenshotUri());
        }
        // SQLite has no boolean type here: `true` is stored as 1 and `false` as 0, and the read
        // methods treat any nonzero value as `true`.
        final int _tmp;
        _tmp = entity.isDualClock() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.isThirdPartyWallpaper() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getResourceType() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getResourceType());
        }
        if (entity.getOriginResourcePath() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOriginResourcePath());
        }
        // `lastModifiedTime` is the sort key for `queryAll`, `queryAllSupport` and
        // `getOldestHistory`, so the value saved here decides where the row appears in those
        // lists.
        statement.bindLong(14, entity.getLastModifiedTime());
        if (entity.getTemplateName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getTemplateName());
        }
        // `isCurrent` and `isDarkWallpaper` are bound as plain ints, not converted from booleans.
        // Queries compare `isCurrent` with the literals 1 and 0, so a row saved with any other
        // value, such as 2, matches neither `getCurrent` nor the history queries.
        statement.bindLong(16, entity.isCurrent());
        statement.bindLong(17, entity.getHideFlag());
        statement.bindLong(18, entity.getMagicType());
        statement.bindLong(19, entity.isDarkWallpaper());
        final int _tmp_2;
        _tmp_2 = entity.isAiGenerated() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        // The raw id goes into the `nullif(?, 0)` slot; this is where an unsaved entity with id 0
        // becomes NULL.
        statement.bindLong(21, entity.getId());
      }
    };
    // Deletes the row whose `id` equals the entity's id; every other field of the entity is
    // ignored, so a stale copy still deletes the stored row.
    this.__deletionAdapterOfTemplateHistoryConfig = new EntityDeletionOrUpdateAdapter<TemplateHistoryConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `template_history_config` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateHistoryConfig entity) {
        // Only one placeholder exists in the delete SQL, so only position 1 is bound.
        statement.bindLong(1, entity.getId());
      }
    };
    // Deletes by a plain id without needing a loaded entity; `==` in SQLite compares the same way
    // as `=`.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM template_history_config WHERE id == ?";
        return _query;
      }
    };
    // Has no WHERE clause, so it removes every row, current and history alike.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM template_history_config";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCurrent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row flagged current; if more than one row carries `isCurrent = 1`, all of
        // them go.
        final String _query = "DELETE FROM template_history_config WHERE isCurrent = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInValid = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The CASE is a guard. If `preset_templates` has at least one row, it deletes history rows
        // (`isCurrent = 0`) whose `templateId` is neither a preset `templateName` nor a preset
        // `templateId`. If the preset table is empty, the else branch `1 = 0` is false, so nothing
        // is deleted. Example: presets `("Clock", "p1")` keep history ids "Clock" and "p1" and
        // delete "x9". By SQL rules, a NULL `templateId` is never deleted, and a NULL in either
        // preset column makes NOT IN yield NULL for non-matching ids, so those rows survive too.
        final String _query = "DELETE FROM template_history_config WHERE (CASE    WHEN (SELECT EXISTS(SELECT * FROM preset_templates))      THEN isCurrent = 0            AND            templateId                NOT IN                    (SELECT templateName FROM preset_templates                        UNION                    SELECT templateId FROM preset_templates)   else 1 =0 END)";
        return _query;
      }
    };
  }

  /**
   * Saves a new row or overwrites the row with the same key. `assertNotSuspendingTransaction`
   * throws if the caller is inside a Room suspending transaction. Without
   * `setTransactionSuccessful`, `endTransaction` rolls back, so an exception from the insert
   * leaves the table unchanged.
   */
  @Override
  public void addOrReplace(@NonNull final TemplateHistoryConfig config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemplateHistoryConfig.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row matching the config's id inside its own transaction. A config whose id is 0
   * deletes nothing unless a stored row actually has id 0.
   */
  @Override
  public void delete(@NonNull final TemplateHistoryConfig config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplateHistoryConfig.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the interface's `DefaultImpls` body for `deleteAndUpdate` inside one transaction, so
   * every database step it takes commits together or rolls back together if it throws. Unlike the
   * other writes, it does not call `assertNotSuspendingTransaction` first.
   */
  @Override
  public void deleteAndUpdate(@NonNull final TemplateHistoryConfig config) {
    __db.beginTransaction();
    try {
      // Passes `this`, so any DAO calls the default body makes go back through this implementation
      // and its transactions on the same `__db`.
      TemplateHistoryDao.DefaultImpls.deleteAndUpdate(this, config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes at most the one row with this id; an id that matches no row is not an error.
   */
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the try; the outer finally's `release`
    // then runs even if execution or the transaction throws, so the statement can be reused by the
    // next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        // `executeUpdateDelete` returns the affected row count, but this method discards it, so
        // callers cannot tell whether a row existed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Wipes the table, including the current row, with no check against presets; afterwards
   * `getCurrent` returns null and every list query returns an empty list.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // The transaction is nested inside the statement's acquire/release try, so a rollback
        // still returns the statement to the shared pool.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Removes only rows flagged current and leaves history rows in place; running it when no row is
   * current affects nothing.
   */
  @Override
  public void deleteCurrent() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCurrent.acquire();
    try {
      __db.beginTransaction();
      try {
        // Same transaction pattern as `clear`: if this throws, `setTransactionSuccessful` is
        // skipped and the delete is rolled back.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteCurrent.release(_stmt);
    }
  }

  /**
   * Runs the preset-aware cleanup described on `__preparedStmtOfDeleteInValid`; the current row is
   * never touched because the SQL requires `isCurrent = 0`.
   */
  @Override
  public void deleteInValid() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInValid.acquire();
    try {
      __db.beginTransaction();
      try {
        // Both tables are read and written in one statement within this transaction, so the preset
        // list it checks is the one present when the delete runs.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteInValid.release(_stmt);
    }
  }

  /**
   * Loads one row by id, or returns null if no row has that id.
   */
  @Override
  public TemplateHistoryConfig query(final long id) {
    final String _sql = "SELECT * FROM template_history_config WHERE id == ?";
    // The `1` is the number of bind arguments; `RoomSQLiteQuery.acquire` may hand back a pooled
    // object, so it must be released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs the query on `__db` with no cancellation signal; the cursor must be closed by this
    // method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name because `SELECT *` does not promise an order;
      // `getColumnIndexOrThrow` throws if a column is missing, which would happen if the table
      // schema and this mapping drift apart.
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfConfigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "configUri");
      final int _cursorIndexOfLoadingColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingColor");
      final int _cursorIndexOfSmallScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallScreenshotUri");
      final int _cursorIndexOfLargePortraitScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortraitScreenshotUri");
      final int _cursorIndexOfLargeLandscapeScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandscapeScreenshotUri");
      final int _cursorIndexOfSmallWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWallpaperScreenshotUri");
      final int _cursorIndexOfLargePortWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortWallpaperScreenshotUri");
      final int _cursorIndexOfLargeLandWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandWallpaperScreenshotUri");
      final int _cursorIndexOfIsDualClock = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualClock");
      final int _cursorIndexOfIsThirdPartyWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isThirdPartyWallpaper");
      final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOriginResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originResourcePath");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
      final int _cursorIndexOfHideFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFlag");
      final int _cursorIndexOfMagicType = CursorUtil.getColumnIndexOrThrow(_cursor, "magicType");
      final int _cursorIndexOfIsDarkWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isDarkWallpaper");
      final int _cursorIndexOfIsAiGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAiGenerated");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final TemplateHistoryConfig _result;
      // Only the first row is mapped; since `id` selects one row, this is also the only row. An
      // empty cursor makes `moveToFirst` false, so the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
        }
        final String _tmpConfigUri;
        if (_cursor.isNull(_cursorIndexOfConfigUri)) {
          _tmpConfigUri = null;
        } else {
          _tmpConfigUri = _cursor.getString(_cursorIndexOfConfigUri);
        }
        final int _tmpLoadingColor;
        _tmpLoadingColor = _cursor.getInt(_cursorIndexOfLoadingColor);
        final String _tmpSmallScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallScreenshotUri)) {
          _tmpSmallScreenshotUri = null;
        } else {
          _tmpSmallScreenshotUri = _cursor.getString(_cursorIndexOfSmallScreenshotUri);
        }
        final String _tmpLargePortraitScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortraitScreenshotUri)) {
          _tmpLargePortraitScreenshotUri = null;
        } else {
          _tmpLargePortraitScreenshotUri = _cursor.getString(_cursorIndexOfLargePortraitScreenshotUri);
        }
        final String _tmpLargeLandscapeScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandscapeScreenshotUri)) {
          _tmpLargeLandscapeScreenshotUri = null;
        } else {
          _tmpLargeLandscapeScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandscapeScreenshotUri);
        }
        final String _tmpSmallWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallWallpaperScreenshotUri)) {
          _tmpSmallWallpaperScreenshotUri = null;
        } else {
          _tmpSmallWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfSmallWallpaperScreenshotUri);
        }
        final String _tmpLargePortWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortWallpaperScreenshotUri)) {
          _tmpLargePortWallpaperScreenshotUri = null;
        } else {
          _tmpLargePortWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargePortWallpaperScreenshotUri);
        }
        final String _tmpLargeLandWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandWallpaperScreenshotUri)) {
          _tmpLargeLandWallpaperScreenshotUri = null;
        } else {
          _tmpLargeLandWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandWallpaperScreenshotUri);
        }
        final boolean _tmpIsDualClock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDualClock);
        // Maps the stored integer to a boolean: 0 gives false, and 1 or any other nonzero value
        // gives true.
        _tmpIsDualClock = _tmp != 0;
        final boolean _tmpIsThirdPartyWallpaper;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdPartyWallpaper);
        _tmpIsThirdPartyWallpaper = _tmp_1 != 0;
        final String _tmpResourceType;
        if (_cursor.isNull(_cursorIndexOfResourceType)) {
          _tmpResourceType = null;
        } else {
          _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        }
        final String _tmpOriginResourcePath;
        if (_cursor.isNull(_cursorIndexOfOriginResourcePath)) {
          _tmpOriginResourcePath = null;
        } else {
          _tmpOriginResourcePath = _cursor.getString(_cursorIndexOfOriginResourcePath);
        }
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final int _tmpIsCurrent;
        // Read as a raw int, so the caller sees exactly the stored value rather than a boolean.
        _tmpIsCurrent = _cursor.getInt(_cursorIndexOfIsCurrent);
        final int _tmpHideFlag;
        _tmpHideFlag = _cursor.getInt(_cursorIndexOfHideFlag);
        final int _tmpMagicType;
        _tmpMagicType = _cursor.getInt(_cursorIndexOfMagicType);
        final int _tmpIsDarkWallpaper;
        _tmpIsDarkWallpaper = _cursor.getInt(_cursorIndexOfIsDarkWallpaper);
        final boolean _tmpIsAiGenerated;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAiGenerated);
        _tmpIsAiGenerated = _tmp_2 != 0;
        // The constructor takes 20 values in a fixed order and has no id parameter; the argument
        // order must match the entity's constructor, not the cursor's column order.
        _result = new TemplateHistoryConfig(_tmpTemplateId,_tmpConfigUri,_tmpLoadingColor,_tmpSmallScreenshotUri,_tmpLargePortraitScreenshotUri,_tmpLargeLandscapeScreenshotUri,_tmpSmallWallpaperScreenshotUri,_tmpLargePortWallpaperScreenshotUri,_tmpLargeLandWallpaperScreenshotUri,_tmpIsDualClock,_tmpIsThirdPartyWallpaper,_tmpResourceType,_tmpOriginResourcePath,_tmpLastModifiedTime,_tmpTemplateName,_tmpIsCurrent,_tmpHideFlag,_tmpMagicType,_tmpIsDarkWallpaper,_tmpIsAiGenerated);
        // The id is set after construction because the constructor does not accept it; skipping
        // this would leave the loaded object's id unset, and `delete(config)` would then miss the
        // stored row.
        _result.setId(_cursor.getLong(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even if mapping throws,
      // so no cursor stays open and the pooled query can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row, including the current one, newest `lastModifiedTime` first. There is no
   * tie-breaker, so rows with equal timestamps come out in whatever order SQLite yields.
   */
  @Override
  public List<TemplateHistoryConfig> queryAll() {
    final String _sql = "SELECT * FROM template_history_config ORDER BY lastModifiedTime DESC";
    // Zero bind arguments: the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups are repeated in each read method rather than shared, so a schema change has
      // to be made in all of them.
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfConfigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "configUri");
      final int _cursorIndexOfLoadingColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingColor");
      final int _cursorIndexOfSmallScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallScreenshotUri");
      final int _cursorIndexOfLargePortraitScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortraitScreenshotUri");
      final int _cursorIndexOfLargeLandscapeScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandscapeScreenshotUri");
      final int _cursorIndexOfSmallWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWallpaperScreenshotUri");
      final int _cursorIndexOfLargePortWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortWallpaperScreenshotUri");
      final int _cursorIndexOfLargeLandWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandWallpaperScreenshotUri");
      final int _cursorIndexOfIsDualClock = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualClock");
      final int _cursorIndexOfIsThirdPartyWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isThirdPartyWallpaper");
      final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOriginResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originResourcePath");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
      final int _cursorIndexOfHideFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFlag");
      final int _cursorIndexOfMagicType = CursorUtil.getColumnIndexOrThrow(_cursor, "magicType");
      final int _cursorIndexOfIsDarkWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isDarkWallpaper");
      final int _cursorIndexOfIsAiGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAiGenerated");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<TemplateHistoryConfig> _result = new ArrayList<TemplateHistoryConfig>(_cursor.getCount());
      // A fresh cursor sits before the first row, so `moveToNext` visits each row exactly once, in
      // the SQL's ORDER BY order.
      while (_cursor.moveToNext()) {
        final TemplateHistoryConfig _item;
        final String _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
        }
        final String _tmpConfigUri;
        if (_cursor.isNull(_cursorIndexOfConfigUri)) {
          _tmpConfigUri = null;
        } else {
          _tmpConfigUri = _cursor.getString(_cursorIndexOfConfigUri);
        }
        final int _tmpLoadingColor;
        _tmpLoadingColor = _cursor.getInt(_cursorIndexOfLoadingColor);
        final String _tmpSmallScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallScreenshotUri)) {
          _tmpSmallScreenshotUri = null;
        } else {
          _tmpSmallScreenshotUri = _cursor.getString(_cursorIndexOfSmallScreenshotUri);
        }
        final String _tmpLargePortraitScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortraitScreenshotUri)) {
          _tmpLargePortraitScreenshotUri = null;
        } else {
          _tmpLargePortraitScreenshotUri = _cursor.getString(_cursorIndexOfLargePortraitScreenshotUri);
        }
        final String _tmpLargeLandscapeScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandscapeScreenshotUri)) {
          _tmpLargeLandscapeScreenshotUri = null;
        } else {
          _tmpLargeLandscapeScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandscapeScreenshotUri);
        }
        final String _tmpSmallWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallWallpaperScreenshotUri)) {
          _tmpSmallWallpaperScreenshotUri = null;
        } else {
          _tmpSmallWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfSmallWallpaperScreenshotUri);
        }
        final String _tmpLargePortWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortWallpaperScreenshotUri)) {
          _tmpLargePortWallpaperScreenshotUri = null;
        } else {
          _tmpLargePortWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargePortWallpaperScreenshotUri);
        }
        final String _tmpLargeLandWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandWallpaperScreenshotUri)) {
          _tmpLargeLandWallpaperScreenshotUri = null;
        } else {
          _tmpLargeLandWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandWallpaperScreenshotUri);
        }
        final boolean _tmpIsDualClock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDualClock);
        // Same 0/nonzero rule as in `query`: a stored 2 still reads as true.
        _tmpIsDualClock = _tmp != 0;
        final boolean _tmpIsThirdPartyWallpaper;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdPartyWallpaper);
        _tmpIsThirdPartyWallpaper = _tmp_1 != 0;
        final String _tmpResourceType;
        if (_cursor.isNull(_cursorIndexOfResourceType)) {
          _tmpResourceType = null;
        } else {
          _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        }
        final String _tmpOriginResourcePath;
        if (_cursor.isNull(_cursorIndexOfOriginResourcePath)) {
          _tmpOriginResourcePath = null;
        } else {
          _tmpOriginResourcePath = _cursor.getString(_cursorIndexOfOriginResourcePath);
        }
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final int _tmpIsCurrent;
        _tmpIsCurrent = _cursor.getInt(_cursorIndexOfIsCurrent);
        final int _tmpHideFlag;
        _tmpHideFlag = _cursor.getInt(_cursorIndexOfHideFlag);
        final int _tmpMagicType;
        _tmpMagicType = _cursor.getInt(_cursorIndexOfMagicType);
        final int _tmpIsDarkWallpaper;
        _tmpIsDarkWallpaper = _cursor.getInt(_cursorIndexOfIsDarkWallpaper);
        final boolean _tmpIsAiGenerated;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAiGenerated);
        _tmpIsAiGenerated = _tmp_2 != 0;
        // Each row becomes a new `TemplateHistoryConfig`; the list owns new objects, not ones from
        // the insert path.
        _item = new TemplateHistoryConfig(_tmpTemplateId,_tmpConfigUri,_tmpLoadingColor,_tmpSmallScreenshotUri,_tmpLargePortraitScreenshotUri,_tmpLargeLandscapeScreenshotUri,_tmpSmallWallpaperScreenshotUri,_tmpLargePortWallpaperScreenshotUri,_tmpLargeLandWallpaperScreenshotUri,_tmpIsDualClock,_tmpIsThirdPartyWallpaper,_tmpResourceType,_tmpOriginResourcePath,_tmpLastModifiedTime,_tmpTemplateName,_tmpIsCurrent,_tmpHideFlag,_tmpMagicType,_tmpIsDarkWallpaper,_tmpIsAiGenerated);
        // The id is set per item after construction, as in `query`, so each listed item can be
        // deleted through the id-based adapter.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like `queryAll` but keeps only rows with `isCurrent = 0`, so the current row and any row with
   * some other `isCurrent` value are left out; newest first.
   */
  @Override
  public List<TemplateHistoryConfig> queryAllSupport() {
    // Sorting matches `queryAll`, so this list is `queryAll` without the rows whose `isCurrent` is
    // not 0.
    final String _sql = "SELECT * FROM template_history_config WHERE isCurrent = 0 ORDER BY lastModifiedTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfConfigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "configUri");
      final int _cursorIndexOfLoadingColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingColor");
      final int _cursorIndexOfSmallScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallScreenshotUri");
      final int _cursorIndexOfLargePortraitScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortraitScreenshotUri");
      final int _cursorIndexOfLargeLandscapeScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandscapeScreenshotUri");
      final int _cursorIndexOfSmallWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWallpaperScreenshotUri");
      final int _cursorIndexOfLargePortWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortWallpaperScreenshotUri");
      final int _cursorIndexOfLargeLandWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandWallpaperScreenshotUri");
      final int _cursorIndexOfIsDualClock = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualClock");
      final int _cursorIndexOfIsThirdPartyWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isThirdPartyWallpaper");
      final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOriginResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originResourcePath");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
      final int _cursorIndexOfHideFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFlag");
      final int _cursorIndexOfMagicType = CursorUtil.getColumnIndexOrThrow(_cursor, "magicType");
      final int _cursorIndexOfIsDarkWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isDarkWallpaper");
      final int _cursorIndexOfIsAiGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAiGenerated");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Row count decides the initial capacity; the loop below fills the list in
      // timestamp-descending order.
      final List<TemplateHistoryConfig> _result = new ArrayList<TemplateHistoryConfig>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplateHistoryConfig _item;
        final String _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
        }
        final String _tmpConfigUri;
        if (_cursor.isNull(_cursorIndexOfConfigUri)) {
          _tmpConfigUri = null;
        } else {
          _tmpConfigUri = _cursor.getString(_cursorIndexOfConfigUri);
        }
        final int _tmpLoadingColor;
        _tmpLoadingColor = _cursor.getInt(_cursorIndexOfLoadingColor);
        final String _tmpSmallScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallScreenshotUri)) {
          _tmpSmallScreenshotUri = null;
        } else {
          _tmpSmallScreenshotUri = _cursor.getString(_cursorIndexOfSmallScreenshotUri);
        }
        final String _tmpLargePortraitScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortraitScreenshotUri)) {
          _tmpLargePortraitScreenshotUri = null;
        } else {
          _tmpLargePortraitScreenshotUri = _cursor.getString(_cursorIndexOfLargePortraitScreenshotUri);
        }
        final String _tmpLargeLandscapeScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandscapeScreenshotUri)) {
          _tmpLargeLandscapeScreenshotUri = null;
        } else {
          _tmpLargeLandscapeScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandscapeScreenshotUri);
        }
        final String _tmpSmallWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallWallpaperScreenshotUri)) {
          _tmpSmallWallpaperScreenshotUri = null;
        } else {
          _tmpSmallWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfSmallWallpaperScreenshotUri);
        }
        final String _tmpLargePortWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortWallpaperScreenshotUri)) {
          _tmpLargePortWallpaperScreenshotUri = null;
        } else {
          _tmpLargePortWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargePortWallpaperScreenshotUri);
        }
        final String _tmpLargeLandWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandWallpaperScreenshotUri)) {
          _tmpLargeLandWallpaperScreenshotUri = null;
        } else {
          _tmpLargeLandWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandWallpaperScreenshotUri);
        }
        final boolean _tmpIsDualClock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDualClock);
        _tmpIsDualClock = _tmp != 0;
        final boolean _tmpIsThirdPartyWallpaper;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdPartyWallpaper);
        // Third-party wallpaper flag: stored 0 reads as false, anything else as true.
        _tmpIsThirdPartyWallpaper = _tmp_1 != 0;
        final String _tmpResourceType;
        if (_cursor.isNull(_cursorIndexOfResourceType)) {
          _tmpResourceType = null;
        } else {
          _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        }
        final String _tmpOriginResourcePath;
        if (_cursor.isNull(_cursorIndexOfOriginResourcePath)) {
          _tmpOriginResourcePath = null;
        } else {
          _tmpOriginResourcePath = _cursor.getString(_cursorIndexOfOriginResourcePath);
        }
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final int _tmpIsCurrent;
        _tmpIsCurrent = _cursor.getInt(_cursorIndexOfIsCurrent);
        final int _tmpHideFlag;
        _tmpHideFlag = _cursor.getInt(_cursorIndexOfHideFlag);
        final int _tmpMagicType;
        _tmpMagicType = _cursor.getInt(_cursorIndexOfMagicType);
        final int _tmpIsDarkWallpaper;
        _tmpIsDarkWallpaper = _cursor.getInt(_cursorIndexOfIsDarkWallpaper);
        final boolean _tmpIsAiGenerated;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAiGenerated);
        _tmpIsAiGenerated = _tmp_2 != 0;
        // Construction order here must stay aligned with the other read methods, since every read
        // method maps rows the same way.
        _item = new TemplateHistoryConfig(_tmpTemplateId,_tmpConfigUri,_tmpLoadingColor,_tmpSmallScreenshotUri,_tmpLargePortraitScreenshotUri,_tmpLargeLandscapeScreenshotUri,_tmpSmallWallpaperScreenshotUri,_tmpLargePortWallpaperScreenshotUri,_tmpLargeLandWallpaperScreenshotUri,_tmpIsDualClock,_tmpIsThirdPartyWallpaper,_tmpResourceType,_tmpOriginResourcePath,_tmpLastModifiedTime,_tmpTemplateName,_tmpIsCurrent,_tmpHideFlag,_tmpMagicType,_tmpIsDarkWallpaper,_tmpIsAiGenerated);
        // The id comes from the separate `id` column, not from the constructor.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row flagged current, or null if none is. If several rows carry `isCurrent = 1`,
   * only the first one the cursor yields is returned, and which one that is is not fixed because
   * the SQL has no ORDER BY.
   */
  @Override
  public TemplateHistoryConfig getCurrent() {
    final String _sql = "SELECT * FROM template_history_config WHERE isCurrent = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same query path as the other reads; the query takes no arguments.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfConfigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "configUri");
      final int _cursorIndexOfLoadingColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingColor");
      final int _cursorIndexOfSmallScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallScreenshotUri");
      final int _cursorIndexOfLargePortraitScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortraitScreenshotUri");
      final int _cursorIndexOfLargeLandscapeScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandscapeScreenshotUri");
      final int _cursorIndexOfSmallWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWallpaperScreenshotUri");
      final int _cursorIndexOfLargePortWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortWallpaperScreenshotUri");
      final int _cursorIndexOfLargeLandWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandWallpaperScreenshotUri");
      final int _cursorIndexOfIsDualClock = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualClock");
      final int _cursorIndexOfIsThirdPartyWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isThirdPartyWallpaper");
      final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOriginResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originResourcePath");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
      final int _cursorIndexOfHideFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFlag");
      final int _cursorIndexOfMagicType = CursorUtil.getColumnIndexOrThrow(_cursor, "magicType");
      final int _cursorIndexOfIsDarkWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isDarkWallpaper");
      final int _cursorIndexOfIsAiGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAiGenerated");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final TemplateHistoryConfig _result;
      // An empty result means no current row exists, for example after `clear` or `deleteCurrent`;
      // the method then returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
        }
        final String _tmpConfigUri;
        if (_cursor.isNull(_cursorIndexOfConfigUri)) {
          _tmpConfigUri = null;
        } else {
          _tmpConfigUri = _cursor.getString(_cursorIndexOfConfigUri);
        }
        final int _tmpLoadingColor;
        _tmpLoadingColor = _cursor.getInt(_cursorIndexOfLoadingColor);
        final String _tmpSmallScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallScreenshotUri)) {
          _tmpSmallScreenshotUri = null;
        } else {
          _tmpSmallScreenshotUri = _cursor.getString(_cursorIndexOfSmallScreenshotUri);
        }
        final String _tmpLargePortraitScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortraitScreenshotUri)) {
          _tmpLargePortraitScreenshotUri = null;
        } else {
          _tmpLargePortraitScreenshotUri = _cursor.getString(_cursorIndexOfLargePortraitScreenshotUri);
        }
        final String _tmpLargeLandscapeScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandscapeScreenshotUri)) {
          _tmpLargeLandscapeScreenshotUri = null;
        } else {
          _tmpLargeLandscapeScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandscapeScreenshotUri);
        }
        final String _tmpSmallWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallWallpaperScreenshotUri)) {
          _tmpSmallWallpaperScreenshotUri = null;
        } else {
          _tmpSmallWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfSmallWallpaperScreenshotUri);
        }
        final String _tmpLargePortWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortWallpaperScreenshotUri)) {
          _tmpLargePortWallpaperScreenshotUri = null;
        } else {
          _tmpLargePortWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargePortWallpaperScreenshotUri);
        }
        final String _tmpLargeLandWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandWallpaperScreenshotUri)) {
          _tmpLargeLandWallpaperScreenshotUri = null;
        } else {
          _tmpLargeLandWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandWallpaperScreenshotUri);
        }
        final boolean _tmpIsDualClock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDualClock);
        _tmpIsDualClock = _tmp != 0;
        final boolean _tmpIsThirdPartyWallpaper;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdPartyWallpaper);
        _tmpIsThirdPartyWallpaper = _tmp_1 != 0;
        final String _tmpResourceType;
        if (_cursor.isNull(_cursorIndexOfResourceType)) {
          _tmpResourceType = null;
        } else {
          _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        }
        final String _tmpOriginResourcePath;
        if (_cursor.isNull(_cursorIndexOfOriginResourcePath)) {
          _tmpOriginResourcePath = null;
        } else {
          _tmpOriginResourcePath = _cursor.getString(_cursorIndexOfOriginResourcePath);
        }
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final int _tmpIsCurrent;
        _tmpIsCurrent = _cursor.getInt(_cursorIndexOfIsCurrent);
        final int _tmpHideFlag;
        _tmpHideFlag = _cursor.getInt(_cursorIndexOfHideFlag);
        final int _tmpMagicType;
        _tmpMagicType = _cursor.getInt(_cursorIndexOfMagicType);
        final int _tmpIsDarkWallpaper;
        _tmpIsDarkWallpaper = _cursor.getInt(_cursorIndexOfIsDarkWallpaper);
        final boolean _tmpIsAiGenerated;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAiGenerated);
        _tmpIsAiGenerated = _tmp_2 != 0;
        _result = new TemplateHistoryConfig(_tmpTemplateId,_tmpConfigUri,_tmpLoadingColor,_tmpSmallScreenshotUri,_tmpLargePortraitScreenshotUri,_tmpLargeLandscapeScreenshotUri,_tmpSmallWallpaperScreenshotUri,_tmpLargePortWallpaperScreenshotUri,_tmpLargeLandWallpaperScreenshotUri,_tmpIsDualClock,_tmpIsThirdPartyWallpaper,_tmpResourceType,_tmpOriginResourcePath,_tmpLastModifiedTime,_tmpTemplateName,_tmpIsCurrent,_tmpHideFlag,_tmpMagicType,_tmpIsDarkWallpaper,_tmpIsAiGenerated);
        // The id is set after construction, so a caller can pass this object to `delete(config)`
        // to remove exactly this row.
        _result.setId(_cursor.getLong(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to `maxCount` history rows, oldest first. Ties on `lastModifiedTime` are broken by
   * ascending id, so repeated calls return the same rows. Example: with five history rows and
   * `maxCount` 3, the three earliest are returned. A `maxCount` of 0 gives an empty list, and by
   * SQLite's LIMIT rules a negative value removes the limit.
   */
  @Override
  public List<TemplateHistoryConfig> getOldestHistory(final int maxCount) {
    final String _sql = "SELECT * FROM template_history_config WHERE isCurrent = 0 ORDER BY lastModifiedTime ASC, id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // `maxCount` fills the LIMIT placeholder; it is an int widened to long for binding.
    _statement.bindLong(_argIndex, maxCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfConfigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "configUri");
      final int _cursorIndexOfLoadingColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingColor");
      final int _cursorIndexOfSmallScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallScreenshotUri");
      final int _cursorIndexOfLargePortraitScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortraitScreenshotUri");
      final int _cursorIndexOfLargeLandscapeScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandscapeScreenshotUri");
      final int _cursorIndexOfSmallWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWallpaperScreenshotUri");
      final int _cursorIndexOfLargePortWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortWallpaperScreenshotUri");
      final int _cursorIndexOfLargeLandWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandWallpaperScreenshotUri");
      final int _cursorIndexOfIsDualClock = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualClock");
      final int _cursorIndexOfIsThirdPartyWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isThirdPartyWallpaper");
      final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOriginResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originResourcePath");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
      final int _cursorIndexOfHideFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFlag");
      final int _cursorIndexOfMagicType = CursorUtil.getColumnIndexOrThrow(_cursor, "magicType");
      final int _cursorIndexOfIsDarkWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isDarkWallpaper");
      final int _cursorIndexOfIsAiGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAiGenerated");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Capacity comes from the actual row count, which is at most `maxCount` when `maxCount` is
      // positive.
      final List<TemplateHistoryConfig> _result = new ArrayList<TemplateHistoryConfig>(_cursor.getCount());
      // Rows arrive oldest first, and the list keeps that order, so index 0 is the oldest history
      // entry.
      while (_cursor.moveToNext()) {
        final TemplateHistoryConfig _item;
        final String _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
        }
        final String _tmpConfigUri;
        if (_cursor.isNull(_cursorIndexOfConfigUri)) {
          _tmpConfigUri = null;
        } else {
          _tmpConfigUri = _cursor.getString(_cursorIndexOfConfigUri);
        }
        final int _tmpLoadingColor;
        _tmpLoadingColor = _cursor.getInt(_cursorIndexOfLoadingColor);
        final String _tmpSmallScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallScreenshotUri)) {
          _tmpSmallScreenshotUri = null;
        } else {
          _tmpSmallScreenshotUri = _cursor.getString(_cursorIndexOfSmallScreenshotUri);
        }
        final String _tmpLargePortraitScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortraitScreenshotUri)) {
          _tmpLargePortraitScreenshotUri = null;
        } else {
          _tmpLargePortraitScreenshotUri = _cursor.getString(_cursorIndexOfLargePortraitScreenshotUri);
        }
        final String _tmpLargeLandscapeScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandscapeScreenshotUri)) {
          _tmpLargeLandscapeScreenshotUri = null;
        } else {
          _tmpLargeLandscapeScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandscapeScreenshotUri);
        }
        final String _tmpSmallWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallWallpaperScreenshotUri)) {
          _tmpSmallWallpaperScreenshotUri = null;
        } else {
          _tmpSmallWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfSmallWallpaperScreenshotUri);
        }
        final String _tmpLargePortWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortWallpaperScreenshotUri)) {
          _tmpLargePortWallpaperScreenshotUri = null;
        } else {
          _tmpLargePortWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargePortWallpaperScreenshotUri);
        }
        final String _tmpLargeLandWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandWallpaperScreenshotUri)) {
          _tmpLargeLandWallpaperScreenshotUri = null;
        } else {
          _tmpLargeLandWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandWallpaperScreenshotUri);
        }
        final boolean _tmpIsDualClock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDualClock);
        _tmpIsDualClock = _tmp != 0;
        final boolean _tmpIsThirdPartyWallpaper;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdPartyWallpaper);
        _tmpIsThirdPartyWallpaper = _tmp_1 != 0;
        final String _tmpResourceType;
        if (_cursor.isNull(_cursorIndexOfResourceType)) {
          _tmpResourceType = null;
        } else {
          _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        }
        final String _tmpOriginResourcePath;
        if (_cursor.isNull(_cursorIndexOfOriginResourcePath)) {
          _tmpOriginResourcePath = null;
        } else {
          _tmpOriginResourcePath = _cursor.getString(_cursorIndexOfOriginResourcePath);
        }
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final int _tmpIsCurrent;
        _tmpIsCurrent = _cursor.getInt(_cursorIndexOfIsCurrent);
        final int _tmpHideFlag;
        _tmpHideFlag = _cursor.getInt(_cursorIndexOfHideFlag);
        final int _tmpMagicType;
        _tmpMagicType = _cursor.getInt(_cursorIndexOfMagicType);
        final int _tmpIsDarkWallpaper;
        _tmpIsDarkWallpaper = _cursor.getInt(_cursorIndexOfIsDarkWallpaper);
        final boolean _tmpIsAiGenerated;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAiGenerated);
        _tmpIsAiGenerated = _tmp_2 != 0;
        _item = new TemplateHistoryConfig(_tmpTemplateId,_tmpConfigUri,_tmpLoadingColor,_tmpSmallScreenshotUri,_tmpLargePortraitScreenshotUri,_tmpLargeLandscapeScreenshotUri,_tmpSmallWallpaperScreenshotUri,_tmpLargePortWallpaperScreenshotUri,_tmpLargeLandWallpaperScreenshotUri,_tmpIsDualClock,_tmpIsThirdPartyWallpaper,_tmpResourceType,_tmpOriginResourcePath,_tmpLastModifiedTime,_tmpTemplateName,_tmpIsCurrent,_tmpHideFlag,_tmpMagicType,_tmpIsDarkWallpaper,_tmpIsAiGenerated);
        // Each item carries its id, so the caller can pass the items to `delete(config)` or use
        // their ids with `delete(long)`.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts history rows using the same `isCurrent = 0` filter as `queryAllSupport` and
   * `getOldestHistory`, so it equals the size of the `queryAllSupport` list.
   */
  @Override
  public int getHistoryCount() {
    final String _sql = "SELECT COUNT(*) FROM template_history_config WHERE isCurrent = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, even for an empty table (value 0); the else branch runs
      // only if the cursor comes back empty.
      if (_cursor.moveToFirst()) {
        // The count is read by position 0 because the aggregate column has no column name to look
        // up.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the history rows that `deleteInValid` would remove when presets exist: `isCurrent = 0`
   * and a `templateId` in neither preset column. This query has no empty-table guard, so when
   * `preset_templates` is empty, NOT IN over an empty set is true and every history row with a
   * non-null `templateId` is returned. In the same state, `deleteInValid` deletes nothing.
   */
  @Override
  public List<TemplateHistoryConfig> getInvalidList() {
    // The UNION merges preset names and preset ids into one set, removing duplicates, so a history
    // `templateId` survives if it equals either one.
    final String _sql = "SELECT * FROM template_history_config WHERE isCurrent = 0    AND templateId    NOT IN (SELECT templateName FROM preset_templates    UNION SELECT templateId FROM preset_templates )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads both tables in one query; the result reflects the preset rows present when it runs.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfConfigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "configUri");
      final int _cursorIndexOfLoadingColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingColor");
      final int _cursorIndexOfSmallScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallScreenshotUri");
      final int _cursorIndexOfLargePortraitScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortraitScreenshotUri");
      final int _cursorIndexOfLargeLandscapeScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandscapeScreenshotUri");
      final int _cursorIndexOfSmallWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWallpaperScreenshotUri");
      final int _cursorIndexOfLargePortWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largePortWallpaperScreenshotUri");
      final int _cursorIndexOfLargeLandWallpaperScreenshotUri = CursorUtil.getColumnIndexOrThrow(_cursor, "largeLandWallpaperScreenshotUri");
      final int _cursorIndexOfIsDualClock = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualClock");
      final int _cursorIndexOfIsThirdPartyWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isThirdPartyWallpaper");
      final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOriginResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originResourcePath");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
      final int _cursorIndexOfHideFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFlag");
      final int _cursorIndexOfMagicType = CursorUtil.getColumnIndexOrThrow(_cursor, "magicType");
      final int _cursorIndexOfIsDarkWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "isDarkWallpaper");
      final int _cursorIndexOfIsAiGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAiGenerated");
      // The `id` index is looked up like the others, even though the constructor never takes it,
      // because it is set separately on each item.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // An empty list here means every history row matches a preset, or there are no history rows
      // at all.
      final List<TemplateHistoryConfig> _result = new ArrayList<TemplateHistoryConfig>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplateHistoryConfig _item;
        final String _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
        }
        final String _tmpConfigUri;
        if (_cursor.isNull(_cursorIndexOfConfigUri)) {
          _tmpConfigUri = null;
        } else {
          _tmpConfigUri = _cursor.getString(_cursorIndexOfConfigUri);
        }
        final int _tmpLoadingColor;
        _tmpLoadingColor = _cursor.getInt(_cursorIndexOfLoadingColor);
        final String _tmpSmallScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallScreenshotUri)) {
          _tmpSmallScreenshotUri = null;
        } else {
          _tmpSmallScreenshotUri = _cursor.getString(_cursorIndexOfSmallScreenshotUri);
        }
        final String _tmpLargePortraitScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortraitScreenshotUri)) {
          _tmpLargePortraitScreenshotUri = null;
        } else {
          _tmpLargePortraitScreenshotUri = _cursor.getString(_cursorIndexOfLargePortraitScreenshotUri);
        }
        final String _tmpLargeLandscapeScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandscapeScreenshotUri)) {
          _tmpLargeLandscapeScreenshotUri = null;
        } else {
          _tmpLargeLandscapeScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandscapeScreenshotUri);
        }
        final String _tmpSmallWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfSmallWallpaperScreenshotUri)) {
          _tmpSmallWallpaperScreenshotUri = null;
        } else {
          _tmpSmallWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfSmallWallpaperScreenshotUri);
        }
        final String _tmpLargePortWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargePortWallpaperScreenshotUri)) {
          _tmpLargePortWallpaperScreenshotUri = null;
        } else {
          _tmpLargePortWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargePortWallpaperScreenshotUri);
        }
        final String _tmpLargeLandWallpaperScreenshotUri;
        if (_cursor.isNull(_cursorIndexOfLargeLandWallpaperScreenshotUri)) {
          _tmpLargeLandWallpaperScreenshotUri = null;
        } else {
          _tmpLargeLandWallpaperScreenshotUri = _cursor.getString(_cursorIndexOfLargeLandWallpaperScreenshotUri);
        }
        final boolean _tmpIsDualClock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDualClock);
        _tmpIsDualClock = _tmp != 0;
        final boolean _tmpIsThirdPartyWallpaper;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdPartyWallpaper);
        _tmpIsThirdPartyWallpaper = _tmp_1 != 0;
        final String _tmpResourceType;
        if (_cursor.isNull(_cursorIndexOfResourceType)) {
          _tmpResourceType = null;
        } else {
          _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        }
        final String _tmpOriginResourcePath;
        if (_cursor.isNull(_cursorIndexOfOriginResourcePath)) {
          _tmpOriginResourcePath = null;
        } else {
          _tmpOriginResourcePath = _cursor.getString(_cursorIndexOfOriginResourcePath);
        }
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final int _tmpIsCurrent;
        _tmpIsCurrent = _cursor.getInt(_cursorIndexOfIsCurrent);
        final int _tmpHideFlag;
        _tmpHideFlag = _cursor.getInt(_cursorIndexOfHideFlag);
        final int _tmpMagicType;
        _tmpMagicType = _cursor.getInt(_cursorIndexOfMagicType);
        final int _tmpIsDarkWallpaper;
        _tmpIsDarkWallpaper = _cursor.getInt(_cursorIndexOfIsDarkWallpaper);
        final boolean _tmpIsAiGenerated;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAiGenerated);
        _tmpIsAiGenerated = _tmp_2 != 0;
        // The object is built exactly as in the other read methods, so items from this list can be
        // passed straight to `delete(config)`.
        _item = new TemplateHistoryConfig(_tmpTemplateId,_tmpConfigUri,_tmpLoadingColor,_tmpSmallScreenshotUri,_tmpLargePortraitScreenshotUri,_tmpLargeLandscapeScreenshotUri,_tmpSmallWallpaperScreenshotUri,_tmpLargePortWallpaperScreenshotUri,_tmpLargeLandWallpaperScreenshotUri,_tmpIsDualClock,_tmpIsThirdPartyWallpaper,_tmpResourceType,_tmpOriginResourcePath,_tmpLastModifiedTime,_tmpTemplateName,_tmpIsCurrent,_tmpHideFlag,_tmpMagicType,_tmpIsDarkWallpaper,_tmpIsAiGenerated);
        // With the id set, each invalid item can be removed one by one instead of through
        // `deleteInValid`'s bulk delete.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: every mapped column is a string, int, long or boolean handled directly
   * above, so no type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
