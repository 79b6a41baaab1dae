/*
 * Checks that ICUManager takes a zone's city name from the settings app's zone provider, using a
 * provider registered under that authority that answers one row per query. cityOf calls loadCity
 * and polls the main looper until the callback fills a reference, so each check waits for the
 * asynchronous answer.
 */
package com.miui.aod.icu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** City names of the clock's zones come from the system settings' zone provider. */
@RunWith(RobolectricTestRunner.class)
public class ICUManagerTest {

    /** The system settings' side (another app's provider): the home zone and the second (dual) zone. */
    public static class ZoneProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Every query returns one row with both columns, whatever the projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"zone_timename", "zone_displayname"});
            // The URI path picks the row: a path ending in /dual_zone_info gives an empty time
            // name with "London", any other path gives "Beijing".
            if (uri.getPath().endsWith("/dual_zone_info")) {
                cursor.addRow(new Object[]{"", "London"});
            } else {
                cursor.addRow(new Object[]{"Beijing", "China Standard Time"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String cityOf(Context context, TimeZone zone) throws InterruptedException {
        AtomicReference<String> city = new AtomicReference<>();
        // The callback stores the name; a null name keeps the loop polling until it gives up.
        ICUManager.INSTANCE.loadCity(context, zone, city::set);
        // The query runs on an io thread; the answer comes back through the main looper.
        for (int i = 0; i < 500 && city.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return city.get();
    }

    @Test
    public void zoneNamesComeFromTheSettingsProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registered under the settings provider's authority, so ICUManager's queries reach this
        // class.
        Robolectric.setupContentProvider(ZoneProvider.class,
                "com.android.settings.provider.MiuiSettingsDataProvider");
        assertEquals("Beijing", cityOf(context, TimeZone.getDefault()));
        // An empty time name falls back to the display name.
        String other = "Europe/London".equals(TimeZone.getDefault().getID()) ? "Asia/Tokyo" : "Europe/London";
        assertEquals("London", cityOf(context, TimeZone.getTimeZone(other)));
    }
}
