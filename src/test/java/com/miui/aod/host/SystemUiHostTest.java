package com.miui.aod.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import com.miui.aod.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import org.robolectric.RuntimeEnvironment;

import com.miui.aod.AODView;
import com.miui.aod.DozeHost;
import com.miui.aod.category.FlipLinkageClockCategoryInfoKt;
import com.miui.aod.db.NotificationProvider;
import com.miui.aod.doze.DozeMachine;
import com.miui.aod.doze.DozeServicePluginImpl;
import com.miui.aod.doze.SettingsHolder;
import com.miui.aod.doze.WakeupForPickupController;
import com.miui.aod.flip.ConstraintSetExtKt;
import com.miui.aod.flip.Ids;
import com.miui.aod.util.BatteryController;
import com.miui.aod.util.BatteryStatus;
import com.miui.aod.util.PowerSaveModeManager;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.Direction;
import com.miui.aod.widget.SignatureAodView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The start command of the always-on display: the system UI stand-in loads the plug-in, starts the
 * dream, passes a few actions, writes a PNG of what the container shows and stops the dream.
 * Run with: mvn -B -o -q -pl build/app -am test -DtestInclude='com/miui/aod/host/**'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemUiHostTest {

    private SystemUiHost mHost;
    private Context mPluginContext;

    /** The dream ends with each test, as the system UI ends it before the next one starts. */
    @After
    public void stopDreaming() {
        if (mHost != null) {
            mHost.stopDreaming();
        }
    }

    /** The host as the system UI runs it, with the always-on display switched on, dreaming. */
    private SystemUiHost startedHost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each test is a fresh system UI process: Robolectric keeps statics between tests.
        forget(DozeServicePluginImpl.class, "hasInit", false);
        forget(BatteryController.class, "sInstance", null);
        forget(PowerSaveModeManager.class, "sInstance", null);
        forget(SettingsHolder.class, "sInstance", null);
        forget(Class.forName("com.miui.aod.doze.SettingsHolder$UserReceiver"), "userInstance", null);
        AODSettings.setSmartCoverState(false);
        // The system UI's own context, shown on the default display as the lock screen is.
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        Context sysui = app.createDisplayContext(displays.getDisplay(Display.DEFAULT_DISPLAY));
        // The plug-in's context, made from the system UI's as a plug-in loader makes it.
        Context plugin = sysui.createPackageContext(app.getPackageName(),
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        mPluginContext = plugin;
        SystemUiHost host = new SystemUiHost(sysui, plugin, System.out);

        // The user has switched the always-on display on.
        Settings.Secure.putInt(app.getContentResolver(), "doze_always_on", 1);
        host.startDreaming();
        mHost = host;
        return host;
    }

    private static void forget(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Bundle flag(boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag", value);
        return bundle;
    }

    @Test
    public void pluginShowsTheDisplayAndWritesPng() throws Exception {
        // The lock screen's applied template: a classic clock with the time and the date.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "constant_template_editor_info",
                "{\"clockInfo\":{\"templateId\":\"classic\",\"classicLine2\":300,\"classicLine3\":201}}");
        SystemUiHost host = startedHost();
        // The plug-in inflated the display view into the system UI's container.
        AODView aodView = findAodView(host.container);
        assertNotNull(aodView);
        assertEquals(View.VISIBLE, aodView.getVisibility());

        // AOD state on: the machine leaves INITIALIZED and asks the host to show the doze.
        Bundle on = new Bundle();
        on.putBoolean("flag", true);
        assertNull(host.action(0x2, on));
        assertTrue(host.requests.toString(), host.requests.contains("onRequestShowDoze"));

        // The clock shows the current time.
        StringBuilder texts = new StringBuilder();
        collectTexts(aodView, texts);
        assertTrue(texts.toString(), texts.toString().contains(":"));

        Bitmap bitmap = host.draw(1080, 2400);
        File png = new File(System.getProperty("host.png", "target/aod-host.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png.getAbsolutePath());
        assertTrue(png.length() > 0);

        host.stopDreaming();
        assertTrue(host.container.getChildCount() == 0 || aodView.getParent() == null
                || aodView.getVisibility() != View.VISIBLE);
    }

    @Test
    public void freshDeviceShowsTheClassicTimeAndDate() throws Exception {
        // Nothing applied in the lock-screen editor: the display falls back to the classic clock.
        SystemUiHost host = startedHost();
        host.action(0x2, flag(true));
        TextView date = host.container.findViewById(com.miui.clock.R.id.text_area);
        assertNotNull(date);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertTrue(date.getText().length() > 0);
        StringBuilder texts = new StringBuilder();
        collectTexts(findAodView(host.container), texts);
        assertTrue(texts.toString(), texts.toString().contains(":"));
    }

    @Test
    public void textStyleFaceShowsItsWholeText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "aod_category_name", "text_style");
        Settings.Secure.putString(app.getContentResolver(), "text_style",
                "{\"name\":\"text_style\",\"content\":\"HELLO\\nBAR E\"}");
        SystemUiHost host = startedHost();
        host.action(0x2, flag(true));
        host.draw(1080, 2400);
        SignatureAodView face = host.container.findViewById(R.id.signature_container);
        assertNotNull(face);
        // Both lines are shown whole, not cut to an ellipsis.
        assertEquals("HELLO\nBAR E", face.getShowContent());
    }

    @Test
    public void systemUiActionsReachTheDisplay() throws Exception {
        SystemUiHost host = startedHost();
        DozeHost dozeHost = host.plugin.getHost();
        AODView aodView = findAodView(host.container);
        assertNotNull(aodView);

        // AOD state: off hides the view (DOZE), on shows it again (DOZE_AOD).
        host.action(0x2, flag(false));
        assertEquals(View.INVISIBLE, aodView.getVisibility());
        host.action(0x2, flag(true));
        assertEquals(View.VISIBLE, aodView.getVisibility());

        host.action(0x4, flag(true));
        assertTrue(dozeHost.isGxzwIconShowing());
        host.action(0x20, flag(true));
        assertTrue(dozeHost.isSimPinSecure());

        Bundle command = new Bundle();
        command.putString("action", "charge_animation");
        command.putInt("state", 3);
        host.action(0x40, command);
        assertEquals(Integer.valueOf(3), dozeHost.getCommand("charge_animation"));

        Bundle translation = new Bundle();
        translation.putFloat("clockTranslation", 12f);
        host.action(0x2000, translation);
        assertEquals(12f, dozeHost.getClockTranslation(), 0f);
        Map top = host.action(0x1000, new Bundle());
        assertTrue(String.valueOf(top), top.containsKey("top"));

        // The notification cursor comes from NotificationProvider.
        Bundle query = new Bundle();
        query.putParcelable("uri", NotificationProvider.URI_NOTIFICATION);
        Map notifications = host.action(0x200, query);
        assertTrue(notifications.get("key_systemui_action_notification_provider") instanceof Cursor);

        Bundle clockInfo = new Bundle();
        clockInfo.putString("clockInfo", "{\"clock\":1}");
        host.action(0x20000, clockInfo);
        assertEquals("{\"clock\":1}", FlipLinkageClockCategoryInfoKt.getClockInfoString());

        // A focus notification's view is shown in the display's focus container.
        TextView focus = new TextView(host.container.getContext());
        focus.setText("focus");
        Bundle request = timerFocusRequest();
        host.plugin.onRequestFocusView(0x800, focus, request);
        host.idle();
        assertTrue(dozeHost.hasFocusNotification());

        host.action(0x1, new Bundle());
        assertTrue(dozeHost.isKeyguardTransparent());
        assertEquals(0f, aodView.getAlpha(), 0f);

        // Stop dozing goes back to the system UI as a doze request.
        host.action(0x10, new Bundle());
        assertTrue(host.requests.toString(), host.requests.contains("onDozingRequested(false)"));
    }

    @Test
    public void theDisplayShowsAgainAfterTheKeyguardWasTransparent() throws Exception {
        SystemUiHost host = startedHost();
        DozeHost dozeHost = host.plugin.getHost();
        AODView aodView = findAodView(host.container);
        host.action(0x1, new Bundle());
        assertEquals(0f, aodView.getAlpha(), 0f);

        // Off, then on again: the display is shown, not left transparent.
        host.action(0x2, flag(false));
        host.action(0x2, flag(true));
        assertEquals(1f, aodView.getAlpha(), 0f);
        assertTrue(dozeHost.isAodVisible());
    }

    @Test
    public void closingTheSmartCoverEntersCoverMode() throws Exception {
        SystemProperties.set("ro.vendor.aod.smart_cover", "true");
        SystemUiHost host = startedHost();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) app).grantPermissions("android.permission.DEVICE_POWER");
        Intent cover = new Intent("miui.intent.action.SMART_COVER");
        cover.putExtra("is_smart_cover_open", false);
        app.sendBroadcast(cover);
        host.idle();
        assertTrue(AODSettings.isSmartCoverClose());
        assertEquals(DozeMachine.State.DOZE_INTO_COVERMODE,
                host.plugin.getHost().getService().getDozeMachine().getState());
        AODSettings.setSmartCoverState(false);
        SystemProperties.set("ro.vendor.aod.smart_cover", "false");
    }

    @Test
    public void linkageApplyIsHeardFromTheEditorAndNotFromAnotherApp() throws Exception {
        SystemUiHost host = startedHost();
        Context app = RuntimeEnvironment.getApplication();
        String before = Settings.Secure.getString(app.getContentResolver(), "aod_category_name");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent linkage = new Intent("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED");
        app.createPackageContext(other.packageName, 0).sendBroadcast(linkage);
        host.idle();
        assertEquals(before, Settings.Secure.getString(app.getContentResolver(), "aod_category_name"));
        // The editor runs in this app, which holds WRITE_SECURE_SETTINGS.
        app.sendBroadcast(linkage);
        host.idle();
        assertEquals("Linkage", Settings.Secure.getString(app.getContentResolver(), "aod_category_name"));
    }

    @Test
    public void splicingFaceKeepsItsInfoBesideALeftCutout() throws Exception {
        startedHost();
        ConstraintLayout face = (ConstraintLayout) LayoutInflater.from(mPluginContext)
                .inflate(R.layout.miui_aod_linkage_clock_container_flip, null);
        View info = face.findViewById(R.id.clock_info_container);
        info.getLayoutParams().width = 500;
        ConstraintSetExtKt.splicing(new ConstraintSet(), new Ids(face.getId(), R.id.aod_clock_container,
                info.getId(), R.id.guidLineHorizon, R.id.guidLineVertical), Direction.CAMERA_CUTOUT_ON_THE_LEFT, face);
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        face.measure(exactly, exactly);
        face.layout(0, 0, 1000, 1000);
        // The vertical guideline beside the cutout is at 398 px: the 500 px info column starts right of it.
        assertTrue(String.valueOf(info.getLeft()), info.getLeft() >= 398);
    }

    @Test
    public void batteryBroadcastReachesTheDisplay() throws Exception {
        SystemUiHost host = startedHost();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        host.idle();
        assertTrue(BatteryController.isCharging());
        BatteryStatus[] seen = new BatteryStatus[1];
        BatteryController.getInstance(null).addCallback(status -> seen[0] = status);
        assertEquals(42, seen[0].level);
        assertTrue(seen[0].isCharging());
        // The battery row of the face the display shows follows the controller.
        View row = host.container.findViewById(R.id.battery_info);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("42%", ((TextView) row.findViewById(R.id.battery_text)).getText().toString());
    }

    @Test
    public void analyticsReachOneTrackForUsersInTheExperienceProgramme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", 1);
        ShadowLog.setLoggable("OneTrack", android.util.Log.DEBUG);
        SystemUiHost host = startedHost();
        // Switching the display off is tracked (on the background thread).
        Settings.Secure.putInt(app.getContentResolver(), "doze_always_on", 0);
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("OneTrack").isEmpty(); i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag("OneTrack").toString(),
                ShadowLog.getLogsForTag("OneTrack").stream().anyMatch(l -> l.msg.contains("track ")));
    }

    @Test
    public void powerSaveSwitchesTheDisplayOffAndBackOn() throws Exception {
        SystemUiHost host = startedHost();
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "POWER_SAVE_MODE_OPEN", 1);
        host.idle();
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "doze_always_on", -1));
        // The choice that was in force is kept as the user's.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "aod_mode_user_set", -1));
        // Leaving power save switches the display back on, as it was before.
        Settings.System.putInt(app.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0);
        host.idle();
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "doze_always_on", -1));
    }

    /** Records who woke the screen (Robolectric's power manager does not shadow the waking call). */
    @Implements(PowerManager.class)
    public static class WakeRecordingPowerManager extends ShadowPowerManager {
        static volatile String sWokenBy;

        @Implementation
        protected void wakeUp(long time, int reason, String details) {
            sWokenBy = details;
        }
    }

    @Test
    @Config(shadows = WakeRecordingPowerManager.class)
    public void pickingTheDeviceUpWakesTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        forget(WakeupForPickupController.class, "sInstance", null);
        WakeRecordingPowerManager.sWokenBy = null;
        // The device's pick-up gesture sensor (wake-up variant).
        Sensor pickup = ShadowSensor.newInstance(33171036);
        shadowOf(pickup).setName("pickup  Wakeup");
        shadowOf(pickup).setWakeUpFlag(true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(pickup);
        // Wake on pick-up is on, and the display shows in its temporary mode.
        Settings.System.putInt(app.getContentResolver(), "pick_up_gesture_wakeup_mode", 1);
        Settings.Secure.putInt(app.getContentResolver(), "aod_show_style", 0);
        SystemUiHost host = startedHost();

        SensorEvent pickedUp = SensorEventBuilder.newBuilder().setSensor(pickup)
                .setTimestamp(1).setValues(new float[] {1f}).build();
        // The listener is registered on the background thread.
        for (int i = 0; i < 500 && WakeRecordingPowerManager.sWokenBy == null; i++) {
            shadowOf(sensors).sendSensorEventToListeners(pickedUp);
            host.idle();
            Thread.sleep(10);
        }
        assertEquals("com.miui.aod:PICK_UP", WakeRecordingPowerManager.sWokenBy);
    }

    /** The doze machine's minute tick comes due: the clock and the alarm fire it. */
    private void fireTimeTick(SystemUiHost host) {
        ShadowAlarmManager alarms = shadowOf(mPluginContext.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm tick = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("DozeUi-TimeTick".equals(alarm.getTag())) {
                tick = alarm;
            }
        }
        assertNotNull("no minute tick scheduled", tick);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(Math.max(0, tick.triggerAtTime - SystemClock.elapsedRealtime())));
        alarms.fireAlarm(tick);
        host.idle();
    }

    /** Lets a move run its course: two seconds of the display's time, in small steps. */
    private static void settle(SystemUiHost host) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        host.idle();
    }

    private static String position(View view) {
        return view.getTranslationX() + "," + view.getTranslationY();
    }

    @Test(timeout = 60_000)
    public void displayMovesAgainstBurnInOnEachMinuteTick() throws Exception {
        SystemUiHost host = startedHost();
        host.action(0x2, flag(true));
        host.draw(1080, 2400);
        View clock = host.container.findViewById(R.id.table_container);
        int step = clock.getResources().getDimensionPixelSize(R.dimen.wallpapaer_offset_item_moving_step);
        Set<String> seen = new HashSet<>();
        for (int minute = 0; minute < 4; minute++) {
            fireTimeTick(host);
            settle(host);
            String at = position(clock);
            // The clock stays where the tick put it until the next tick.
            settle(host);
            assertEquals("moved without a tick", at, position(clock));
            // Columns: one step left, centre or one step right.
            float x = clock.getTranslationX();
            assertTrue(at, x == -step || x == 0 || x == step);
            seen.add(at);
        }
        // Each position holds for two ticks, so four ticks show at least two positions.
        assertTrue(seen.toString(), seen.size() >= 2);
    }

    @Test
    public void userSwitchReadsTheNewUsersSettings() throws Exception {
        SystemUiHost host = startedHost();
        Context app = RuntimeEnvironment.getApplication();
        // The next user keeps power save on; the current user's is off.
        shadowOf(app.getSystemService(UserManager.class)).addUser(10, "second", 0);
        Settings.System.putIntForUser(app.getContentResolver(), "POWER_SAVE_MODE_OPEN", 1, 10);
        host.idle();
        assertEquals(-1, Settings.Secure.getInt(app.getContentResolver(), "aod_mode_user_set", -1));

        app.getSystemService(ActivityManager.class).switchUser(10);
        // Robolectric's ActivityManager.getCurrentUser() is the process's own user: the foreground
        // user becomes 10 by running the process as user 10.
        ShadowProcess.setUid(10 * 100000 + android.os.Process.myUid() % 100000);
        Intent switched = new Intent(Intent.ACTION_USER_SWITCHED);
        switched.putExtra(Intent.EXTRA_USER_HANDLE, 10);
        app.sendBroadcast(switched);
        host.idle();
        // The display now follows the new user's power save: it switches the always-on display
        // off for power save and keeps the choice that was in force as the user's.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "aod_mode_user_set", -1));
    }

    @Test
    public void animationToAodHoldsFocusViewsUntilItFinishes() throws Exception {
        SystemUiHost host = startedHost();
        DozeHost dozeHost = host.plugin.getHost();
        // The screen-off animation to the display starts with the wallpaper linkage.
        Bundle start = new Bundle();
        start.putBoolean("flags", true);
        start.putBoolean("screenOffNeedLinkageAnim", true);
        assertNull(host.action(0x4000, start));

        TextView focus = new TextView(host.container.getContext());
        focus.setText("focus");
        Bundle request = timerFocusRequest();
        assertNull(host.plugin.onRequestFocusView(0x800, focus, request));
        host.idle();
        // While the animation runs, the focus view waits.
        assertTrue(!dozeHost.hasFocusNotification());

        // The animation finished: the waiting focus view is shown.
        assertNull(host.action(0x10000, new Bundle()));
        assertTrue(dozeHost.hasFocusNotification());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static AODView findAodView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AODView) {
                return (AODView) child;
            }
            if (child instanceof ViewGroup) {
                AODView found = findAodView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A focus notification request for the clock app's timer, as SystemUI sends it. */
    private static Bundle timerFocusRequest() {
        Bundle request = new Bundle();
        request.putBoolean("add", true);
        request.putString("packageName", "com.android.deskclock");
        request.putString("className", "com.android.deskclock.Timer");
        request.putString("key", "timer");
        request.putLong("postTime", 1000L);
        return request;
    }
}
