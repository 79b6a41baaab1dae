/*
 * Backup agent that saves and restores the editor's templates through a shared TemplateBackupApi.
 * A full backup asks the API to back up all templates, and reports completion once the attachments
 * have been archived. On restore, each attached file that is not an ".aodBackup" file is unpacked
 * and restored as templates. The other restore callbacks only log.
 */
package com.miui.kg.editor.backup;

import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.miui.keyguard.editor.data.template.TemplateBackupApi;

import java.io.IOException;

import miui.app.backup.BackupMeta;
import miui.app.backup.FullBackupAgent;

public class EditorFullBackupAgent extends FullBackupAgent {

    /**
     * Set in onCreate; every backup and restore callback below uses it without a null check.
     */
    private TemplateBackupApi mTemplateBackupApi;

    @Override
    public void onCreate() {
        super.onCreate();
        mTemplateBackupApi = TemplateBackupApi.Companion.getInstance(this);
    }

    /**
     * Always reports version 1, whatever format is passed in; format is only logged.
     */
    protected int getVersion(int format) {
        int version = 1;
        Log.d("EditorFullBackupAgent", "getVersion()=" + version + ", feature=" + format);
        return version;
    }

    /**
     * Nothing is written to abbOutput here; the templates are produced by backupAllTemplates, and
     * 0 is returned.
     */
    protected int onFullBackup(ParcelFileDescriptor abbOutput, int format) throws IOException {
        Log.d("EditorFullBackupAgent", "onFullBackup()");
        mTemplateBackupApi.backupAllTemplates(this);
        return 0;
    }

    @Override
    protected int tarAttaches(String path, FullBackupDataOutput outputs, int flag) throws IOException {
        // Completion is reported only after super has archived the attachments; if super throws,
        // backupAllTemplatesCompleted is not called.
        int result = super.tarAttaches(path, outputs, flag);
        mTemplateBackupApi.backupAllTemplatesCompleted();
        return result;
    }

    protected int onDataRestore(BackupMeta hotaMeta, ParcelFileDescriptor output) throws IOException {
        Log.d("EditorFullBackupAgent", "onDataRestore()");
        return 0;
    }

    @Override
    protected int onRestoreEnd(BackupMeta hotaMeta) throws IOException {
        Log.d("EditorFullBackupAgent", "onRestoreEnd()");
        return super.onRestoreEnd(hotaMeta);
    }

    @Override
    public void addAttachedFile(String file) {
        super.addAttachedFile(file);
        Log.i("EditorFullBackupAgent", "addAttachedFile: " + file);
    }

    @Override
    protected int onAttachRestore(BackupMeta hotaMeta, ParcelFileDescriptor output, String path) throws IOException {
        Log.i("EditorFullBackupAgent", "onAttachRestore: " + path);
        // With no path there is nothing to unpack, so this returns 0 without calling super.
        if (path == null) {
            Log.w("EditorFullBackupAgent", "onAttachRestore: path is null");
            return 0;
        }
        // Files ending in ".aodBackup" are not restored as templates
        boolean isPseudoFile = path.endsWith(".aodBackup");
        if (!isPseudoFile) {
            // The attached zip arrives as a descriptor: it is written to its path, then restored.
            mTemplateBackupApi.unzipSettingBackupFile(output, path);
            // Runs after unzipSettingBackupFile because it restores from the file written at path.
            mTemplateBackupApi.tryRestoreAllTemplates(path);
        }
        // Called for skipped files too, so super sees every attachment.
        return super.onAttachRestore(hotaMeta, output, path);
    }

}
