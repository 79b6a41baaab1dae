/*
 * Exercises the image-segmentation manager against an in-process AI core service under Robolectric
 * with native graphics, so drawn bitmaps hold real pixels. The connection tests register the
 * service's onBind binder for its component name and idle the main looper so connection callbacks
 * run before the assertions. Other tests give the manager a binder that always fails, round-trip a
 * VisionObject through a Parcel, and drive the download listener and callback stubs both by a
 * direct call and by a raw transact.
 */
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
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.aicr.access.AiCrCoreService;
import com.xiaomi.aicr.IDownloadCallback;
import com.xiaomi.aicr.IDownloadListener;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IImageSegmentService;
import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.VisionObject;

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
 * AI service, its connection callback is told, and segment returns the subject. Also the AI
 * SDK's parcels and its download binders within one process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSegmentManagerTest {

    @Test
    public void connectsAndCutsTheSubject() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to this component now yields the service's own binder, so the manager talks to
        // the service in the same process.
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
        // Connection callbacks are posted to the main looper; idling it delivers them, so statuses
        // is filled only after this line.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback carrying the OK ordinal is expected; a second connect report would
        // lengthen the list and fail the comparison.
        assertEquals(List.of(Constants.STATUS_DEFINE.OK.ordinal()), statuses);
        assertTrue(manager.isConnected());

        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // The photo is 60×40 white with a blue 20×20 square from (20,10) to (40,30): (30,20) lies
        // inside the square and (5,5) well outside it.
        new Canvas(photo).drawRect(20, 10, 40, 30, paint);

        SegmentResult result = manager.segment(photo, new VisionAttribute(false, true));
        // The subject comes back as the first bitmap, keeping the square's blue while its
        // background pixels become fully transparent.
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
        // Both managers pass null for the callback and bind the same component; the second must
        // stay connected after the first is released.
        ImageSegmentManager released = new ImageSegmentManager(app, null);
        ImageSegmentManager stillInUse = new ImageSegmentManager(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stillInUse.isConnected());

        released.releaseConnect();
        // The managers themselves are the ServiceConnections handed to bind, so the released one
        // appears in the unbound list and the other does not.
        List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
        assertTrue(unbound.contains(released));
        assertFalse(unbound.contains(stillInUse));
    }

    @Test
    public void modelsOfAServiceThatDiedReportMinusOne() {
        ImageSegmentManager manager = new ImageSegmentManager(RuntimeEnvironment.getApplication(), null);
        // A plain Binder carries no local interface, so asInterface wraps it in a remote proxy,
        // and each transaction through it throws DeadObjectException as a service whose process
        // has died would.
        manager.mService = IImageSegmentService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        // Both init calls absorb the failure and return -1 rather than letting the exception
        // through.
        assertEquals(-1, manager.initPersonModel());
        assertEquals(-1, manager.initSkyModel());
    }

    @Test
    public void aPlainVisionObjectComesBackFromItsParcel() {
        Parcel parcel = Parcel.obtain();
        new VisionObject(new VisionAttribute(false, true)).writeToParcel(parcel, 0);
        // The trailing 7 checks that reading consumes exactly what writeToParcel wrote; reading
        // too many or too few bytes would shift the next readInt off 7.
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        VisionObject read = VisionObject.CREATOR.createFromParcel(parcel);
        // The exact class is compared, so the CREATOR must give back a plain VisionObject rather
        // than any other type.
        assertEquals(VisionObject.class, read.getClass());
        assertEquals("the next value", 7, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void downloadReportsReachACallbackInTheSameProcess() throws RemoteException {
        List<String> reports = new ArrayList<>();
        // Only onDownloadComplete records anything, and reports keeps the paths in call order.
        IDownloadCallback.Stub callback = new IDownloadCallback.Stub() {
            public void onProgressUpdate(int progress) {}
            public void onDownloadComplete(String filePath) { reports.add(filePath); }
            public void onError(int errorCode) {}
            public void onDownloadStateChanged(int state) {}
        };
        IDownloadListener.Stub listener = new IDownloadListener.Stub() {
            public void download(String pkg, String version, IDownloadCallback cb) throws RemoteException {
                // Completes at once by reporting pkg and version joined by a slash, so "a" and "1"
                // give "a/1".
                cb.onDownloadComplete(pkg + "/" + version);
            }
            public boolean deleteFile(String pkg) { return false; }
            public void startDownload(String pkg) {}
            public void pauseDownload(String pkg) {}
            public void resumeDownload(String pkg) {}
            public void cancelDownload(String pkg) {}
            public int getDownloadStatus(String pkg) { return 0; }
            public void removeTask(String pkg) {}
            public boolean checkVersion(String plugin, int versionCode) { return false; }
            public String getLocalVersion(String plugin) { return ""; }
            public String getCloudVersion(String plugin) { return ""; }
        };
        // ResourceManager's conversion of the bound binder.
        IDownloadListener.Stub.asInterface(listener).download("a", "1", callback);
        // A download call sent to the listener's binder, carrying the callback's binder.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the listener's descriptor, or the stub rejects the call before it
        // reaches download.
        data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
        data.writeString("b");
        data.writeString("2");
        // In the same process the callback binder is read back as the local stub itself, so
        // onDownloadComplete runs directly on it.
        data.writeStrongBinder(callback);
        // The stub dispatches this code to download, which reads the two strings and the binder in
        // the order they were written.
        listener.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // Both parcels can be recycled here because the in-process transact has already returned.
        data.recycle();
        reply.recycle();
        // The direct call runs first and the transacted one second, so the order is "a/1" then
        // "b/2".
        assertEquals(List.of("a/1", "b/2"), reports);
    }
}
