// Stand-in for the system framework's miui.app.backup.FullBackupAgent, the base of backup agents that the
// system's backup app drives. Driven here by android's own full backup: a backup writes the agent's data
// (onFullBackup) to one file, its meta (version, device) to another, and the files the agent attached through
// tarAttaches; a restore hands each back in that order (onDataRestore, onAttachRestore, onRestoreEnd).
package miui.app.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public abstract class FullBackupAgent extends BackupAgent {
    private static final String TAG = "FullBackupAgent";
    private static final String META_FILE = "miui_backup.meta";
    private static final String DATA_FILE = "miui_backup.data";

    private final List<String> mAttachedFiles = new ArrayList<>();
    private BackupMeta mRestoreMeta;

    protected int getVersion(int feature) {
        return 0;
    }

    protected int onFullBackup(ParcelFileDescriptor data, int feature) throws IOException {
        return 0;
    }

    protected int onDataRestore(BackupMeta meta, ParcelFileDescriptor data) throws IOException {
        return 0;
    }

    protected int onAttachRestore(BackupMeta meta, ParcelFileDescriptor data, String path) throws IOException {
        return 0;
    }

    protected int onRestoreEnd(BackupMeta meta) throws IOException {
        return 0;
    }

    /** Adds a file that the backup carries beside the agent's data. */
    public void addAttachedFile(String path) {
        if (path != null && !mAttachedFiles.contains(path)) {
            mAttachedFiles.add(path);
        }
    }

    /** Writes one attached file to the backup. */
    protected int tarAttaches(String path, FullBackupDataOutput output, int feature) throws IOException {
        File file = new File(path);
        if (file.isFile()) {
            fullBackupFile(file, output);
        }
        return 0;
    }

    @Override
    public void onFullBackup(FullBackupDataOutput output) throws IOException {
        mAttachedFiles.clear();
        File dir = workDir();
        File meta = new File(dir, META_FILE);
        try {
            JSONObject json = new JSONObject();
            json.put("version", getVersion(0));
            json.put("device", android.os.Build.DEVICE);
            Files.write(meta.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        File data = new File(dir, DATA_FILE);
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(data, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            onFullBackup(pfd, 0);
        }
        fullBackupFile(meta, output);
        fullBackupFile(data, output);
        for (String path : new ArrayList<>(mAttachedFiles)) {
            tarAttaches(path, output, 0);
        }
    }

    @Override
    public void onRestoreFile(ParcelFileDescriptor data, long size, File destination, int type, long mode,
            long mtime) throws IOException {
        File copy = new File(workDir(), destination.getName() + ".restore");
        copy(data, size, copy);
        try {
            if (META_FILE.equals(destination.getName())) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
                mRestoreMeta = new BackupMeta(json.optInt("version"), json.optString("device"));
                return;
            }
            try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY)) {
                if (DATA_FILE.equals(destination.getName())) {
                    onDataRestore(mRestoreMeta, pfd);
                } else {
                    onAttachRestore(mRestoreMeta, pfd, destination.getPath());
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            copy.delete();
        }
    }

    @Override
    public void onRestoreFinished() {
        try {
            onRestoreEnd(mRestoreMeta);
        } catch (IOException e) {
            Log.e(TAG, "onRestoreEnd", e);
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
    }

    private File workDir() {
        File dir = new File(getFilesDir(), "miui_backup");
        dir.mkdirs();
        return dir;
    }

    private static void copy(ParcelFileDescriptor data, long size, File target) throws IOException {
        InputStream in = new FileInputStream(data.getFileDescriptor());
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long left = size;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
