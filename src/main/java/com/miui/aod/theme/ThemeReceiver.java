/*
 * Handles the broadcast announcing a theme's AOD resources: it picks the directory to import,
 * gathers preview image paths and hands both to ThemeDataManager.loadTheme. A super-wallpaper
 * directory at a fixed path takes precedence over the intent's theme_path. When no directory
 * exists or the broadcast is a restore, it instead reverts a temporary current theme to the newest
 * history entry. onReceiveBefore and onReceiveAfter bracket all of this.
 */
package com.miui.aod.theme;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.aod.AODApplication;
import com.miui.aod.AODStyleController;
import com.miui.aod.Utils;
import com.miui.aod.common.BaseBroadcastReceiver;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.theme.beans.ThemeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThemeReceiver extends BaseBroadcastReceiver {

    private static final String TAG = "AodThemeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveBefore();
        String aodDir = intent.getStringExtra("theme_path");
        String identity = intent.getStringExtra("identity");
        String meta = intent.getStringExtra("meta");
        boolean addHistory = intent.getBooleanExtra("add_history", true);
        // add_history defaults to true, so a theme is temporary only when the sender passes false
        // explicitly.
        boolean temporaryTheme = !addHistory;
        boolean isDebug = intent.getBooleanExtra("is_debug", false);
        boolean isRestore = intent.getBooleanExtra("is_restore", false);
        boolean hasLockScreen = intent.getBooleanExtra("hasLockScreen", false);
        if (TextUtils.isEmpty(aodDir)) {
            aodDir = "/data/system/theme/aod";
        }
        String originalThemeAodPath = "/data/system/theme_magic/spaod";
        boolean themeAodExist;
        // The fixed path wins whenever it exists; this flag, not the intent's hasLockScreen extra,
        // is what loadTheme receives as hasLockScreen.
        boolean isSuperWallpaperStyle = new File(originalThemeAodPath).exists();
        if (isSuperWallpaperStyle) {
            themeAodExist = true;
        } else {
            originalThemeAodPath = aodDir;
            themeAodExist = new File(originalThemeAodPath).exists();
        }
        // Restore broadcasts never import, even when the directory exists.
        if (themeAodExist && !isRestore) {
            if (TextUtils.isEmpty(identity)) {
                Log.e(TAG, "onReceive: identity null, generate Random identity");
                // A random decimal identity lets the import proceed, since loadTheme ignores empty
                // identities.
                identity = String.valueOf(Math.abs(new Random().nextLong()));
            }
            Log.w(TAG, "onReceive: identity " + identity
                    + " path: " + originalThemeAodPath
                    + " meta: " + meta
                    + " temporaryTheme " + temporaryTheme
                    + " hasLockscreen " + hasLockScreen
                    + " isDebug " + isDebug);
            List<String> previewPaths = new ArrayList<>();
            // With a URI meta the preview extra is read as a list of paths, otherwise as a
            // directory to list; either way only names containing "preview_aod" or "preview_spaod"
            // are kept.
            if (Utils.isUri(meta)) {
                ArrayList<String> previewArray = intent.getStringArrayListExtra("preview");
                if (previewArray != null && previewArray.size() > 0) {
                    for (String path : previewArray) {
                        if (path.contains("preview_aod")
                                || path.contains("preview_spaod")) {
                            previewPaths.add(path);
                        }
                    }
                } else {
                    Log.e(TAG, "onReceive: preview Array empty!");
                }
            } else {
                String previewDirPath = intent.getStringExtra("preview");
                if (!TextUtils.isEmpty(previewDirPath)) {
                    File previewDir = new File(previewDirPath);
                    if (previewDir.exists()) {
                        File[] childFiles = previewDir.listFiles();
                        if (childFiles != null && childFiles.length > 0) {
                            for (File file : childFiles) {
                                if (file.getName().contains("preview_aod")
                                        || file.getName().contains("preview_spaod")) {
                                    previewPaths.add(file.getAbsolutePath());
                                }
                            }
                        } else {
                            Log.e(TAG, "onReceive: listFiles null or empty ");
                        }
                    } else {
                        Log.e(TAG, "onReceive: previewDir not exist");
                    }
                } else {
                    Log.e(TAG, "onReceive: previewDirPath null");
                }
            }
            // Debug broadcasts count as temporary, so such a new theme is neither applied nor
            // added to history.
            ThemeDataManager.getInstance(context).loadTheme(originalThemeAodPath, identity, meta, previewPaths, temporaryTheme || isDebug, isSuperWallpaperStyle);
            // Runs as soon as loadTheme has queued its asynchronous work, without waiting for the
            // import.
            if (!hasLockScreen) {
                Utils.setFsAodStyle(context, 0);
            }
        } else {
            Log.w(TAG, originalThemeAodPath + " themeAodExist " + themeAodExist + " isRestore " + isRestore);
            // Only a restore of the default directory reverts; the category and JSON come from the
            // first entry of getPreHistories(1), or are null when history is empty.
            if ("/data/system/theme/aod".equals(originalThemeAodPath) && isRestore) {
                ThemeBean themeBean = AODStyleController.getStyleInfo(context).getThemeBean();
                if (themeBean != null && themeBean.mTemporaryTheme == 1) {
                    final List<HistoryEntity> preHistories = HistoryProviderHelper.getInstance(
                            AODApplication.sInstance).getPreHistories(1);
                    String cateName = null;
                    String jsonParameter = null;
                    if (!preHistories.isEmpty()) {
                        final HistoryEntity lastHistory = preHistories.get(0);
                        cateName = lastHistory.getCateName();
                        jsonParameter = lastHistory.getJsonParameter();
                    }
                    Utils.setAodUsingCategory(context, cateName, jsonParameter);
                }

            }
        }
        onReceiveAfter();
    }

}
