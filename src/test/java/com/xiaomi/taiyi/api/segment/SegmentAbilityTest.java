/*
 * Exercises SegmentAbility against a TaiyiAiService created in the same process. Before binding,
 * the test clears the singleton held in AIAbility's CORE field by reflection, then registers the
 * service for AICore's action and hands bindService its binder. isSupport and segment are queued
 * on one worker thread. This lets them wait for the connection while the test thread keeps idling
 * the main looper, until segment finishes or five seconds pass.
 */
package com.xiaomi.taiyi.api.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.xiaomi.taiyi.sdk.base.utils.SingletonHolder;
import com.xiaomi.taiyi.sdk.core.AIAbility;
import com.xiaomi.taiyi.sdk.core.AICore;
import com.xiaomi.taiyi.segment.data.SegmentResult;
import com.xiaomi.taiyi.service.TaiyiAiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * ImageSegmentHandler's first path (SegmentNewTask): off the main thread the ability asks the AI
 * service whether it may segment, then gets the subject and its bounds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentAbilityTest {

    @Test
    public void segmentsThroughTheAiService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: the AI core that an earlier test's process bound (to that test's service) is gone
        Field core = AIAbility.class.getDeclaredField("CORE");
        core.setAccessible(true);
        Field instance = SingletonHolder.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // CORE is static, hence get(null). Its SingletonHolder gets mInstance set to null before
        // the ability is created.
        instance.set(core.get(null), null);
        ComponentName service = new ComponentName(app.getPackageName(), TaiyiAiService.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        // The action must resolve to this component, and binding must return this binder; both are
        // registered before the ability exists.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AICore.ACTION_AI_SERVICE), info);
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(TaiyiAiService.class).create().get().onBind(null));

        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(20, 10, 40, 30, paint);

        SegmentAbility ability = new SegmentAbility(app);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // A single-thread executor runs tasks in submission order, so isSupport completes before
        // segment starts.
        Future<Boolean> support = worker.submit(ability::isSupport);
        Future<SegmentResult> result = worker.submit(() -> ability.segment(photo, false, true));
        // Five-second cap: if segment never finishes, the loop ends and result.get below fails
        // after one more second with a TimeoutException instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            // The service connection is delivered on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // shutdown lets queued work finish but accepts no new tasks; it does not interrupt the
        // worker.
        worker.shutdown();

        assertTrue(support.get(1, TimeUnit.SECONDS));
        SegmentResult segment = result.get(1, TimeUnit.SECONDS);
        // Pixel (30, 20) lies inside the blue square drawn over x 20..39 and y 10..29.
        assertEquals(Color.BLUE, segment.getBitmaps().get(0).getPixel(30, 20));
        float[] rect = segment.getRects().get(0);
        // The square starts at x 20 and is 20 pixels wide, so the first and third entries are both
        // 20.
        assertEquals("x, y, width, height", 20f, rect[0], 0f);
        assertEquals(20f, rect[2], 0f);
    }
}
