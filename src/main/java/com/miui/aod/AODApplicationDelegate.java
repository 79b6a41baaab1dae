/*
 * Sets up the main AOD process. On create it initialises storage, analytics, lifecycle callbacks
 * and wallpaper tracking, and moves old SharedPreferences data into multi-process MMKV on a
 * background thread. SharedPreferences lookups are answered with MMKV stores, and each lookup runs
 * the same migration. The wallpaper callback is attached once MiuiWallpaperManager finishes
 * initialising. It reposts wallpaper changes and lock-screen part colors to the main thread, where
 * it updates the static clock color fields and notifies listeners and ClockColorManager.
 */
package com.miui.aod;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.ThreadedRenderer;

import com.miui.aod.analy.AnalyticsWrapper;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.other.step.GoalLiveData;
import com.miui.aod.other.step.StepLiveData;
import com.miui.aod.settings.AODApplicationReceiver;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.util.ClockColorManager;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.MMKVUtils;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.notification.NotificationStyleManager;
import com.miui.keyguard.shortcuts.analy.ShortcutAnalyticManager;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;
import com.miui.miwallpaper.MiuiWallpaperManager;
import com.tencent.mmkv.MMKV;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import miuix.app.Application;
import miuix.autodensity.AutoDensityConfig;

public class AODApplicationDelegate extends ApplicationDelegate implements AodLifecycleCallback {

    public static MiuiWallpaperManager mMiuiWallpaperManager;
    /**
     * Listeners are notified on the main thread; the copy-on-write list lets the loop run over a
     * snapshot while other code adds or removes listeners.
     */
    private static final List<OnWallPaperChangeListener> mOnWallPaperChangeListenerList = new CopyOnWriteArrayList<>();
    public static Map<String, Integer> mClockColorMap;
    public static Map mFullImageRect;
    public static Boolean mClockStyleIsDeep;
    public static Map<String, Integer> mRealClockColorMap;
    public static Map mRealFullImageMap;
    public static Boolean mRealClockStyleIsDeep;

    /**
     * Wallpaper callbacks arrive on Binder threads and are posted through this handler, so
     * listeners and the static fields are touched only from the main thread.
     */
    private final Handler mMainHandler;
    private final Application application;

