/*
 * Checks under Robolectric that the application built from the manifest is AODApplication, that it
 * stored itself in sInstance, and that its start-up registered an AODApplicationReceiver. The
 * BeforeClass step clears the receiver's static field by reflection before this class's test runs.
 */
package com.miui.aod;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.miui.aod.settings.AODApplicationReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AODApplicationTest {

    /**
     * The receiver is one per process (static); Robolectric keeps statics between test classes while it creates a
     * new Application for each test, so forget the one an earlier test's Application registered.
     */
    @BeforeClass
    public static void forgetReceiverOfEarlierApplication() throws Exception {
        // Looks the field up by the name receiver, so renaming that field breaks this step with
        // NoSuchFieldException.
        java.lang.reflect.Field receiver = AODApplicationReceiver.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        // A null target sets the static field.
        receiver.set(null, null);
    }

    @Test
    public void manifestApplicationStartsWithTheMainProcessDelegate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AODApplication);
        assertSame(app, AODApplication.sInstance);
        // AODApplicationDelegate.onCreateAfterSuper ends by registering the app's receiver
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // ORs over every registered receiver, so one AODApplicationReceiver among them is
            // enough.
            registered |= wrapper.getBroadcastReceiver() instanceof AODApplicationReceiver;
        }
        assertTrue(registered);
    }
}
