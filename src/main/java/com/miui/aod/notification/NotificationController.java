/*
 * Keeps a list of the keyguard notifications and publishes it to NotificationViewModel. A content
 * observer on the keyguard notification URI debounces each change into a QueryTask. The task asks
 * the provider for the sorted notification keys and matches them against the active notifications
 * of a listener service registered as a system service. It then builds NotificationData entries,
 * compares the result with the previous one and posts it when it changed. getInstance creates and
 * registers the singleton; mLastNotificationWrap is the state shared by getNotificationList,
 * getChangeType and onPostExecute.
 */
package com.miui.aod.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.miui.aod.AODApplication;
import com.miui.aod.DozeLifecycleOwner;
import com.miui.aod.R;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.db.NotificationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import miui.os.Build;
import miui.securityspace.XSpaceUserHandle;

public class NotificationController {
    /**
     * Observed for changes in the constructor, with the user id added by
     * NotificationUtils.maybeAddUserId for user 0.
     */
    public static final Uri URI = Uri.parse("content://keyguard.notification/notifications");
    private static final String TAG = "NotificationController";
    private static NotificationController sInstance;
    private final Context mContext;
    /**
     * Set in the finally block, so the package list is loaded even when observer registration
     * throws; canCustomAppIcon guards against null anyway.
     */
    private List mCustomAppIconPackages;
    private boolean aodInitDelaying = false;
    /**
     * Becomes true only after registerAsSystemService succeeds, so getInstance retries
     * registration on every call until it does.
     */
    private boolean isRegister = false;
    /**
     * The most recent query; update cancels it before starting a new one, so a result is applied
     * only from the latest task.
     */
    private QueryTask mQueryTask;
    /**
     * Result of the last completed query, or null before the first one and after initUpdate;
     * getChangeType treats null as an empty list.
     */
    private NotificationWrap mLastNotificationWrap;
    ContentObserver mNotificationChangeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Debounce: each change drops the pending update and reschedules it 300 ms later, so a
            // burst of changes closer than 300 ms apart triggers one query.
            BackgroundThread.removeCallbacks(updateTask);
            BackgroundThread.postDelayed(updateTask, 300);
        }
    };
    /**
     * Held as a single Runnable instance so that removeCallbacks can match the one posted earlier.
     */
    private final Runnable updateTask = this::update;
    /**
     * Posted and removed callbacks do nothing; content observer changes drive later refreshes, and
     * connecting triggers one non-animated refresh.
     */
    private final NotificationListenerService mNotificationService = new NotificationListenerService() {
        @Override
        public void onNotificationPosted(StatusBarNotification statusBarNotification, RankingMap rankingMap) {
        }

        @Override
        public void onNotificationRemoved(StatusBarNotification statusBarNotification, RankingMap rankingMap) {

        }

        @Override
        public void onListenerConnected() {
            super.onListenerConnected();
            update(false);
        }
    };

    private NotificationController(Context context) {
        mContext = context;
        try {
            context.getContentResolver().registerContentObserver(NotificationUtils.maybeAddUserId(URI, 0), false, mNotificationChangeObserver);
        } catch (Exception e) {
            Log.e(TAG, "error register contentObserver", e);
        } finally {
            mCustomAppIconPackages = Arrays.asList(AODApplication.sInstance.getResources().getStringArray(R.array.app_icon_custom_package));
        }
    }

    /**
     * Synchronized lazy singleton; only the context of the first call is kept, and later callers'
     * contexts are ignored.
     */
    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController(context);
        }
        if (!sInstance.isRegister){
            sInstance.register();
        }
        return sInstance;
    }

    private void register(){
        try {
            // The component name is built from this class's package and canonical name; a
            // RemoteException is only logged and leaves isRegister false for a retry.
            NotificationUtils.registerAsSystemService(mNotificationService, mContext, new ComponentName(getClass().getPackage().getName(), this.getClass().getCanonicalName()), -1);
            Log.i(TAG, "registerAsSystemService success.");
            isRegister = true;
        } catch (RemoteException ex) {
            Log.i(TAG, "registerAsSystemService failed", ex);
        }
    }

    /**
     * The debounced observer path, which always asks for an animated update.
     */
    private void update() {
        update(true);
    }

    private void update(boolean needAnimate) {
        if (mQueryTask != null) {
            // Cancelling an AsyncTask stops its onPostExecute from running, so a slower older
            // query cannot overwrite a newer result.
            mQueryTask.cancel(true);
        }
        mQueryTask = new QueryTask(needAnimate);
        mQueryTask.execute();
    }

    public void initUpdate() {
        // Clearing the last result makes the next comparison start from empty: any non-empty
        // result counts as added and is posted, while an empty one is not posted.
        mLastNotificationWrap = null;
        update(false);
    }

    public boolean isAodInitDelaying() {
        return aodInitDelaying;
    }

    public void setAodInitDelaying(boolean delaying) {
        aodInitDelaying = delaying;
    }

    public boolean canCustomAppIcon(String appName) {
        return mCustomAppIconPackages != null && mCustomAppIconPackages.contains(appName);
    }

    /**
     * The outer loop runs over the keys and the inner one over active notifications, so results
     * keep the provider's key order. Keys with no active match, and matches with no resolvable
     * package, are dropped. Results go into a separate list and replace the contents of list only
     * at the end, so an exception midway leaves list unchanged.
     */
    private void fillNotificationData(List<NotificationData> list, List<String> keyList) {
        StatusBarNotification[] activeNotifications = mNotificationService.getActiveNotifications();
        String pkgName;
        List<NotificationData> resultList = new ArrayList<>();
        if (keyList == null) {
            return;
        }
        String theme = Settings.Secure.getString(mContext.getContentResolver(), "theme_product_id");
        // A null or empty theme id counts as the default theme.
        boolean defaultTheme = theme == null ? true : theme.isEmpty();
        boolean isNightMode = (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The unset setting falls back to 1 on international builds and 0 otherwise, so with no
        // stored value the style is default only on non-international builds.
        boolean notifStyleIsDefault = Settings.System.getInt(mContext.getContentResolver(), "status_bar_notification_style", getDefaultNotifStyle()) == 0;
        for (String key : keyList) {

            for (final StatusBarNotification item : activeNotifications) {
                if (key == null || !key.equals(item.getKey())) {
                    continue;
                }
                pkgName = getNotificationPackageName(item);
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                String title = NotificationUtils.getNotificationTitle(item.getNotification());
                NotificationData data = new NotificationData(pkgName, title);
                fillNotificationData(data, item, defaultTheme, isNightMode, notifStyleIsDefault);
                data.setIsForegroundService(isForegroundService(item));
                data.setHasProgressBar(hasProgressbar(item));
                resultList.add(data);
            }
        }
        list.clear();
        list.addAll(resultList);
        printNotificationData(list);
    }

    private void fillNotificationData(NotificationData data, StatusBarNotification item, boolean isDefaultTheme,
                                      boolean isNightMode, boolean notifStyleIsDefault) {
        data.mClassName = NotificationUtils.getTargetClass(item.getNotification());
        data.mPostTime = item.getPostTime();
        data.mKey = item.getKey();
        data.mIsDefaultTheme = isDefaultTheme;
        data.mColor = item.getNotification().color;
        data.mIsNightMode = isNightMode;
        // True only on an international build with the default theme and a style value other than
        // 0, e.g. value 1 with no theme id.
        data.mUseSmallIcon = Build.IS_INTERNATIONAL_BUILD && isDefaultTheme && !notifStyleIsDefault;
        Drawable appIcon = NotificationUtils.getAppIcon(mContext, data, item.getNotification());
        // The icon goes through XSpaceUserHandle.getXSpaceIcon for the notification's user only
        // with the default theme and without the small icon.
        if (data.mUseSmallIcon || !data.mIsDefaultTheme) {
            data.mIconDrawable = appIcon;
        } else {
            data.mIconDrawable = XSpaceUserHandle.getXSpaceIcon(mContext, appIcon, item.getUser());
        }

    }

    private int getDefaultNotifStyle() {
        return Build.IS_INTERNATIONAL_BUILD ? 1 : 0;
    }

    @Nullable
    private String getNotificationPackageName(StatusBarNotification item) {
        String pkgName = item.getPackageName();
        // An empty package name, or notifications from this relay package, fall back to the target
        // package read from the notification; null there makes fillNotificationData skip the item.
        if (!TextUtils.isEmpty(pkgName) && !pkgName.equals("com.xiaomi.xmsf")) {
            return pkgName;
        }
        CharSequence seq = NotificationUtils.getTargetPkg(item.getNotification());
        return seq == null ? null : seq.toString();
    }

    /**
     * A progress bar is assumed when the max is non-zero or the progress is indeterminate, e.g.
     * max 100 gives true and max 0 with no indeterminate flag gives false.
     */
    private Boolean hasProgressbar(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        if (extras != null) {
            int max = extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0);
            boolean ind = extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, false);
            return max != 0 || ind;
        }

        Log.i(TAG, "hasProgressbar: extras is null");
        return false;
    }

    /**
     * Checks the foreground-service flag bit, with null notifications treated as not foreground.
     */
    private boolean isForegroundService(StatusBarNotification sbn) {
        return (sbn != null && sbn.getNotification() != null) && (sbn.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0;
    }

    private void printNotificationData(List<NotificationData> list) {
        if (list == null) {
            Log.i(TAG, "printNotificationData: notificationDataList == null");
            return;
        }
        Log.i(TAG, "printNotificationData: notificationDataList " + list.size());
        for (NotificationData data : list) {
            Log.i(TAG, data.toString());
        }
    }

    @Nullable
    private List<String> getSortedKey() {
        List<String> keySet = null;
        try {
            Uri uri = NotificationUtils.maybeAddUserId(Uri.parse("content://keyguard.notification"), 0);
            // Asks the provider through ContentResolver.call; if the bundle has no "sortedKeys"
            // list, copying null throws, the catch logs it, and the method returns null.
            Bundle bundle = mContext.getContentResolver().call(uri, "getKeyguardNotificationSortedKeys", null, null);
            if (bundle != null) {
                keySet = new ArrayList<>(bundle.getStringArrayList("sortedKeys"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSortedKey: ", e);
        }
        if (keySet == null) {
            Log.i(TAG, "getSortedKey: result null");
        } else {
            Log.i(TAG, "getSortedKey: size " + keySet.size());
            if (!keySet.isEmpty()) {
                // Keys are joined with "__" only for the log line.
                StringBuilder sb = new StringBuilder();
                for (String key : keySet) {
                    sb.append(key).append("__");
                }
                Log.i(TAG, "getSortedKey: " + sb);
            }
        }
        return keySet;
    }

    /**
     * A read-only view of the last result, or an empty list when no query has completed.
     */
    public List<NotificationData> getNotificationList() {
        if (mLastNotificationWrap != null && mLastNotificationWrap.mNotifications != null) {
            return Collections.unmodifiableList(mLastNotificationWrap.mNotifications);
        } else {
            return Collections.emptyList();
        }
    }

    // 0: unchanged, 1: notifications added, 2: notifications removed, 3: other change
    private int getChangeType(NotificationWrap newNotifications) {
        // Compared with NotificationData.equals, so a repost with a new post time is a different
        // element. Example with last [A,B]: new [A,B,C] gives 1, new [A] gives 2, new [A,C] gives
        // 3, and [B,A] gives 0 because order is ignored.
        boolean lastEmpty = isNotificationEmpty(mLastNotificationWrap);
        boolean newEmpty = isNotificationEmpty(newNotifications);
        if (lastEmpty && newEmpty) {
            return 0;
        }
        if (lastEmpty) {
            return 1;
        }
        if (newEmpty) {
            return 2;
        }
        if (newNotifications.mNotifications.containsAll(mLastNotificationWrap.mNotifications)) {
            if (newNotifications.mNotifications.size() > mLastNotificationWrap.mNotifications.size()) {
                return 1;
            } else {
                return 0;
            }
        } else if (mLastNotificationWrap.mNotifications.containsAll(newNotifications.mNotifications)) {
            if (mLastNotificationWrap.mNotifications.size() > newNotifications.mNotifications.size()) {
                return 2;
            }
        }
        return 3;
    }

    private boolean isNotificationEmpty(NotificationWrap notificationWrap) {
        // mNotifications is never null, because the NotificationWrap constructor substitutes an
        // empty list.
        return notificationWrap == null || notificationWrap.mNotifications.isEmpty();
    }

    public static class NotificationWrap {
        public final NotificationViewModel.Notification mNotifications;

        public NotificationWrap(NotificationViewModel.Notification notifications) {
            // A null argument is replaced by an empty Notification, so callers can read
            // mNotifications without a null check.
            mNotifications = notifications == null ? new NotificationViewModel.Notification() : notifications;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NotificationWrap that = (NotificationWrap) o;
            return mNotifications.equals(that.mNotifications);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mNotifications);
        }
    }

    /**
     * compareTo orders newest first.
     */
    public static class NotificationData implements Comparable<NotificationData> {
        public final String mTitle;
        public final String mPackageName;
        public final String mText;
        public boolean mIsDefaultTheme;
        public int mColor;
        public boolean mIsNightMode;
        public String mClassName;
        public long mPostTime;
        public boolean mTravelDisplay;
        public Drawable mIconDrawable;
        public boolean mUseSmallIcon;
        public String mKey;
        private boolean mIsForegroundService;
        private boolean mHasProgressBar;

        public NotificationData(String pkgName, String title) {
            this(pkgName, title, title);
        }

        public NotificationData(String pkgName, String title, String text) {
            mTitle = title;
            mPackageName = pkgName;
            mText = text;
        }

        public NotificationData(String pkgName, String title, Drawable iconDrawable, long postTime) {
            this(pkgName, title, title);
            mIconDrawable = iconDrawable;
            mPostTime = postTime;
        }

        @Override
        public String toString() {
            return "NotificationData{" +
                    "mPackageName='" + mPackageName + '\'' +
                    ", mClassName='" + mClassName + '\'' +
                    ", mTravelDisplay=" + mTravelDisplay +
                    ", mPostTime=" + mPostTime +
                    ", mKey='" + mKey + '\'' +
                    ", mIsForegroundService=" + mIsForegroundService +
                    ", mHasProgressBar=" + mHasProgressBar +
                    '}';
        }

        public void setIsForegroundService(boolean isForegroundService) {
            mIsForegroundService = isForegroundService;
        }

        public void setHasProgressBar(boolean hasProgressBar) {
            mHasProgressBar = hasProgressBar;
        }

        public boolean isForegroundService() {
            return mIsForegroundService;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NotificationData)) {
                return false;
            }
            NotificationData data = (NotificationData) obj;
            // Two entries that both have a progress bar and share a key are equal whatever else
            // differs, so progress updates with a new title or time count as unchanged.
            if (mHasProgressBar && data.mHasProgressBar && mKey != null && mKey.equals(data.mKey)) {
                return true;
            }
            if (mPackageName == null && data.mPackageName != null) {
                return false;
            }
            if (mPackageName != null && !mPackageName.equals(data.mPackageName)) {
                return false;
            }
            if (mKey == null && data.mKey != null) {
                return false;
            }
            if (mKey != null && !mKey.equals(data.mKey)) {
                return false;
            }
            if (mTitle == null && data.mTitle != null) {
                return false;
            }
            if (mTitle != null && !mTitle.equals(data.mTitle)) {
                return false;
            }
            if (mText == null && data.mText != null) {
                return false;
            }
            if (mText != null && !mText.equals(data.mText)) {
                return false;
            }
            // Color, icon, class name, theme flags and mTravelDisplay are not compared, so changes
            // in them alone do not count as a change.
            if (mPostTime != data.mPostTime) {
                return false;
            }
            return mIsForegroundService == data.mIsForegroundService;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mTitle, mText, mPackageName, mPostTime, mKey, mIsForegroundService, mHasProgressBar);
        }

        @Override
        public int compareTo(NotificationController.NotificationData o) {
            // Compares the other's time with its own, giving descending order: times 200 and 100
            // sort 200 first.
            return Long.compare(o.mPostTime, mPostTime);
        }
    }

    public class QueryTask extends AsyncTask<Void, Void, NotificationWrap> {

        private boolean mNeedAnimate;

        public QueryTask(boolean needAnimate) {
            mNeedAnimate = needAnimate;
        }

        @Override
        protected NotificationWrap doInBackground(Void... voids) {
            // Runs off the main thread. A null key list or an exception during filling yields an
            // empty result, which still goes through the change comparison.
            List<String> keyList = getSortedKey();
            NotificationViewModel.Notification notifications = new NotificationViewModel.Notification();
            if (keyList != null) {
                try {
                    fillNotificationData(notifications, keyList);
                } catch (Exception e) {
                    Log.e(TAG, "fillNotificationData", e);
                }
            }
            return new NotificationWrap(notifications);
        }

        @Override
        protected void onPostExecute(NotificationWrap notificationWrap) {
            // Runs on the main thread, so mLastNotificationWrap is written on the thread that
            // reads it here.
            int type = getChangeType(notificationWrap);
            Log.d(TAG, "onPostExecute getChangeType: " + type);
            if (type > 0) {
                // Removals are always posted without animation, whatever the task was created
                // with.
                if (type == 2) {
                    mNeedAnimate = false;
                }
                NotificationViewModel notificationViewModel = new ViewModelProvider(DozeLifecycleOwner.getInstance()).get(NotificationViewModel.class);
                // A fresh copy is posted so the view model's value is not the same list object as
                // the one kept in mLastNotificationWrap.
                NotificationViewModel.Notification notifications = new NotificationViewModel.Notification();
                notifications.addAll(notificationWrap.mNotifications);
                notificationViewModel.postValue(notifications, mNeedAnimate);
            }
            // Stored even when unchanged, so the next comparison runs against the latest query.
            mLastNotificationWrap = notificationWrap;
            // The provider URI is notified on the background thread after every completed query,
            // including unchanged ones; a failure is only logged.
            BackgroundThread.post(() -> {
                try {
                    mContext.getContentResolver().notifyChange(NotificationUtils.maybeAddUserId(NotificationProvider.URI_NOTIFICATION, 0), null);
                } catch (Exception e) {
                    Log.e(TAG, "onPostExecute", e);
                }
            });
        }
    }

    public interface NotificationChangeListener {
        void onUpdate(List<NotificationData> list, boolean animationEnable);

        void onUpdateFocusNotification(List<NotificationData> list);
    }
}
