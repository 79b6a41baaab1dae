/*
 * greenDAO mapping between HistoryEntity and the HISTORY_ENTITY table. Column positions 0 to 3 are
 * kept in step across four places: the CREATE statement, the Properties ordinals, the bind indexes
 * (1-based, ordinal plus 1) and the cursor offsets (ordinal plus offset). Changing a column
 * therefore means changing all four together. greenDAO calls bindValues on insert and update,
 * readKey and readEntity when loading, and updateKeyAfterInsert to store the new row id.
 */
package com.miui.aod.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HistoryEntityDao extends AbstractDao<HistoryEntity, Long> {

    public static final String TABLENAME = "HISTORY_ENTITY";

    public HistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /* 创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table over an existing one is a no-op instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row for a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER," + // 1: timeStamp
                "\"CATE_NAME\" TEXT," + // 2: cateName,类型
                "\"JSON_PARAMETER\" TEXT);"); // 3: jsonParameter，json串
    }

    /* 删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_ENTITY\"";
        db.execSQL(sql);
    }

    /* 绑定SQL对象与对象的值 */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryEntity entity) {
        // Clearing first makes any null field bind as NULL instead of keeping a value from an
        // earlier use of the statement. Indexes are ordinal plus 1; for example, cateName has
        // ordinal 2 and binds at 3.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(2, timeStamp);
        }
        String cateName = entity.getCateName();
        if (cateName != null) {
            stmt.bindString(3, cateName);
        }
        String jsonParameter = entity.getJsonParameter();
        if (jsonParameter != null) {
            stmt.bindString(4, jsonParameter);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(2, timeStamp);
        }

        String cateName = entity.getCateName();
        if (cateName != null) {
            stmt.bindString(3, cateName);
        }
        String jsonParameter = entity.getJsonParameter();
        if (jsonParameter != null) {
            stmt.bindString(4, jsonParameter);
        }
    }

    /* 从Cursor中取出主键值  */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns begin later in a wider row; the key is always the
        // first of its four columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }  

    /* 从Cursor中读取所有字段的值，组装成一个完整的对象 */
    @Override
    public HistoryEntity readEntity(Cursor cursor, int offset) {
        HistoryEntity entity = new HistoryEntity();// 新建一个HistoryEntity对象
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));// Id
        entity.setTimeStamp(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));// timeStamp
        entity.setCateName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));// cateName
        entity.setJsonParameter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));// JsonParameter
        return entity;
    }
     
    /* 从Cursor中读取所有字段的值，返回给提供的entity */
    @Override
    public void readEntity(Cursor cursor, HistoryEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));// Id
        entity.setTimeStamp(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));// timeStamp
        entity.setCateName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));// cateName
        entity.setJsonParameter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));// JsonParameter
    }

    /* 插入新的记录后，把返回的rowId设置为entity的主键  */
    @Override
    protected final Long updateKeyAfterInsert(HistoryEntity entiry, long rowId) {
        entiry.setId(rowId);
        return rowId;
    }

    /* 获取entity的主键  */
    @Override
    public Long getKey(HistoryEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /* 判断entity是否拥有主键 */
    @Override
    public boolean hasKey(HistoryEntity entity) {
        return entity.getId() != null;
    }

    /* 这里提供给GreenDAO检测实体是否可以进行更新的方法  */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** 该dao中所有的表中的字段*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TimeStamp = new Property(1, Long.class, "timeStamp", false, "TIMESTAMP");
        public final static Property CateName = new Property(2, String.class, "cateName", false, "CATE_NAME");
        public final static Property JsonParameter = new Property(3, String.class, "jsonParameter", false, "JSON_PARAMETER");
    }

}
