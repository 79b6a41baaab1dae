/*
 * Backs up and restores always-on-display state through the full-backup agent: settings go through
 * SettingsBackupHelper with a pad or phone ICloudBackup implementation, templates go through one
 * TemplateBackupApi instance, and tiny keyguard data goes through TinyKeyguardBackupUtil on flip
 * devices outside international builds. A backup runs onFullBackup to prepare data, then
 * tarAttaches, which lets the base class write the attached files before template and tiny
 * keyguard backup are marked complete. On restore, onDataRestore reads settings only when the meta
 * version equals VERSION. onAttachRestore routes each attached file by its suffix: .aodBackup
 * archives are copied under the app data dir and unzipped, template zips take the OS3 or OS2
 * template path, and other files go to tiny keyguard restore or are skipped.
 */
package com.miui.aod.backup;

import android.app.backup.FullBackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.aod.Utils;
import com.miui.aod.util.FileUtils;
import com.miui.aod.util.ZipUtils;
import com.miui.keyguard.editor.data.template.MatchManager;
import com.miui.keyguard.editor.data.template.SystemParams;
import com.miui.keyguard.editor.data.template.TemplateBackupApi;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator;
import com.miui.keyguard.editor.utils.DeviceUtil;
import com.xiaomi.settingsdk.backup.ICloudBackup;
import com.xiaomi.settingsdk.backup.SettingsBackupHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import miui.app.backup.BackupMeta;
import miui.app.backup.FullBackupAgent;
import miui.os.Build;

public class AodFullBackupAgent extends FullBackupAgent {

    /**
     * Compared with BackupMeta.getVersion() in onDataRestore; settings saved under any other
     * version are not restored.
     */
    private static final int VERSION = 1;
    private static final String TAG = "AodFullBackupAgent";
    private static final String BACKUP_AOD_STR = "com.miui.aod";
    /**
     * Assigned in onCreate, so every backup and restore callback below depends on onCreate having
     * run first.
     */
    private TemplateBackupApi mTemplateBackupApi;

    @Override
    public void onCreate() {
        super.onCreate();
        mTemplateBackupApi = TemplateBackupApi.Companion.getInstance(this);
    }

    @Override
    protected int getVersion(int feature) {
        Log.d(TAG, "getVersion()=" + VERSION + ", feature=" + feature);
        return 1;
    }

    @Override
    protected int onFullBackup(ParcelFileDescriptor parcelFileDescriptor, int feature) {
        Log.d(TAG, "onFullBackup()");
        // Fold devices skip settings backup entirely, and the restore side skips them too in
        // onDataRestore and in the .aodBackup branch of onAttachRestore.
        if (!Utils.isFoldDevice()) {
            SettingsBackupHelper.backupSettings(this.getApplicationContext(), parcelFileDescriptor, getAodBackupImpl());
        }

        // MatchManager decides from these SystemParams whether templates are backed up at all;
        // when it declines, only a log line records the skip.
        if (new MatchManager(new SystemParams(0, 0)).isMatchBackup()) {
            mTemplateBackupApi.backupAllTemplates(this);
        } else {
            Log.d(TAG, "onFullBackup: skip for specified devices.");
        }
        if (Utils.isFlipDevice() && !Build.IS_INTERNATIONAL_BUILD) {
            TinyKeyguardBackupUtil.backupTinyKeyguardData(this);
        }
        return 0;
    }

    @Override
    protected int tarAttaches(String path, FullBackupDataOutput fullBackupDataOutput, int feature) throws IOException {
        // The base class writes the attached files first, and only after it returns are the
        // template and tiny keyguard backups marked completed, so the completion calls always
        // follow the written attachments.
        int tarAttaches = super.tarAttaches(path, fullBackupDataOutput, feature);
        mTemplateBackupApi.backupAllTemplatesCompleted();
        if (Utils.isFlipDevice() && !Build.IS_INTERNATIONAL_BUILD) {
            TinyKeyguardBackupUtil.backupTinyKeyguardDataCompleted(this.getApplicationContext());
        }
        return tarAttaches;
    }

    @Override
    protected int onDataRestore(BackupMeta backupMeta, ParcelFileDescriptor parcelFileDescriptor) {
        Log.d(TAG, "onDataRestore()");
        if (Utils.isFoldDevice()) {
            Log.d(TAG, "onDataRestore: skip for specified devices.");
            return 0;
        }
        // A meta version other than VERSION returns 0 without touching settings, just as the
        // fold-device case does.
        if (backupMeta.getVersion() == VERSION) {
            SettingsBackupHelper.restoreSettings(this.getApplicationContext(), parcelFileDescriptor, getAodBackupImpl());
        }
        return 0;
    }

