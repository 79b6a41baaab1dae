/*
 * Launches any activity of the app under Robolectric with native graphics, configured entirely by
 * -D system properties. The run builds an intent from those properties and applies device
 * overrides. For the editor's separate process it sets up the process state first. It then follows
 * up to three hand-offs from finishing entry activities and gives off-thread loads time to land.
 * Last, it renders the decor view to a PNG and prints the view tree. start wraps run so the
 * activity-context property it turns on is restored afterwards, even on failure.
 */
package com.miui.aod.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.keyguard.editor.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric creates the Application that the manifest names, then this starts the
 * activity given as -Dstart.activity (default: the display settings entry), drives it to resumed, writes a PNG of
 * its window (-Dstart.png) and prints its view tree; an activity that starts another and finishes is followed to it. -Dstart.action sets the intent's action, -Dstart.extra.NAME=VALUE a string extra.
 * -Dstart.qualifiers sets the device's Robolectric qualifiers (e.g. a tablet's screen), -Dstart.prop.NAME=VALUE a device
 * system property (ro.build.characteristics=tablet makes a pad). Activities get their own display context, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // System.setProperty returns the previous value (null if none), which the finally block
        // uses to restore the JVM exactly as it was for later tests.
        String createActivityContexts = System.setProperty("robolectric.createActivityContexts", "true");
        try {
            run();
        } finally {
            if (createActivityContexts == null) {
                System.clearProperty("robolectric.createActivityContexts");
            } else {
                System.setProperty("robolectric.createActivityContexts", createActivityContexts);
            }
        }
    }

    private void run() throws Exception {
        // When given, these qualifiers replace the ones in the class's @Config for this run.
        String qualifiers = System.getProperty("start.qualifiers");
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        String name = System.getProperty("start.activity", "com.miui.aod.settings.AODStyleActivity");
        File png = new File(System.getProperty("start.png", "target/start.png"));
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        String action = System.getProperty("start.action");
        if (action != null) {
            intent.setAction(action);
        }
        // Each property prefix is stripped to form the key: -Dstart.extra.category=oneline adds
        // the string extra "category" = "oneline", and
        // -Dstart.prop.ro.build.characteristics=tablet overrides that system property.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("start.extra.")) {
                intent.putExtra(key.substring("start.extra.".length()), System.getProperty(key));
            } else if (key.startsWith("start.prop.")) {
                ShadowSystemProperties.override(key.substring("start.prop.".length()), System.getProperty(key));
            }
        }
        // the editor's screens run in their own process: it starts as the system starts it
        String process = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).processName;
        // Only activities the manifest places in a process ending in ":keyguardeditor" get the
        // process name and editor process setup, and this must happen before the activity is
        // created.
        if (process.endsWith(":keyguardeditor")) {
            ShadowApplication.setProcessName(process);
            EditorTestSupport.startNewEditorProcess();
            // The extra is read from the intent as built above, so only a
            // -Dstart.extra.launched_from_package=com.android.systemui run connects the keyguard.
            if ("com.android.systemui".equals(intent.getStringExtra("launched_from_package"))) {
                // the lock screen that opens the editor registers with its service
                EditorTestSupport.connectKeyguard();
            }
        }
        // asSubclass throws ClassCastException if the named class is not an Activity, so a wrong
        // -Dstart.activity fails here rather than at build time.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = open(cls, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // an entry activity that hands on to another and finishes: follow it to the screen it opens
        for (int hop = 0; hop < 3 && activity.isFinishing(); hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println(activity.getClass().getName() + " started " + next.getComponent().getClassName());
            name = next.getComponent().getClassName();
            activity = open(Class.forName(name).asSubclass(Activity.class), next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a screen that loads its content off the main thread (the style list): let those loads land before drawing
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        View decor = activity.getWindow().getDecorView();
        // If the window was never laid out (e.g. the activity finished), 784x1700 is used; this
        // equals w392dp-h850dp at xhdpi's 2x density.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 784;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1700;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the output directory (target/ by default) so the FileOutputStream below can open
        // the file.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + " (resumed: " + !activity.isFinishing() + "), PNG: " + png.getAbsolutePath());
        print(decor, "");
    }

    /** Creates the activity and, unless it finished in onCreate (then Android neither starts nor resumes it), resumes it. */
    private static Activity open(Class<? extends Activity> cls, Intent intent) {
        // create() alone runs onCreate; checking isFinishing right after matches the platform,
        // which skips later lifecycle steps for an activity that finished there.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            // visible() attaches the window, which is what gives the decor view a size to draw.
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Prints one line per view, depth-first, indenting two spaces per level, e.g.
     * android.widget.TextView #title [0,24 200x48] "Hi", with " gone" or " invisible" when not
     * visible.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry (such as generated ones) make getResourceEntryName
                // throw, so the id falls back to hex.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
