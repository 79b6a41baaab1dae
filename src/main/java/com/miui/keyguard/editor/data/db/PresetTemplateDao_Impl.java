/*
 * Reads and writes the preset_templates table of the database passed to the constructor. The
 * constructor builds an insertion adapter and a shared delete statement once, and later calls
 * reuse them. The three boolean checks share one helper. It binds a single string, runs the query
 * and reads the first column of the first row. Every method that runs SQL here first asserts that
 * it is not inside a suspending transaction, and then blocks the calling thread.
 */
package com.miui.keyguard.editor.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.miui.keyguard.editor.data.bean.DatabasePresetTemplate;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation for the preset_templates table, in the form room-compiler generates it
 * for PresetTemplateDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PresetTemplateDao_Impl implements PresetTemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabasePresetTemplate> __insertionAdapterOfDatabasePresetTemplate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;

  public PresetTemplateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabasePresetTemplate = new EntityInsertionAdapter<DatabasePresetTemplate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        // Any other id targets that row: with id 5 already stored, INSERT OR REPLACE overwrites
        // row 5 instead of failing.
        return "INSERT OR REPLACE INTO `preset_templates` (`templateName`,`templateId`,`hideParam`,`version`,`systemVersion`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabasePresetTemplate entity) {
        // Nullable columns bind NULL for a null field. hideParam and version are NOT NULL and are
        // always bound as longs.
        if (entity.getTemplateName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTemplateName());
        }
        if (entity.getTemplateId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTemplateId());
        }
        statement.bindLong(3, entity.getHideParam());
        statement.bindLong(4, entity.getVersion());
        if (entity.getSystemVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSystemVersion());
        }
        // The id is bound as given, so a new entity with id 0 reaches the nullif above.
        statement.bindLong(6, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAllData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM preset_templates";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DatabasePresetTemplate> templates) {
    // The whole list is inserted in one transaction. If any row fails, setTransactionSuccessful is
    // never reached and every row of the call is rolled back. An empty list commits nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDatabasePresetTemplate.insert(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<DatabasePresetTemplate> templates) {
    // Runs the interface's default body with this instance, so any DAO calls that body makes go
    // through the methods here.
    PresetTemplateDao.DefaultImpls.updateAll(PresetTemplateDao_Impl.this, templates);
  }

  @Override
  public int deleteAllData() {
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the shared statement for reuse even when the delete throws. The
    // result is the number of rows removed, which is 0 on an empty table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllData.acquire();
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllData.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM preset_templates";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row, so the else branch is only a guard. An empty table gives
      // 0.
      if (_cursor.moveToFirst()) {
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

  @Override
  public boolean needUpdate(final String templateId) {
    // The comparison yields 1 or 0 for each matching row, and the helper reads the first one. For
    // a row with version 5, needUpdate is true (5 < 7) while support is false.
    final String _sql = "select (version < 7) from preset_templates where templateId = ?";
    return queryBoolean(_sql, templateId);
  }

  @Override
  public boolean support(final String templateId) {
    // Uses the same lookup with threshold 4: version 3 gives true and version 4 gives false.
    final String _sql = "select (version < 4) from preset_templates where templateId = ?";
    return queryBoolean(_sql, templateId);
  }

  @Override
  public boolean isFilledFor(final String systemVersion) {
    // exists always returns exactly one row, so a systemVersion that was never stored gives false
    // rather than no row.
    final String _sql = "select exists(select * from preset_templates where systemVersion = ?)";
    return queryBoolean(_sql, systemVersion);
  }

  // Binds the argument to the single placeholder. A null argument binds NULL, and = never matches
  // NULL in SQL, so the version checks then find no row and return false. When several rows share
  // one templateId, only the first row returned decides the result.
  private boolean queryBoolean(final String _sql, final String templateId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (templateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, templateId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
