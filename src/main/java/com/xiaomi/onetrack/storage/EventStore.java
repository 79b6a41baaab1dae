/*
 * Stores tracked events in a local SQLite table and hands them back in bounded batches for upload.
 * A lazily created singleton owns one EventDbHelper; addTrackMessage encodes and size-checks an
 * event, inserts it, then triggers the realtime uploader, upload controller and send scheduler.
 * The two query methods read at most 300 rows ordered by priority, then insertion id, and callers
 * remove the rows they sent through the delete methods. A static volatile pending flag is cleared
 * on every successful insert and set after the table is wiped or a delete leaves it empty. Inserts
 * and deletes synchronize on dbHelper; queries and clearTable do not.
 */
package com.xiaomi.onetrack.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.xiaomi.onetrack.api.EventFactory;
import com.xiaomi.onetrack.codec.DataCodec;
import com.xiaomi.onetrack.core.AppContext;
import com.xiaomi.onetrack.core.TrackEvent;
import com.xiaomi.onetrack.monitor.filter.EventFilter;
import com.xiaomi.onetrack.monitor.stats.StatsReporter;
import com.xiaomi.onetrack.upload.RealtimeUploader;
import com.xiaomi.onetrack.upload.control.UploadController;
import com.xiaomi.onetrack.util.JsonUtil2;
import com.xiaomi.onetrack.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发布订阅事件的本地数据库存储
 */
public class EventStore {
    private static final String TAG = "PubSubEventManager";
    private static final String DB_NAME = "ot_ps_sdk";
    private static final int MAX_RECORD_COUNT = 1000;
    private static final int QUERY_LIMIT = 300;
    private static final String TABLE_NAME = "otps_events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_APP_ID = "appid";
    private static final String COLUMN_PACKAGE = "package";
    private static final String COLUMN_EVENT_NAME = "event_name";
    private static final String COLUMN_PROJECT_ID = "projectid";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_ATTRIBUTE = "attribute";
    private static final String COLUMN_PRIORITY = "priority";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Shared by all callers through the singleton; set true by clearTable and by deletes that
     * leave zero rows, false after any successful insert.
     */
    private static volatile boolean pending = false;
    private static EventStore instance = null;
    EventDbHelper dbHelper;

