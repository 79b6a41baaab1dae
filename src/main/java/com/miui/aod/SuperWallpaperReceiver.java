/*
 * Keeps the always-on-display category settings in CategoryPrefs in step with the live wallpaper,
 * driven by broadcasts for super wallpaper apply state, wallpaper change, theme change, AOD
 * position and package removal. Apply-state broadcasts are handled at once by
 * dealWithIntentForSuperWallpaperIfNeeded, which may lead to RouterActivity.tryToEnableAod.
 * Position broadcasts become a sticky PositionEvent on EventBus. Every other broadcast runs a task
 * on BackgroundThread that either falls back to the last history entry or reapplies super
 * wallpaper data. Clock position JSON, category and package name all come from the live
 * wallpaper's service metadata via WallpaperManager.
 */
package com.miui.aod;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.aod.category.SuperWallpaperCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.settings.RouterActivity;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.util.PowerSaveModeManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SuperWallpaperReceiver extends BroadcastReceiver {

    private static final String TAG = "SuperWallpaperReceiver";

    private static final String SUPER_WALLPAPER_APPLY_STATE_CHANGED =
            "miui.miwallpaper.action.SUPER_WALLPAPER_APPLY_STATE_CHANGED";
    private static final String WALLPAPER_CHANGE_INTENT = "com.miui.miwallpaper.aod_init_positon";
    private static final String EXTRA_SUPER_WALLPAPER_STATE = "state";
    private static final String EXTRA_SUPER_WALLPAPER_BEAN = "super_wallpaper_bean";
    private static final String BLANK_SUPER_WALLPAPER = "blank_super_wallpaper";
    private static final String DEFAULT_AOD_JSON = "{\n  \"name\":\"super_wallpaper\",\n  \"clock_position_x\":0.34,\n  \"clock_position_y\":0.12,\n  \"dual_clock_position_x_anchor_right\":0.65,\n  \"dual_clock_position_y\":0.6\n}";

    /**
     * One receiver instance is registered twice. A filter with the package data scheme only
     * matches intents that carry package data, so package removal needs its own filter, while the
     * four data-less actions share the first filter.
     */
    public static void register(Context context) {
        final IntentFilter intentFilter = new IntentFilter(SUPER_WALLPAPER_APPLY_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        intentFilter.addAction("miui.intent.action.ACTION_THEME_CHANGED");
        intentFilter.addAction(WALLPAPER_CHANGE_INTENT);
        final SuperWallpaperReceiver superWallpaperReceiver = new SuperWallpaperReceiver();
        context.registerReceiver(superWallpaperReceiver,
                intentFilter);
        superWallpaperReceiver.registerPackageBroadcast(context);
    }

    private void registerPackageBroadcast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction());
        final String action = intent.getAction();
        if (SUPER_WALLPAPER_APPLY_STATE_CHANGED.equals(action)) {
            // ignore super save power broadcasts while the super wallpaper style is not in use
            if ("superSavePower".equals(intent.getStringExtra("reason"))
                    && !Utils.isUsingSuperWallpaperStyle(context)) {
                Log.i(TAG, "reason:superSavePower");
            } else {
                // True only when the super wallpaper was switched on and its JSON parsed. An
                // intent carrying the extra "theme" set to true still updates the prefs but does
                // not try to enable AOD.
                if (dealWithIntentForSuperWallpaperIfNeeded(intent)) {
                    if (!intent.getBooleanExtra("theme", false)) {
                        RouterActivity.tryToEnableAod(context, "SuperWallpaperReceiver");
                    }
                }
            }
        } else if (WALLPAPER_CHANGE_INTENT.equals(action)) {
            // A missing extra gives -1, and only positive positions are posted. The old sticky
            // event is dropped first, so late subscribers see only the latest position.
            int position = intent.getIntExtra("aod_position", -1);
            Log.i(TAG, "onReceive: " + position);
            if (position > 0) {
                EventBus.getDefault().removeStickyEvent(PositionEvent.class);
                EventBus.getDefault().postSticky(new PositionEvent(position));
            }
        } else {
            // Shared by the remaining actions. The ambient-mode state is refreshed before it is
            // read, so the branch matches the wallpaper now set. A theme change can only reach the
            // fallback branch, because the super wallpaper path is taken only for
            // ACTION_WALLPAPER_CHANGED.
            final Runnable task = () -> {
                Log.w(TAG, "task run ");
                if (PowerSaveModeManager.getInstance().shouldIgnoreWallpaperChange()) {
                    Log.w(TAG, "task skip");
                    return;
                }
                // refresh the ambient mode state before reading it
                AODApplication.getHost().updateWallpaperSupportsAmbientModeState();
                if (!AODApplication.getHost().isWallpaperSupportsAmbientMode()) {
                    fallbackDefaultAod(context);
                } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
                    dealWithIntentForSuperWallpaper(intent);
                }
            };
            // When the removed package is the current live wallpaper's package, the fallback runs
            // at once and the shared task is skipped. Any other removed package runs the task
            // after 1000 ms instead.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {//监听 卸载超级壁纸
                Uri uri = intent.getData();
                if (uri != null) {
                    String superWallpaperPkgName = getSuperWallpaperPkgName();
                    String pageName = uri.getSchemeSpecificPart();
                    if (superWallpaperPkgName != null && superWallpaperPkgName.equals(pageName)) {
                        Log.i(TAG, "superWallpaper_is_remove:" + "pageName:" + superWallpaperPkgName);
                        BackgroundThread.post(() -> fallbackDefaultAod(context));
                        return;
                    }
                }
                BackgroundThread.postDelayed(task, 1000L);
                return;
            }
            // Wallpaper and theme changes run the task with no delay.
            BackgroundThread.post(task);
        }
    }

    /**
     * 回退到非超级壁纸模式
     * 应用前一次数据库历史记录息屏，如无，则使用系统默认息屏
     */
    public static void fallbackDefaultAod(Context context) {
        // wallpaper of super changed to normal wallpaper, so we remove super wallpaper relate category
        Utils.setUsingSuperWallpaperStyleState(context, false);
        // All three keys are cleared before the history lookup. With no history, aod_category_name
        // stays null, which per the method doc means the system default AOD.
        CategoryPrefs.putString(context, "aod_category_super_wallpaper", null);
        CategoryPrefs.putString(context, "super_wallpaper", null);
        CategoryPrefs.putString(context, "aod_category_name", null);

        // Only the first returned entry is used. Its category name becomes the active category,
        // and its JSON parameter is stored under a key equal to that category name.
        List<HistoryEntity> historyEntities = HistoryProviderHelper.getInstance(context)
                .getPreHistories(1);
        if (!historyEntities.isEmpty()) {
            HistoryEntity last = historyEntities.get(0);
            CategoryPrefs.putString(context, "aod_category_name",
                    last.getCateName());
            CategoryPrefs.putString(context, last.getCateName(),
                    last.getJsonParameter());
        }
    }
    /**
     * Sticky EventBus payload holding the aod_position extra. As posted by this receiver, the
     * value is always greater than zero.
     */
    public static class PositionEvent {
        public final int position;

        public PositionEvent(int position) {
            this.position = position;
        }
    }

    /**
     * @return true means need try to enable Aod
     */
    public static boolean dealWithIntentForSuperWallpaperIfNeeded(Intent intent) {
        // Without the state extra nothing is changed, and false is returned.
        if (!intent.hasExtra(EXTRA_SUPER_WALLPAPER_STATE)) {
            return false;
        }
        boolean state = intent.getBooleanExtra(EXTRA_SUPER_WALLPAPER_STATE, false);
        // The state is stored even when it is false. A false state then falls through to return
        // false and leaves the category keys untouched.
        Utils.setUsingSuperWallpaperStyleState(AODApplication.sInstance, state);
        if (state) {
            // A blank category only sets aod_category_name and returns false, so the caller does
            // not try to enable AOD.
            if (BLANK_SUPER_WALLPAPER.equals(getSuperWallpaperCategory())) {
                CategoryPrefs.putString(AODApplication.sInstance,
                        "aod_category_name", BLANK_SUPER_WALLPAPER);
            } else {
                // The JSON is taken from the first non-empty source, in this order: the intent
                // extra, the wallpaper metadata via getWallpaperJson, then DEFAULT_AOD_JSON.
                String json = intent.getStringExtra(EXTRA_SUPER_WALLPAPER_BEAN);
                if (TextUtils.isEmpty(json)) {
                    json = getWallpaperJson();
                }
                if (TextUtils.isEmpty(json)) {//抱歉，你没给我json，于是我就强制使用默认息屏了~
                    Log.i(TAG, "dealWithIntentForSuperWallpaperIfNeeded: set json with default value");
                    json = DEFAULT_AOD_JSON;
                }
                try {
                    final Gson gson = new Gson();
                    SuperWallpaperCategoryInfo superWallpaperCategoryInfo
                            = gson.fromJson(json, SuperWallpaperCategoryInfo.class);
                    // Parsed data that fails isInValid is replaced by the parsed default JSON. The
                    // stored super_wallpaper string then matches the stored key.
                    if (superWallpaperCategoryInfo.isInValid()) {
                        Log.e(TAG, "dealWithIntentForSuperWallpaperIfNeeded: json isInValid");
                        json = DEFAULT_AOD_JSON;
                        superWallpaperCategoryInfo = gson.fromJson(json, SuperWallpaperCategoryInfo.class);
                    }
                    // With DEFAULT_AOD_JSON, the key written here is "super_wallpaper", taken from
                    // its name field.
                    final String key = superWallpaperCategoryInfo.getName();
                    CategoryPrefs.putString(AODApplication.sInstance,
                            "aod_category_super_wallpaper", key);
                    CategoryPrefs.putString(AODApplication.sInstance, "super_wallpaper", json);
                    CategoryPrefs.putString(AODApplication.sInstance,
                            "aod_category_name", "super_wallpaper");
                    return true;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same pref writes as dealWithIntentForSuperWallpaperIfNeeded, but the state is forced to true
     * and no result is returned. It is reached only from the background task, after ambient-mode
     * support has been confirmed.
     */
    private void dealWithIntentForSuperWallpaper(Intent intent) {
        Utils.setUsingSuperWallpaperStyleState(AODApplication.sInstance, true);
        if (BLANK_SUPER_WALLPAPER.equals(getSuperWallpaperCategory())) {
            CategoryPrefs.putString(AODApplication.sInstance,
                    "aod_category_name", BLANK_SUPER_WALLPAPER);
        } else {
            String json = intent.getStringExtra(EXTRA_SUPER_WALLPAPER_BEAN);
            if (TextUtils.isEmpty(json)) {
                json = getWallpaperJson();
            }
            if (TextUtils.isEmpty(json)) {//抱歉，你没给我json，于是我就强制使用默认息屏了~
                Log.i(TAG, "dealWithIntentForSuperWallpaperIfNeeded: set json with default value");
                json = DEFAULT_AOD_JSON;
            }
            try {
                final Gson gson = new Gson();
                SuperWallpaperCategoryInfo superWallpaperCategoryInfo
                        = gson.fromJson(json, SuperWallpaperCategoryInfo.class);
                if (superWallpaperCategoryInfo.isInValid()) {
                    Log.e(TAG, "dealWithIntentForSuperWallpaper: json isInValid");
                    json = DEFAULT_AOD_JSON;
                    superWallpaperCategoryInfo = gson.fromJson(json, SuperWallpaperCategoryInfo.class);
                }
                final String key = superWallpaperCategoryInfo.getName();
                CategoryPrefs.putString(AODApplication.sInstance, "aod_category_super_wallpaper", key);
                CategoryPrefs.putString(AODApplication.sInstance, "super_wallpaper", json);
                CategoryPrefs.putString(AODApplication.sInstance,
                        "aod_category_name", "super_wallpaper");
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds JSON from live wallpaper metadata only when clock_position_x is present and not
     * negative. A missing x reads as -1 and returns null, which makes callers fall back to
     * DEFAULT_AOD_JSON. The y and dual-clock defaults equal the values in DEFAULT_AOD_JSON, so a
     * wallpaper that gives only x gets the default positions for the rest.
     * support_change_with_time defaults to 0.
     */
    public static String getWallpaperJson() {
        WallpaperManager mWallpaperManager =
                (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);
        if (mWallpaperManager == null) {
            Log.i(TAG, "mWallpaperManager == null");
            return null;
        }
        WallpaperInfo wallpaperInfo = mWallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null && wallpaperInfo.getServiceInfo() != null
                && wallpaperInfo.getServiceInfo().metaData != null) {
            Bundle wallpaperInfoBundle = wallpaperInfo.getServiceInfo().metaData;
            float x = wallpaperInfoBundle.getFloat("clock_position_x", -1f);
            if (x < 0) {
                return null;
            } else {
                float y = wallpaperInfoBundle.getFloat("clock_position_y", 0.12f);

                float dual_x = wallpaperInfoBundle.getFloat("dual_clock_position_x_anchor_right", 0.65f);
                float dual_y = wallpaperInfoBundle.getFloat("dual_clock_position_y", 0.6f);

                int support_change_with_time = wallpaperInfoBundle.getInt("support_change_with_time", 0);
                SuperWallpaperCategoryInfo superWallpaperCategoryInfo = new SuperWallpaperCategoryInfo();
                superWallpaperCategoryInfo.setData(x, y, dual_x, dual_y, support_change_with_time);
                return new Gson().toJson(superWallpaperCategoryInfo);
            }
        }
        return null;
    }

    /**
     * Returns an empty string when the metadata has no aod_category, and null when there is no
     * live wallpaper, service info or metadata. Neither value equals BLANK_SUPER_WALLPAPER, so
     * callers take the JSON path.
     */
    public static String getSuperWallpaperCategory() {
        WallpaperManager mWallpaperManager =
                (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);
        if (mWallpaperManager == null) {
            Log.i(TAG, "mWallpaperManager == null");
            return null;
        }
        WallpaperInfo wallpaperInfo = mWallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null && wallpaperInfo.getServiceInfo() != null
                && wallpaperInfo.getServiceInfo().metaData != null) {
            Bundle wallpaperInfoBundle = wallpaperInfo.getServiceInfo().metaData;
            return wallpaperInfoBundle.getString("aod_category", "");
        }
        return null;
    }

    /**
     * Package of the current live wallpaper service, or null for a static wallpaper. onReceive
     * compares it with the scheme-specific part of the removed package URI, which for package
     * broadcasts is the package name.
     */
    public static String getSuperWallpaperPkgName() {
        WallpaperManager mWallpaperManager =
                (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);
        if (mWallpaperManager == null) {
            return null;
        }
        WallpaperInfo wallpaperInfo = mWallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null && wallpaperInfo.getServiceInfo() != null
                && wallpaperInfo.getServiceInfo().applicationInfo != null) {
            return wallpaperInfo.getServiceInfo().applicationInfo.packageName;
        }
        return null;
    }
}
