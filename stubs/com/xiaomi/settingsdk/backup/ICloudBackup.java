// Stand-in for the cloud settings backup SDK's com.xiaomi.settingsdk.backup.ICloudBackup: what an app implements
// to put its settings into a DataPackage and take them back.
package com.xiaomi.settingsdk.backup;

import android.content.Context;

import com.xiaomi.settingsdk.backup.data.DataPackage;

public interface ICloudBackup {
    void onBackupSettings(Context context, DataPackage dataPackage);

    void onRestoreSettings(Context context, DataPackage dataPackage, int version);

    int getCurrentVersion(Context context);
}
