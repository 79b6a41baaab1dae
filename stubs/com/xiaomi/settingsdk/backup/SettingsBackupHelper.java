// Stand-in for the cloud settings backup SDK's com.xiaomi.settingsdk.backup.SettingsBackupHelper: writes an
// app's DataPackage, with the app's current version, as JSON to the backup file, and reads it back for restore.
// The descriptor stays open; its owner closes it.
package com.xiaomi.settingsdk.backup;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.xiaomi.settingsdk.backup.data.DataPackage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SettingsBackupHelper {
    private static final String TAG = "SettingsBackupHelper";

    private SettingsBackupHelper() {
    }

    public static void backupSettings(Context context, ParcelFileDescriptor fd, ICloudBackup backup) {
        DataPackage dataPackage = new DataPackage();
        backup.onBackupSettings(context, dataPackage);
        try {
            JSONObject json = new JSONObject();
            json.put("version", backup.getCurrentVersion(context));
            json.put("data", dataPackage.toJson());
            FileOutputStream out = new FileOutputStream(fd.getFileDescriptor());
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "backupSettings", e);
        }
    }

    public static void restoreSettings(Context context, ParcelFileDescriptor fd, ICloudBackup backup) {
        try {
            FileInputStream in = new FileInputStream(fd.getFileDescriptor());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            if (bytes.size() == 0) {
                Log.w(TAG, "restoreSettings: no settings in the backup");
                return;
            }
            JSONObject json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
            backup.onRestoreSettings(context, DataPackage.fromJson(json.getJSONObject("data")),
                    json.optInt("version"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "restoreSettings", e);
        }
    }
}
