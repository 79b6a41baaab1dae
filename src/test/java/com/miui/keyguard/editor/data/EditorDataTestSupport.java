package com.miui.keyguard.editor.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.miui.keyguard.editor.data.bean.ClockInfo;
import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.bean.HomeConfig;
import com.miui.keyguard.editor.data.bean.ScreenshotSource;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguard.editor.data.bean.WallpaperInfo;
import com.miui.keyguard.editor.utils.GsonSingletonKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import java.io.File;
import java.io.FileOutputStream;
import android.os.Environment;
import android.os.Looper;

import com.miui.keyguard.editor.EditorApplicationProxy;
import com.miui.keyguard.editor.EditorTestSupport;
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplate;
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplateKt;
import com.miui.keyguard.editor.data.db.EditorDatabase;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.data.template.TemplateBackupApi;
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController;
import com.miui.keyguard.editor.homepage.model.CrossListPreloader;
import com.miui.keyguard.editor.utils.ClickUtil;
import com.miui.keyguard.editor.utils.task.Task;
import com.miui.keyguard.editor.viewmodel.ApplyStatusManager;

import com.miui.miwallpaper.MiuiWallpaperManager;
import com.miui.miwallpaper.service.MiuiWallpaperManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each Robolectric test gets a fresh application (and data folder), but the editor keeps its
 * per-process singletons in statics that outlive a test: they are dropped here, as a new process
 * would start without them.
 */
public final class EditorDataTestSupport {
    private static CrossListPreloader preloadTaken;

    private EditorDataTestSupport() {
    }