    @Override
    protected int onRestoreEnd(BackupMeta backupMeta) throws IOException {
        Log.d(TAG, "onRestoreEnd()");
        return super.onRestoreEnd(backupMeta);
    }

    @Override
    public void addAttachedFile(String path) {
        super.addAttachedFile(path);
        Log.i(TAG, "addAttachedFile: " + path);
    }

    @Override
    protected int onAttachRestore(BackupMeta backupMeta, ParcelFileDescriptor parcelFileDescriptor, String path)
            throws IOException {
        Log.i(TAG, "onAttachRestore: " + path + ",backup meta is " + getBackupMeta(backupMeta));
        // A null path returns 0 without reaching super.onAttachRestore.
        if (path == null) {
            Log.w(TAG, "onAttachRestore: path is null");
            return 0;
        }
        // The order of checks matters: the .aodBackup suffix wins over the template zip suffixes,
        // OS3 is tested before OS2, and the flip-device branch takes whatever is left; a path
        // matching none returns 0 early and skips super.onAttachRestore.
        if (path.endsWith(".aodBackup")) {
            if (Utils.isFoldDevice()) {
                Log.d(TAG, "onAttachRestore: skip for specified devices.");
                return 0;
            }
            // createTargetPath returns null when the mapped path would leave the data dir, which
            // sends control to the error log without writing anything.
            String targetPath = AodFullBackupAgent.createTargetPath(getApplicationContext(), path);
            Log.i(TAG, "onAttachRestore: TargetPath " + targetPath);
            if (targetPath != null
                    && AodFullBackupAgent.restoreFile(parcelFileDescriptor, path, targetPath)) {
                // The extraction folder is the target with the suffix cut off, e.g. target
                // <dataDir>/files/x.aodBackup gives <dataDir>/files/x. That folder is deleted
                // first so no files from an earlier restore remain, the archive named by path is
                // unzipped into it, and the copy written at targetPath is deleted afterwards.
                String unzipPath = targetPath.substring(0, targetPath.indexOf(".aodBackup"));
                FileUtils.deleteFileAll(new File(unzipPath));
                ZipUtils.unzipFile(path, unzipPath);
                FileUtils.deleteFileAll(new File(targetPath));
            } else {
                Log.e(TAG, "onAttachRestore: restoreFile failed " + path);
            }
        } else if (fromOS3(path)) {
            restoreOS3Templates(parcelFileDescriptor);
        } else if (fromOS2(path)) {
            restoreOS2Templates(backupMeta, parcelFileDescriptor);
        } else if (Utils.isFlipDevice() && !Build.IS_INTERNATIONAL_BUILD) {
            TinyKeyguardBackupUtil.restoreTinyKeyguardData(parcelFileDescriptor, path, getApplicationContext());
        } else {
            Log.d(TAG, "onAttachRestore: skip for path is not zip.");
            return 0;
        }
        return super.onAttachRestore(backupMeta, parcelFileDescriptor, path);
    }

