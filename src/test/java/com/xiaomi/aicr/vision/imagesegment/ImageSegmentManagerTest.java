package com.xiaomi.aicr.vision.imagesegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;

import com.xiaomi.aicr.access.AiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IImageSegmentService;
import com.xiaomi.aicr.vision.VisionAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's subject cut-out (ImageSegmentHandler's fallback path): the manager connects to the
 * AI service, its connection callback is told, and segment returns the subject.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSegmentManagerTest {

    @Test
    public void connectsAndCutsTheSubject() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"),
                Robolectric.buildService(AiCrCoreService.class).create().get().onBind(null));
        List<Integer> statuses = new ArrayList<>();
        ImageSegmentManager manager = new ImageSegmentManager(app, new AiServiceConnection() {
            @Override
            public void onServiceConnected(int connectStatus) {
                statuses.add(connectStatus);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Constants.STATUS_DEFINE.OK.ordinal()), statuses);
        assertTrue(manager.isConnected());

        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(20, 10, 40, 30, paint);

        SegmentResult result = manager.segment(photo, new VisionAttribute(false, true));
        Bitmap subject = (Bitmap) result.getBitmaps().get(0);
        assertEquals(Color.BLUE, subject.getPixel(30, 20));
        assertEquals("background cut away", 0, Color.alpha(subject.getPixel(5, 5)));
    }

    @Test
    public void releaseUnbindsTheManagerWhileAnotherStaysConnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"),
                Robolectric.buildService(AiCrCoreService.class).create().get().onBind(null));
        ImageSegmentManager released = new ImageSegmentManager(app, null);
        ImageSegmentManager stillInUse = new ImageSegmentManager(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stillInUse.isConnected());

        released.releaseConnect();
        List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
        assertTrue(unbound.contains(released));
        assertFalse(unbound.contains(stillInUse));
    }

    @Test
    public void modelsOfAServiceThatDiedReportMinusOne() {
        ImageSegmentManager manager = new ImageSegmentManager(RuntimeEnvironment.getApplication(), null);
        manager.mService = IImageSegmentService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        assertEquals(-1, manager.initPersonModel());
        assertEquals(-1, manager.initSkyModel());
    }
}
