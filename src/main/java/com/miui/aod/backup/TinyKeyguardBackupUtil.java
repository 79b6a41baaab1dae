/*
 * Backup packs every entry of files/tiny_keyguard through `ZipUtils.zipFileFlat` into
 * cache/tiny_keyguard_backup.zip and gives its path to the `FullBackupAgent` as an attached file.
 * `backupTinyKeyguardDataCompleted` deletes that zip afterwards. Restore accepts only a stream
 * whose path ends with the zip name. It copies the stream to the same cache file, replaces the
 * data folder with the unpacked content, and deletes the zip in every case.
 */
package com.miui.aod.backup;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.miui.aod.util.FileUtils;
import com.miui.aod.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import miui.app.backup.FullBackupAgent;

/**
 * Backs up the small-screen lock-screen editor's data (flip devices): the folder
 * files/tiny_keyguard is packed into one zip that the backup carries as an attached file, and a
 * restore of that zip unpacks it into the same folder.
 */
public final class TinyKeyguardBackupUtil {

    private static final String TAG = "TinyKeyguardBackupUtil";
    private static final String DATA_DIR = "tiny_keyguard";
    private static final String BACKUP_ZIP = "tiny_keyguard_backup.zip";

    private TinyKeyguardBackupUtil() {
    }

    private static File dataDir(Context context) {
        return new File(context.getFilesDir(), DATA_DIR);
    }

    private static File backupZip(Context context) {
        return new File(context.getCacheDir(), BACKUP_ZIP);
    }

    public static void backupTinyKeyguardData(FullBackupAgent agent) {
        File dir = dataDir(agent);
        File[] files = dir.listFiles();
        // `listFiles` gives null for a missing or unreadable folder; then, as for an empty one,
        // nothing is attached.
        if (files == null || files.length == 0) {
            Log.d(TAG, "backupTinyKeyguardData: nothing to back up");
            return;
        }
        File zip = backupZip(agent);
        // If zipping fails, nothing is attached, so that backup carries no data from this folder.
        if (ZipUtils.zipFileFlat(dir, zip)) {
            agent.addAttachedFile(zip.getAbsolutePath());
        } else {
            Log.e(TAG, "backupTinyKeyguardData: zip failed");
        }
    }

    /** Deletes the zip once the backup has carried it. */
    public static void backupTinyKeyguardDataCompleted(Context context) {
        FileUtils.deleteFileAll(backupZip(context));
    }

    public static void restoreTinyKeyguardData(ParcelFileDescriptor data, String path, Context context) {
        // Any other attached path is ignored, so only a zip named like the one this class writes
        // is unpacked.
        if (path == null || !path.endsWith(BACKUP_ZIP)) {
            Log.d(TAG, "restoreTinyKeyguardData: not the tiny keyguard backup " + path);
            return;
        }
        File zip = backupZip(context);
        // The stream is copied in 4 KB chunks until `read` reports end of stream; both streams
        // close even when the copy fails.
        try (InputStream in = new FileInputStream(data.getFileDescriptor());
             OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[4096];
            int size;
            while ((size = in.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
        } catch (IOException e) {
            Log.e(TAG, "restoreTinyKeyguardData: copy failed", e);
            // On a failed copy the method returns before the folder is touched, so the current
            // data stays.
            return;
        }
        try {
            File dir = dataDir(context);
            // The old folder is removed first, so files that are not in the backup do not survive
            // the restore.
            FileUtils.deleteFileAll(dir);
            ZipUtils.unzipFile(zip.getAbsolutePath(), dir.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "restoreTinyKeyguardData: unzip failed", e);
        } finally {
            // The zip is deleted whether or not unpacking succeeded.
            FileUtils.deleteFileAll(zip);
        }
    }
}
