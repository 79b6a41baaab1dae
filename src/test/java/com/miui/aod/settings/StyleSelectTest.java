/*
 * Two Robolectric tests of AodStyleSelectActivity, each started with an intent that carries
 * sourceType, category and a JSON param. The first registers the style content provider and clears
 * its history, clicks the second clock colour and presses Apply. It then checks that the activity
 * finishes with RESULT_OK, that the secure settings name the category and hold a non-empty colour,
 * and that exactly one history row carries the category. The second disables a toggle row and
 * checks that a synthetic tap leaves it unchanged. waitFor and finishApply come from
 * StyleCategoriesTest.
 */
package com.miui.aod.settings;

import static com.miui.aod.settings.StyleCategoriesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.miui.aod.R;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.db.StyleDataProvider;
import com.miui.aod.widget.SlidingButtonWithMainSubTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: the style editor shows the style, a panel changes it, and Apply stores it with a history row and
 * returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleSelectTest {

    @Test
    public void applyStoresTheChangedStyleAndAddsHistory() throws Exception {
        // The provider has to be registered under this authority before anything runs; the
        // resolver's delete and the history queries below go through it.
        Robolectric.setupContentProvider(StyleDataProvider.class, "com.miui.aod.StyleDataProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Clearing the history first means the count of 1 at the end can only be the row that this
        // apply added.
        resolver.delete(HistoryProviderHelper.URI_HISTORY, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AodStyleSelectActivity.class)
                .putExtra("sourceType", 1) // as the style list starts it: the editor with an Apply button
                .putExtra("category", "oneline")
                .putExtra("param", "{\"name\":\"oneline\",\"bg_cluster\":[-1]}");
        AodStyleSelectActivity activity =
                Robolectric.buildActivity(AodStyleSelectActivity.class, intent).setup().get();

        RecyclerView colors = activity.findViewById(R.id.clock_color_select);
        // The colour list fills in after setup. Waiting for more than one child makes sure the
        // child at index 1 exists before it is clicked.
        waitFor(() -> colors.getChildCount() > 1);
        colors.getChildAt(1).performClick();
        activity.findViewById(R.id.apply).performClick();
        // Runs the main-looper work that the Apply click posted, so the finishing state and result
        // code can be read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The settings write may land after the activity has finished, so the value is polled
        // before it is asserted.
        waitFor(() -> "oneline".equals(Settings.Secure.getString(resolver, "aod_category_name")));
        assertEquals("oneline", Settings.Secure.getString(resolver, "aod_category_name"));
        // The setting named after the category holds a JSON object. Only its "color" member is
        // read, and it must be a non-empty string.
        String color = JsonParser.parseString(Settings.Secure.getString(resolver, "oneline"))
                .getAsJsonObject().get("color").getAsString();
        assertTrue(color.length() > 0);
        StyleCategoriesTest.finishApply(activity);
        // History was emptied at the start, so a count of 1 means the single newest row is the one
        // from this apply.
        assertEquals(1, HistoryProviderHelper.getInstance(activity).getHistoryCount());
        assertEquals("oneline",
                HistoryProviderHelper.getInstance(activity).getPreHistories(1).get(0).getCateName());
    }

    @Test
    public void aDisabledRowIgnoresATapOnIt() throws Exception {
        // No provider is set up here: this test only drives a view inside the editor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AodStyleSelectActivity.class)
                .putExtra("sourceType", 1)
                .putExtra("category", "clock_panel")
                .putExtra("param", "{\"name\":\"clock_panel\"}");
        AodStyleSelectActivity activity =
                Robolectric.buildActivity(AodStyleSelectActivity.class, intent).setup().get();
        // The row may be added after setup, so the test waits until findViewById can see it.
        waitFor(() -> activity.findViewById(R.id.change_color_along_time_sb) != null);
        SlidingButtonWithMainSubTitle row = activity.findViewById(R.id.change_color_along_time_sb);
        // The checked state is captured before the row is disabled; the assertion compares against
        // this value.
        boolean checked = row.getChecked();
        row.setEnabled(false);

        // The touch goes to the row's inner root view as a finger would deliver it: a down and
        // then an up 50 ms later at the same point (10, 10), which together form a tap.
        View root = row.findViewById(R.id.root);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Flushes any click handling posted to the main looper, so a reaction to the tap would
        // already be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, row.getChecked());
    }
}
