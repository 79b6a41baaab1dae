/*
 * Drives MiuiWallpaperManager end to end inside Robolectric. The manager's service is made
 * resolvable and bindable, and init hands back a ready manager once the main looper runs. An
 * applier built on that manager then stores a bitmap for target 2. A registered callback records
 * each change as type@which, and the manager's getters report the type, effect id, stored file and
 * a deep or light flag per screen part. The manager's state is static, so staticDestroy in
 * tearDown keeps one test's binding from reaching the next.
 */
package com.miui.miwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperColors;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.miui.miwallpaper.service.MiuiWallpaperManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The editor applies a lock-screen wallpaper through the manager; listeners hear of it and the
 * display reads back its type and the colours of its parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiuiWallpaperManagerTest {

    @After
    public void tearDown() {
        MiuiWallpaperManager.staticDestroy();
    }

    @Test
    public void appliedWallpaperIsToldAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        // the Application bound the service at its start, before the test gave the service's binder
        MiuiWallpaperManager.staticDestroy();
        ComponentName service = new ComponentName(app.getPackageName(), MiuiWallpaperManagerService.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        // Two registrations are made: an intent with the manager's action resolves to this
        // component, and binding that component yields the binder of a freshly created service
        // instance.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MiuiWallpaperManager.ACTION_WALLPAPER_MANAGER_SERVICE), info);
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(MiuiWallpaperManagerService.class).create().get().onBind(null));

        MiuiWallpaperManager[] ready = new MiuiWallpaperManager[1];
        MiuiWallpaperManager.init(app, manager -> ready[0] = manager);
        // Robolectric delivers the service connection only when the main looper runs, so ready[0]
        // is read only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        MiuiWallpaperManager manager = ready[0];
        assertNotNull("initialized", manager);

        List<String> changes = new ArrayList<>();
        // The listener is registered with 2, the same value the apply below passes to which.
        // Exactly one change, image@2, is expected from that apply.
        manager.registerWallpaperChangeListener(new IMiuiWallpaperManagerCallback.Stub() {
            @Override
            public void onWallpaperChanged(WallpaperColors colors, String type, int which) {
                changes.add(type + "@" + which);
            }

            @Override
            public void onWallpaperFirstFrameRendered(int which) {
            }

            @Override
            public void onDrawFrameEnd() {
            }

            @Override
            public void onPartColorComputeComplete(Map colorMap, Map rectMap, int which) {
            }
        }, 2);

        // Light behind the classic clock (rows 50..316), dark below.
        Bitmap wallpaper = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // White covers rows 0..329 and black covers rows 330..479. The fingerprint part is
        // therefore expected to fall in the dark band.
        new Canvas(wallpaper).drawRect(0, 0, 320, 330, paint);
        // The changes list is checked straight after apply with no looper idle, so the listener
        // must already have been told by the time apply returns true.
        assertTrue(new MiuiWallpaperManager.WallpaperApplierBuilder(manager).clockStyleType("classic")
                .clockTypeInfo(new int[]{-1, -1}).which(2).image(wallpaper).effectId(3).apply());

        assertEquals(List.of("image@2"), changes);
        assertEquals("image", manager.getMiuiWallpaperType(2));
        assertEquals(3, manager.getEffectId(2));
        // The stored image must exist as a regular file at the path the manager reports for target
        // 2.
        assertTrue(new File(manager.getMiuiWallpaperPath(null, 2, false, false)).isFile());
        Map<String, Integer> deep = manager.getMiuiLockPartWallpaperIsDeep(2, true, null);
        // In this map, keyed by part name, 0 marks a light part and 1 a dark one.
        assertEquals("light behind the clock", Integer.valueOf(0), deep.get("clock_style_rect"));
        assertEquals("dark below", Integer.valueOf(1), deep.get("icon_fingerprint_rect"));
    }
}
