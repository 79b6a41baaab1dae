/*
 * Builds and opens the editor's SQLite database through Room at schema version 8, with two tables.
 * createOpenHelper sets up a RoomOpenHelper delegate for the database lifecycle. On a fresh
 * database the delegate creates the tables, on a destructive fallback it drops them, and it
 * forwards each lifecycle event to the registered RoomDatabase callbacks. After a migration it
 * checks that each table matches the expected columns exactly. The invalidation tracker watches
 * the same two tables, so writes through either DAO can notify observers. Each DAO getter creates
 * its DAO on the first call and returns that same instance to every later caller.
 */
package com.miui.keyguard.editor.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room database implementation for EditorDatabase (version 8), in the form room-compiler
 * generates it: the tables of TemplateHistoryConfig and DatabasePresetTemplate, the schema check
 * on open, and the two DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EditorDatabase_Impl extends EditorDatabase {
  // Null until getTemplateHistoryDao first runs. It is volatile so that a DAO set by one thread is
  // seen fully built by another thread reading it outside the lock.
  private volatile TemplateHistoryDao _templateHistoryDao;

  private volatile PresetTemplateDao _presetTemplateDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(8) fixes the schema version. A database stored at a lower version is upgraded
    // through migrations, such as Migration1To2 for version 1, or through the destructive path,
    // and the result must then pass onValidateSchema below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // These 21 columns must stay in step with the column map in onValidateSchema, including
        // which columns are NOT NULL, or validation rejects the table. IF NOT EXISTS leaves an
        // already present table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS `template_history_config` (`templateId` TEXT NOT NULL, `configUri` TEXT NOT NULL, `loadingColor` INTEGER NOT NULL, `smallScreenshotUri` TEXT, `largePortraitScreenshotUri` TEXT, `largeLandscapeScreenshotUri` TEXT, `smallWallpaperScreenshotUri` TEXT, `largePortWallpaperScreenshotUri` TEXT, `largeLandWallpaperScreenshotUri` TEXT, `isDualClock` INTEGER NOT NULL, `isThirdPartyWallpaper` INTEGER NOT NULL, `resourceType` TEXT NOT NULL, `originResourcePath` TEXT, `lastModifiedTime` INTEGER NOT NULL, `templateName` TEXT, `isCurrent` INTEGER NOT NULL, `hideFlag` INTEGER NOT NULL, `magicType` INTEGER NOT NULL, `isDarkWallpaper` INTEGER NOT NULL, `isAiGenerated` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `preset_templates` (`templateName` TEXT, `templateId` TEXT, `hideParam` INTEGER NOT NULL, `version` INTEGER NOT NULL, `systemVersion` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The master table holds the identity hash that RoomOpenHelper compares, on later opens,
        // with the hash passed to it at the end of this constructor call. INSERT OR REPLACE keeps
        // a single row under the fixed id.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7d1c3e52b9f4e0d8c6b1a2f3e4d5c68')");
      }

      // Used when Room destroys the data instead of migrating it: both tables and all their rows
      // are lost, and then the registered callbacks are told through onDestructiveMigration.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `template_history_config`");
        db.execSQL("DROP TABLE IF EXISTS `preset_templates`");
        // mCallbacks is read into a local once and may be null, so every forwarding loop in this
        // delegate is guarded.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a brand-new database, so callbacks already see both
        // tables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set first, and the invalidation tracker is then initialised on this
        // connection, before any user onOpen callback runs.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before the migration steps, so they work on tables without Room's full-text sync
        // triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of each table and compares it with what SQLite reports through
        // TableInfo.read. Each Column takes the name, the declared type, the NOT NULL flag, the
        // primary key position (0 for none), the default value and the origin. The first mismatch
        // returns an invalid result, and the second table is then not checked.
        final HashMap<String, TableInfo.Column> _columnsTemplateHistoryConfig = new HashMap<String, TableInfo.Column>(21);
        _columnsTemplateHistoryConfig.put("templateId", new TableInfo.Column("templateId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("configUri", new TableInfo.Column("configUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("loadingColor", new TableInfo.Column("loadingColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("smallScreenshotUri", new TableInfo.Column("smallScreenshotUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("largePortraitScreenshotUri", new TableInfo.Column("largePortraitScreenshotUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("largeLandscapeScreenshotUri", new TableInfo.Column("largeLandscapeScreenshotUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("smallWallpaperScreenshotUri", new TableInfo.Column("smallWallpaperScreenshotUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("largePortWallpaperScreenshotUri", new TableInfo.Column("largePortWallpaperScreenshotUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("largeLandWallpaperScreenshotUri", new TableInfo.Column("largeLandWallpaperScreenshotUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("isDualClock", new TableInfo.Column("isDualClock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("isThirdPartyWallpaper", new TableInfo.Column("isThirdPartyWallpaper", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("resourceType", new TableInfo.Column("resourceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("originResourcePath", new TableInfo.Column("originResourcePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("lastModifiedTime", new TableInfo.Column("lastModifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("templateName", new TableInfo.Column("templateName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("isCurrent", new TableInfo.Column("isCurrent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("hideFlag", new TableInfo.Column("hideFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("magicType", new TableInfo.Column("magicType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("isDarkWallpaper", new TableInfo.Column("isDarkWallpaper", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateHistoryConfig.put("isAiGenerated", new TableInfo.Column("isAiGenerated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the only column with primary key position 1. A stored table whose id is not the
        // primary key fails the comparison.
        _columnsTemplateHistoryConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so an extra index on the stored table also
        // counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateHistoryConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateHistoryConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateHistoryConfig = new TableInfo("template_history_config", _columnsTemplateHistoryConfig, _foreignKeysTemplateHistoryConfig, _indicesTemplateHistoryConfig);
        final TableInfo _existingTemplateHistoryConfig = TableInfo.read(db, "template_history_config");
        if (!_infoTemplateHistoryConfig.equals(_existingTemplateHistoryConfig)) {
          // For example, a migrated table that lacks isAiGenerated has a different column map.
          // This branch then reports the table, its entity class and both descriptions, and the
          // open fails.
          return new RoomOpenHelper.ValidationResult(false, "template_history_config(com.miui.keyguard.editor.data.bean.TemplateHistoryConfig).\n"
                  + " Expected:\n" + _infoTemplateHistoryConfig + "\n"
                  + " Found:\n" + _existingTemplateHistoryConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsPresetTemplates = new HashMap<String, TableInfo.Column>(6);
        _columnsPresetTemplates.put("templateName", new TableInfo.Column("templateName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetTemplates.put("templateId", new TableInfo.Column("templateId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetTemplates.put("hideParam", new TableInfo.Column("hideParam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetTemplates.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetTemplates.put("systemVersion", new TableInfo.Column("systemVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetTemplates.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPresetTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPresetTemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPresetTemplates = new TableInfo("preset_templates", _columnsPresetTemplates, _foreignKeysPresetTemplates, _indicesPresetTemplates);
        final TableInfo _existingPresetTemplates = TableInfo.read(db, "preset_templates");
        if (!_infoPresetTemplates.equals(_existingPresetTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "preset_templates(com.miui.keyguard.editor.data.bean.DatabasePresetTemplate).\n"
                  + " Expected:\n" + _infoPresetTemplates + "\n"
                  + " Found:\n" + _existingPresetTemplates);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a7d1c3e52b9f4e0d8c6b1a2f3e4d5c68", "a7d1c3e52b9f4e0d8c6b1a2f3e4d5c68");
    // The helper factory from the builder's configuration creates the real SQLite helper under
    // config.name. The RoomOpenHelper above receives all of its create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because neither table has an FTS shadow table or a view over it. The two
    // table names are the only ones observers can watch.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "template_history_config", "preset_templates");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the deletes
    // and VACUUM block the calling thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence as they are, so new rows
      // continue from the old ids.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `template_history_config`");
      _db.execSQL("DELETE FROM `preset_templates`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends. A full checkpoint moves the WAL contents into the main
      // file, and the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When this method is called within an outer
      // transaction, that transaction is still open here, so the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs;
    // PresetTemplateDao_Impl needs none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TemplateHistoryDao.class, TemplateHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PresetTemplateDao.class, PresetTemplateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because no auto-migration exists, so upgrades from older versions rely on
    // Migration objects such as Migration1To2.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so Room adds no generated steps between versions.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TemplateHistoryDao getTemplateHistoryDao() {
    // The first check skips the lock once the DAO exists. The second check, inside
    // synchronized(this), makes sure that two threads racing on the first call build only one
    // instance. The lock is this database object itself.
    if (_templateHistoryDao != null) {
      return _templateHistoryDao;
    } else {
      synchronized(this) {
        if(_templateHistoryDao == null) {
          _templateHistoryDao = new TemplateHistoryDao_Impl(this);
        }
        return _templateHistoryDao;
      }
    }
  }

  @Override
  public PresetTemplateDao getPresetTemplateDao() {
    // Uses the same double-checked creation as getTemplateHistoryDao.
    if (_presetTemplateDao != null) {
      return _presetTemplateDao;
    } else {
      synchronized(this) {
        if(_presetTemplateDao == null) {
          _presetTemplateDao = new PresetTemplateDao_Impl(this);
        }
        return _presetTemplateDao;
      }
    }
  }
}
