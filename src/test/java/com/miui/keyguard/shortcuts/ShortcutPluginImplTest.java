/*
 * Robolectric tests that start a SystemUiShortcutHost before each test, stop it after, and drive
 * ShortcutPluginImpl the way that host does. Actions go in by name through send. State is read
 * back from MiuiShortcutManager.INSTANCE, and what the plug-in calls back is read from
 * host.reports. Each test sets the flags it relies on, such as theme, screen, keyguard showing and
 * going away, before it asserts. Tests that start remote animations also pump the main looper so
 * that posted work runs before the reports are checked.
 */
package com.miui.keyguard.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;
import android.view.View;
import android.view.ViewGroup;

import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShortcutPluginImplTest {

    /**
     * No-op finish callback handed to the remote-animation checks; the tests look only at the
     * boolean the checks return and at the host's reports.
     */
    private final IRemoteAnimationFinishedCallback finished = new IRemoteAnimationFinishedCallback.Stub() {
        @Override
        public void onAnimationFinished() {
        }
    };

    /**
     * A fresh host per test, built in start and torn down in stop.
     */
    private SystemUiShortcutHost host;

    /**
     * Builds the single-boolean Bundle that most actions here take as their argument, e.g.
     * bundle("occluded", true).
     */
    private static Bundle bundle(String key, boolean value) {
        Bundle b = new Bundle();
        b.putBoolean(key, value);
        return b;
    }

    @Before
    public void start() {
        // The host wraps the application context into a default-display context before it creates
        // the plug-in.
        host = new SystemUiShortcutHost(RuntimeEnvironment.getApplication());
        // start returns the plug-in's content view, so null here means onCreate built no views.
        assertNotNull(host.start());
        // Runs what onCreate and the callback registration posted to the main looper, so every
        // test begins from a settled plug-in.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        // Unregisters the callback before onDestroy, the reverse of the order start uses.
        host.stop();
    }

    /** Job 2: the system UI stand-in creates the plug-in, sends the handled actions, a touch, and destroys it. */
    @Test
    public void systemUiDrivesThePlugin() {
        // Both shortcut slots must already be in the bottom layout right after start.
        ViewGroup layout = (ViewGroup) host.send("getBottomShortcutLayout", null);
        assertNotNull(layout.findViewById(R.id.shortcut_view_left));
        assertNotNull(layout.findViewById(R.id.shortcut_view_right));

        // Sends false and then true, so the assertions see the flag really change rather than a
        // leftover value.
        host.send("onKeyguardShowingChanged", bundle("keyguardShowing", false));
        assertFalse(MiuiShortcutManager.INSTANCE.isKeyguardShowing());
        host.send("onKeyguardShowingChanged", bundle("keyguardShowing", true));
        assertTrue(MiuiShortcutManager.INSTANCE.isKeyguardShowing());
        host.send("onThemeStateChange", bundle("isDefaultTheme", false));
        assertFalse(MiuiShortcutManager.INSTANCE.isDefaultTheme());
        host.send("onKeyguardGoingAwayChanged", bundle("isKeyguardGoingAway", true));
        assertTrue(MiuiShortcutManager.INSTANCE.isKeyguardGoingAway());
        host.send("onKeyguardOccludedChanged", bundle("occluded", true));
        assertTrue(MiuiShortcutManager.INSTANCE.isOccluded());
        host.send("onBouncerShownChanged", bundle("bouncerShow", true));
        assertTrue(MiuiShortcutManager.INSTANCE.isBouncerShowing());

        // the plug-in answers through the callback the host registered
        host.send("onStartedGoingToSleep", null);
        // Going to sleep clears interactive, and the report shows the plug-in called back into the
        // host on that transition.
        assertFalse(MiuiShortcutManager.INSTANCE.getInteractive());
        assertTrue(host.reports.contains("updateCanShowBiometricAuthentication"));
        host.send("onStartedWakingUp", null);
        assertTrue(MiuiShortcutManager.INSTANCE.getInteractive());

        // For the left slot, getShortcutData answers a Bundle; only the presence of its track-name
        // key is checked.
        Bundle data = (Bundle) host.send("getShortcutData", bundle("isLeftShortcutData", true));
        assertTrue(data.containsKey("getShortcutTrackName"));
        // No remote animation has been started, so both playing flags answer false.
        assertEquals(false, host.send("isOccludedAnimationPlaying", null));
        assertEquals(false, host.send("isUnoccludedAnimationPlaying", null));
        assertEquals(false, host.send("interceptTouchEvent", null));
        // An action the plug-in does not handle answers null instead of throwing.
        assertNull(host.send("noSuchAction", null));

        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN at (10, 10) is not consumed by the plug-in.
        assertFalse(host.plugin.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)));
    }

    /** The normal content view hides at an alpha of exactly 0 and shows again at any other alpha. */
    @Test
    public void bottomAreaAlphaHidesAndShowsTheShortcuts() {
        // Child 0 of the content view is the view whose visibility the alpha action drives.
        View normal = host.plugin.getShortcutContentView().getChildAt(0);
        Bundle alpha = new Bundle();
        alpha.putFloat("alphaValue", 0f);
        host.send("onBottomAreaAlphaChange", alpha);
        assertEquals(View.INVISIBLE, normal.getVisibility());
        // The same Bundle is reused with its float replaced; 0.5 stands for any non-zero alpha.
        alpha.putFloat("alphaValue", 0.5f);
        host.send("onBottomAreaAlphaChange", alpha);
        assertEquals(View.VISIBLE, normal.getVisibility());
    }

    /** A density change rebuilds the shortcut views; another change keeps them. */
    @Test
    public void densityChangeRebuildsTheViews() {
        // Kept to compare object identity after each configuration change.
        Object before = host.send("getBottomShortcutLayout", null);
        // A copy of the current configuration, so only the fields changed below differ from it.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Flipping only the orientation must not rebuild, so the layout stays the same object.
        config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        Bundle b = new Bundle();
        b.putParcelable("newConfig", config);
        host.send("onConfigChanged", b);
        assertSame(before, host.send("getBottomShortcutLayout", null));
        // Doubling densityDpi (e.g. 160 becomes 320) is a density change, so the next layout is a
        // new object.
        config.densityDpi = config.densityDpi * 2;
        // A fresh copy goes into the Bundle; it still carries the orientation flipped in the first
        // step.
        b.putParcelable("newConfig", new Configuration(config));
        host.send("onConfigChanged", b);
        assertNotSame(before, host.send("getBottomShortcutLayout", null));
    }

    /**
     * The remote animation checks hand an animation to the shortcut controllers only while the screen is
     * interactive with the default theme (the unoccluded one also while the keyguard is showing and not going
     * away); otherwise the system UI keeps it.
     */
    @Test
    public void remoteAnimationChecksFollowTheKeyguardState() {
        RemoteAnimationTarget[] targets = {target()};
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // Screen off with the default theme: the occluded check declines, so the host would keep
        // the animation.
        shadowOf(pm).turnScreenOn(false);
        host.send("onThemeStateChange", bundle("isDefaultTheme", true));
        assertFalse(host.plugin.checkOccludedRemoteAnimation(targets, finished));

        // With the screen on, a non-default theme still declines, and switching back to the
        // default theme makes the check accept.
        shadowOf(pm).turnScreenOn(true);
        host.send("onThemeStateChange", bundle("isDefaultTheme", false));
        assertFalse(host.plugin.checkOccludedRemoteAnimation(targets, finished));
        host.send("onThemeStateChange", bundle("isDefaultTheme", true));
        assertTrue(host.plugin.checkOccludedRemoteAnimation(targets, finished));
        // Accepting marks the animation as playing at once, but onOccludedAnimationStart reaches
        // the host only after the main looper runs.
        assertEquals(true, host.send("isOccludedAnimationPlaying", null));
        ShadowLooper.idleMainLooper();
        assertTrue(host.reports.contains("onOccludedAnimationStart"));

        // While the keyguard shows and is going away the unoccluded check declines; clearing
        // going-away lets it accept, with the screen still on and the theme still default.
        host.send("onKeyguardShowingChanged", bundle("keyguardShowing", true));
        host.send("onKeyguardGoingAwayChanged", bundle("isKeyguardGoingAway", true));
        assertFalse(host.plugin.checkUnoccludedRemoteAnimation(targets, finished));
        host.send("onKeyguardGoingAwayChanged", bundle("isKeyguardGoingAway", false));
        assertTrue(host.plugin.checkUnoccludedRemoteAnimation(targets, finished));
        assertEquals(true, host.send("isUnoccludedAnimationPlaying", null));
        ShadowLooper.idleMainLooper();
        assertTrue(host.reports.contains("onUnoccludedAnimationStart"));
    }

    /** The window the occluding animation adds the shortcut to keeps the screen on while the shortcut is in it. */
    @Test
    public void occludedAnimationWindowKeepsTheScreenOn() throws Exception {
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // The same state as the accepting case above: screen on, default theme.
        shadowOf(pm).turnScreenOn(true);
        host.send("onThemeStateChange", bundle("isDefaultTheme", true));
        assertTrue(host.plugin.checkOccludedRemoteAnimation(new RemoteAnimationTarget[] {target()}, finished));

        // the first main-loop task adds the shortcut to its window, before the window's first traversal
        Object window = null;
        // Runs at most ten main-loop tasks one at a time and stops as soon as a root with the
        // shortcut window's title exists, so the window is inspected before later tasks run.
        for (int i = 0; i < 10 && window == null; i++) {
            ShadowLooper.runMainLooperOneTask();
            // WindowManagerGlobal is a hidden class, so its instance and its list of view roots
            // are reached by reflection.
            Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                    Class.forName("android.view.WindowManagerGlobal"), "getInstance");
            for (Object root : (java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(global, "mRoots")) {
                android.view.WindowManager.LayoutParams attrs =
                        org.robolectric.util.ReflectionHelpers.getField(root, "mWindowAttributes");
                // The shortcut window is recognised by the title in its LayoutParams.
                if ("miui_keyguard_shortcut".contentEquals(attrs.getTitle())) {
                    window = root;
                }
            }
        }
        assertNotNull("the shortcut window is added", window);
        ViewGroup content = org.robolectric.util.ReflectionHelpers.getField(window, "mView");
        // The window's root view holds exactly one child, the shortcut view.
        assertEquals(1, content.getChildCount());
        android.view.WindowManager.LayoutParams attrs =
                org.robolectric.util.ReflectionHelpers.getField(window, "mWindowAttributes");
        assertTrue((attrs.flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * One target in MODE_OPENING with 1080 by 2400 bounds and a newly built SurfaceControl as its
     * leash; the remaining constructor arguments are empty values.
     */
    private static RemoteAnimationTarget target() {
        android.graphics.Rect bounds = new android.graphics.Rect(0, 0, 1080, 2400);
        android.view.SurfaceControl leash = new android.view.SurfaceControl.Builder().setName("app").build();
        return new RemoteAnimationTarget(1, RemoteAnimationTarget.MODE_OPENING, leash, false, bounds, new android.graphics.Rect(),
                0, new android.graphics.Point(), bounds, bounds, new android.app.WindowConfiguration(), false, null, bounds,
                null, false);
    }
}