    /**
     * Used only for the log line; returns "meta" for a null meta and "error" if Gson throws, so
     * logging can never abort the restore.
     */
    private String getBackupMeta(BackupMeta backupMeta) {
        if (backupMeta == null) {
            return "meta";
        }
        try {
            return new Gson().toJson(backupMeta);
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * True only for a non-empty path ending in the NEW_BACKUP_ZIP file name.
     */
    private boolean fromOS3(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith(TemplateFilePathGenerator.TemplateBackupFileType.NEW_BACKUP_ZIP.getFileName());
    }

    /**
     * The descriptor is unpacked to the backup zip path before the match check, because
     * getBackupSettings is read only afterwards; on a failed match the file at that path is
     * deleted, otherwise all templates are restored from it.
     */
    private void restoreOS3Templates(ParcelFileDescriptor parcelFileDescriptor) {
        Log.i(TAG, "onAttachRestore: OS3");
        String backupZipFilePath = mTemplateBackupApi.getBackupZipFilePath();
        mTemplateBackupApi.unzipSettingBackupFile(parcelFileDescriptor, backupZipFilePath);
        boolean isMatchRestore = new MatchManager(mTemplateBackupApi.getBackupSettings()).isMatchRestore();
        if (!isMatchRestore) {
            Log.d(TAG, "onAttachRestore: skip for specified devices OS3.");
            mTemplateBackupApi.deleteBackupZipFile(backupZipFilePath);
        } else {
            Log.i(TAG, "onAttachRestore: tryRestoreAllTemplates OS3");
            mTemplateBackupApi.tryRestoreAllTemplates(backupZipFilePath);
        }
    }

    /**
     * Unlike the OS3 path, the match runs before anything is unpacked, using a device type derived
     * from the meta's device name; a null meta or a failed match leaves the descriptor unread.
     */
    private void restoreOS2Templates(BackupMeta backupMeta, ParcelFileDescriptor parcelFileDescriptor) {
        Log.i(TAG, "onAttachRestore: OS2");
        if (backupMeta == null) {
            Log.i(TAG, "onAttachRestore: cannot obtain OS2 device message.");
            return;
        }
        int deviceType = getDeviceType(backupMeta);
        boolean isMatchRestore = new MatchManager(new SystemParams(deviceType, 2)).isMatchRestore();
        if (!isMatchRestore) {
            Log.d(TAG, "onAttachRestore: skip for specified devices OS2.");
        } else {
            String oldBackupZipFilePath = mTemplateBackupApi.getOldBackupZipFilePath();
            mTemplateBackupApi.unzipSettingBackupFile(parcelFileDescriptor, oldBackupZipFilePath);
            Log.i(TAG, "onAttachRestore: tryRestoreAllTemplates OS2");
            mTemplateBackupApi.tryRestoreAllTemplates(oldBackupZipFilePath);
        }
    }

    /**
     * Returns 2 when the meta's device name is in the pad device name set and 1 for any other
     * name.
     */
    private int getDeviceType(BackupMeta backupMeta) {
        String deviceName = backupMeta.getDeviceName();
        Log.i(TAG, "onAttachRestore: OS2 device name is " + deviceName);
        int deviceType;
        if (DeviceUtil.INSTANCE.getPadDeviceNameSet().contains(deviceName)) {
            Log.i(TAG, "onAttachRestore: OS2 device is pad");
            deviceType = 2;
        } else {
            deviceType = 1;
        }
        return deviceType;
    }

    /**
     * True only for a non-empty path ending in the BACKUP_ZIP file name.
     */
    private boolean fromOS2(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith(TemplateFilePathGenerator.TemplateBackupFileType.BACKUP_ZIP.getFileName());
    }

    private ICloudBackup getAodBackupImpl() {
        // Chosen on each call from the current device, so a pad always backs up and restores
        // through AodPadBackupImpl and other devices through AodBackupImpl.
        return DeviceUtil.INSTANCE.isPad() ? new AodPadBackupImpl() : new AodBackupImpl(this);
    }

    /**
     * Rebuilds the path under this app's data dir from whatever follows the first BACKUP_AOD_STR
     * plus one more character, e.g. .../BACKUP_AOD_STR/files/a.aodBackup becomes
     * <dataDir>/files/a.aodBackup. A null path comes back null, a path without the marker or no
     * longer than the marker plus one is returned unchanged, and a result outside the data dir
     * gives null.
     */
    private static String createTargetPath(Context context, String srcPath) {
        if (srcPath == null) {
            return srcPath;
        } else if (!srcPath.contains(BACKUP_AOD_STR) || srcPath.length() <= BACKUP_AOD_STR.length() + 1) {
            return srcPath;
        }
        final String dataDir = context.getDataDir().toString();
        String relativePath = srcPath.substring(srcPath.indexOf(BACKUP_AOD_STR) + BACKUP_AOD_STR.length() + 1);
        String targetPath = dataDir + File.separator + relativePath;
        if (!isWithinDir(context.getDataDir(), new File(targetPath))) {
            Log.e(TAG, "createTargetPath: target outside data dir " + srcPath);
            return null;
        }
        return targetPath;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test, and the
     * trailing separator keeps a sibling such as /data/app2 from matching base /data/app; any
     * IOException counts as outside.
     */
    private static boolean isWithinDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This copies the whole descriptor stream into targetPath and returns true only when the copy
     * finishes. targetPath must contain a separator. A mkdirs failure shows up as a
     * FileNotFoundException when the output is opened. Both streams are closed on every path.
     */
    private static boolean restoreFile(ParcelFileDescriptor parcelFileDescriptor, String srcPath, String targetPath) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            final String fileDirPath = targetPath.substring(0, targetPath.lastIndexOf(File.separator));
            File fileDir = new File(fileDirPath);
            fileDir.mkdirs();
            fileOutputStream = new FileOutputStream(new File(targetPath));
            byte[] buffer = new byte[4096];
            int size;
            // Copies in 4096-byte chunks until read reports the end of the stream.
            while ((size = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, size);
            }
            fileOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.e("SettingsBackup", "FileNotFoundException in restoreFiles: " + srcPath, e);
        } catch (IOException e) {
            Log.e("SettingsBackup", "IOException in restoreFiles: " + srcPath, e);
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        FileUtils.closeStream(closeable);
    }

}
