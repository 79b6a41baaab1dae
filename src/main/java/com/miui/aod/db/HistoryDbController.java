/*
 * Process-wide singleton over the HISTORY_ENTITY table in history.db. It is built once with the
 * application context and opens the writable database through DevOpenHelper. It keeps one
 * HistoryEntityDao from a single session. Every method is synchronized on the instance, so
 * inserts, deletes and queries run one at a time. The package-level queries return cursors sorted
 * by timestamp, and the caller must close those cursors.
 */
package com.miui.aod.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.query.QueryBuilder;

public class HistoryDbController{

    /**
     * 声明一个HistoryDbController为了单例模式
     */
    private static volatile HistoryDbController mDbController = null;

    /**
     * 打开history.db数据库的OpenHelper
     */
    private DaoMaster.DevOpenHelper mHelper;

    private final HistoryEntityDao mHistoryEntityDao;

    private final Context context;

    /**
     * 获得Manager实例，单例模式
     */
    public static HistoryDbController getInstance(Context context) {
        if (mDbController == null) {
            synchronized (HistoryDbController.class) {
                if (mDbController == null) {
                    // Using the application context keeps this long-lived singleton from holding
                    // on to an Activity.
                    mDbController = new HistoryDbController(context.getApplicationContext());
                }
            }
        }
        return mDbController;
    }

    private HistoryDbController(Context context) {
        this.context = context;
        mHelper = new DaoMaster.DevOpenHelper(context, "history.db", null);
        // Opening the writable database here runs the helper's create or upgrade step on first
        // use; with DevOpenHelper, a version change wipes the stored history.
        mHistoryEntityDao = new DaoMaster(getWritableDatabase()).newSession().getHistoryEntityDao();
    }

    /**
     * 获取可写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "history.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    /** 添加一条纪录 */
    public synchronized void insert(HistoryEntity entity) {
        // A null or non-positive timestamp is replaced with the current time so the row sorts
        // sensibly; for example, a timestamp of 0 becomes the time of the insert. The DAO then
        // writes the generated id back into the entity.
        if (entity.getTimeStamp() == null || entity.getTimeStamp() <= 0) {
            entity.setTimeStamp(System.currentTimeMillis());
        }
        mHistoryEntityDao.insert(entity);
    }

    /** 删除指定的纪录 */
    public synchronized void delete(long id) {
        mHistoryEntityDao.deleteByKey(id);
    }

    /** 删除指定某种样式的其他自定义样式 */
    public synchronized void delete(String cateName){
        Cursor cursor = getAllHistoryCursorWithCateName(cateName,false);
        try {
            while (cursor.moveToNext()){
                HistoryEntity historyEntity = parseHistoryEntity(cursor);
                mHistoryEntityDao.delete(historyEntity);
            }
        } finally {
            cursor.close();
        }
    }

    /** 删除该表中所有的记录 */
    public synchronized void deleteAll() {
        mHistoryEntityDao.deleteAll();
    }

    /** 使用游标 Cursor查询获取结果集 */
    synchronized Cursor getAllHistoryCursor(boolean isInAscendingOrder) {
        QueryBuilder<HistoryEntity> qb = mHistoryEntityDao.queryBuilder();
        if(isInAscendingOrder){
            qb.orderAsc(HistoryEntityDao.Properties.TimeStamp);
        }else{
            qb.orderDesc(HistoryEntityDao.Properties.TimeStamp);
        }
        return qb.buildCursor().query();
    }

    synchronized Cursor getAllHistoryCursorWithCateName(String cateName,boolean isInAscendingOrder) {
        QueryBuilder<HistoryEntity> qb = mHistoryEntityDao.queryBuilder()
                .where(HistoryEntityDao.Properties.CateName.eq(cateName));
        if(isInAscendingOrder){
            qb.orderAsc(HistoryEntityDao.Properties.TimeStamp);
        }else{
            qb.orderDesc(HistoryEntityDao.Properties.TimeStamp);
        }
        return qb.buildCursor().query();
    }

    /** 解析结果集，返回历史纪录实体类 */
    synchronized HistoryEntity parseHistoryEntity(Cursor cursor) {
        // Reads only the current row, starting at column 0, so the cursor's columns must be in
        // Properties order (_id, TIMESTAMP, CATE_NAME, JSON_PARAMETER); a null cursor gives null.
        return cursor != null ? mHistoryEntityDao.readEntity(cursor, 0) : null;
    }
}
