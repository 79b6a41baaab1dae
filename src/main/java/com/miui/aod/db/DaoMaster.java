/*
 * Entry point for a greenDAO schema at version 1 with two tables, history and theme. The static
 * helpers create or drop both tables together. OpenHelper creates them when the database file is
 * first made, while DevOpenHelper drops and recreates them on any version change, losing all
 * stored rows. A DaoMaster registers both DAO classes so that newSession can build a DaoSession
 * from the shared configuration map.
 */
package com.miui.aod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /* 创建所有的表 */
    public static void createAllTables(Database db, boolean ifNotExists) {
        HistoryEntityDao.createTable(db, ifNotExists);
        ThemeEntityDao.createTable(db, ifNotExists);
    }

    /* 删除所有的表 */
    public static void dropAllTables(Database db, boolean ifExists) {
        HistoryEntityDao.dropTable(db, ifExists);
        ThemeEntityDao.dropTable(db, ifExists);
    }

    /**
     * Fixes the version passed to DatabaseOpenHelper at 1, matching the version given in the
     * DaoMaster constructor; subclasses decide what onUpgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false because onCreate only runs for a fresh database, where the tables cannot exist
            // yet.
            createAllTables(db, false);
        }
    }

    /* 升级时删除所有的表并重新创建的OpenHelper */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when a table is missing, so onCreate can still
            // rebuild both tables.
            dropAllTables(db, true);// 清空所有的表
            onCreate(db);// 新建所有的表
        }
    }

    /* 创建 DaoMaster，该DaoMaster用来管理所有的DAO类。**/
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Registration fills daoConfigMap, which every session later clones; a DAO not registered
        // here cannot be obtained from a session.
        super(db, 1);
        registerDaoClass(HistoryEntityDao.class);
        registerDaoClass(ThemeEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