    public static void startNewProcess() throws Exception {
        // Robolectric's native graphics look up their java.nio classes on the first pixel copy; done on one of
        // the editor's worker threads while another test's work winds down, that lookup can fail and abort
        // the JVM, so the first copy is made here on the test thread
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        CrossListPreloader preloader = (CrossListPreloader) swap(EditorApplicationProxy.class, "crossListPreloader");
        if (preloader != null) {
            // Its tasks hold their results until the editor's home page takes them
            preloader.takeThirdPartyThemeTemplate();
            preloader.takeCurrentTemplate();
            preloader.takeAllHistoryTemplates();
            preloader.takePresetTemplates();
        }
        finishBackgroundTasks();
        EditorDatabase database = (EditorDatabase) swap(EditorDatabase.class, "instance");
        if (database != null) {
            database.close();
        }
        swap(TemplateApi.Companion.getClass(), "mInstance");
        swap(TemplateBackupApi.Companion.getClass(), "INSTANCE");
        swap(WallpaperController.class, "instance");
        // an earlier test's screens may still be loading in the background: they get this process's database and
        // template store, not new ones made on that test's files
        EditorDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        TemplateApi.Companion.getInstance(RuntimeEnvironment.getApplication());
        ApplyStatusManager.INSTANCE.updateStatus(0);
        // the tap throttles' last tap times belong to the earlier test's clock, which starts near 0 again:
        // a new process has seen no tap within the throttle's 500 ms
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -500L);
        Field lastHistoryClick = Class.forName("com.miui.keyguard.editor.history.common.ViewExtKt").getDeclaredField("lastTime");
        lastHistoryClick.setAccessible(true);
        lastHistoryClick.setLong(null, 0L);
    }

    /**
     * Work that an earlier test left on the editor's background pool (a preload, a wallpaper
     * save) would otherwise run against this test's singletons and files: it ends with its process.
     */
    private static void finishBackgroundTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Task.getPool();
        for (int wait = 0; wait < 100 && (pool.getActiveCount() > 0 || hasDueTask(pool)); wait++) {
            Thread.sleep(50);
        }
    }

    private static boolean hasDueTask(ThreadPoolExecutor pool) {
        for (Runnable task : pool.getQueue()) {
            if (!(task instanceof Delayed) || ((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device's preset templates (read from the system's wallpaper folder, which Robolectric
     * lacks) enter the preset table under their name; history of other templates counts as invalid
     * and is pruned by the editor's preload.
     */
    public static void addPresetTemplate(String name) throws Exception {
        EditorDatabase database = EditorDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        offMain(() -> {
            database.getPresetTemplateDao().insertAll(List.of(new DatabasePresetTemplate(
                    name, name, 0, DatabasePresetTemplateKt.PRESET_VERSION, null)));
            return null;
        });
    }

    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A wallpaper as the edit page describes it: its picked file, type, crop and screen. */
    private static WallpaperInfo wallpaper(String type, File source, String infoType, int loopType) {
        return GsonSingletonKt.getGSON_SINGLETON().fromJson("{\"source\":\"" + source
                + "\",\"originResourcePath\":\"" + source + "\",\"resourceType\":\"" + type
                + "\",\"infoType\":\"" + infoType + "\",\"extraInfo\":{\"loopType\":" + loopType + "},"
                + "\"positionInfo\":{\"left\":0,\"top\":0,\"right\":32,\"bottom\":48,"
                + "\"matrixArr\":[1,0,0,0,1,0,0,0,1]}}", WallpaperInfo.class);
    }

    private static File picked(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The editor's process (storage mounted) with one template saved: a template applied from the edit page is saved
     * to history when the next one, the current one, is applied.
     */
    public static Application saveATemplate() throws Exception {
        ShadowApplication.setProcessName("com.miui.aod:keyguardeditor");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = EditorTestSupport.startNewEditorProcess();
        assertTrue(applyFromEditPage("image", -1, Color.RED, "saved"));
        assertTrue(applyFromEditPage("image", -1, Color.BLUE, "current"));
        return app;
    }

    /**
     * The edit page's apply: a classic clock (with the signature, where one is given), the picked lock
     * wallpaper of the given type, loop type and colour, a green image for home.
     */
    public static boolean applyFromEditPage(String lockType, int loopType, int lockColor, String signature)
            throws Exception {
        takeStartPreload();
        WallpaperInfo lock = wallpaper(lockType, picked("lock-" + Integer.toHexString(lockColor) + ".png", lockColor),
                "LOCK_WALLPAPER", loopType);
        WallpaperInfo home = wallpaper("image", picked("home.png", Color.GREEN), "HOME_WALLPAPER", -1);
        ClockInfo clock = new ClockInfo();
        clock.setTemplateId("classic");
        if (signature != null) {
            clock.setClassicSignature(signature);
        }
        CommonConfig config = new CommonConfig(null, 1_700_000_000_000L, 3,
                new TemplateConfig(3, clock, null, lock, null, null, null, "classic", null, 0, 0),
                new HomeConfig(0, home, null, 0));
        ScreenshotSource screenshots = new ScreenshotSource(bitmap(Color.BLUE), null, null, bitmap(Color.CYAN),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        TemplateApi api = TemplateApi.Companion.getInstance(RuntimeEnvironment.getApplication());
        return offMain(() -> (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> api.applyEditPageTemplate(config, screenshots, bitmap(lockColor),
                        bitmap(Color.GREEN), null, -1L, true, false, false, false, true, continuation)));
    }

    /**
     * The edit page opens from the editor's home page, which first takes the start's preloaded current
     * template: reading it writes that template's wallpaper info back, which would overwrite a template
     * applied meanwhile.
     */
    private static void takeStartPreload() throws Exception {
        CrossListPreloader preloader = EditorApplicationProxy.Companion.getCrossListPreloader();
        if (preloader == null || preloader == preloadTaken) {
            return;
        }
        preloadTaken = preloader;
        Field current = CrossListPreloader.class.getDeclaredField("currentTemplateBean");
        current.setAccessible(true);
        for (int wait = 0; wait < 100 && current.get(preloader) == null; wait++) {
            Thread.sleep(50);
        }
        java.util.concurrent.SynchronousQueue<?> queue = (java.util.concurrent.SynchronousQueue<?>) current.get(preloader);
        if (queue != null) {
            queue.poll(10, TimeUnit.SECONDS);
        }
    }

    /** Runs work on a worker thread, as the app's callers do: Room refuses the main thread. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Robolectric binds no service by itself: the app's wallpaper service (manifest action
     * com.miui.miwallpaper.action.WALLPAPER_MANAGER_SERVICE) is handed to its binding, and the
     * manager is connected on the main thread as the application's start does.
     */
    public static MiuiWallpaperManager connectWallpaperService() {
        Application app = RuntimeEnvironment.getApplication();
        MiuiWallpaperManager.staticDestroy();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MiuiWallpaperManagerService.class),
                Robolectric.buildService(MiuiWallpaperManagerService.class).create().get().onBind(null));
        MiuiWallpaperManager.init(app, manager -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return MiuiWallpaperManager.getInstance();
    }

    private static Object swap(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
