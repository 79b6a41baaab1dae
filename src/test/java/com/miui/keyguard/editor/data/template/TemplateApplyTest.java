/*
 * Applies templates through TemplateApi the way the edit page's apply button does, then checks the
 * wallpaper manager and the current template's files. setUp resets the process, adds the "classic"
 * preset row and connects the wallpaper service before any apply, since the apply writes through
 * that connection. One test applies plain images on both screens. The other installs the gallery
 * package so a "gallery" lock wallpaper goes through it while home stays an image.
 */
package com.miui.keyguard.editor.data.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;

import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType;
import com.miui.miwallpaper.MiuiWallpaperManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** TemplateApi applies a template from the edit page, as the editor's apply button does. */
@RunWith(RobolectricTestRunner.class)
public class TemplateApplyTest {
    /**
     * Screen flags as MiuiWallpaperManager takes them; 1 | 2 selects both screens.
     */
    private static final int LOCK = 2;
    private static final int HOME = 1;

    private Context context;
    private MiuiWallpaperManager wallpaperManager;
    private TemplateFilePathGenerator paths;

    @Before
    public void setUp() throws Exception {
        EditorDataTestSupport.startNewProcess();
        EditorDataTestSupport.addPresetTemplate("classic");
        context = RuntimeEnvironment.getApplication();
        wallpaperManager = EditorDataTestSupport.connectWallpaperService();
        paths = new TemplateFilePathGenerator(context);
    }

    @Test
    public void appliesAnImageTemplateFromTheEditPage() throws Exception {
        assertTrue(EditorDataTestSupport.applyFromEditPage("image", -1, Color.RED, null));

        // Lock and home get their own image wallpaper
        assertEquals("image", wallpaperManager.getMiuiWallpaperType(LOCK));
        // A pixel near the preview's corner shows which picked colour reached each screen: red on
        // lock, green on home.
        assertEquals(Color.RED, wallpaperManager.getMiuiWallpaperPreview(LOCK).getPixel(1, 1));
        assertEquals(Color.GREEN, wallpaperManager.getMiuiWallpaperPreview(HOME).getPixel(1, 1));
        // The template's files are the current template's
        for (TemplateFileType type : new TemplateFileType[] {TemplateFileType.WALLPAPER,
                TemplateFileType.WALLPAPER_HOME, TemplateFileType.SMALL_SCREENSHOT,
                TemplateFileType.SMALL_WALLPAPER_SCREENSHOT}) {
            assertTrue(type.name(), new File(paths.generateCurrentTemplateFilePath(type)).isFile());
        }
        // Read on a worker thread, as the editor allows template reads only off the main thread;
        // the applied clock must come back as classic.
        assertEquals("classic", EditorDataTestSupport.offMain(() -> TemplateApi.Companion.getInstance(context)
                .getCurrentTemplateConfigInternal(false).getLockscreenInfo().getClockInfo().getTemplateId()));
    }

    @Test
    public void appliesAGalleryWallpaperThroughTheGallery() throws Exception {
        // The lock screen gallery (loop type 0: lock only) is installed
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.mfashiongallery.emag";
        // A PackageInfo with only the package name is enough for the package manager to report it
        // as installed.
        shadowOf(context.getPackageManager()).installPackage(gallery);

        assertTrue(EditorDataTestSupport.applyFromEditPage("gallery", 0, Color.RED, null));

        assertEquals("gallery", wallpaperManager.getMiuiWallpaperType(LOCK));
        assertEquals("image", wallpaperManager.getMiuiWallpaperType(HOME));
        // The gallery gets the picked file and its crop, where the provider serves them
        assertTrue(new File(paths.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_COPIED)).isFile());
        assertTrue(new File(paths.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_CROPPED)).isFile());
    }
}
