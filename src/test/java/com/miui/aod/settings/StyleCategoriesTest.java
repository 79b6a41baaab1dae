/*
 * Tests the style-list screens and the style editor they open. The entry activity forwards to the
 * category list, whose rows come in order: the settings row, "my styles", then the built-in
 * categories. The tests tap a style inside a row and build the editor from the intent it starts.
 * They read the shown style through a private presenter field and wait for apply to write its
 * setting and history row. waitFor, finishApply and field are package helpers that the other tests
 * in this package use as well. The pad test changes a system property and a JVM property to reach
 * the pad list.
 */
package com.miui.aod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.miui.aod.R;
import com.miui.aod.category.ScopeCategoryInfo;
import com.miui.aod.components.BaseStyleSelectPresenter;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.db.StyleDataProvider;
import com.miui.aod.stylelist.StyleListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.function.BooleanSupplier;

import miuix.slidingwidget.widget.SlidingButton;

/**
 * Job 1: the display settings entry opens the style list; its switch writes doze_always_on and a click on a
 * built-in style opens the style editor. On a pad the entry hands on to the pad list, whose settings rows stand one
 * below the other.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleCategoriesTest {

    /**
     * Polls the condition up to 200 times. Each round moves the main looper's clock ahead by 50 ms
     * and then sleeps 10 ms of real time, so work on other threads can also move forward. This
     * caps the wait at about 2 s of real time. It never fails by itself on timeout; the caller's
     * next assertion decides.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entryOpensTheListWhoseSwitchAndStylesWork() throws Exception {
        AODStyleActivity entry = Robolectric.buildActivity(AODStyleActivity.class).setup().get();
        // The entry is not a screen of its own: it must start the category list and finish.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertTrue(entry.isFinishing());
        assertEquals(AodStyleCategoriesActivity.class.getName(), next.getComponent().getClassName());

        AodStyleCategoriesActivity activity =
                Robolectric.buildActivity(AodStyleCategoriesActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.style_list_view);
        // settings row, "my styles", then the five built-in categories
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 7);
        assertEquals(7, list.getAdapter().getItemCount());

        SettingsView settings = (SettingsView) list.getLayoutManager().findViewByPosition(0);
        SlidingButton aodSwitch = settings.findViewById(R.id.btn);
        // Flipping the switch must write doze_always_on as 1 when it becomes checked and 0 when
        // unchecked.
        aodSwitch.setChecked(!aodSwitch.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(aodSwitch.isChecked() ? 1 : 0,
                Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "doze_always_on", -1));

        // Scrolling to position 2 makes the layout manager create that row's view, which
        // findViewByPosition needs.
        list.scrollToPosition(2);
        waitFor(() -> list.getLayoutManager().findViewByPosition(2) != null);
        StyleListItemView signatures = (StyleListItemView) list.getLayoutManager().findViewByPosition(2);
        RecyclerView styles = signatures.findViewById(R.id.recycler_view);
        // Each category row holds its own nested RecyclerView of styles, which fills separately
        // from the outer list.
        waitFor(() -> styles.getChildCount() > 0);
        View firstStyle = styles.getChildAt(0);
        firstStyle.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent select = shadowOf(activity).getNextStartedActivity();
        assertNotNull(select);
        assertEquals(AodStyleSelectActivity.class.getName(), select.getComponent().getClassName());
        // Position 2, the first built-in category, must open the editor with category
        // "text_style".
        assertEquals("text_style", select.getStringExtra("category"));
        // the editor opens on that style with its Apply button
        AodStyleSelectActivity editor = Robolectric.buildActivity(AodStyleSelectActivity.class, select).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.apply).getVisibility());
    }

    /** The tapped style, not the category's first or a cached one, reaches the editor and is applied. */
    @Test
    public void editorOpensAndAppliesTheTappedStyle() throws Exception {
        Robolectric.setupContentProvider(StyleDataProvider.class, "com.miui.aod.StyleDataProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Clears history left by other tests, since apply adds a row that finishApply waits for.
        resolver.delete(HistoryProviderHelper.URI_HISTORY, null, null);
        AodStyleCategoriesActivity activity =
                Robolectric.buildActivity(AodStyleCategoriesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.style_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 7);
        // settings, my styles, signature, panel clock, kaleidoscope
        AodStyleSelectActivity editor = openSecondStyleOfRow(activity, 4);
        assertEquals("scope", editor.getIntent().getStringExtra("category"));
        // The editor shows the second kaleidoscope style, the one with num 2, not the first or a
        // cached one.
        assertEquals(2, shownScope(editor).getNum());
        editor.findViewById(R.id.apply).performClick();
        // Apply writes the scope setting as JSON. The wait covers work done after the click
        // returns. The value is then parsed so that its "num" field can be compared.
        waitFor(() -> Settings.Secure.getString(resolver, "scope") != null);
        assertEquals(2, JsonParser.parseString(Settings.Secure.getString(resolver, "scope"))
                .getAsJsonObject().get("num").getAsInt());
        // Without this, apply's remaining work could still be running when the test ends.
        finishApply(editor);
    }

    /** The apply's last steps (its history row, then the broadcast and enable it posts) run before the test ends. */
    static void finishApply(android.content.Context context) throws Exception {
        // The history row is the apply's last database step. After it, one second of the
        // background thread's clock is advanced so that delayed posts there also run.
        waitFor(() -> HistoryProviderHelper.getInstance(context).getHistoryCount() > 0);
        shadowOf(com.miui.aod.common.BackgroundThread.getHandler().getLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void myStylesRowOpensItsOwnStyle() throws Exception {
        Robolectric.setupContentProvider(StyleDataProvider.class, "com.miui.aod.StyleDataProvider");
        // Stores a saved scope style whose num is the string "5". The editor must show it as the
        // int 5 once opened from the "my styles" row.
        HistoryProviderHelper.getInstance(RuntimeEnvironment.getApplication()).insert("scope", "{\"name\":\"scope\",\"num\":\"5\"}");
        AodStyleCategoriesActivity activity =
                Robolectric.buildActivity(AodStyleCategoriesActivity.class).setup().get();
        // the custom (linkage) entry, then the saved style
        assertEquals(5, shownScope(openSecondStyleOfRow(activity, 1)).getNum());
    }

    /** Taps the second style of a row of the style list and opens the editor it starts. */
    private static AodStyleSelectActivity openSecondStyleOfRow(AodStyleCategoriesActivity activity, int row)
            throws Exception {
        RecyclerView list = activity.findViewById(R.id.style_list_view);
        // Waits until the adapter exists and has the requested row before scrolling to it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row);
        list.scrollToPosition(row);
        waitFor(() -> list.getLayoutManager().findViewByPosition(row) != null);
        RecyclerView styles = list.getLayoutManager().findViewByPosition(row).findViewById(R.id.recycler_view);
        // More than one child is needed, because the second style, at index 1, is the one tapped.
        waitFor(() -> styles.getChildCount() > 1);
        styles.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent select = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(AodStyleSelectActivity.class, select).setup().get();
    }

    /**
     * Reads the editor's private presenter by reflection and takes the style its view shows. The
     * cast assumes the editor is on a scope style.
     */
    private static ScopeCategoryInfo shownScope(AodStyleSelectActivity editor) throws Exception {
        return (ScopeCategoryInfo) ((BaseStyleSelectPresenter) field(editor, "mStyleSelectPresenter"))
                .getView().getStyleInfo();
    }

    /**
     * Looks only at fields declared on the object's own runtime class, not its superclasses. A
     * missing name throws NoSuchFieldException, and the field is made accessible even when
     * private.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onAPadThePadListShowsEachSettingsRow() throws Exception {
        // With the tablet characteristic set, the category list hands on to the pad list instead
        // of showing itself.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        // on a device an Activity has its own display context, which the pad list's item width reads
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            // Only create() is run here, which is enough for the list to start the pad activity
            // and finish.
            AodStyleCategoriesActivity phoneList = Robolectric.buildActivity(AodStyleCategoriesActivity.class).create().get();
            assertTrue(phoneList.isFinishing());
            Intent next = shadowOf(phoneList).getNextStartedActivity();
            assertEquals(AodStyleCategoriesActivityForPad.class.getName(), next.getComponent().getClassName());

            AodStyleCategoriesActivityForPad activity =
                    Robolectric.buildActivity(AodStyleCategoriesActivityForPad.class, next).setup().get();
            RecyclerView list = activity.findViewById(R.id.style_list_view);
            // Waits until position 0 is laid out as the pad settings view, not some other row.
            waitFor(() -> list.getLayoutManager().findViewByPosition(0) instanceof PadSettingsView);
            PadSettingsView settings = (PadSettingsView) list.getLayoutManager().findViewByPosition(0);
            // Each listed row must start where the previous one ended, starting from 0, and the
            // last must end at the view's height. For example, a first row from 0 to 120 requires
            // the next to start at 120, so the rows stack with no gap or overlap.
            int top = 0;
            for (int id : new int[] {R.id.switcher_show_setting, R.id.show_mode_setting, R.id.battery_show_setting,
                    R.id.widget_setting, R.id.aod_show_des}) {
                View row = settings.findViewById(id);
                assertEquals(top, row.getTop());
                top = row.getBottom();
            }
            assertEquals(top, settings.getHeight());
        } finally {
            // Cleared in finally, so later tests build activities without separate activity
            // contexts even when this one fails.
            System.clearProperty("robolectric.createActivityContexts");
        }
    }
}
