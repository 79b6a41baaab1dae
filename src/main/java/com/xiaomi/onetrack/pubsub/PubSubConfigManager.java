/*
 * Keeps pub/sub project records (project id, app id, private key id, topic list and a serialized
 * token) in two in-memory maps backed by one SQLite table, and obtains tokens for the fixed
 * "miui-analytics" project. Reads check the memory cache first and fall back to the table, while
 * saveProject writes the appId index, the cache and the table together. getToken tries the cached
 * token, then the stored token, then a new signed fetch; refreshToken always fetches. Every table
 * access locks on the helper object, and token freshness is judged by isTokenValid with a
 * randomized early-expiry margin.
 */
package com.xiaomi.onetrack.pubsub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Process;
import android.text.TextUtils;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.net.RequestSigner;
import com.xiaomi.onetrack.token.TokenBean;
import com.xiaomi.onetrack.token.TokenConfig;
import com.xiaomi.onetrack.util.AppSettings;
import com.xiaomi.onetrack.util.JsonUtil2;
import com.xiaomi.onetrack.util.LogUtil;
import com.xiaomi.onetrack.util.StringUtils;
import com.xiaomi.onetrack.util.SwitchGate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PubSubConfigManager {

    private static final String TAG = "PubSubConfigManager";

    private ProjectDbHelper dbHelper;

    /**
     * Maps projectId to ProjectBean. Entries come from saveProject and the two token paths; a
     * project read from the table by getProjectById is not added here.
     */
    private ConcurrentHashMap projectCache = new ConcurrentHashMap<String, ProjectBean>();

    /**
     * Maps appId to projectId so getProjectByAppId can reach a cached project; entries are added
     * by saveProject and never removed in this class.
     */
    private ConcurrentHashMap appIdIndex = new ConcurrentHashMap<String, String>();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static PubSubConfigManager instance;

    /**
     * The database file is opened on the first getWritableDatabase call, not here.
     */
    private PubSubConfigManager() {
        Context context = AppContext.getContext();
        dbHelper = new ProjectDbHelper(context);
    }

    /**
     * After construction the unsynchronized null check returns at once, so the lock is only taken
     * by threads racing on first use.
     */
    public static PubSubConfigManager getInstance() {
        if (instance == null) {
            synchronized (PubSubConfigManager.class) {
                if (instance == null) {
                    instance = new PubSubConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty id returns null. A cache miss falls back to the table, but the row found is not
     * cached, so repeated misses query the table each time.
     */
    public ProjectBean getProjectById(String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return null;
        }
        ProjectBean bean = (ProjectBean) projectCache.get(projectId);
        if (bean == null) {
            bean = queryProjectFromDb("projectId", projectId);
        }
        return bean;
    }

    /**
     * An index hit delegates to getProjectById; otherwise the table is searched on its appId
     * column and only the first matching row is returned.
     */
    public ProjectBean getProjectByAppId(String appId) {
        String projectId = (String) appIdIndex.get(appId);
        if (StringUtils.isNotEmpty(projectId)) {
            return getProjectById(projectId);
        }
        return queryProjectFromDb("appId", appId);
    }

    /**
     * Nothing happens unless projectId, topic and privateKeyId are all non-empty; appId may be
     * empty.
     */
    public void addTopic(String projectId, String topic, String privateKeyId, String appId) {
        if (!TextUtils.isEmpty(projectId) && !TextUtils.isEmpty(topic) && !TextUtils.isEmpty(privateKeyId)) {
            ProjectBean projectBean = getProjectById(projectId);
            // Unknown project: a new record holding just this topic is stamped with the current
            // time and saved.
            if (projectBean == null) {
                projectBean = new ProjectBean();
                projectBean.projectId = projectId;
                projectBean.privateKeyId = privateKeyId;
                projectBean.topics.add(topic);
                projectBean.appId = appId;
                projectBean.timestamp = System.currentTimeMillis();
                saveProject(projectBean);
            } else if (projectId.equals(projectBean.projectId) && privateKeyId.equals(projectBean.privateKeyId) && !projectBean.topics.contains(topic)) {
                projectBean.topics.add(topic);
                projectBean.timestamp = System.currentTimeMillis();
                saveProject(projectBean);
            }
        }

    }

    /**
     * Records without a projectId are ignored. The table write is an upsert keyed by projectId, so
     * saving the same project twice updates one row.
     */
    public void saveProject(ProjectBean project) {
        if (project != null && !TextUtils.isEmpty(project.projectId)) {
            appIdIndex.put(project.appId, project.projectId);
            projectCache.put(project.projectId, project);
            writeProjectToDb(project.projectId, project);
        }
    }

    /**
     * Returns a valid token for the default project or null. If the cached project holds a token
     * that fails the check, token is no longer null, so the stored-token step below is skipped and
     * a new fetch follows.
     */
    public TokenBean getToken() {
        TokenBean token = null;

        if (projectCache.get("miui-analytics") != null) {
            ProjectBean project = (ProjectBean) projectCache.get("miui-analytics");
            token = project.getTokenBean();
            if (isTokenValid(token)) {
                LogUtil.info(TAG, "getTokenBean memory cache is valid");
                return token;
            }
        }

        // The table row is read even after a cache hit with a stale token; it becomes the record
        // that a newly fetched token is saved into.
        ProjectBean project = queryProjectFromDb("projectId", "miui-analytics");
        if (project == null) {
            // First use: the default project is created and saved, then read back.
            project = initDefaultProject();
        }

        // Only taken when the cache had no project or its project gave no token; a valid stored
        // token is promoted into the cache.
        if (token == null) {
            token = project.getTokenBean();
            if (isTokenValid(token)) {
                this.projectCache.put("miui-analytics", project);
                LogUtil.info(TAG, "getTokenBean db cache is valid");
                return token;
            }
        }

        // The fetch uses a fixed key id, not project.privateKeyId; a result that fails
        // isTokenValid is discarded and null is returned.
        token = fetchToken("miui-analytics", "YOUR_PRIVATE_KEY_ID");
        if (isTokenValid(token)) {
            project.setTokenBean(token);
            saveProject(project);
        } else {
            token = null;
        }
        return token;
    }

    /**
     * Goes through addTopic so the record reaches the cache, the appId index and the table, then
     * returns the copy read back from the table, a different object from the cached one.
     */
    private ProjectBean initDefaultProject() {
        PubSubConfigManager.getInstance().addTopic("miui-analytics", "onetrack_active", "YOUR_PRIVATE_KEY_ID", "001");
        return queryProjectFromDb("projectId", "miui-analytics");
    }

    /**
     * Returns the parsed token only when its code is 0; every other outcome returns null, except
     * that an exception thrown after parsing returns the bean parsed so far. Outcomes are reported
     * to TokenConfig, which also decides whether a request is attempted.
     */
    public TokenBean fetchToken(String projectId, String privateKeyId) {
        TokenBean newBean = null;
        try {
            // A blocked switch, an empty argument or an unavailable TokenConfig returns null
            // without recording success or failure.
            boolean canceled = SwitchGate.isBlocked(TAG);
            if (!canceled && !TextUtils.isEmpty(projectId) && !TextUtils.isEmpty(privateKeyId) && TokenConfig.getInstance().isAvailable()) {
                Map params = new HashMap<String, String>();
                // The only request parameter is the current time in milliseconds.
                params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                String responseData = RequestSigner.sign(privateKeyId, AppSettings.getInstance().getAppSecret(), params);
                newBean = TokenBean.parse(responseData);
                if (newBean != null && newBean.code == 0) {
                    LogUtil.info(TAG, "getToken success");
                    TokenConfig.getInstance().recordSuccess();
                    return newBean;
                } else if (newBean != null && newBean.code == -10) {
                    TokenConfig.getInstance().recordFailure();
                    LogUtil.info(TAG, "postGetToken invalid ,response:" + responseData);
                    projectCache.remove(projectId);
                    removeProject(projectId);
                    return null;
                } else {
                    TokenConfig.getInstance().recordFailure();
                    LogUtil.info(TAG, "postGetToken responseData response:" + responseData);
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            TokenConfig.getInstance().recordFailure();
            LogUtil.info(TAG, "getNewToken e:" + e.getMessage());
            return newBean;
        }
    }


    /**
     * Holds one table, project_info, at schema version 1; topics are stored as a BLOB from
     * JsonUtil2.toBytes and the token as text.
     */
    private static class ProjectDbHelper extends SQLiteOpenHelper {
        public ProjectDbHelper(Context context) {
            super(context, "ot_ps_project_info", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            String sqlQuery = "CREATE TABLE project_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,appId TEXT,projectId TEXT,privateKeyId TEXT,topics BLOB,tokenBean TEXT,timestamp INTEGER)";
            db.execSQL(sqlQuery);

        }

        /**
         * The version passed to the helper stays 1, so this never runs; raising it without filling
         * this in keeps the old table as it is.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * selectionKey is concatenated into the where clause as a column name, so callers must pass a
     * real column (projectId or appId here); the value is bound as an argument. Only the first
     * matching row is read, and no row or any exception yields null.
     */
    private ProjectBean queryProjectFromDb(String selectionKey, String selectionValue) {
        ProjectBean projectBean = null;
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                String whereClause = selectionKey + "=?";
                String[] whereArgs = {selectionValue};
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.query("project_info", null, whereClause, whereArgs, null, null, null);
                int idx_projectId = cursor.getColumnIndex("projectId");
                int idx_appId = cursor.getColumnIndex("appId");
                int idx_privateKey = cursor.getColumnIndex("privateKeyId");
                int idx_topics = cursor.getColumnIndex("topics");
                int idx_token = cursor.getColumnIndex("tokenBean");
                int idx_timestamp = cursor.getColumnIndex("timestamp");
                if (cursor.moveToNext()) {
                    projectBean = new ProjectBean();
                    projectBean.projectId = cursor.getString(idx_projectId);
                    projectBean.appId = cursor.getString(idx_appId);
                    projectBean.privateKeyId = cursor.getString(idx_privateKey);

                    // Topics are replaced only by a non-empty parsed list; an empty or unparsable
                    // blob keeps the bean's default list.
                    Object topics = JsonUtil2.parseBytes(cursor.getBlob(idx_topics));
                    if (topics instanceof List) {
                        List topicList = (List) topics;
                        if (topicList != null && !topicList.isEmpty()) {
                            projectBean.topics = topicList;
                        }
                    }
                    // The token stays in its serialized string form; an empty string leaves
                    // tokenBean at its default.
                    String tokenString = cursor.getString(idx_token);
                    if (StringUtils.isNotEmpty(tokenString)) {
                        projectBean.tokenBean = tokenString;
                    }
                    projectBean.timestamp = cursor.getLong(idx_timestamp);
                }
            } catch (Exception e) {
                LogUtil.info(TAG, "exception while getConfig", e);
                projectBean = null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        LogUtil.error(TAG, "closeSafely e: " + e.getMessage());
                    }
                }
            }
        }
        return projectBean;
    }

    /**
     * Upserts one row keyed by projectId inside a transaction, under the same lock as every other
     * table access, so the count check and the write cannot interleave with another thread's
     * write.
     */
    private void writeProjectToDb(String projectId, ProjectBean project) {
        synchronized (dbHelper) {
            try {
                if (!TextUtils.isEmpty(projectId) && project != null && !TextUtils.isEmpty(project.projectId)) {
                    SQLiteDatabase database = null;
                    try {
                        database = dbHelper.getWritableDatabase();
                        database.beginTransaction();
                        ContentValues values = new ContentValues(); //键值对的容器
                        values.put("appId", project.appId);
                        values.put("projectId", project.projectId);
                        values.put("privateKeyId", project.privateKeyId);
                        values.put("timestamp", project.timestamp);

                        // Null topics or token are left out of the values, so an update keeps the
                        // column's previous content and an insert leaves it NULL.
                        List topics = project.topics;
                        if (topics != null) {
                            values.put("topics", JsonUtil2.toBytes(topics));
                        }
                        String token = project.tokenBean;
                        if (token != null) {
                            values.put("tokenBean", token);
                        }

                        long count = DatabaseUtils.queryNumEntries(database, "project_info", "projectId=?",
                                new String[]{project.projectId});
                        if (count > 0) {
                            String whereClause = "projectId=?"; //where的参数
                            String[] whereArgs = {project.projectId}; //对应的参数值
                            database.update("project_info", values, whereClause, whereArgs);
                        } else {
                            database.insert("project_info", null, values);
                        }
                        // Without this call endTransaction rolls back, which is what happens after
                        // any exception above.
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "updateToDb error: ", e);
                    } finally {
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Exception e) {
                                LogUtil.error(TAG, "addProjectBeanToDB Exception while endTransaction:" + e.getMessage());
                            }
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                LogUtil.info(TAG, "addProjectBeanToDB Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Unlike writeProjectToDb, only timestamp and tokenBean are written, a null token is written
     * as NULL so a reset token clears the column, and a missing row is not inserted.
     */
    private void updateTokenInDb(String projectId, ProjectBean project) {
        synchronized (dbHelper) {
            try {
                if (!TextUtils.isEmpty(projectId) && project != null && !TextUtils.isEmpty(project.projectId)) {

                    SQLiteDatabase database = null;
                    try {
                        database = dbHelper.getWritableDatabase();

                        database.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("timestamp", project.timestamp);
                        values.put("tokenBean", project.tokenBean);
                        long count = DatabaseUtils.queryNumEntries(database, "project_info", "projectId=?", new String[]{project.projectId});
                        if (count > 0) {
                            database.update("project_info", values, "projectId=?", new String[]{project.projectId});
                        }
                        if (LogUtil.debug) {
                            LogUtil.info(TAG, "forceRefreshTokenToDB" + ": " + values.toString() + "tid:" + Process.myTid());
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "updateToDb error: ", e);
                    } finally {
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Throwable e) {
                                LogUtil.error(TAG, "forceRefreshTokenToDB endTransactionSafely e: " + e.getMessage());
                            }
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                LogUtil.info(TAG, "addProjectBeanToDB Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Deletes every row with this projectId; failures are only logged, and neither the cache nor
     * the appId index is touched.
     */
    public void removeProject(String projectId) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("project_info", "projectId=?", new String[]{projectId});
            } catch (Exception e) {
                LogUtil.warn(TAG, "delete project id info failed with " + e);
            }
        }
    }

    /**
     * Always fetches, using the stored privateKeyId rather than getToken's fixed id. A valid token
     * is saved through saveProject; otherwise the token is reset in the cached project and in the
     * table row, keeping the rest of the row. The fetched value is returned in both branches, and
     * any exception gives null.
     */
    public TokenBean refreshToken() {
        try {
            TokenBean token = null;

            ProjectBean project = queryProjectFromDb("projectId", "miui-analytics");
            if (project == null) {
                project = initDefaultProject();
            }
            token = fetchToken("miui-analytics", project.privateKeyId);
            if (isTokenValid(token)) {
                project.setTokenBean(token);
                saveProject(project);
            } else {
                project.resetToken();
                this.projectCache.put("miui-analytics", project);
                updateTokenInDb("miui-analytics", project);
            }
            return token;
        } catch (Exception e) {
            LogUtil.error(TAG, "forceRefreshToken Exception：" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns false for a null token, an empty token string or a non-positive expiresIn; otherwise
     * the token's age since localTime, in seconds, is compared with expiresIn.
     */
    public boolean isTokenValid(TokenBean token) {
        if (token == null) {
            return false;
        }
        try {
            if (TextUtils.isEmpty(token.token) || token.expiresIn <= 0) {
                return false;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Treat the token as expired a little early: a random margin of up to 1/14 of its lifetime plus 180 seconds
            int range = token.expiresIn / 14;
            int localLifeTime = token.expiresIn - new Random().nextInt(range);
            // Example: expiresIn 7200 gives range 514, so localLifeTime falls between 6687 and
            // 7200; a token fetched 6600 s ago gives gap 6780, which passes only when the random
            // draw is below 420.
            long gap = 180L + ((currentTimeMillis - token.localTime) / 1000);
            LogUtil.info(TAG, "interval:" + gap + "_currentTimeMillis:" + currentTimeMillis + "_token.local_time:" + token.localTime);
            if (gap < localLifeTime) {
                LogUtil.info(TAG, "interval:" + gap + "_localExpiresTime:" + localLifeTime + "_isValid:true");
                return true;
            }
            LogUtil.info(TAG, "interval:" + gap + "_localExpiresTime:" + localLifeTime + "_isValid:false");
            return false;
        } catch (Exception e) {
            LogUtil.error(TAG, "isLocalTokenValid Exception:" + e.getMessage());
        }
        // Reached only after an exception was caught above, in which case the token is treated as
        // valid.
        return true;
    }


}
