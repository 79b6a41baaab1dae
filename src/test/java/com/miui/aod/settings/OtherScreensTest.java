/*
 * Opens three settings screens and checks where each one stores the user's choice. The
 * notification animation screen writes a System setting, and its preview area must show content
 * for several categories. The widget screen's battery row writes the big_time category as JSON.
 * Tapping in the category grid starts the style editor with matching extras. waitFor, shared from
 * StyleCategoriesTest, lets list views fill before they are touched.
 */
package com.miui.aod.settings;

import static com.miui.aod.settings.StyleCategoriesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miui.aod.R;
import com.miui.aod.category.BigTimeCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miuix.slidingwidget.widget.SlidingButton;

/**
 * Job 5: the notification animation, widget and category screens open and write a choice where their code
 * writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void notificationAnimationChoiceIsStored() throws Exception {
        NotificationAnimationSelectActivity activity =
                Robolectric.buildActivity(NotificationAnimationSelectActivity.class).setup().get();
        RecyclerView choices = activity.findViewById(R.id.aod_notification_animation_select_view);
        // Waits for at least two choices, so at least one differs from whichever is selected now.
        waitFor(() -> choices.getChildCount() > 1);
        // A default of -1 stands for "never set", so a first write of any real value counts as a
        // change.
        int before = Settings.System.getInt(mResolver, "wakeup_for_keyguard_notification", -1);

        // Which choice is current isn't known in advance, and clicking the current one would not
        // change the setting. So each row is clicked in turn until the stored value moves.
        for (int i = 0; i < choices.getChildCount(); i++) {
            choices.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (Settings.System.getInt(mResolver, "wakeup_for_keyguard_notification", -1) != before) {
                break;
            }
        }
        assertNotEquals(before, Settings.System.getInt(mResolver, "wakeup_for_keyguard_notification", -1));
    }

    @Test
    public void notificationScreenShowsTheStyleInUse() {
        // Turns AOD on before each screen is built, so the preview has a style in use to show.
        Settings.Secure.putInt(mResolver, "doze_always_on", 1);
        for (String category : new String[] {"sun", "oneline", "Linkage"}) {
            Settings.Secure.putString(mResolver, "aod_category_name", category);
            NotificationAnimationSelectActivity activity =
                    Robolectric.buildActivity(NotificationAnimationSelectActivity.class).setup().get();
            ViewGroup content = activity.findViewById(R.id.aod_content).findViewById(R.id.content);
            // The category is the assertion message, so a failure names the style whose preview
            // was empty.
            assertTrue(category, content.getChildCount() > 0);
        }
    }

    @Test
    public void widgetSwitchStoresTheBigTimeStyle() {
        AodWidgetComponentActivity activity =
                Robolectric.buildActivity(AodWidgetComponentActivity.class).setup().get();
        SlidingButton battery = activity.findViewById(R.id.btn_battery);
        boolean before = battery.isChecked();

        // The click goes to the row's container, not to the SlidingButton. This checks that the
        // container toggles the switch.
        activity.findViewById(R.id.aod_widget_battery_container).performClick();

        assertEquals("big_time", Settings.Secure.getString(mResolver, "aod_category_name"));
        // The big_time setting holds JSON that Gson maps onto BigTimeCategoryInfo. Its battery
        // flag must be the opposite of the switch state read before the click.
        BigTimeCategoryInfo stored = new Gson().fromJson(
                Settings.Secure.getString(mResolver, "big_time"), BigTimeCategoryInfo.class);
        assertEquals(!before, stored.isBatterySwitchOn());
    }

    @Test
    public void categoryGridOpensTheEditorForTheTappedStyle() throws Exception {
        AODStyleCategoryActivity activity =
                Robolectric.buildActivity(AODStyleCategoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.aod_style_list);
        waitFor(() -> grid.getChildCount() > 0);

        // Clicks the first grid cell, position 0, with item id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AodStyleSelectActivity.class.getName(), intent.getComponent().getClassName());
        // The "param" extra must include the "category" extra's text, tying the editor's
        // parameters to the tapped category.
        assertTrue(intent.getStringExtra("param").contains(intent.getStringExtra("category")));
    }
}
