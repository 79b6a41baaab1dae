package com.miui.keyguard.editor.data.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.bean.ClockInfo;
import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.bean.HomeConfig;
import com.miui.keyguard.editor.data.bean.ScreenshotSource;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguard.editor.data.bean.WallpaperInfo;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType;
import com.miui.keyguard.editor.utils.GsonSingletonKt;
import com.miui.miwallpaper.MiuiWallpaperManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** TemplateApi applies a template from the edit page, as the editor's apply button does. */
@RunWith(RobolectricTestRunner.class)
public class TemplateApplyTest {
    private static final int LOCK = 2;
    private static final int HOME = 1;

    private Context context;
    private MiuiWallpaperManager wallpaperManager;
    private TemplateFilePathGenerator paths;

    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A wallpaper as the edit page describes it: its picked file, type, crop and screen. */
    private WallpaperInfo wallpaper(String type, File source, String infoType, int loopType) {
        return GsonSingletonKt.getGSON_SINGLETON().fromJson("{\"source\":\"" + source
                + "\",\"originResourcePath\":\"" + source + "\",\"resourceType\":\"" + type
                + "\",\"infoType\":\"" + infoType + "\",\"extraInfo\":{\"loopType\":" + loopType + "},"
                + "\"positionInfo\":{\"left\":0,\"top\":0,\"right\":32,\"bottom\":48,"
                + "\"matrixArr\":[1,0,0,0,1,0,0,0,1]}}", WallpaperInfo.class);
    }

    private File picked(String name, int color) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private boolean applyFromEditPage(String lockType, int loopType) throws Exception {
        WallpaperInfo lock = wallpaper(lockType, picked("lock.png", Color.RED), "LOCK_WALLPAPER", loopType);
        WallpaperInfo home = wallpaper("image", picked("home.png", Color.GREEN), "HOME_WALLPAPER", -1);
        ClockInfo clock = new ClockInfo();
        clock.setTemplateId("classic");
        CommonConfig config = new CommonConfig(null, 1_700_000_000_000L, 3,
                new TemplateConfig(3, clock, null, lock, null, null, null, "classic", null, 0, 0),
                new HomeConfig(0, home, null, 0));
        ScreenshotSource screenshots = new ScreenshotSource(bitmap(Color.BLUE), null, null, bitmap(Color.CYAN),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        TemplateApi api = TemplateApi.Companion.getInstance(context);
        return EditorDataTestSupport.offMain(() -> (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> api.applyEditPageTemplate(config, screenshots, bitmap(Color.RED),
                        bitmap(Color.GREEN), null, -1L, true, false, false, false, true, continuation)));
    }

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
        assertTrue(applyFromEditPage("image", -1));

        // Lock and home get their own image wallpaper
        assertEquals("image", wallpaperManager.getMiuiWallpaperType(LOCK));
        assertEquals(Color.RED, wallpaperManager.getMiuiWallpaperPreview(LOCK).getPixel(1, 1));
        assertEquals(Color.GREEN, wallpaperManager.getMiuiWallpaperPreview(HOME).getPixel(1, 1));
        // The template's files are the current template's
        for (TemplateFileType type : new TemplateFileType[] {TemplateFileType.WALLPAPER,
                TemplateFileType.WALLPAPER_HOME, TemplateFileType.SMALL_SCREENSHOT,
                TemplateFileType.SMALL_WALLPAPER_SCREENSHOT}) {
            assertTrue(type.name(), new File(paths.generateCurrentTemplateFilePath(type)).isFile());
        }
        assertEquals("classic", EditorDataTestSupport.offMain(() -> TemplateApi.Companion.getInstance(context)
                .getCurrentTemplateConfigInternal(false).getLockscreenInfo().getClockInfo().getTemplateId()));
    }

    @Test
    public void appliesAGalleryWallpaperThroughTheGallery() throws Exception {
        // The lock screen gallery (loop type 0: lock only) is installed
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.mfashiongallery.emag";
        shadowOf(context.getPackageManager()).installPackage(gallery);

        assertTrue(applyFromEditPage("gallery", 0));

        assertEquals("gallery", wallpaperManager.getMiuiWallpaperType(LOCK));
        assertEquals("image", wallpaperManager.getMiuiWallpaperType(HOME));
        // The gallery gets the picked file and its crop, where the provider serves them
        assertTrue(new File(paths.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_COPIED)).isFile());
        assertTrue(new File(paths.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_CROPPED)).isFile());
    }
}