    public AODApplicationDelegate(Application application) {
        this.application = application;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreateAfterSuper() {
        // These steps run in order on the main thread, but the work handed to
        // BackgroundThread.post runs later off it, so later steps here cannot count on the MMKV
        // migration having finished.
        MMKVUtils.initialize(application);
        AutoDensityConfig.init(application);
        Utils.updateTouchMode(application, false, true);
        BackgroundThread.post(this::migrateToMMKV);
        AnalyticsWrapper.init(application, false);
        ShortcutAnalyticManager.init(application, false, OneTrack.Mode.APP);
        ThreadedRenderer.enableForegroundTrimming();
        application.registerActivityLifecycleSubCallbacks(this);
        HistoryProviderHelper.getInstance(application).clearSuperWallpaperHistory();
        // Uses the base context from attachBaseContext, so that must have been called before this
        // method.
        initKeyguardWallpaperManager();
        BackgroundThread.post(() -> AODSettings.resetThreeGestureState(application));
        GoalLiveData.getInstance().freshData();
        StepLiveData.getInstance().freshData();
        BackgroundThread.post(DeviceInfo::updateDeviceMemInfo);
        AODApplicationReceiver.register(application);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        MMKV mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
        migrateToMMKV();
        return mmkv;
    }

    private void migrateToMMKV() {
        // The "migrateToMMKV" flag in the default MMKV store makes the import run once. The
        // "category" and "aod_visible_event" files are copied into MMKV stores of the same name
        // and then cleared. The flag is written only after both, so an interrupted run repeats the
        // import next time.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("migrateToMMKV", 0) != 1) {
            SharedPreferences categoryPrefsSharedPreferences = super.getSharedPreferences("category", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            MMKV categoryPrefsMMKV = MMKV.mmkvWithID("category", MMKV.MULTI_PROCESS_MODE);
            categoryPrefsMMKV.importFromSharedPreferences(categoryPrefsSharedPreferences);
            categoryPrefsSharedPreferences.edit().clear().apply();
            SharedPreferences eventPrefsSharedPreferences = super.getSharedPreferences("aod_visible_event", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            MMKV eventPrefsMMKV = MMKV.mmkvWithID("aod_visible_event", MMKV.MULTI_PROCESS_MODE);
            eventPrefsMMKV.importFromSharedPreferences(eventPrefsSharedPreferences);
            eventPrefsSharedPreferences.edit().clear().apply();
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("migrateToMMKV", 1);
        }

        // Runs on every call: when the secure setting is empty but the category prefs hold a
        // value, the prefs value is pushed back. For example, prefs "aod_category_name" =
        // "big_time" with an empty setting calls setAodUsingCategoryParam with "big_time" and the
        // JSON stored under key "big_time", or "{}" if there is none.
        String categoryPrefsValue = CategoryPrefs.getString(application, "aod_category_name", "");
        String aodUsingCategoryName = MiuiSettingsUtils.Secure.getString(application.getContentResolver(), "aod_category_name");
        if (TextUtils.isEmpty(aodUsingCategoryName) && !TextUtils.isEmpty(categoryPrefsValue)) {
            Utils.setAodUsingCategoryParam(application, categoryPrefsValue, CategoryPrefs.getString(application, categoryPrefsValue, "{}"));
        }
        // Same rule for the notification animation style: a non-empty prefs value fills an empty
        // secure setting.
        String notificationPrefsValue = CategoryPrefs.getString(application, "notification_animation_style", "");
        String notificationSettingsValue = MiuiSettingsUtils.Secure.getString(application.getContentResolver(), "notification_animation_style");
        if (TextUtils.isEmpty(notificationSettingsValue) && !TextUtils.isEmpty(notificationPrefsValue)) {
            NotificationStyleManager.setSelectedStyleName(application, notificationPrefsValue);
        }
    }

    @Override
    public void onCreateBeforeSuper() {
    }

    private void initKeyguardWallpaperManager() {
        // Drops any previous manager and its listener and resets the library's static state, so
        // calling this again does not leave two registrations.
        if (mMiuiWallpaperManager != null) {
            mMiuiWallpaperManager.unRegisterWallpaperChangeListener(wallpaperCallback);
            mMiuiWallpaperManager = null;
        }
        MiuiWallpaperManager.staticDestroy();
        Parcel.obtain().writeInt(UserHandleUtils.USER_CURRENT);
        // Initialisation is asynchronous; the manager is stored and the listener attached only in
        // onMiuiWallpaperInitialized.
        MiuiWallpaperManager.init(base, new MiuiWallpaperManager.MiuiWallpaperManagerCallback() {
            @Override
            public void onMiuiWallpaperInitialized(MiuiWallpaperManager miuiWallpaperManager) {
                mMiuiWallpaperManager = miuiWallpaperManager;
                mMiuiWallpaperManager.registerWallpaperChangeListener(wallpaperCallback, WallpaperManager.FLAG_LOCK);
                try {
                    // Reads the current lock-screen part colors once, so clock colors are set
                    // without waiting for the next wallpaper change. The palette is fetched only
                    // when the rect map is non-null, and failures are printed and ignored.
                    Map rectMap = mMiuiWallpaperManager.getMiuiLockPartWallpaperIsDeep(WallpaperManager.FLAG_LOCK, true, null);
                    if (rectMap != null) {
                        Map paletteMap = mMiuiWallpaperManager.getMiuiWallpaperPalette(WallpaperManager.FLAG_LOCK, true, new HashMap<>());
                        wallpaperCallback.onPartColorComputeComplete(paletteMap, rectMap, WallpaperManager.FLAG_LOCK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final IMiuiWallpaperManagerCallback wallpaperCallback = new IMiuiWallpaperManagerCallback.Stub() {

        @Override
        public void onWallpaperChanged(WallpaperColors colors, String destinationLogicName, int manageId) {
            mMainHandler.post(() -> {
                for (OnWallPaperChangeListener l : mOnWallPaperChangeListenerList) {
                    l.onWallPaperChange();
                }
            });
        }

        @Override
        public void onWallpaperFirstFrameRendered(int which) {

        }

        @Override
        public void onDrawFrameEnd() {
        }

        @Override
        public void onPartColorComputeComplete(Map map, Map rectMap, int which) {
            mMainHandler.post(() -> {
                try {
                    mClockColorMap = (Map) map.get("clock_style_rect");
                    mFullImageRect = (Map) map.get("full_image_rect");
                    // If rectMap has no "clock_style_rect" entry, the unboxing throws. The catch
                    // then keeps the two maps already set above and skips the ClockColorManager
                    // notification.
                    mClockStyleIsDeep = (Integer) rectMap.get("clock_style_rect") == 1;
                    Log.d("AODApplicationDelegate", "onPartColorComputeComplete: fullImageMap:" + mFullImageRect);
                    ClockColorManager.INSTANCE.notifyClockColorChange();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    };

    public static void addOnWallPaperChangeListener(OnWallPaperChangeListener l) {
        mOnWallPaperChangeListenerList.add(l);
    }

    public static void removeOnWallPaperChangeListener(OnWallPaperChangeListener l) {
        mOnWallPaperChangeListenerList.remove(l);
    }

    public interface OnWallPaperChangeListener {
        void onWallPaperChange();
    }
}
