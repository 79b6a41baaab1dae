/*
 * Keeps the always-on display (AOD) style in step with the live "super wallpaper" and the
 * lock-screen linkage style by listening for wallpaper, theme, linkage and package-removal
 * broadcasts. register() sets up the receiver and posts the stored clock position as a sticky
 * PositionEvent. onReceive() sends each action to one of three paths: apply the super wallpaper
 * category (dealWithIntentForSuperWallpaper*), switch to the "Linkage" category, or fall back to a
 * default or earlier category (fallbackDefaultAod). The category JSON comes from the intent extra,
 * then from the current live wallpaper's service metadata (getWallpaperJson), and last from a
 * built-in default string.
 */
package com.miui.aod.superwallpaper;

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
import com.miui.aod.AODApplication;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.SuperWallpaperCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.resource.CachedSettings;
import com.miui.aod.settings.RouterActivity;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.util.PowerSaveModeManager;
import com.miui.aod.util.WallPaperUtils;
import com.miui.aod.utils.ContextUtils;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SuperWallpaperReceiver extends BroadcastReceiver {

    /**
     * Builds one receiver instance and registers it twice: once for the five custom and system
     * actions under the permission below, and once for package removal without a permission, since
     * that broadcast comes from the system. Both registrations cover all users.
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter("miui.miwallpaper.action.SUPER_WALLPAPER_APPLY_STATE_CHANGED");
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        intentFilter.addAction("miui.intent.action.ACTION_THEME_CHANGED");
        intentFilter.addAction("com.miui.miwallpaper.aod_init_positon");
        intentFilter.addAction("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED");
        SuperWallpaperReceiver superWallpaperReceiver = new SuperWallpaperReceiver();
        // These actions change the display's secure settings, so only senders that may write those
        // settings themselves are heard (the system, the wallpaper app, this app's editor).
        ContextUtils.registerReceiverForAllUsers(context, superWallpaperReceiver, intentFilter,
                "android.permission.WRITE_SECURE_SETTINGS", null);
        superWallpaperReceiver.registerPackageBroadcast(context);
        // Only when the super wallpaper style is active, the saved position (0 if unset) is
        // republished, so subscribers have a position before any "aod_init_positon" broadcast
        // arrives.
        if (Utils.isUsingSuperWallpaperStyle(AODApplication.sInstance)) {
            int wallpaperAodPosition = MiuiSettingsUtils.getIntFromSecure(context.getContentResolver(),
                    "super_wallpaper_aod_position",
                    0, UserHandleUtils.USER_CURRENT);
            Log.i("SuperWallpaperReceiver", "SuperWallpaperReceiver register get wallpaperAodPosition ：" + wallpaperAodPosition);
            // The old sticky event is cleared first, so EventBus keeps exactly one current
            // PositionEvent.
            EventBus.getDefault().removeStickyEvent(SuperWallpaperReceiver.PositionEvent.class);
            EventBus.getDefault().postSticky(new PositionEvent(wallpaperAodPosition));
        }
    }

    private void registerPackageBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a "package:<name>" data URI, and an IntentFilter with actions
        // but no matching data scheme would not match them. That is why this filter is kept apart
        // from the action-only filter in register().
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        ContextUtils.registerReceiverForAllUsers(context, this, intentFilter, null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // User and settings caches are reset on every broadcast, because these broadcasts often
        // follow a user or settings change that would make cached values stale.
        UserHandleUtils.refresh();
        CachedSettings.cleanCache();
        String action = intent.getAction();
        Log.i("SuperWallpaperReceiver", "onReceive: " + action);
        if ("miui.miwallpaper.action.SUPER_WALLPAPER_APPLY_STATE_CHANGED".equals(action)) {
            // For the "superSavePower" and "forceStop" reasons the category is forced on a
            // background thread after a 500 ms delay, and AOD is not enabled here.
            // "common_immediately" does the same work with no delay.
            if ("superSavePower".equals(intent.getStringExtra("reason")) || "forceStop".equals(intent.getStringExtra("reason"))) {
                BackgroundThread.postDelayed(() -> dealWithIntentForSuperWallpaper(intent), 500L);
                Log.i("SuperWallpaperReceiver", "reason: " + intent.getStringExtra("reason"));
            } else if ("common_immediately".equals(intent.getStringExtra("reason"))) {
                BackgroundThread.post(() -> dealWithIntentForSuperWallpaper(intent));
                Log.i("SuperWallpaperReceiver", "reason: common_immediately");
            } else if (dealWithIntentForSuperWallpaperIfNeeded(intent) && !intent.getBooleanExtra("theme", false)) {
                RouterActivity.tryToEnableAod(context, "SuperWallpaperReceiver");
            }
        } else if ("com.miui.miwallpaper.aod_init_positon".equals(action)) {
            // A missing extra gives -1, and only values above 0 are published, so both 0 and -1
            // leave the current sticky position in place.
            int somePosition = intent.getIntExtra("aod_position", -1);
            Log.i("SuperWallpaperReceiver", "onReceive: " + somePosition);
            if (somePosition > 0) {
                EventBus.getDefault().removeStickyEvent(SuperWallpaperReceiver.PositionEvent.class);
                EventBus.getDefault().postSticky(new PositionEvent(somePosition));
            }
        } else if ("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED".equals(action)) {
            // When linkage is supported, the super wallpaper flag is cleared and style state 1
            // with category "Linkage" is stored. Default parameters are written only if no
            // "Linkage" secure setting exists, so saved user parameters are not overwritten.
            if (Utils.isSupportLinkageStyle()) {
                Utils.setUsingSuperWallpaperStyleState(context, false);
                Utils.setAodUsingStyleState(context, 1);
                Utils.setAodUsingCategoryName(context, "Linkage");
                if (TextUtils.isEmpty(MiuiSettingsUtils.Secure.getString(context.getContentResolver(), "Linkage"))) {
                    Utils.setAodUsingCategoryParam(context, "Linkage", new Gson().toJson(CategoryFactory.createStyleInfo(context, "Linkage")));
                }
            }
        } else {
            // The remaining actions are wallpaper changed, theme changed and package removed. They
            // matter only while the super wallpaper style is active. A theme change matches
            // neither inner branch, so it only clears the caches above.
            if (Utils.isUsingSuperWallpaperStyle(context)) {
                // Built up front but posted only for ACTION_WALLPAPER_CHANGED.
                Runnable task = () -> {
                    Log.w("SuperWallpaperReceiver", "task run ");
                    // While the power-save manager asks for wallpaper changes to be ignored, the
                    // ambient-mode state is not even refreshed.
                    if (PowerSaveModeManager.getInstance(context).shouldIgnoreWallpaperChange()) {
                        Log.w("SuperWallpaperReceiver", "task skip");
                    } else {
                        WallPaperUtils.updateWallpaperSupportsAmbientModeState();
                        if (!WallPaperUtils.isWallpaperSupportsAmbientMode()) {
                            // Checked again inside the task because the style may have been
                            // changed between posting and running. The fallback applies only when
                            // the new wallpaper cannot run in ambient mode.
                            if (!Utils.isUsingSuperWallpaperStyle(context)) {
                                return;
                            }
                            fallbackDefaultAod(context);
                        }
                    }
                };
                if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String pageName = getSuperWallpaperPkgName();
                        // For a URI such as "package:com.example.wp" this yields "com.example.wp",
                        // which is compared with the package of the current live wallpaper. A null
                        // current package never matches, so nothing happens.
                        String packageName = uri.getSchemeSpecificPart();
                        if (pageName != null && pageName.equals(packageName)) {
                            Log.i("SuperWallpaperReceiver", "superWallpaper_is_remove:pageName:" + pageName);
                            BackgroundThread.post(() -> fallbackDefaultAod(context));
                        } else {
                            Log.i("SuperWallpaperReceiver", "onReceive:ACTION_PACKAGE_FULLY_REMOVED:pageName:" + pageName);
                        }
                    }
                } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
                    BackgroundThread.post(task);
                }
            }
        }
    }

    /**
     * Does nothing unless the current category is a super wallpaper one. Otherwise it clears the
     * super wallpaper flag and selects the default category, using style 1 if that default is
     * "Linkage" and 2 otherwise.
     */
    public static void fallbackDefaultAod(Context context) {
        if (!Utils.isSuperWallpaperCategory(context)) {
            return;
        }
        Utils.setUsingSuperWallpaperStyleState(context, false);
        String newCateName = CategoryConstants.getDefaultCategoryName(context);
        boolean isUsingLinkage = "Linkage".equals(newCateName);
        Utils.setAodUsingStyleState(context, isUsingLinkage ? 1 : 2);
        Utils.setAodUsingCategoryName(context, newCateName);
        List<HistoryEntity> histories = HistoryProviderHelper.getInstance(context).getPreHistories(1);
        // The flag set in dealWithIntentForSuperWallpaperIfNeeded records whether linkage was in
        // use before the super wallpaper. If it was (1), the linkage/default choice above is kept.
        // If not, and a previous history entry exists, that entry's category and JSON are restored
        // with style 0.
        boolean superWallpaperLinkageState = AODSettings.getInt(context, "super_wallpaper_linkage_state", 0) == 1;
        if (!histories.isEmpty() && !superWallpaperLinkageState) {
            Utils.setAodUsingStyleState(context, 0);
            HistoryEntity lastHistory = histories.get(0);
            Utils.setAodUsingCategory(context, lastHistory.getCateName(), lastHistory.getJsonParameter());
        }
        // The flag is single-use. It is reset in both stores so that a later fallback does not
        // reuse it.
        if (superWallpaperLinkageState) {
            CategoryPrefs.putInt(context, "super_wallpaper_linkage_state", 0);
            AODSettings.putInt(context, "super_wallpaper_linkage_state", 0);
        }
    }

    /**
     * Handles the plain apply broadcast on the caller's thread. It returns false when there is no
     * "state" extra, when the state is false, for the blank category, or on a JSON parse error. It
     * returns true only after a "super_wallpaper" category has been stored.
     */
    public static boolean dealWithIntentForSuperWallpaperIfNeeded(Intent intent) {
        String wallpaperJson;
        if (!intent.hasExtra("state")) {
            return false;
        }
        boolean superWallpaperState = intent.getBooleanExtra("state", false);
        // Before switching into the super wallpaper style, the current linkage use is saved as 1
        // or 0 so that fallbackDefaultAod can later restore it.
        if (!Utils.isUsingSuperWallpaperStyle(AODApplication.sInstance)) {
            AODSettings.putInt(AODApplication.sInstance, "super_wallpaper_linkage_state", Utils.isUsingLinkageStyle(AODApplication.sInstance) ? 1 : 0);
        }
        Utils.setUsingSuperWallpaperStyleState(AODApplication.sInstance, superWallpaperState);
        if (superWallpaperState) {
            // A null category (no wallpaper manager or info) is not equal to
            // "blank_super_wallpaper", so that case also takes the JSON path.
            if (!"blank_super_wallpaper".equals(getSuperWallpaperCategory())) {
                wallpaperJson = intent.getStringExtra("super_wallpaper_bean");
                if (TextUtils.isEmpty(wallpaperJson)) {
                    wallpaperJson = getWallpaperJson();
                }
                // Default clock layout, used when neither the intent nor the wallpaper metadata
                // gives a JSON. Its values match the metadata defaults in getWallpaperJson except
                // clock_position_x, which getWallpaperJson requires to be present.
                String json = "{\n" +
                        "  \"name\":\"super_wallpaper\",\n" +
                        "  \"clock_position_x\":0.34," +
                        "\n  \"clock_position_y\":0.12," +
                        "\n  \"dual_clock_position_x_anchor_right\":0.65," +
                        "\n  \"dual_clock_position_y\":0.6" +
                        "\n}";
                if (TextUtils.isEmpty(wallpaperJson)) {
                    Log.i("SuperWallpaperReceiver", "dealWithIntentForSuperWallpaperIfNeeded: set json with default value");
                    wallpaperJson = json;
                }
                try {
                    SuperWallpaperCategoryInfo superWallpaperCategoryInfo = new Gson().fromJson(wallpaperJson, SuperWallpaperCategoryInfo.class);
                    // The stored string is either the parsed input if it is valid or the default
                    // JSON. Invalid input is never stored.
                    if (superWallpaperCategoryInfo.isInValid()) {
                        Log.e("SuperWallpaperReceiver", "dealWithIntentForSuperWallpaperIfNeeded: json isInValid");
                        superWallpaperCategoryInfo = new Gson().fromJson(json, SuperWallpaperCategoryInfo.class);
                    } else {
                        json = wallpaperJson;
                    }
                    Utils.setAodUsingCategory(AODApplication.sInstance, "super_wallpaper", json);
                    return true;
                } catch (JsonSyntaxException e) {
                    Log.e("SuperWallpaperReceiver", "error...", e);
                    return false;
                }
            }
            Utils.setAodUsingCategoryName(AODApplication.sInstance, "blank_super_wallpaper");
        }
        return false;
    }

    /**
     * Forced variant used for delayed or immediate reasons. It turns the style on and sets style
     * state 0 no matter what "state" says, and it returns nothing, so the caller never enables AOD
     * from here.
     */
    private void dealWithIntentForSuperWallpaper(Intent intent) {
        Utils.setUsingSuperWallpaperStyleState(AODApplication.sInstance, true);
        Utils.setAodUsingStyleState(AODApplication.sInstance, 0);
        if ("blank_super_wallpaper".equals(getSuperWallpaperCategory())) {
            Utils.setAodUsingCategoryName(AODApplication.sInstance, "blank_super_wallpaper");
        } else {
            String wallpaperJson = intent.getStringExtra("super_wallpaper_bean");
            if (TextUtils.isEmpty(wallpaperJson)) {
                wallpaperJson = getWallpaperJson();
            }
            String json = "{\n" +
                    "  \"name\":\"super_wallpaper\",\n" +
                    "  \"clock_position_x\":0.34," +
                    "\n  \"clock_position_y\":0.12," +
                    "\n  \"dual_clock_position_x_anchor_right\":0.65," +
                    "\n  \"dual_clock_position_y\":0.6" +
                    "\n}";
            if (TextUtils.isEmpty(wallpaperJson)) {
                Log.i("SuperWallpaperReceiver", "dealWithIntentForSuperWallpaperIfNeeded: set json with default value");
                wallpaperJson = json;
            }
            try {
                SuperWallpaperCategoryInfo superWallpaperCategoryInfo = new Gson().fromJson(wallpaperJson, SuperWallpaperCategoryInfo.class);
                if (superWallpaperCategoryInfo.isInValid()) {
                    Log.e("SuperWallpaperReceiver", "dealWithIntentForSuperWallpaper: json isInValid");
                    superWallpaperCategoryInfo = new Gson().fromJson(json, SuperWallpaperCategoryInfo.class);
                } else {
                    json = wallpaperJson;
                }
                Utils.setAodUsingCategory(AODApplication.sInstance, "super_wallpaper", json);
            } catch (JsonSyntaxException e) {
                Log.e("SuperWallpaperReceiver", "error...", e);
            }
        }
    }

    /**
     * Returns null when the current wallpaper has no service metadata or when "clock_position_x"
     * is missing. The -1 default below 0 marks that case. Other keys fall back to the default
     * layout values, and "support_change_with_time" defaults to 0.
     */
    public static String getWallpaperJson() {
        WallpaperManager wallpaperManager = (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaperManager == null) {
            Log.i("SuperWallpaperReceiver", "wallpaperManager == null");
            return null;
        }
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        if (info != null && info.getServiceInfo() != null && info.getServiceInfo().metaData != null) {
            Bundle metaData = info.getServiceInfo().metaData;
            float clockX = metaData.getFloat("clock_position_x", -1.0f);
            if (clockX < 0.0f) {
                return null;
            }
            float clockY = metaData.getFloat("clock_position_y", 0.12f);
            float clockXAnchorRight = metaData.getFloat("dual_clock_position_x_anchor_right", 0.65f);
            float clockYAnchorRight = metaData.getFloat("dual_clock_position_y", 0.6f);
            int type = metaData.getInt("support_change_with_time", 0);
            SuperWallpaperCategoryInfo item = new SuperWallpaperCategoryInfo();
            item.setData(clockX, clockY, clockXAnchorRight, clockYAnchorRight, type);
            return new Gson().toJson(item);
        }
        return null;
    }

    /**
     * Returns null when there is no wallpaper manager or no live wallpaper metadata, and "" when
     * the metadata lacks "aod_category". Callers compare only against "blank_super_wallpaper", so
     * both count as a non-blank category.
     */
    public static String getSuperWallpaperCategory() {
        WallpaperManager wallpaperManager = (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaperManager == null) {
            Log.i("SuperWallpaperReceiver", "wallpaperManager == null");
            return null;
        }
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        if (info != null && info.getServiceInfo() != null && info.getServiceInfo().metaData != null) {
            Bundle metaData = info.getServiceInfo().metaData;
            return metaData.getString("aod_category", "");
        }
        return null;
    }

    /**
     * Package of the current live wallpaper service, or null if none is set. It is used to tell
     * whether a removed package was the active super wallpaper.
     */
    public static String getSuperWallpaperPkgName() {
        WallpaperManager wallpaperManager = (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaperManager == null) {
            return null;
        }
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        if (info != null && info.getServiceInfo() != null && info.getServiceInfo().applicationInfo != null) {
            return info.getServiceInfo().applicationInfo.packageName;
        }
        return null;
    }

    /**
     * Posted as a sticky event, so subscribers that register later still get the latest clock
     * position. Publishers remove the old one first.
     */
    public static class PositionEvent {
        public final int position;

        public PositionEvent(int position) {
            this.position = position;
        }
    }
}
