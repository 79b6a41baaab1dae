/*
 * Saves and restores always-on display settings through a cloud-backup callback interface. Backup
 * writes a JSON object of settings and JSON-string lists of history and theme records, and zips
 * the image cache and each theme directory into attached files through the backup agent; shortcut
 * settings are handed to a separate helper. Restore reads the same package keys back, fits the
 * saved show style to this device's capabilities, then restores category preferences, history and
 * themes, and finally shortcuts. Each history, theme and category-preferences helper catches and
 * logs its own exceptions, so a failure there does not stop the later steps.
 */
package com.miui.aod.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.aod.Utils;
import com.miui.aod.attention.AttentionManager;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.db.ThemeEntity;
import com.miui.aod.db.ThemeProviderHelper;
import com.miui.aod.superwallpaper.SuperWallpaperReceiver;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.util.WallPaperUtils;
import com.miui.aod.util.ZipUtils;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.notification.NotificationStyleManager;
import com.miui.keyguard.shortcuts.utils.DataUtils;
import com.tencent.mmkv.MMKV;
import com.xiaomi.settingsdk.backup.ICloudBackup;
import com.xiaomi.settingsdk.backup.data.DataPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.app.backup.FullBackupAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AodBackupImpl implements ICloudBackup {

    /**
     * Tag shared by most log calls here; the history and theme helpers pass the same text as a
     * literal instead.
     */
    private static String LOG_TAG = "AodBackupImpl";

    // Key
    public static final String SETTING_AOD_ENABLE = "setting_aod_enable";
    public static final String SETTING_SHOW_MODE = "setting_show_mode";
    public static final String SETTING_SUPPORT_AON = "setting_support_aon";
    public static final String SETTING_START_TIME = "setting_start_time";
    public static final String SETTING_END_TIME = "setting_end_time";
    public static final String SETTINGS_PERMIT_DISABLE_AOD_POWER_SAVE_MODE =
            "setting_permit_disable_aod_in_power_save_mode";
    public static final String AOD_USING_SUPER_WALLPAPER = "aod_using_super_wallpaper";
    public static final String KEYGUARD_FOR_NOTIFICATION_STATUS = "wakeup_for_keyguard_notification";
    public static final String SETTING_FULL_AOD_ENABLE = "setting_full_aod_enable";
    public static final String SETTING_FULL_AOD_NOTIFICATION_ENABLE = "setting_full_aod_notification_enable";
    public static final String SETTING_CATEGORY_NAME = "setting_category_name";
    public static final String SETTING_CATEGORY_PARAM = "setting_category_param";
    public static final String KEY_NOTIFICATION_ANIMATION_STYLE = "notification_animation_style";

    /**
     * Agent that receives each ".aodBackup" zip as an attached file; only the backup helpers use
     * it.
     */
    private final FullBackupAgent mFullBackupAgent;

    public AodBackupImpl(FullBackupAgent fullBackupAgent) {
        mFullBackupAgent = fullBackupAgent;
    }


    @Override
    public void onBackupSettings(Context context, DataPackage dataPackage) {
        JSONObject jsonObject = new JSONObject();
        // Read before the try block; the JSON is filled in the order below, and a JSONException
        // drops the whole settings object without stopping the history, theme and shortcut backups
        // after the catch.
        boolean aodEnable = Utils.isAodEnable(context);

        try {
            jsonObject.put(SETTING_AOD_ENABLE, aodEnable);
            jsonObject.put(SETTING_SHOW_MODE, Utils.getShowStyle(context));
            jsonObject.put(SETTING_SUPPORT_AON, AttentionManager.supportAttention(context));
            ContentResolver contentResolver = context.getContentResolver();
            // Falls back to 420 when "aod_start" is unset; restore uses the same default, so a
            // missing start time round-trips unchanged.
            jsonObject.put(
                SETTING_START_TIME,
                Settings.Secure.getInt(contentResolver, "aod_start",
                                420));
            int endTime =
                Settings.Secure.getInt(contentResolver, "aod_end", 1380);
            boolean isAodUsingWallpaper = Utils.isUsingSuperWallpaperStyle(context);
            jsonObject.put(SETTING_END_TIME, endTime);
            jsonObject.put(SETTINGS_PERMIT_DISABLE_AOD_POWER_SAVE_MODE,
                    Utils.disableAodInPowerSaveModePermitted(context));
            jsonObject.put(AOD_USING_SUPER_WALLPAPER, isAodUsingWallpaper);
            jsonObject.put(KEYGUARD_FOR_NOTIFICATION_STATUS,
                    Utils.getKeyguardNotificationStatus(context));
            jsonObject.put(SETTING_FULL_AOD_ENABLE, Utils.isFsAodSameToLock(context));
            jsonObject.put(SETTING_FULL_AOD_NOTIFICATION_ENABLE, Utils.isFullAodNotificationEnable(context));
            String aodUsingCategoryName = Utils.getAodUsingCategoryName(context);
            jsonObject.put(SETTING_CATEGORY_NAME, aodUsingCategoryName);
            // The category name is looked up a second time here rather than reusing
            // aodUsingCategoryName; the parameter is stored beside it so restore can apply the
            // pair together.
            String aodUsingCategoryParam = Utils.getAodUsingCategoryParam(context, Utils.getAodUsingCategoryName(context));
            jsonObject.put(SETTING_CATEGORY_PARAM, aodUsingCategoryParam);
            jsonObject.put(KEY_NOTIFICATION_ANIMATION_STYLE, MiuiSettingsUtils.Secure.getString(context.getContentResolver(), KEY_NOTIFICATION_ANIMATION_STYLE));
            // Must stay in sync with the key onRestoreSettings and the log messages look up.
            dataPackage.addKeyJson("json_key_aod_Settings", jsonObject);
            Log.i(LOG_TAG, "onBackupSettings: " + jsonObject);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "backupConfig()", e);
        }

        // These three run even when building the settings JSON failed, each writing its own key
        // into the same package.
        backUpHistoryData(context, dataPackage);
        backUpThemeData(context, dataPackage);
        DataUtils.backupShortcutSettings(context, dataPackage);
    }

    @Override
    public void onRestoreSettings(Context context, DataPackage dataPackage, int version) {
        if (dataPackage == null) {
            return;
        }
        boolean isNotificationAnimStyleRestored = false;
        if (dataPackage.get("json_key_aod_Settings") != null) {
            // A package entry with a null value is logged as "job null" below, and the restore
            // then goes on with preferences, history and themes.
            JSONObject jsonObject = (JSONObject) dataPackage.get("json_key_aod_Settings").getValue();
            if (jsonObject != null) {
                Log.i(LOG_TAG, "onRestoreSettings: " + jsonObject.toString());
                // The saved enable flag is applied twice: once as the current state and once as
                // the user-set mode, both defaulting to false when absent.
                Utils.setAodEnable(context,
                        jsonObject.optBoolean(SETTING_AOD_ENABLE, false));
                Utils.setAodModeUserSet(context, jsonObject.optBoolean(SETTING_AOD_ENABLE, false));
                ContentResolver contentResolver = context.getContentResolver();
                int defaultShowStyle = Utils.getDefaultShowStyle(context);
                // The device default is used only when the backup has no show-mode key.
                int showStyle = jsonObject.optInt(SETTING_SHOW_MODE, defaultShowStyle);
                // When the style is 0 and keycode-goto is not enabled, this whole block is
                // skipped, so "aod_show_style", "aod_start" and "aod_end" keep their current
                // values.
                if (showStyle != 0 || AODSettings.isKeycodeGotoEnable()) {
                    // Example: a backup made with style 2 on a device without attention support,
                    // restored on one with it, becomes style 3; style 3 from a supporting device
                    // restored on one without becomes 2.
                    if (showStyle == 2 || showStyle == 3) {
                        boolean supportAOA = jsonObject.optBoolean(SETTING_SUPPORT_AON, false);
                        boolean currentSupportAOA = AttentionManager.supportAttention(context);
                        // Switch between 2 and 3 when the backed-up AON support differs from this device.
                        if (!supportAOA && showStyle == 2 && currentSupportAOA) {
                            showStyle = 3;
                        }
                        if (supportAOA && showStyle == 3 && !currentSupportAOA) {
                            showStyle = 2;
                        }
                    }
                    // Evaluated after the 2/3 swap, so a swapped value can still be forced to 0
                    // here.
                    if (AODSettings.onlySupportKeycodeGoto()
                            && !AttentionManager.supportAttention(context)) {
                        // only support AOD_SHOW_MODE_KEYCODE_GOTO(0)
                        showStyle = 0;
                    }
                    // On a keycode-goto-only device with attention support, only 0 and 3 survive:
                    // for example a restored 1 or 2 is reset to 0, while 3 is kept.
                    if (showStyle != 0 && showStyle != 3 && AttentionManager.supportAttention(context)
                        && AODSettings.onlySupportKeycodeGoto()) {
                        showStyle = 0;
                    }
                    // Written only after all three adjustments; the start and end times use the
                    // same defaults as backup (420 and 1380).
                    Settings.Secure.putInt(contentResolver, "aod_show_style", showStyle);
                    Settings.Secure.putInt(contentResolver, "aod_start",
                        jsonObject.optInt(SETTING_START_TIME, 420));
                    Settings.Secure.putInt(contentResolver, "aod_end",
                        jsonObject.optInt(SETTING_END_TIME, 1380));
                }
                boolean setting_full_aod_enable = jsonObject.optBoolean(
                        SETTING_FULL_AOD_ENABLE, false);
                // Checks the possibly adjusted showStyle, not the raw saved value; styles 1 and 2
                // are overwritten with 0 in settings, but the local variable itself is left as it
                // was.
                if (AODSettings.isO2SDevice() && setting_full_aod_enable) {
                    if (showStyle == 2 || showStyle == 1) {
                        Settings.Secure.putInt(contentResolver, "aod_show_style", 0);
                    }
                }
                // Runs on every restore that has a settings object, after the show style has been
                // written.
                Utils.updateTouchMode(context, false, true);
                // Full-screen AOD values are applied only when this device supports it; otherwise
                // both saved flags are ignored.
                if (Utils.isSupportFsAod()) {
                    Utils.setFsAodStyle(context,
                            jsonObject.optBoolean(SETTING_FULL_AOD_ENABLE, false) ? 1 : 0);
                    Utils.setFullAodNotificationEnable(context,
                            jsonObject.optBoolean(SETTING_FULL_AOD_NOTIFICATION_ENABLE, false));
                }
                // Defaults to permitted (1) when the backup lacks the key, unlike most flags here,
                // which default to false.
                Settings.Secure.putInt(contentResolver, "permit_disable_aod_in_power_save_mode",
                        jsonObject.optBoolean(SETTINGS_PERMIT_DISABLE_AOD_POWER_SAVE_MODE, true) ? 1 : 0);
                // Runs before the check on the next line; the super-wallpaper flag is restored
                // only when that check passes, so on other devices the saved value is dropped.
                WallPaperUtils.updateWallpaperSupportsAmbientModeState();
                if (WallPaperUtils.isWallpaperSupportsAmbientMode()) {
                    Utils.setUsingSuperWallpaperStyleState(context,
                            jsonObject.optBoolean(AOD_USING_SUPER_WALLPAPER, false));
                }
                // The current status is the fallback, so a backup without this key leaves the
                // device value unchanged.
                Utils.putKeyguardNotificationStatus(context,
                        jsonObject.optInt(KEYGUARD_FOR_NOTIFICATION_STATUS,
                                Utils.getKeyguardNotificationStatus(context)));

                // Both keys must exist; a backup with only one of them changes neither the
                // category nor the style state.
                if (jsonObject.has(SETTING_CATEGORY_NAME)
                        && jsonObject.has(SETTING_CATEGORY_PARAM)) {
                    Utils.setAodUsingCategory(context,
                            jsonObject.optString(SETTING_CATEGORY_NAME),
                            jsonObject.optString(SETTING_CATEGORY_PARAM));
                    // "Linkage" maps to style state 1 and any other category to 2, the same
                    // mapping checkLinkageStyle applies when preferences are restored.
                    Utils.setAodUsingStyleState(context,
                            "Linkage".equals(jsonObject.optString(SETTING_CATEGORY_NAME))
                            ? 1
                            : 2);
                }
                // Records whether the animation style came from the settings object, so
                // restoreCategoryPrefsString does not override it with an older preferences value.
                if (jsonObject.has(KEY_NOTIFICATION_ANIMATION_STYLE)) {
                    MiuiSettingsUtils.Secure.putString(context.getContentResolver(),
                        KEY_NOTIFICATION_ANIMATION_STYLE,
                            jsonObject.optString(KEY_NOTIFICATION_ANIMATION_STYLE));
                    isNotificationAnimStyleRestored = true;
                } else {
                    isNotificationAnimStyleRestored = false;
                }
            } else {
                Log.e(LOG_TAG, "onRestoreSettings: job null ");
            }
        } else {
            Log.e(LOG_TAG, "onRestoreSettings: dataPackage " + dataPackage);
        }
        // Called even when the settings object was missing; the flag then stays false, and a
        // preferences entry may set the animation style.
        restoreCategoryPrefsString(context, dataPackage, isNotificationAnimStyleRestored);
        restoreHistoryData(context, dataPackage);
        restoreThemeData(context, dataPackage);
        // Checked after themes are restored; whenever super-wallpaper style is not in use, the
        // default AOD fallback is applied.
        if (!Utils.isUsingSuperWallpaperStyle(context)) {
            SuperWallpaperReceiver.fallbackDefaultAod(context);
        }
        DataUtils.restoreShortcutData(context, dataPackage);
    }

    @Override
    public int getCurrentVersion(Context context) {
        return 1;
    }

    /**
     * Expects "cate_prefs_json" to hold an object whose "data" array lists {"key","value"} pairs,
     * each of which is copied into the MMKV category store.
     */
    private void restoreCategoryPrefsString(
            Context context, DataPackage dataPackage, boolean isNotificationAnimStyleRestored) {
        try {
            if (dataPackage.get("cate_prefs_json") != null) {
                JSONObject jsonObject =
                        (JSONObject) dataPackage.get("cate_prefs_json").getValue();
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        MMKV mmkv = (MMKV) CategoryPrefs.get(context);
                        String categoryName = null;
                        // Entries that are not objects, or whose key or value is empty, are
                        // skipped; every other pair is written, so duplicate keys leave the last
                        // value.
                        for (int i = 0; i < length; i++) {
                            JSONObject kv = jsonArray.optJSONObject(i);
                            if (kv != null) {
                                String key = kv.optString("key");
                                String value = kv.optString("value");
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    // Only applied when the settings object did not already
                                    // restore the animation style.
                                    if (KEY_NOTIFICATION_ANIMATION_STYLE.equals(key) && !isNotificationAnimStyleRestored) {
                                        NotificationStyleManager.setSelectedStyleName(context, value);
                                    }
                                    if ("aod_category_name".equals(key)) {
                                        // If "aod_category_name" appears more than once, the last
                                        // value is the one applied after the loop.
                                        categoryName = value;
                                    }
                                    // Called for every kept pair, but it only acts on
                                    // "aod_category_name", so the style state follows each
                                    // category name as it is read.
                                    checkLinkageStyle(context, key, value);
                                    mmkv.encode(key, value);
                                    Log.i(LOG_TAG, "restoreCategoryPrefsString: " + kv.toString());
                                }
                            }
                        }
                        // Runs after all pairs are stored, so the parameter is read from the
                        // preferences just restored, defaulting to "{}"; this may replace the
                        // category set from the settings object.
                        if (!TextUtils.isEmpty(categoryName)) {
                            String categoryParam = CategoryPrefs.getString(context, categoryName, "{}");
                            Utils.setAodUsingCategory(context, categoryName, categoryParam);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the MMKV cast, is logged; pairs already encoded before it
            // stay written.
            Log.e(LOG_TAG, "restoreCategoryPrefsString: ", e);
        }
    }

    /**
     * Sets style state 1 when the category name is "Linkage" and 2 for any other name; other keys
     * are ignored.
     */
    private void checkLinkageStyle(Context context, String key, String value) {
        if ("aod_category_name".equals(key)) {
            Utils.setAodUsingStyleState(context,
                    "Linkage".equals(value)
                            ? 1
                            : 2);
        }
    }

    /**
     * With no themes nothing is written, so restore keeps the device's existing themes; if every
     * zip fails, an empty list "[]" is stored, and restore then clears all themes.
     */
    private void backUpThemeData(Context context, DataPackage dataPackage) {
        try {
            List<ThemeEntity> allThemes =
                    ThemeProviderHelper.getInstance(context).getAllThemes();
            if (allThemes != null && !allThemes.isEmpty()) {
                int count = allThemes.size();
                Gson gson = new Gson();
                ArrayList<String> themeList = new ArrayList<>(count);
                String rootDir = ThemeUtils.getRootDir(context);
                for (int i = 0; i < count; i++) {
                    ThemeEntity themeEntity = allThemes.get(i);
                    // Each theme's directory under the theme root is zipped to a sibling file with
                    // the ".aodBackup" suffix, for example "<root>/<dir>.aodBackup".
                    String zipPath =
                            rootDir + File.separator + themeEntity.getThemeDirName();
                    String zipT = zipPath + ".aodBackup";
                    boolean isSuccess = ZipUtils.zipFileFlat(new File(zipPath), new File(zipT));
                    // A theme whose zip fails is left out of the list, so its record is not
                    // restored.
                    if (isSuccess) {
                        mFullBackupAgent.addAttachedFile(zipT);
                        String themeInfoJson = gson.toJson(themeEntity);
                        themeList.add(themeInfoJson);
                    }
                }
                // Stored as one JSON array of JSON strings, so each entity is encoded twice;
                // restore decodes the outer list and then each element.
                dataPackage.addKeyValue("theme_entity_json", gson.toJson(themeList));
            }
        } catch (Exception e) {
            Log.e("AodBackupImpl", "backUpThemeData: ", e);
        }
    }

    /**
     * Clearing happens only when the key is present, before any entity is parsed; an exception
     * partway through leaves the store cleared with only the earlier themes inserted.
     */
    private void restoreThemeData(Context context, DataPackage dataPackage) {
        try {
            if (dataPackage != null && dataPackage.get("theme_entity_json") != null) {
                Gson gson = new Gson();
                List<String> themeList = gson.fromJson(
                        (String) dataPackage.get("theme_entity_json").getValue(),
                        new TypeToken<List<String>>() {}.getType());
                ThemeProviderHelper.getInstance(context).clearTheme();
                // Theme resources are cleared with an empty set in addition to the database rows.
                ThemeUtils.clearThemeResource(context, Collections.emptySet());
                if (themeList != null && !themeList.isEmpty()) {
                    for (String themeEntityJson : themeList) {
                        ThemeEntity themeEntity =
                                gson.fromJson(themeEntityJson, ThemeEntity.class);
                        // The entity's name is logged before insertion, so an element that decodes
                        // to null throws here and ends the loop in the catch below.
                        Log.i(LOG_TAG, "restoreThemeData: " + themeEntity.getName());
                        ThemeProviderHelper.getInstance(context).insert(themeEntity);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AodBackupImpl", "restoreThemeData: ", e);
        }
    }

    /**
     * Zips the image cache before listing histories, because the outcome decides whether
     * image-selector entries can be backed up.
     */
    private void backUpHistoryData(Context context, DataPackage dataPackage) {
        try {
            String imageCacheDir = ImageSelectorCategoryInfo.getImageCacheDir(context);
            // Stays true when the cache directory does not exist, so image-selector histories are
            // still included in that case.
            boolean imageAddSuccess = true;
            if (new File(imageCacheDir).exists()) {
                String zipT = imageCacheDir + ".aodBackup";
                boolean isSuccess = ZipUtils.zipFileFlat(new File(imageCacheDir), new File(zipT));
                if (isSuccess) {
                    mFullBackupAgent.addAttachedFile(zipT);
                } else {
                    imageAddSuccess = false;
                }
            }
            List<HistoryEntity> allHistories = HistoryProviderHelper.getInstance(context).getAllHistories();
            if (allHistories != null && !allHistories.isEmpty()) {
                int count = allHistories.size();
                Gson gson = new Gson();
                ArrayList<String> histories = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    HistoryEntity entity = allHistories.get(i);
                    // When the zip of the image cache fails, no image data is backed up
                    if (!imageAddSuccess && "image_bg_selector".equals(entity.getCateName())) {
                        continue;
                    }
                    String historyInfoJson = gson.toJson(allHistories.get(i));
                    histories.add(historyInfoJson);
                }
                // Like themes, written only when histories exist, as a JSON array of per-entity
                // JSON strings.
                dataPackage.addKeyValue("history_json", gson.toJson(histories));
            }
        } catch (Exception e) {
            Log.e("AodBackupImpl", "backUpHistoryData: ", e);
        }
    }

    /**
     * When "history_json" is absent the existing history is left untouched; when present, it is
     * cleared first and every stored entry inserted in order.
     */
    private void restoreHistoryData(Context context, DataPackage dataPackage) {
        try {
            Log.i(LOG_TAG, "restoreHistoryData:");
            if (dataPackage != null && dataPackage.get("history_json") != null) {
                Gson gson = new Gson();
                List<String> histories = gson.fromJson((String) dataPackage.get("history_json").getValue(),
                        new TypeToken<List<String>>() {}.getType());
                HistoryProviderHelper.getInstance(context).clearHistory();
                if (histories != null && !histories.isEmpty()) {
                    Log.i(LOG_TAG, "restoreHistoryData: count " + histories.size());
                    for (String historyInfoJson : histories) {
                        // Each string is decoded back into an entity; an exception stops the
                        // remaining inserts, leaving only the entries inserted so far after the
                        // clear.
                        HistoryEntity entity = gson.fromJson(historyInfoJson, HistoryEntity.class);
                        Log.i(LOG_TAG, "restoreHistoryData: " + historyInfoJson);
                        HistoryProviderHelper.getInstance(context).insert(entity);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AodBackupImpl", "restoreHistoryData: ", e);
        }
    }
}
