/*
 * Exercises TemplateFileProvider both directly and through the content resolver under its
 * authority. It covers serving files by URI path and mode, and the call methods for descriptors
 * and for listing, deleting and applying history templates. It also covers applying the current
 * template held in a secure setting, refreshing the current template from the set wallpapers, and
 * passing AI wallpaper results to a registered edit page. Database and apply calls go through
 * offMain because Room refuses the main thread. Each test starts from a reset process with the
 * "classic" preset row added.
 */
package com.miui.keyguard.editor.data.template;

import static com.miui.keyguard.editor.data.EditorDataTestSupport.offMain;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_APPLY_CURRENT_TEMPLATE;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_APPLY_HISTORY_TEMPLATE;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_CHANGE_WALLPAPER;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_DELETE_HISTORY_TEMPLATE;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_GENERATE_FAILED;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_GET_FILE_DESCRIPTOR;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_GET_FILE_DESCRIPTOR_BY_FILE_NAME;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_GET_HISTORY_TEMPLATES;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_IS_GENERATING;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.CALL_REFRESH_CURRENT_TEMPLATE;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.FILE_DESCRIPTOR_KEY;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.FILE_TYPE;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.IS_GENERATING_KEY;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.LOCK_WALLPAPER_URI_PATH;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.WALLPAPER_CURRENT_URI_PATH;
import static com.miui.keyguard.editor.data.template.TemplateFileProviderContractKt.WALLPAPER_HOME_CURRENT_URI_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.bean.ClockInfo;
import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.bean.HomeConfig;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;
import com.miui.keyguard.editor.data.bean.WallpaperInfo;
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType;
import com.miui.keyguard.editor.edit.aiwapper.AIWallPaperManager;
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener;
import com.miui.keyguard.editor.utils.GsonSingletonKt;
import com.miui.miwallpaper.MiuiWallpaperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import kotlin.Triple;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateFileProviderTest {
    private static final String AUTHORITY = "miui.keyguard.editor.templatefileprovider";

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + path);
    }


    @Before
    public void setUp() throws Exception {
        EditorDataTestSupport.startNewProcess();
        EditorDataTestSupport.addPresetTemplate("classic");
    }

    @Test
    public void servesTheCurrentTemplateFilesAndAnswersCalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateFileProvider provider =
                Robolectric.buildContentProvider(TemplateFileProvider.class).create(AUTHORITY).get();

        // The keyguard writes the lock wallpaper; the current-template wallpaper then reads it back
        // (the streams close the descriptors)
        ParcelFileDescriptor out = provider.openFile(uri(LOCK_WALLPAPER_URI_PATH), "w");
        try (FileOutputStream stream = new FileOutputStream(out.getFileDescriptor())) {
            stream.write(new byte[] {1, 2, 3});
        }
        ParcelFileDescriptor in = provider.openFile(uri(WALLPAPER_CURRENT_URI_PATH), "r");
        try (FileInputStream stream = new FileInputStream(in.getFileDescriptor())) {
            // available() on a file stream counts the bytes left, here the 3 written above, which
            // shows both paths reach the same file.
            assertEquals(3, stream.available());
        }
        // Each path serves one mode only, a missing file and unknown paths nothing
        assertNull(provider.openFile(uri(LOCK_WALLPAPER_URI_PATH), "r"));
        assertNull(provider.openFile(uri(WALLPAPER_HOME_CURRENT_URI_PATH), "r"));
        assertNull(provider.openFile(uri("/unknown"), "r"));
        assertEquals("image/png", provider.getType(uri(WALLPAPER_CURRENT_URI_PATH)));

        String wallpaper = new TemplateFilePathGenerator(context)
                .generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.WALLPAPER);
        // The path form takes the full file path as the call's argument; the by-name form takes a
        // bare name plus FILE_TYPE in the extras, here 1.
        assertNotNull(provider.call(CALL_GET_FILE_DESCRIPTOR, wallpaper, null).getParcelable(FILE_DESCRIPTOR_KEY));
        Bundle byName = new Bundle();
        byName.putInt(FILE_TYPE, 1);
        assertNotNull(provider.call(CALL_GET_FILE_DESCRIPTOR_BY_FILE_NAME, "wallpaper", byName)
                .getParcelable(FILE_DESCRIPTOR_KEY));
        // Nothing has started an AI generation in this fresh process, so the flag is false.
        assertFalse(provider.call(CALL_IS_GENERATING, null, null).getBoolean(IS_GENERATING_KEY));

        // History templates come from the template database and are deleted by their entity id
        TemplateHistoryConfig config = new TemplateHistoryConfig("classic", "config", 0,
                null, null, null, null, null, null, false, false, "image", null, 1_700_000_000_000L,
                "classic", 0, 0, 0, 0, false);
        // The insert and the listing run together on one worker thread; the listing reads the new
        // row from the same database.
        ArrayList<TemplateHistoryConfig> history = offMain(() -> {
            TemplateApi.Companion.getInstance(context).insertHistoryConfig(config);
            return provider.call(CALL_GET_HISTORY_TEMPLATES, null, null)
                    .<TemplateHistoryConfig>getParcelableArrayList("historyTemplates");
        });
        assertEquals(1, history.size());
        Bundle entity = new Bundle();
        // The id comes from the listed row, because the database assigns it on insert.
        entity.putLong("entityId", history.get(0).getId());
        assertTrue(offMain(() -> provider.call(CALL_DELETE_HISTORY_TEMPLATE, null, entity))
                .getBoolean("resultDeleteTemplate"));
        assertTrue(offMain(() -> provider.call(CALL_GET_HISTORY_TEMPLATES, null, null)
                .getParcelableArrayList("historyTemplates")).isEmpty());
    }

    @Test
    public void appliesAHistoryTemplateAsTheCurrentOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MiuiWallpaperManager wallpaperManager = EditorDataTestSupport.connectWallpaperService();
        Bitmap blue = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // which 1 and 2, home and lock, each get the blue image through the connected service
        // before the history apply.
        for (int which = 1; which <= 2; which++) {
            assertTrue(new MiuiWallpaperManager.WallpaperApplierBuilder(wallpaperManager).which(which).image(blue)
                    .apply());
        }
        // A history template: its folder holds the wallpaper, its screenshot and its config
        TemplateFilePathGenerator paths = new TemplateFilePathGenerator(context);
        long time = 1_700_000_000_000L;
        // The folder is named by the template time, the same time stored in the config and in the
        // history row.
        File dir = new File(paths.generateHistoryTemplateDir(time));
        assertTrue(dir.mkdirs());
        File wallpaper = new File(dir, "wallpaper");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only source and resourceType are given; the same info serves as both the lock and the
        // home wallpaper.
        String info = "{\"source\":\"" + wallpaper + "\",\"resourceType\":\"image\"}";
        CommonConfig config = new CommonConfig(null, time, 3,
                new TemplateConfig(3, new ClockInfo(), null,
                        GsonSingletonKt.getGSON_SINGLETON().fromJson(info, WallpaperInfo.class),
                        null, null, null, "classic", null, 0, 0),
                new HomeConfig(2, GsonSingletonKt.getGSON_SINGLETON().fromJson(info, WallpaperInfo.class), null, 0));
        File configFile = new File(dir, "config");
        try (FileOutputStream out = new FileOutputStream(configFile)) {
            out.write(GsonSingletonKt.getGSON_SINGLETON().toJson(config).getBytes());
        }
        TemplateApi api = TemplateApi.Companion.getInstance(context);
        // get(0) is this insert's row because the reset left the history empty.
        long id = offMain(() -> {
            api.insertHistoryConfig(new TemplateHistoryConfig("classic", configFile.getPath(), 0, wallpaper.getPath(),
                    null, null, null, null, null, false, false, "image", null, time, "classic", 0, 0, 0, 0, false));
            return api.getHistoryTemplates(false).get(0).getId();
        });

        TemplateFileProvider provider =
                Robolectric.buildContentProvider(TemplateFileProvider.class).create(AUTHORITY).get();
        Bundle extras = new Bundle();
        // configUri is the config file's plain path, not a content URI; entityId ties the apply to
        // the database row.
        extras.putString("configUri", configFile.getPath());
        extras.putLong("entityId", id);
        assertTrue(offMain(() -> provider.call(CALL_APPLY_HISTORY_TEMPLATE, null, extras))
                .getBoolean("resultApplyHistoryTemplate"));
        // Its files are now the current template's, and its history folder is gone
        for (TemplateFileType type : new TemplateFileType[] {TemplateFileType.WALLPAPER,
                TemplateFileType.WALLPAPER_HOME, TemplateFileType.SMALL_SCREENSHOT}) {
            assertTrue(type.name(), new File(paths.generateCurrentTemplateFilePath(type)).isFile());
        }
        // The apply removes the history folder, so the template leaves history once it becomes
        // current.
        assertFalse(dir.exists());
    }

    @Test
    public void aHistoryTemplateWhoseConfigIsGoneIsRefusedAndEndsTheApply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateFileProvider provider =
                Robolectric.buildContentProvider(TemplateFileProvider.class).create(AUTHORITY).get();
        Bundle extras = new Bundle();
        // The path points into a folder that was never created, so no config file exists.
        extras.putString("configUri", new File(context.getFilesDir(), "gone/config").getPath());
        Bundle result = offMain(() -> provider.call(CALL_APPLY_HISTORY_TEMPLATE, null, extras));
        // The key is present and false, so a refusal can be told apart from no answer at all.
        assertTrue(result.containsKey("resultApplyHistoryTemplate"));
        assertFalse(result.getBoolean("resultApplyHistoryTemplate"));
        // The apply is over, so the editor's own apply is not held back
        assertFalse(com.miui.keyguard.editor.settings.SettingsTemplatesProviderManager.INSTANCE.isApplying());
    }

    /**
     * A one-colour, lossless 32 by 48 PNG that the apply can read back pixel by pixel.
     */
    private static File png(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void appliesTheCurrentTemplateThatSettingsHold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MiuiWallpaperManager wallpaperManager = EditorDataTestSupport.connectWallpaperService();
        // The keyguard keeps the current template in a secure setting; its wallpapers are files
        String lock = png(context.getCacheDir(), "lock.png", Color.RED).getPath();
        String home = png(context.getCacheDir(), "home.png", Color.GREEN).getPath();
        // The same JSON shape CommonConfig serialises to: version 3 for both parts, a classic
        // clock, image wallpapers from the two files and followStatus 0 for home.
        Settings.Secure.putString(context.getContentResolver(), "constant_template_editor_info",
                "{\"updateTemplate\":0,\"version\":3,"
                + "\"lockscreenInfo\":{\"version\":3,\"clockInfo\":{\"templateId\":\"classic\"},"
                + "\"wallpaperInfo\":{\"source\":\"" + lock + "\",\"resourceType\":\"image\"}},"
                + "\"homeInfo\":{\"followStatus\":0,"
                + "\"wallpaperInfo\":{\"source\":\"" + home + "\",\"resourceType\":\"image\"}}}");
        ContentResolver resolver = context.getContentResolver();
        Bundle mine = new Bundle();
        // With "@MINE" as configUri the apply succeeds, while a file path, tried below, is
        // refused.
        mine.putString("configUri", "@MINE");

        // Sent through the resolver rather than a built provider, so the app's registered provider
        // serves the call.
        assertTrue(offMain(() -> resolver.call(AUTHORITY, CALL_APPLY_CURRENT_TEMPLATE, null, mine))
                .getBoolean("resultApplyCurrentTemplate"));
        // 2 is lock and 1 is home, so red and green land where the setting puts them.
        assertEquals(Color.RED, wallpaperManager.getMiuiWallpaperPreview(2).getPixel(1, 1));
        assertEquals(Color.GREEN, wallpaperManager.getMiuiWallpaperPreview(1).getPixel(1, 1));
        // Any other template is refused
        Bundle other = new Bundle();
        other.putString("configUri", lock);
        assertFalse(resolver.call(AUTHORITY, CALL_APPLY_CURRENT_TEMPLATE, null, other)
                .getBoolean("resultApplyCurrentTemplate"));
    }

    @Test
    public void refreshesTheCurrentTemplateFromTheWallpapers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MiuiWallpaperManager wallpaperManager = EditorDataTestSupport.connectWallpaperService();
        Bitmap red = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        for (int which = 1; which <= 2; which++) {
            assertTrue(new MiuiWallpaperManager.WallpaperApplierBuilder(wallpaperManager).which(which).image(red)
                    .apply());
        }
        // Cleared so that a bitmap found below can only come from this refresh.
        BitmapTempStore.Companion.getInstance().clear();

        // The call's result bundle is not checked, only its effects.
        offMain(() -> context.getContentResolver().call(AUTHORITY, CALL_REFRESH_CURRENT_TEMPLATE, null, null));
        // Colours are picked from the lock wallpaper, and the wallpapers are saved (in the
        // background) as the current template's
        assertNotNull(BitmapTempStore.Companion.getInstance().getBitmap("wallpaper_for_pick_color"));
        TemplateFilePathGenerator paths = new TemplateFilePathGenerator(context);
        for (TemplateFileType type : new TemplateFileType[] {TemplateFileType.WALLPAPER,
                TemplateFileType.WALLPAPER_HOME}) {
            File saved = new File(paths.generateCurrentTemplateFilePath(type));
            // The save ends on a background thread, so each file is awaited for up to 50 × 100 ms,
            // 5 seconds.
            for (int wait = 0; wait < 50 && !saved.isFile(); wait++) {
                Thread.sleep(100);
            }
            assertTrue(type.name(), saved.isFile());
        }
    }

    @Test
    public void passesTheAiWallpaperCallsToTheEditPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> failures = new ArrayList<>();
        List<Bundle> changes = new ArrayList<>();
        // Records what the manager passes on; resets are ignored here.
        IAIWallPaperChangeListener editPage = new IAIWallPaperChangeListener() {
            @Override
            public void onWallPaperChange(Bundle bundle) {
                changes.add(bundle);
            }

            @Override
            public void onWallPaperReset(WallpaperTypeInfo info) {
            }

            @Override
            public void handleGenerateFailed(Triple<String, String, Boolean> titleAndContent, int errorCode) {
                failures.add(errorCode);
            }
        };
        AIWallPaperManager manager = AIWallPaperManager.Companion.getInstance();
        // init registers the listener with the process-wide manager; release sits in finally so it
        // runs even when an assert fails.
        manager.init(context, editPage);
        try {
            ContentResolver resolver = context.getContentResolver();
            // The AI service reports a failure of the generating service itself (4800) at any time
            Bundle failed = new Bundle();
            failed.putString("error_code", "4800");
            // The error code travels as the string "4800" and reaches the listener as the int
            // 4800.
            resolver.call(AUTHORITY, CALL_GENERATE_FAILED, null, failed);
            assertEquals(List.of(4800), failures);
            // A new wallpaper of a task that is not running is dropped
            Bundle change = new Bundle();
            // taskId "other" matches no running task, since none was started.
            change.putParcelable("data", new Intent().putExtra("taskId", "other"));
            resolver.call(AUTHORITY, CALL_CHANGE_WALLPAPER, null, change);
            assertTrue(changes.isEmpty());
            // Still false afterwards: neither the failure nor the dropped change started a
            // generation.
            assertFalse(resolver.call(AUTHORITY, CALL_IS_GENERATING, null, null).getBoolean(IS_GENERATING_KEY));
        } finally {
            manager.release(context);
        }
    }
}
