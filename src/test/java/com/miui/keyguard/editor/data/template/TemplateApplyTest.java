/*
 * Drives template application end to end under Robolectric. setUp starts a fresh editor process
 * with a preset "classic" template, connects the wallpaper service and builds a path generator.
 * Each test then applies a wallpaper kind through EditorDataTestSupport helpers and checks the
 * resulting wallpaper types, previews and current-template files. The LOCK and HOME constants pick
 * which screen the wallpaper manager is asked about, and calls that must not run on the main
 * thread go through offMain. The super-wallpaper test registers its own content provider, whose
 * list of wallpapers grows between apply calls.
 */
package com.miui.keyguard.editor.data.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.android.thememanager.settings.superwallpaper.activity.data.SuperWallpaperSummaryData;
import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType;
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController;
import com.miui.miwallpaper.MiuiWallpaperManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** TemplateApi applies a template from the edit page, as the editor's apply button does. */
@RunWith(RobolectricTestRunner.class)
public class TemplateApplyTest {
    /**
     * Screen selectors passed to getMiuiWallpaperType and getMiuiWallpaperPreview; lock and home
     * are checked separately because the gallery test expects different types on each.
     */
    private static final int LOCK = 2;
    private static final int HOME = 1;

    private Context context;
    private MiuiWallpaperManager wallpaperManager;
    private TemplateFilePathGenerator paths;

    @Before
    public void setUp() throws Exception {
        // A fresh process and the "classic" preset come first, so every test starts from the same
        // template, which the first test later reads back as the current one.
        EditorDataTestSupport.startNewProcess();
        EditorDataTestSupport.addPresetTemplate("classic");
        context = RuntimeEnvironment.getApplication();
        wallpaperManager = EditorDataTestSupport.connectWallpaperService();
        paths = new TemplateFilePathGenerator(context);
    }

    @Test
    public void appliesAnImageTemplateFromTheEditPage() throws Exception {
        // The helper reports success with true; Color.RED is what the lock preview is expected to
        // show when pixel (1, 1) is sampled below.
        assertTrue(EditorDataTestSupport.applyFromEditPage("image", -1, Color.RED, null));

        // Lock and home get their own image wallpaper
        assertEquals("image", wallpaperManager.getMiuiWallpaperType(LOCK));
        assertEquals(Color.RED, wallpaperManager.getMiuiWallpaperPreview(LOCK).getPixel(1, 1));
        // Home shows green rather than the red passed above, so the home preview is not a copy of
        // the lock image.
        assertEquals(Color.GREEN, wallpaperManager.getMiuiWallpaperPreview(HOME).getPixel(1, 1));
        // The template's files are the current template's
        for (TemplateFileType type : new TemplateFileType[] {TemplateFileType.WALLPAPER,
                TemplateFileType.WALLPAPER_HOME, TemplateFileType.SMALL_SCREENSHOT,
                TemplateFileType.SMALL_WALLPAPER_SCREENSHOT}) {
            // The type name is the assertion message, so a failure names which of the four
            // current-template files is missing.
            assertTrue(type.name(), new File(paths.generateCurrentTemplateFilePath(type)).isFile());
        }
        // The lockscreen clock's template id must still be "classic", the preset added in setUp;
        // offMain runs the lookup off the main thread and hands back its value.
        assertEquals("classic", EditorDataTestSupport.offMain(() -> TemplateApi.Companion.getInstance(context)
                .getCurrentTemplateConfigInternal(false).getLockscreenInfo().getClockInfo().getTemplateId()));
    }

    @Test
    public void appliesAGalleryWallpaperThroughTheGallery() throws Exception {
        // The lock screen gallery (loop type 0: lock only) is installed
        PackageInfo gallery = new PackageInfo();
        // Registering a package under this name makes the package manager report the gallery as
        // installed, and the lock screen then takes the gallery type below.
        gallery.packageName = "com.mfashiongallery.emag";
        shadowOf(context.getPackageManager()).installPackage(gallery);

        assertTrue(EditorDataTestSupport.applyFromEditPage("gallery", 0, Color.RED, null));

        assertEquals("gallery", wallpaperManager.getMiuiWallpaperType(LOCK));
        // Only the lock screen goes to the gallery; home stays a plain image, matching the
        // lock-only loop type.
        assertEquals("image", wallpaperManager.getMiuiWallpaperType(HOME));
        // The gallery gets the picked file and its crop, where the provider serves them
        assertTrue(new File(paths.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_COPIED)).isFile());
        assertTrue(new File(paths.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_CROPPED)).isFile());
    }

    @Test
    public void appliesASuperWallpaperInstalledAfterTheFirstWasApplied() throws Exception {
        // The provider answers on this authority, so the controller's queries for installed super
        // wallpapers reach the test's ids list.
        SuperWallpaperProvider provider = Robolectric.setupContentProvider(SuperWallpaperProvider.class,
                "com.miui.miwallpaper.resource.wallpaper");
        provider.ids.add("earth");
        WallpaperController controller = EditorDataTestSupport.offMain(() -> WallpaperController.Companion.getInstance(context));
        // The block returns null because offMain expects a value; applying "earth" first leaves
        // the controller with a list that does not yet contain "mars".
        EditorDataTestSupport.offMain(() -> { controller.applySuperWallpaper("earth", context, false); return null; });
        // The theme store installs another super wallpaper, which the user then applies
        provider.ids.add("mars");
        // "mars" exists only from this point, so it is found only if the controller asks the
        // provider again instead of reusing the list from the first apply.
        EditorDataTestSupport.offMain(() -> { controller.applySuperWallpaper("mars", context, false); return null; });

        assertEquals("super", wallpaperManager.getMiuiWallpaperType(LOCK));
    }

    /** The theme's list of installed super wallpapers, as it is at each call. */
    public static class SuperWallpaperProvider extends ContentProvider {
        /**
         * Tests add ids between apply calls, and call reads this list afresh on each invocation,
         * so later additions are visible.
         */
        final List<String> ids = new ArrayList<>();

        /**
         * Ignores method, arg and extras and returns every current id as summary data under the
         * one result key; for ids "earth" and "mars" the array holds two entries.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelableArray("result_super_wallpaper_data",
                    ids.stream().map(SuperWallpaperProvider::summary).toArray(SuperWallpaperSummaryData[]::new));
            return result;
        }

        /**
         * Builds a summary by writing raw values into a parcel and reading them back through the
         * class's own CREATOR; the id fills the first two strings and the prefixed fourth one, and
         * createFromParcel reads the values in the order written here.
         */
        private static SuperWallpaperSummaryData summary(String id) {
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(0);
            for (int i = 0; i < 4; i++) {
                parcel.writeFloat(0f);
            }
            for (String text : new String[] {id, id, "", "com.miui.miwallpaper." + id, null}) {
                parcel.writeString(text);
            }
            parcel.writeParcelable(null, 0);
            parcel.writeByte((byte) 1);
            parcel.writeByte((byte) 1);
            parcel.writeParcelable(null, 0);
            // Rewinding is needed because writing leaves the position at the end, where
            // createFromParcel would find nothing to read.
            parcel.setDataPosition(0);
            return SuperWallpaperSummaryData.CREATOR.createFromParcel(parcel);
        }

        /**
         * Only call serves data; the other operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
