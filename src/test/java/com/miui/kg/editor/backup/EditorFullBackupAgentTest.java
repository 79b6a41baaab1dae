/*
 * Robolectric tests of EditorFullBackupAgent, each starting from
 * EditorDataTestSupport.startNewProcess with a preset "classic" template. The first test backs up
 * a device that has wallpapers and one history entry, moves the zip the agent leaves at the backup
 * path aside, clears the history and restores from the saved copy. The second feeds a truncated
 * zip to onAttachRestore and checks that the current template's wallpaper file is still there.
 * Data calls run through offMain, which returns its lambda's value.
 */
package com.miui.kg.editor.backup;

import static com.miui.keyguard.editor.data.EditorDataTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.data.template.TemplateBackupApi;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType;
import com.miui.miwallpaper.MiuiWallpaperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorFullBackupAgentTest {


    @Before
    public void setUp() throws Exception {
        EditorDataTestSupport.startNewProcess();
        EditorDataTestSupport.addPresetTemplate("classic");
    }

    @Test
    public void backupAttachesTheTemplateZipAndRestoreTakesItBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A device with lock and home wallpapers and one history template
        MiuiWallpaperManager wallpaperManager = EditorDataTestSupport.connectWallpaperService();
        Bitmap wallpaper = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);
        // Applies the same blue 32 by 48 bitmap with which set to 1 and then 2; apply returns true
        // on success.
        for (int which = 1; which <= 2; which++) {
            assertTrue(new MiuiWallpaperManager.WallpaperApplierBuilder(wallpaperManager).which(which)
                    .image(wallpaper).apply());
        }
        TemplateApi api = TemplateApi.Companion.getInstance(context);
        // A fixed timestamp, checked after the restore to show the restored row is the one
        // inserted here.
        long time = 1_700_000_000_000L;
        offMain(() -> {
            api.insertHistoryConfig(new TemplateHistoryConfig("classic", "config", 0, null, null, null, null,
                    null, null, false, false, "image", null, time, "classic", 0, 0, 0, 0, false));
            return null;
        });

        EditorFullBackupAgent agent = Robolectric.setupBackupAgent(EditorFullBackupAgent.class);
        assertEquals(1, agent.getVersion(0));
        ParcelFileDescriptor output = ParcelFileDescriptor.open(File.createTempFile("editor", ".data"),
                ParcelFileDescriptor.MODE_WRITE_ONLY);
        // The backup result code is expected to be 0; the test then inspects the zip the agent
        // wrote at getBackupZipFilePath, not the output stream.
        assertEquals(0, (int) offMain(() -> agent.onFullBackup(output, 0)));
        File zip = new File(TemplateBackupApi.Companion.getInstance(context).getBackupZipFilePath());
        assertTrue(zip.isFile());
        File saved = File.createTempFile("editor", ".zip");
        // Moves the zip away, so a file at that path later can only come from the restore, and its
        // absence at the end shows the restore removes it.
        assertTrue(zip.renameTo(saved));
        offMain(() -> {
            // Clearing the history means a single entry after the restore must come from the zip.
            api.clearHistoryTemplate();
            return null;
        });

        // The system's restore hands the attached zip back: the history returns and the zip is removed
        String restorePath = zip.getPath();
        ParcelFileDescriptor input = ParcelFileDescriptor.open(saved, ParcelFileDescriptor.MODE_READ_ONLY);
        assertEquals(0, (int) offMain(() -> agent.onAttachRestore(null, input, restorePath)));
        List<TemplateHistoryConfig> history = offMain(() -> api.getHistoryTemplates(false));
        assertEquals(1, history.size());
        assertEquals(time, history.get(0).getLastModifiedTime());
        assertFalse(new File(restorePath).exists());
    }

    @Test
    public void aRestoreCutShortKeepsTheCurrentTemplate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditorDataTestSupport.connectWallpaperService();
        assertTrue(EditorDataTestSupport.applyFromEditPage("image", -1, Color.RED, null));
        File wallpaper = new File(new TemplateFilePathGenerator(context)
                .generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER));
        assertTrue(wallpaper.isFile());
        // The attached zip arrives cut short, so unpacking it fails
        File zip = File.createTempFile("editor", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("template.json"));
            // Seeded random bytes barely compress, so the entry stays about 64 KiB and halving the
            // file cuts through its data and drops the zip's trailing directory.
            byte[] data = new byte[64 * 1024];
            new Random(1).nextBytes(data);
            out.write(data);
            out.closeEntry();
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(zip.length() / 2);
        }

        EditorFullBackupAgent agent = Robolectric.setupBackupAgent(EditorFullBackupAgent.class);
        // The truncated zip is restored to the agent's own backup zip path.
        String restorePath = TemplateBackupApi.Companion.getInstance(context).getBackupZipFilePath();
        ParcelFileDescriptor input = ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY);
        // The restore's result code is not asserted; only the current template's state afterwards
        // is checked.
        offMain(() -> agent.onAttachRestore(null, input, restorePath));

        // The current template's files are put back
        assertTrue(wallpaper.isFile());
    }
}
