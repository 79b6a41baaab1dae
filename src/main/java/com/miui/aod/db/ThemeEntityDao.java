/*
 * Maps ThemeEntity objects to rows of the THEME_ENTITY SQLite table for greenDAO. Each Property
 * index gives a field's column position, which is used in three places: as the cursor offset in
 * readEntity, as the statement parameter index (plus one, because SQLite parameters are 1-based)
 * in bindValues, and in the column order of createTable. All three must change together when a
 * field is added or moved. After an insert, updateKeyAfterInsert copies the new row id back into
 * the entity.
 */
package com.miui.aod.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "THEME_ENTITY".
 */
@SuppressWarnings("ALL")
public class ThemeEntityDao extends AbstractDao<ThemeEntity, Long> {

    /**
     * Table name that greenDAO uses when it builds SQL for this DAO; it must match the name in
     * createTable.
     */
    public static final String TABLENAME = "THEME_ENTITY";

    /**
     * Properties of entity ThemeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 maps to the "_id" column, which matches the Android convention for cursor
         * adapters.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        /**
         * Used by ThemeDbController as the lookup key for themes, which works because NAME is
         * uniquely indexed.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");

        public final static Property TypeName = new Property(2, String.class, "typeName", false, "TYPE_NAME");

        public final static Property JsonParameter =
                new Property(3, String.class, "jsonParameter", false, "JSON_PARAMETER");

        public final static Property ThemeDirName =
                new Property(4, String.class, "themeDirName", false, "THEME_DIR_NAME");

        public final static Property ThemeName = new Property(5, String.class, "themeName", false, "THEME_NAME");

        public final static Property ThemeDescription =
                new Property(6, String.class, "themeDescription", false, "THEME_DESCRIPTION");
    }


    /**
     * greenDAO passes in the table configuration and owning session; no state is held beyond the
     * base class.
     */
    public ThemeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating the table is harmless when it already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id INTEGER PRIMARY KEY" makes the id an alias of SQLite's rowid, so inserting with the
        // id left unbound assigns the next row id automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE_NAME\" TEXT," + // 2: typeName
                "\"JSON_PARAMETER\" TEXT," + // 3: jsonParameter
                "\"THEME_DIR_NAME\" TEXT," + // 4: themeDirName
                "\"THEME_NAME\" TEXT," + // 5: themeName
                "\"THEME_DESCRIPTION\" TEXT);"); // 6: themeDescription
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_THEME_ENTITY_NAME ON \"THEME_ENTITY\"" +
                " (\"NAME\" ASC);");

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeEntity entity) {
        // Clearing first matters because null fields are simply skipped below; without it, a
        // reused statement would keep the previous entity's values in those positions instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Position 1 is Property index 0 plus one; each field below follows the same plus-one
            // rule.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(3, typeName);
        }

        String jsonParameter = entity.getJsonParameter();
        if (jsonParameter != null) {
            stmt.bindString(4, jsonParameter);
        }

        String themeDirName = entity.getThemeDirName();
        if (themeDirName != null) {
            stmt.bindString(5, themeDirName);
        }

        String themeName = entity.getThemeName();
        if (themeName != null) {
            stmt.bindString(6, themeName);
        }

        String themeDescription = entity.getThemeDescription();
        if (themeDescription != null) {
            stmt.bindString(7, themeDescription);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeEntity entity) {
        // Same binding as the DatabaseStatement overload, but for the raw Android statement type;
        // the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(3, typeName);
        }

        String jsonParameter = entity.getJsonParameter();
        if (jsonParameter != null) {
            stmt.bindString(4, jsonParameter);
        }

        String themeDirName = entity.getThemeDirName();
        if (themeDirName != null) {
            stmt.bindString(5, themeDirName);
        }

        String themeName = entity.getThemeName();
        if (themeName != null) {
            stmt.bindString(6, themeName);
        }

        String themeDescription = entity.getThemeDescription();
        if (themeDescription != null) {
            stmt.bindString(7, themeDescription);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, so a row read with a non-zero offset still finds its id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ThemeEntity readEntity(Cursor cursor, int offset) {
        // Checks each column for NULL first, so null values come back as null rather than as 0 or
        // an empty string. For example, offset 0 reads name from column 1 and description from
        // column 6.
        ThemeEntity entity =
                new ThemeEntity(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // typeName
                        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jsonParameter
                        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // themeDirName
                        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // themeName
                        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // themeDescription
                );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ThemeEntity entity, int offset) {
        // Fills an existing entity in place, using the same column order as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJsonParameter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThemeDirName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThemeName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThemeDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(ThemeEntity entity, long rowId) {
        // For example, inserting a theme with a null id that SQLite stores as row 12 leaves the
        // entity with id 12, so a later delete or update can find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ThemeEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThemeEntity entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to issue UPDATE statements for loaded entities.
        return true;
    }

}
