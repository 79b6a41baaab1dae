package com.miui.kg.editor.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.miui.keyguard.editor.data.template.TemplateBackupApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorFullBackupAgentTest {

    @Test
    public void backupAttachesTheTemplateZipAndRestoreTakesItBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditorFullBackupAgent agent = Robolectric.setupBackupAgent(EditorFullBackupAgent.class);
        assertEquals(1, agent.getVersion(0));

        File data = File.createTempFile("editor", ".data");
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(data, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            assertEquals(0, agent.onFullBackup(pfd, 0));
        }
        File zip = new File(TemplateBackupApi.Companion.getInstance(context).getBackupZipFilePath());
        assertTrue(zip.isFile());
        File saved = File.createTempFile("editor", ".zip");
        assertTrue(zip.renameTo(saved));

        // The system's restore hands the attached zip back; it is unpacked and then removed
        String restorePath = zip.getPath();
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(saved, ParcelFileDescriptor.MODE_READ_ONLY)) {
            assertEquals(0, agent.onAttachRestore(null, pfd, restorePath));
        }
        assertFalse(new File(restorePath).exists());
    }
}
