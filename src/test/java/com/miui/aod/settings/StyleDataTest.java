/*
 * Tests the data side of the app. It covers the history and theme tables behind StyleDataProvider,
 * the call methods of the settings and super wallpaper providers, two receivers, the theme import
 * receiver and the job that clears theme folders. setUp registers the style provider, empties both
 * tables and clears FileProvider's cached roots. This is needed because the database helpers and
 * that cache outlive a single test. Tests that need another provider register it themselves.
 */
package com.miui.aod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.miui.aod.R;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.db.StyleDataProvider;
import com.miui.aod.db.ThemeEntity;
import com.miui.aod.db.ThemeProviderHelper;
import com.miui.aod.superwallpaper.SuperWallpaperProvider;
import com.miui.aod.theme.ThemeResourceClearJobService;
import com.miui.aod.theme.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Job 7: the style database behind StyleDataProvider, the settings and super wallpaper providers' calls,
 * and the job that clears unused theme folders.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleDataTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        Robolectric.setupContentProvider(StyleDataProvider.class, "com.miui.aod.StyleDataProvider");
        // the database controllers are process singletons: start from empty tables
        mResolver.delete(HistoryProviderHelper.URI_HISTORY, null, null);
        mResolver.delete(ThemeProviderHelper.URI_THEME, null, null);
        // FileProvider keeps each authority's roots in a static cache; each test has its own data folder
        forgetFileProviderRoots();
    }

    /**
     * Reaches FileProvider's private static sCache by reflection and empties it, so the next
     * lookup rebuilds the roots from the current data folder. If the field is missing, this throws
     * AssertionError so the test fails.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void historyKeepsTheFiftyNewestRows() {
        // Adds 51 rows with timestamps 0 through 50. The helper insert below brings the total to
        // 52, and the table must end with 50.
        for (int i = 0; i < 51; i++) {
            mResolver.insert(HistoryProviderHelper.URI_HISTORY,
                    new HistoryEntity(null, (long) i, "sun", "{}").translateToContentValues());
        }
        HistoryProviderHelper helper = HistoryProviderHelper.getInstance(mContext);
        helper.insert("scope", "{\"num\":\"2\"}");

        List<HistoryEntity> all = helper.getAllHistories();
        assertEquals(50, all.size());
        // the oldest rows went, the new one stays
        assertEquals("scope", helper.getPreHistories(1).get(0).getCateName());
        // The two rows with the oldest timestamps, 0 and 1, are the ones dropped: 52 rows minus 50
        // kept.
        assertFalse(all.stream().anyMatch(e -> e.getTimeStamp() == 0L));
        assertFalse(all.stream().anyMatch(e -> e.getTimeStamp() == 1L));
    }

    @Test
    public void historyKeepsTwoStylesOfOneCategoryAndOneRowForTheSame() {
        HistoryProviderHelper helper = HistoryProviderHelper.getInstance(mContext);
        helper.insert("scope", "{\"num\":\"2\",\"bg\":\"scope_b\"}");
        // Same category, different parameters: a second row is kept.
        helper.insert("scope", "{\"num\":\"4\",\"bg\":\"scope_c\"}");
        assertEquals(2, helper.getHistoryCount());
        // Parameters identical to an existing row add nothing, so the count stays at 2.
        helper.insert("scope", "{\"num\":\"2\",\"bg\":\"scope_b\"}");
        assertEquals(2, helper.getHistoryCount());
    }

    @Test
    public void aStoredRowWithoutParametersDoesNotStopTheNextInsert() {
        // Stores a row whose parameter text is empty. The helper's next insert must still add its
        // own row.
        mResolver.insert(HistoryProviderHelper.URI_HISTORY,
                new HistoryEntity(null, 1L, "scope", "").translateToContentValues());
        HistoryProviderHelper helper = HistoryProviderHelper.getInstance(mContext);
        helper.insert("scope", "{\"num\":\"2\"}");
        assertEquals(2, helper.getHistoryCount());
        // The newest row carries the inserted parameters unchanged.
        assertEquals("{\"num\":\"2\"}", helper.getPreHistories(1).get(0).getJsonParameter());
    }

    @Test
    public void themeRowsAreFoundAndDeletedByIdentity() {
        ThemeProviderHelper helper = ThemeProviderHelper.getInstance(mContext);
        helper.insert(new ThemeEntity(null, "theme-1", "clock_style", "{}", "dir1", "One", "first"));
        helper.insert(new ThemeEntity(null, "theme-2", "clock_style", "{}", "dir2", "Two", "second"));

        assertEquals("dir1", helper.getThemeByIdentity("theme-1").getThemeDirName());
        // Deletes using the entity read back from the table, then checks that the lookup by
        // identity finds nothing.
        helper.delete(helper.getThemeByIdentity("theme-1"));
        assertNull(helper.getThemeByIdentity("theme-1"));
        // Only the "theme-2" row is left.
        assertEquals(1, helper.getAllThemes().size());
    }

    @Test
    public void settingsProviderAnswersEachTipMethod() {
        Robolectric.setupContentProvider(SettingsProvider.class, "com.miui.aod.settings");
        Settings.Secure.putInt(mResolver, "doze_always_on", 1);

        // With AOD on, the mode tip is the "always show" string, under the key "modeTip".
        Bundle tip = mResolver.call(Uri.parse("content://com.miui.aod.settings"), "getAodModeTip", null, new Bundle());
        assertEquals(mContext.getString(R.string.aod_setting_always_show), tip.getString("modeTip"));

        Bundle showMode = mResolver.call(Uri.parse("content://com.miui.aod.settings"), "getShowModeTip", null, new Bundle());
        // The call's answer must match the static method the provider exposes.
        assertEquals(SettingsProvider.getShowModeTip(mContext), showMode.getString("modeTip"));
        assertNotNull(showMode.getString("modeTip"));
        // null extras get no answer
        assertNull(mResolver.call(Uri.parse("content://com.miui.aod.settings"), "getAodModeTip", null, null));

        // the thumbnail of the style in use is written as a PNG and handed out through the file provider
        Bundle thumbnail = mResolver.call(Uri.parse("content://com.miui.aod.settings"), "getThumbnail", null,
                new Bundle());
        // The answer carries a content URI under "uri", issued by the app's file provider.
        Uri uri = thumbnail.getParcelable("uri");
        assertEquals("com.miui.aod.fileprovider", uri.getAuthority());
        File png = new File(new File(mContext.getFilesDir(), "images"), "thumbnail.png");
        // The PNG must exist under files/images and be non-empty.
        assertTrue(png.length() > 0);
    }

    @Test
    public void superWallpaperClockImageDrawsItsFace() {
        Robolectric.setupContentProvider(SettingsProvider.class, "com.miui.aod.settings");
        Bundle extras = new Bundle();
        // The wallpaper's description is passed as JSON text under "super_wallpaper_bean".
        extras.putString("super_wallpaper_bean",
                "{\"aod_category\":\"super_wallpaper\",\"support_change_with_time\":1}");

        Bundle answer = mResolver.call(Uri.parse("content://com.miui.aod.settings"),
                "getClockImageForSuperWallpaper", null, extras);

        assertEquals("com.miui.aod.fileprovider", ((Uri) answer.getParcelable("uri")).getAuthority());
        // The clock face is written as clock_img.png beside the thumbnail, and must be non-empty.
        assertTrue(new File(new File(mContext.getFilesDir(), "images"), "clock_img.png").length() > 0);
    }

    @Test
    public void superWallpaperFallbackReturnsToTheLastHistoryStyle() {
        Robolectric.setupContentProvider(SuperWallpaperProvider.class, "com.miui.aod.superwallpaper");
        // Leaves one history row for scope, then marks super_wallpaper as the style in use.
        HistoryProviderHelper.getInstance(mContext).insert("scope", "{\"num\":\"3\"}");
        Settings.Secure.putString(mResolver, "aod_category_name", "super_wallpaper");

        mResolver.call(Uri.parse("content://com.miui.aod.superwallpaper"), "fallbackDefaultAod", null, null);

        // The fallback sets the category in use back to the history row's category.
        assertEquals("scope", Settings.Secure.getString(mResolver, "aod_category_name"));
    }

    @Test
    public void receiversActOnTheirActions() throws Exception {
        // the position the wallpaper sends is handed on as a sticky event
        new com.miui.aod.superwallpaper.SuperWallpaperReceiver().onReceive(mContext,
                new Intent("com.miui.miwallpaper.aod_init_positon").putExtra("aod_position", 321));
        assertEquals(321, org.greenrobot.eventbus.EventBus.getDefault()
                .getStickyEvent(com.miui.aod.superwallpaper.SuperWallpaperReceiver.PositionEvent.class).position);

        // the receiver the application registers passes the linkage action to its listeners (the static is
        // cleared first: it still holds the receiver an earlier test's application registered)
        java.lang.reflect.Field registered = AODApplicationReceiver.class.getDeclaredField("receiver");
        registered.setAccessible(true);
        registered.set(null, null);
        AODApplicationReceiver.register(mContext);
        String[] received = new String[1];
        // Captures the action in a one-element array, since a lambda cannot assign to a local
        // variable.
        AODApplicationReceiver.AODReceiverAction listener = (action, intent) -> received[0] = action;
        AODApplicationReceiver.addAction(listener);
        mContext.sendBroadcast(new Intent("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED"));
        // Runs the main looper, which delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Removed before the assertion so the listener does not stay registered for later tests,
        // even when the check fails.
        AODApplicationReceiver.removeAction(listener);
        assertEquals("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED", received[0]);
    }

    @Test
    public void themeReceiverImportsAThemeArchive() throws Exception {
        // Builds a zip named "aod" holding only aod_description.xml, which declares a
        // static_clock_style theme.
        File zip = new File(mContext.getCacheDir(), "aod");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("aod_description.xml"));
            out.write(("<MIUI_Theme_Values><theme_type>static_clock_style</theme_type>"
                    + "<theme_name>Test clock</theme_name></MIUI_Theme_Values>").getBytes());
            out.closeEntry();
        }

        new com.miui.aod.theme.ThemeReceiver().onReceive(mContext,
                new Intent().putExtra("theme_path", zip.getPath()).putExtra("identity", "theme-42"));
        // Polls until both the theme row for "theme-42" exists and the category in use is
        // clock_panel.
        StyleCategoriesTest.waitFor(() -> ThemeProviderHelper.getInstance(mContext).getThemeByIdentity("theme-42") != null
                && "clock_panel".equals(Settings.Secure.getString(mResolver, "aod_category_name")));

        ThemeEntity theme = ThemeProviderHelper.getInstance(mContext).getThemeByIdentity("theme-42");
        assertNotNull(theme);
        // The description file must sit in the theme's own folder under the theme root, named by
        // the row's themeDirName.
        assertTrue(new File(new File(ThemeUtils.getRootDir(mContext), theme.getThemeDirName()),
                "aod_description.xml").exists());
        assertEquals("clock_panel", Settings.Secure.getString(mResolver, "aod_category_name"));
    }

    @Test
    public void clearJobDeletesThemeFoldersNoRowNames() throws Exception {
        // Only keep_dir is named by a theme row. old_dir has no row, and it gets a file so it is
        // not an empty folder.
        ThemeProviderHelper.getInstance(mContext).insert(
                new ThemeEntity(null, "kept", "clock_style", "{}", "keep_dir", "Kept", ""));
        File root = new File(ThemeUtils.getRootDir(mContext));
        File keep = new File(root, "keep_dir");
        File old = new File(root, "old_dir");
        keep.mkdirs();
        old.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(old, "aod_description.xml"))) {
            out.write("<theme/>".getBytes());
        }

        ThemeResourceClearJobService service = Robolectric.setupService(ThemeResourceClearJobService.class);
        // The job is started with null parameters.
        service.onStartJob(null);
        // Polls up to 50 times, about one second, until old_dir is gone.
        for (int i = 0; i < 50 && old.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(keep.exists());
        // The folder no row names is deleted, while the named one stays.
        assertFalse(old.exists());
    }
}
