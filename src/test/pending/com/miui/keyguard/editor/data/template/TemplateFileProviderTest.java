package com.miui.keyguard.editor.data.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TemplateFileProviderTest {
    private static final String AUTHORITY = "miui.keyguard.editor.templatefileprovider";

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + path);
    }

    @Test
    public void servesTheCurrentTemplateFilesAndAnswersCalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateFileProvider provider =
                Robolectric.buildContentProvider(TemplateFileProvider.class).create(AUTHORITY).get();

        // The keyguard writes the lock wallpaper; the current-template wallpaper then reads it back
        try (ParcelFileDescriptor out = provider.openFile(uri(LOCK_WALLPAPER_URI_PATH), "w");
             FileOutputStream stream = new FileOutputStream(out.getFileDescriptor())) {
            stream.write(new byte[] {1, 2, 3});
        }
        try (ParcelFileDescriptor in = provider.openFile(uri(WALLPAPER_CURRENT_URI_PATH), "r");
             FileInputStream stream = new FileInputStream(in.getFileDescriptor())) {
            assertEquals(3, stream.available());
        }
        // Each path serves one mode only, and unknown paths nothing
        assertNull(provider.openFile(uri(LOCK_WALLPAPER_URI_PATH), "r"));
        assertNull(provider.openFile(uri(WALLPAPER_HOME_CURRENT_URI_PATH), "r"));
        assertNull(provider.openFile(uri("/unknown"), "r"));
        assertEquals("image/png", provider.getType(uri(WALLPAPER_CURRENT_URI_PATH)));

        String wallpaper = new TemplateFilePathGenerator(context)
                .generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER);
        assertNotNull(provider.call(CALL_GET_FILE_DESCRIPTOR, wallpaper, null).getParcelable(FILE_DESCRIPTOR_KEY));
        Bundle byName = new Bundle();
        byName.putInt(FILE_TYPE, 1);
        assertNotNull(provider.call(CALL_GET_FILE_DESCRIPTOR_BY_FILE_NAME, "wallpaper", byName)
                .getParcelable(FILE_DESCRIPTOR_KEY));
        assertFalse(provider.call(CALL_IS_GENERATING, null, null).getBoolean(IS_GENERATING_KEY));

        // History templates come from the template database (off the main thread, as Room asks)
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ArrayList<TemplateHistoryConfig> history = executor.submit(() ->
                provider.call(CALL_GET_HISTORY_TEMPLATES, null, null)
                        .<TemplateHistoryConfig>getParcelableArrayList("historyTemplates")).get();
        executor.shutdown();
        assertNotNull(history);
        assertEquals(0, history.size());
    }
}
