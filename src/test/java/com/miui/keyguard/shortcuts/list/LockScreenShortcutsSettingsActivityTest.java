/*
 * Robolectric tests that install fake apps through the shadow PackageManager and then open
 * LockScreenShortcutsSettingsActivity to watch its RecyclerView. Each app carries a meta-data id
 * that only AppResources answers, with an inline shortcut XML. The grid fills in over time, so
 * every check goes through waitFor, which advances the paused main looper and sleeps between
 * tries. Package and region changes arrive as real broadcasts. The static
 * MagazineProvider.leftScreen decides whether the gallery shortcut is offered.
 */
package com.miui.keyguard.shortcuts.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.keyguard.shortcuts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LockScreenShortcutsSettingsActivityTest {
    /**
     * Package names of the apps the tests install; each app offers one shortcut, with the tag
     * given to install.
     */
    private static final String TORCH = "miui.systemui.plugin";
    private static final String CAMERA = "com.android.camera";
    private static final String GALLERY = "com.miui.android.fashiongallery";
    /** The id an app's meta-data "miui_keyguard_shortcuts" gives its shortcut XML. */
    private static final int SHORTCUTS_XML = 0x7f990001;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs an app that offers one lock-screen shortcut (white-listed as package-tag), labelled and drawn
     * with resources of this app, and tells the app's listeners that it was added.
     */
    private void install(String pkg, String tag) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.metaData = new Bundle();
        ai.metaData.putInt("miui_keyguard_shortcuts", SHORTCUTS_XML);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The XML points at this app's own string and drawable by numeric id ("@" followed by the
        // int), so every entry is labelled keyguard_shortcut_left; the tag doubles as the intent
        // action.
        String xml = "<shortcuts xmlns:android=\"http://schemas.android.com/apk/res/android\"><intent android:tag=\"" + tag
                + "\" android:name=\"@" + R.string.keyguard_shortcut_left + "\" android:icon=\"@" + R.drawable.shortcut_empty
                + "\" android:targetPackage=\"" + pkg + "\" android:action=\"" + tag + "\"/></shortcuts>";
        // The shadow PackageManager hands out these resources for pkg, so reading the package's
        // shortcut XML returns the inline string.
        ShadowPackageManager.resources.put(pkg, new AppResources(app.getResources(), xml));
    }

    private void broadcast(String action, String pkg) {
        // A null package sends an intent with no data, as the region change does; otherwise the
        // data is a package: URI that package receivers match.
        app.sendBroadcast(new Intent(action, pkg == null ? null : Uri.parse("package:" + pkg)));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 tries. Each advances the main looper's clock by 20 ms and sleeps 10 ms of real
        // time so other threads can post back, which gives at least 3 s before the final
        // assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with a plain assertion if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    private static String label(RecyclerView grid, int position) {
        // Null while no holder is bound for that position; waitFor relies on this to wait for the
        // row to appear.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : String.valueOf(((TextView) holder.itemView.findViewById(R.id.shortcutText)).getText());
    }

    private static boolean selected(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView.isSelected();
    }

    /**
     * Job 1: the screen lists the empty slot and the installed white-listed shortcuts; a choice on the left tab
     * is saved to Settings.Secure "keyguard_shortcut_left" and its icon shows in the preview.
     */
    @Test
    public void listsShortcutsAndSavesTheChoice() {
        // Two apps plus the empty slot make three items.
        install(TORCH, "FLASHLIGHT_SET");
        install(CAMERA, "CAMERA_CAPTURE");
        ActivityController<LockScreenShortcutsSettingsActivity> controller =
                Robolectric.buildActivity(LockScreenShortcutsSettingsActivity.class).setup();
        LockScreenShortcutsSettingsActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The count alone is not enough; label(grid, 2) also waits until row 2 has a bound holder.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && label(grid, 2) != null);
        assertEquals(app.getString(R.string.keyguard_shortcut_empty), label(grid, 0));
        assertEquals(app.getString(R.string.keyguard_shortcut_left), label(grid, 2));
        ImageView preview = activity.findViewById(R.id.leftImage);
        // Nothing is chosen yet, so the left preview has no drawable.
        assertNull(preview.getDrawable());

        // The setting is read right after the click without waiting, so the click writes the
        // choice straight away.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        String saved = MiuiSettingsUtils.Secure.getString(app.getContentResolver(), "keyguard_shortcut_left");
        // The saved value contains CAMERA_CAPTURE, which shows that row 2 is the camera's
        // shortcut; the string itself is the failure message.
        assertTrue(saved, saved.contains("CAMERA_CAPTURE"));
        // The preview icon and the row's selected state update later, so they are awaited.
        waitFor(() -> preview.getDrawable() != null && selected(grid, 2));
        controller.pause().stop().destroy();
    }

    /** Installs and removals change the list; a region change drops a choice that is no longer available. */
    @Test
    public void packageAndRegionChangesUpdateTheList() {
        install(TORCH, "FLASHLIGHT_SET");
        install(GALLERY, "GLOBAL_WC_HOMEPAGE");
        // Registers the activity that the provider will name as the gallery's left screen.
        ActivityInfo leftScreen = new ActivityInfo();
        leftScreen.packageName = GALLERY;
        leftScreen.name = GALLERY + ".LeftScreen";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(leftScreen);
        // The component in package/.Class short form.
        MagazineProvider.leftScreen = GALLERY + "/.LeftScreen";
        // Registers the provider under the authority it is queried by.
        Robolectric.setupContentProvider(MagazineProvider.class,
                "com.miui.android.fashiongallery.lockscreen_magazine_provider");
        ActivityController<LockScreenShortcutsSettingsActivity> controller =
                Robolectric.buildActivity(LockScreenShortcutsSettingsActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && label(grid, 2) != null);

        install(CAMERA, "CAMERA_CAPTURE");
        // The broadcast makes the list reload, from 3 items to 4: the empty slot, torch, gallery
        // and camera.
        broadcast(Intent.ACTION_PACKAGE_ADDED, CAMERA);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        shadowOf(app.getPackageManager()).removePackage(TORCH);
        // Removing torch and broadcasting the removal brings the count back to 3.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, TORCH);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // the gallery shortcut (after the camera's) is chosen while its left screen is offered
        waitFor(() -> label(grid, 2) != null);
        // Row 2 is the gallery's shortcut here.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> selected(grid, 2));
        // With leftScreen null the provider answers an empty Bundle, so after the region change
        // the gallery shortcut is no longer offered and the selection falls back to the empty slot
        // at row 0.
        MagazineProvider.leftScreen = null;
        broadcast("miui.intent.action.MIUI_REGION_CHANGED", null);
        waitFor(() -> selected(grid, 0));
        controller.pause().stop().destroy();
    }

    /** The fashion gallery's magazine provider: names the left-screen activity that makes its shortcut available. */
    public static class MagazineProvider extends ContentProvider {
        /**
         * Static so the test can set it without holding the provider instance that Robolectric
         * creates.
         */
        static String leftScreen;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Only getTransitionInfo answers, and only while leftScreen is set; every other call
            // gets an empty Bundle.
            if ("getTransitionInfo".equals(method) && leftScreen != null) {
                result.putString("result_json", "{\"leftscreen_activity\":\"" + leftScreen + "\"}");
            }
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An installed app's resources: this app's strings and drawables, and the app's shortcut XML. */
    private static class AppResources extends Resources {
        private final String xml;

        AppResources(Resources base, String xml) {
            // Shares the base resources' assets, metrics and configuration, so this app's string
            // and drawable ids resolve as usual.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.xml = xml;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            // Any id other than SHORTCUTS_XML is served by the real resources.
            if (id != SHORTCUTS_XML) {
                return super.getXml(id);
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                // XmlResourceParser is an interface, so a dynamic proxy implements it. The proxy
                // forwards each call, by name and parameter types, to the same method of the plain
                // XmlPullParser, and turns close, which that parser lacks, into a no-op.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> "close".equals(method.getName())
                                ? null
                                : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
            } catch (Exception e) {
                // Any setup failure shows up as a test error.
                throw new AssertionError(e);
            }
        }
    }
}