    /**
     * Lazily builds the singleton on first use; the constructor also starts InitTask, so the first
     * call pays for opening the helper.
     */
    public static EventStore getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }


    /**
     * Double-checked creation under the class lock, so concurrent first callers still get one
     * EventStore and one EventDbHelper.
     */
    public static void createInstance() {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore();
                }
            }
        }
    }

    /**
     * Needs AppContext to already hold a Context, because the helper is built from it here; init()
     * then hands InitTask to TaskRunner.
     */
    private EventStore() {
        Context context = AppContext.getContext();
        dbHelper = new EventDbHelper(context);
        init();
    }

    /**
     * Stores the event first, then pokes the uploaders, so a scheduled send can already see the
     * new row. Synchronized on the instance; any exception, including one from the upload
     * triggers, is only logged and never reaches the caller.
     */
    public synchronized void addTrackMessage(String projectId, String topic, TrackEvent event, Map map, boolean isAd) {
        try {
            addEventToDatabase(projectId, topic, event, map, isAd);
            if (isAd) {
                RealtimeUploader.getInstance().upload(event);
            }
            UploadController.getInstance().checkUpload(false);
            SendScheduler.getInstance().schedule(event.getPriority(), false);
        } catch (Exception e) {
            LogUtil.error(TAG, "EventManager.addTrackMessage exception: ", e);
        }
    }

    /**
     * Returns nothing; outcomes go to StatsReporter as "su" on insert, "r3" when the encoded
     * payload is too large and "r4" when the insert fails, and the last two also record a failure
     * event. Invalid input is only logged and returns early without stats.
     */
    private void addEventToDatabase(String projectId, String topic, TrackEvent event, Map map, boolean isAd) {
        boolean result = false;
        synchronized (dbHelper) {
            try {
                if (event == null || !event.isValid() || TextUtils.isEmpty(projectId) || TextUtils.isEmpty(topic)) {
                    LogUtil.warn(TAG, "addEventToDatabase message is inValid. topic:" + topic + ", data EventName:" + event.getEventName() + ", projectId:" + projectId);
                    return;
                }
                // The size limits below apply to these encoded bytes, not to the raw JSON text.
                byte[] encodeBase64 = DataCodec.encode(event.getData().toString());

                // Ads and the bug-report event get a 512000-byte limit, all others 204800.
                // Example: a normal event encoding to 300000 bytes is dropped with "r3", while an
                // ad of the same size is stored.
                if (isAd || "onetrack_bug_report".equals(event.getEventName())) {
                    if (encodeBase64.length > 512000) {
                        LogUtil.error(TAG, "ad or bug Too large data, discard ***");
                        StatsReporter.report(event.getAppId(), event.getEventName(), "sa", "r3", 1);
                        trackFailedEvent(projectId, topic, event, map, "sa", "r3");
                        return;
                    }
                } else if (encodeBase64.length > 204800) {
                    LogUtil.error(TAG, "Too large data, discard ***");
                    StatsReporter.report(event.getAppId(), event.getEventName(), "sa", "r3", 1);
                    trackFailedEvent(projectId, topic, event, map, "sa", "r3");
                    return;
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_APP_ID, event.getAppId());
                cv.put(COLUMN_PACKAGE, event.getPackageName());
                cv.put(COLUMN_EVENT_NAME, event.getEventName());
                cv.put(COLUMN_PROJECT_ID, projectId);
                cv.put("topic", topic);
                cv.put(COLUMN_ATTRIBUTE, JsonUtil2.serialize(map));
                cv.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
                cv.put(COLUMN_DATA, encodeBase64);
                cv.put(COLUMN_PRIORITY, event.getPriority());
                long row = db.insert(TABLE_NAME, null, cv);
                LogUtil.debug(TAG, "DB-Thread: addOTMessageToDatabase , row=" + row);
                // db.insert signals failure by returning -1 rather than throwing, so both that and
                // a caught exception leave result false and fall into the "r4" branch below.
                result = row != -1;
                if (result) {
                    if (LogUtil.isDebug) {
                        LogUtil.debug(TAG, "添加后，DB 中事件个数为 " + getEventCount());
                    }
                    // A row now exists, so the table is no longer treated as empty.
                    setPending(false);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "addEvent exception: ", e);
            }
        }

        // Reached after a successful insert, a -1 insert or a caught exception; the invalid and
        // too-large paths returned above and never get here.
        if (result) {
            StatsReporter.report(event.getAppId(), event.getEventName(), "sa", "su", 1);
        } else {
            StatsReporter.report(event.getAppId(), event.getEventName(), "sa", "r4", 1);
            trackFailedEvent(projectId, topic, event, map, "sa", "r4");
        }
    }

    /**
     * Writes every event of the batch in one transaction and returns true once it is committed; a
     * single insert returning -1 does not stop the loop or the commit, only an exception does.
     */
    public boolean addTransformEvents(TransformEventBatch batch) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                if (batch == null) {
                    LogUtil.debug(TAG, "TransformEvent记录为空，即将返回");
                    return false;
                }
                // A null or empty event list falls through to the false return below without
                // opening the database.
                ArrayList<TransformEvent> transformDataItemList = batch.events;
                if (transformDataItemList != null && transformDataItemList.size() != 0) {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (TransformEvent transformEvent : batch.events) {
                        ContentValues cv = new ContentValues();
                        cv.put(COLUMN_APP_ID, transformEvent.getAppId());
                        cv.put(COLUMN_PACKAGE, transformEvent.getPackageName());
                        cv.put(COLUMN_EVENT_NAME, transformEvent.getEventName());
                        cv.put(COLUMN_PROJECT_ID, transformEvent.getProjectId());
                        cv.put("topic", transformEvent.getTopic());
                        cv.put(COLUMN_ATTRIBUTE, JsonUtil2.serialize(transformEvent.getAttributes()));
                        cv.put(COLUMN_TIMESTAMP, Long.valueOf(transformEvent.getTimestamp()));
                        // The data bytes are stored exactly as given, without DataCodec.encode, so
                        // they must already be in the stored encoded form, such as the blobs
                        // queryTransformEvents returns.
                        cv.put(COLUMN_DATA, transformEvent.getData());
                        cv.put(COLUMN_PRIORITY, Integer.valueOf(transformEvent.getPriority()));
                        long row = db.insert(TABLE_NAME, null, cv);
                        LogUtil.debug(TAG, "DB-Thread: EventManager.addTransformDataToDB , row=" + row);
                    }
                    // Marks the table non-empty before the commit; if setTransactionSuccessful is
                    // never reached, endTransaction in finally rolls every insert back.
                    setPending(false);
                    db.setTransactionSuccessful();
                    return true;
                }
                LogUtil.debug(TAG, "TransformEvent记录为空，即将返回");
                return false;
            } catch (Exception e) {
                LogUtil.debug(TAG, "DB-Thread: addTransformDataToDB , exception:" + e.getMessage());
                return false;
            } finally {
                // db stays null when no transaction was begun, so endTransaction runs only after
                // beginTransaction.
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "addTransformDataToDB Exception while endTransaction:" + e);
                    }
                }
            }
        }
    }

    /**
     * Builds one upload batch from at most 300 rows, lowest priority value first and oldest within
     * a priority. Returns null when nothing was read, the first row is above maxPriority, or any
     * error occurs.
     */
    public EventRecordBatch queryRecordsByPriority(int maxPriority) {
        Cursor cursor = null;
        try {
            // The limit is applied in SQL, so at most QUERY_LIMIT rows are ever visited regardless
            // of the checks in the loop.
            cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "priority ASC, _id ASC", String.valueOf(QUERY_LIMIT));
            int indexId = cursor.getColumnIndex(COLUMN_ID);
            cursor.getColumnIndex(COLUMN_APP_ID);
            int indexProjectId = cursor.getColumnIndex(COLUMN_PROJECT_ID);
            int indexTopic = cursor.getColumnIndex("topic");
            int indexData = cursor.getColumnIndex(COLUMN_DATA);
            int indexAttr = cursor.getColumnIndex(COLUMN_ATTRIBUTE);
            int indexTime = cursor.getColumnIndex(COLUMN_TIMESTAMP);
            int indexPriority = cursor.getColumnIndex(COLUMN_PRIORITY);
            ArrayList<EventRecord> listRecord = new ArrayList<>();
            ArrayList<Long> listId = new ArrayList<>();
            int countRecord = 0;
            int lengthTotal = 0;
            boolean isFirstRecord = true;
            boolean result = true;
            while (cursor.moveToNext()) {
                long recordId = cursor.getLong(indexId);
                String projectId = cursor.getString(indexProjectId);
                String topic = cursor.getString(indexTopic);
                byte[] attrBytes = cursor.getBlob(indexAttr);
                byte[] dataBytes = cursor.getBlob(indexData);
                long eventTime = cursor.getLong(indexTime);
                // Only the first row's priority is compared with maxPriority; since rows come in
                // ascending priority, a first row above the limit leaves the lists empty and the
                // method returns null.
                if (isFirstRecord) {
                    int priority = cursor.getInt(indexPriority);
                    if (priority > maxPriority) {
                        LogUtil.debug(TAG, "ps no records of priority[" + maxPriority + "], first record priority=" + priority);
                        result = false;
                        break;
                    }
                    isFirstRecord = false;
                }
                // Payloads are decoded back to text here; the running length below counts
                // characters of this decoded string.
                String data = dataBytes != null ? DataCodec.decode(dataBytes) : null;
                Object attrObject = JsonUtil2.deserialize(attrBytes);
                Map attr = null;
                // A null attribute blob becomes an empty map; a deserialized value that is not a
                // Map leaves attr null.
                if (attrObject != null && (attrObject instanceof Map)) {
                    attr = (Map) attrObject;
                } else if (attrObject == null) {
                    attr = new HashMap();
                }
                try {
                    listRecord.add(new EventRecord(recordId, projectId, topic, data, attr, eventTime));
                    listId.add(Long.valueOf(recordId));
                    countRecord++;
                } catch (Exception e) {
                    LogUtil.error(TAG, "*** error ***", e);
                }
                lengthTotal += data.length();
                if (listRecord.size() >= MAX_RECORD_COUNT) {
                    break;
                }
                // Stops once decoded payloads reach 307200 characters; the row that crosses the
                // limit is still included.
                if (lengthTotal >= 307200) {
                    LogUtil.debug(TAG, "reached max len: " + lengthTotal);
                    break;
                }
            }
            // The flag passed on is true only when the cursor ran past its last row with fewer
            // than 300 rows read. Example: 120 eligible rows give true; exactly 300 give false;
            // stopping early on a row at or below maxPriority also gives false.
            if (listId.size() > 0) {
                if (cursor.isAfterLast()) {
                    if (countRecord == QUERY_LIMIT) {
                        result = false;
                        LogUtil.debug(TAG, "cursor max one query number");
                    } else {
                        LogUtil.debug(TAG, "cursor isAfterLast");
                    }
                } else if (cursor.getInt(indexPriority) <= maxPriority) {
                    result = false;
                }
                return new EventRecordBatch(listRecord, countRecord, listId, result);
            }
        } catch (SQLiteBlobTooBigException exception) {
            LogUtil.error(TAG, "blob too big ***", exception);
            clearTable();
        } catch (Exception e) {
            LogUtil.debug(TAG, "", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reads up to 300 rows, ordered like queryRecordsByPriority, with no priority filter and
     * without decoding the data. Project id, topic and attributes are passed as null, so only app
     * id, package, event name, raw blob, time and priority survive.
     */
    public TransformEventBatch queryTransformEvents() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "priority ASC, _id ASC", String.valueOf(QUERY_LIMIT));
            int indexId = cursor.getColumnIndex(COLUMN_ID);
            int indexAppId = cursor.getColumnIndex(COLUMN_APP_ID);
            int indexPackage = cursor.getColumnIndex(COLUMN_PACKAGE);
            int indexEventName = cursor.getColumnIndex(COLUMN_EVENT_NAME);
            int indexData = cursor.getColumnIndex(COLUMN_DATA);
            int indexTime = cursor.getColumnIndex(COLUMN_TIMESTAMP);
            int indexPriority = cursor.getColumnIndex(COLUMN_PRIORITY);
            ArrayList<TransformEvent> events = new ArrayList<>();
            ArrayList<Long> ids = new ArrayList<>();
            int countRecord = 0;
            int lengthTotal = 0;
            while (cursor.moveToNext()) {
                long recordId = cursor.getLong(indexId);
                String appId = cursor.getString(indexAppId);
                String eventName = cursor.getString(indexEventName);
                String packageName = cursor.getString(indexPackage);
                byte[] data = cursor.getBlob(indexData);
                long eventTime = cursor.getLong(indexTime);
                int priority = cursor.getInt(indexPriority);
                try {
                    events.add(new TransformEvent(recordId, null, null, appId, packageName, eventName, data, null, eventTime, priority));
                    ids.add(Long.valueOf(recordId));
                    countRecord++;
                } catch (Exception e) {
                    LogUtil.error(TAG, "*** error ***", e);
                }
                lengthTotal += data.length;
                // The cap here is 5242880 bytes of encoded blob, counted on the stored bytes
                // rather than decoded text; the crossing row is kept.
                if (lengthTotal >= 5242880) {
                    LogUtil.debug(TAG, "reached max len: " + lengthTotal);
                    break;
                }
            }
            if (ids.size() > 0) {
                // True only when the cursor was exhausted with fewer than 300 rows; a length break
                // or a full 300-row read gives false.
                boolean result = false;
                if (cursor.isAfterLast()) {
                    if (countRecord != QUERY_LIMIT) {
                        LogUtil.debug(TAG, "cursor isAfterLast");
                        result = true;
                    } else {
                        LogUtil.debug(TAG, "cursor max one query number");
                    }
                }
                return new TransformEventBatch(events, countRecord, ids, result);
            }
        } catch (SQLiteBlobTooBigException exception) {
            LogUtil.error(TAG, "blob too big ***", exception);
            clearTable();
        } catch (Exception e) {
            LogUtil.debug(TAG, "", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Deletes every row and marks the store empty; failures are only logged. It runs without the
     * dbHelper lock because the query methods call it.
     */
    private void clearTable() {
        try {
            dbHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
            setPending(true);
            LogUtil.debug(TAG, "delete table otps_events");
        } catch (Exception exception) {
            LogUtil.error(TAG, "delete table error: " + exception.getMessage());
        }
    }

    /**
     * Records a failure report for the event only when EventFilter allows it for that app id and
     * event name. The report re-enters addTrackMessage with isAd false; the calling thread already
     * holds both this object's and dbHelper's monitors, which Java lets it take again.
     */
    private void trackFailedEvent(String projectId, String topic, TrackEvent event, Map map, String name, String key) {
        if (!EventFilter.getInstance().shouldRecord(event.getAppId(), event.getEventName())) {
            LogUtil.debug(TAG, "trackFailedEvent, should not record");
        } else {
            try {
                addTrackMessage(projectId, topic, EventFactory.createFailedEvent(event, name, key), map, false);
                // Marked only after addTrackMessage returns, which swallows its own exceptions, so
                // the mark is set even if storing the failure event did not succeed.
                EventFilter.getInstance().markRecorded(event.getAppId(), event.getEventName());
            } catch (Exception e) {
                LogUtil.error(TAG, "trackFailedEvent error", e);
            }
        }
    }

    /**
     * Deletes rows whose _id is in the list by building a literal IN clause. Example: [7, 12, 40]
     * becomes "_id in (7,12,40)". A null or empty list throws inside the try and returns 0.
     */
    public int deleteEventsById(ArrayList<Long> ids) {
        int deleted;
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int length = Long.toString(ids.get(0).longValue()).length();
                // Capacity is only a size hint from the first id's digit count plus one comma per
                // id; longer ids just grow the builder.
                StringBuilder sb = new StringBuilder((length + 1) * ids.size() + 16);
                sb.append(COLUMN_ID).append(" in (").append(ids.get(0));
                for (int index = 1; index < ids.size(); index++) {
                    sb.append(",").append(ids.get(index));
                }
                sb.append(")");
                deleted = db.delete(TABLE_NAME, sb.toString(), null);
                LogUtil.debug(TAG, "*** *** deleted events count " + deleted);
                // Recounts after deleting so pending becomes true exactly when no rows remain.
                long count = getInstance().getEventCount();
                setPending(count == 0);
                LogUtil.debug(TAG, "after delete DB record remains=" + count);
            } catch (Exception e) {
                LogUtil.error(TAG, "e=" + e);
                return 0;
            }
        }
        return deleted;
    }

    /**
     * Same IN-clause delete as deleteEventsById but taking ids from the records; null or empty
     * input returns 0 before the database is opened.
     */
    public int deleteRecords(List<EventRecord> list) {
        int deleted;
        synchronized (dbHelper) {
            if (list == null || list.size() == 0) {
                return 0;
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int length = Long.toString(list.get(0).getId()).length();
                StringBuilder sb = new StringBuilder((length + 1) * list.size() + 16);
                sb.append(COLUMN_ID).append(" in (");
                Iterator<EventRecord> it = list.iterator();
                // Set once any record was appended. The size check above already guarantees
                // one.
                boolean appended = false;
                while (it.hasNext()) {
                    EventRecord next = it.next();
                    // A comma follows every id except the last, so the clause stays valid for a
                    // single record.
                    if (it.hasNext()) {
                        sb.append(next.getId()).append(",");
                    } else {
                        sb.append(next.getId());
                    }
                    appended = true;
                }
                sb.append(")");
                if (appended) {
                    LogUtil.debug(TAG, "*** *** deleted events sb id " + sb.toString());
                    deleted = db.delete(TABLE_NAME, sb.toString(), null);
                    LogUtil.debug(TAG, "*** *** deleted events count " + deleted);
                    // Pending is updated from the remaining row count, as in deleteEventsById.
                    long count = getInstance().getEventCount();
                    setPending(count == 0);
                    LogUtil.debug(TAG, "after delete DB record remains=" + count);
                    return deleted;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "e=" + e);
                return 0;
            }
        }
    }

    /**
     * Opens the database file named by DB_NAME at schema version 1.
     */
    static class EventDbHelper extends SQLiteOpenHelper {
        public EventDbHelper(Context context) {
            super(context, EventStore.DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table has an autoincrement _id, which gives the insertion order used as the
            // tie-breaker in the queries, and BLOB columns for encoded data and serialized
            // attributes.
            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append(EventStore.TABLE_NAME).append(" (").append(EventStore.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(EventStore.COLUMN_APP_ID).append(" TEXT,").append(EventStore.COLUMN_PACKAGE).append(" TEXT,").append(EventStore.COLUMN_EVENT_NAME).append(" TEXT,")
                    .append(EventStore.COLUMN_PROJECT_ID).append(" TEXT,").append("topic").append(" TEXT,").append(EventStore.COLUMN_DATA).append(" BLOB,")
                    .append(EventStore.COLUMN_ATTRIBUTE).append(" BLOB,").append(EventStore.COLUMN_PRIORITY).append(" INTEGER,").append(EventStore.COLUMN_TIMESTAMP).append(" INTEGER)");
            db.execSQL(sb.toString());
        }

        /**
         * Left empty; with only version 1 passed to the constructor there is no earlier schema to
         * migrate from.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    /**
     * Runs InitTask on TaskRunner instead of the calling thread, so construction does not wait for
     * it.
     */
    public void init() {
        TaskRunner.execute(new InitTask(this));
    }

    /**
     * Writes the static volatile flag, so every caller sees the new value even though this method
     * is not synchronized.
     */
    public void setPending(boolean isP) {
        pending = isP;
    }

    public synchronized boolean isPending() {
        return pending;
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries; the delete methods call it while holding the
     * dbHelper lock to decide the pending flag.
     */
    public long getEventCount() {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE_NAME);
    }
}
