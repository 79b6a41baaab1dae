package com.miui.aod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Job 6: RouterActivity routes each intent_target and the VIEW link, and shows the enable and schedule
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Points the given intent at RouterActivity, then runs it through create, start and resume, so
     * the routing logic in that lifecycle has run by the time this returns.
     */
    private RouterActivity route(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), RouterActivity.class);
        return Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
    }

    /**
     * Gives the class name of the activity the router started. It fails with a
     * NullPointerException if nothing was started.
     */
    private static String next(RouterActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void styleListOpensTheList() {
        RouterActivity activity = route(new Intent().putExtra("intent_target", "style_list"));
        assertEquals(AodStyleCategoriesActivity.class.getName(), next(activity));
        // The router finishes itself after handing on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void styleSelectAsksToEnableAodFirst() {
        // AOD is off, so choosing a style must first ask to enable it.
        Settings.Secure.putInt(mResolver, "doze_always_on", 0);
        RouterActivity activity = route(new Intent().putExtra("intent_target", "style_select"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button both turns AOD on and goes on to the style editor.
        assertEquals(1, Settings.Secure.getInt(mResolver, "doze_always_on", 0));
        assertEquals(AodStyleSelectActivity.class.getName(), next(activity));
    }

    @Test
    public void tryEnableAodShowsTheScheduleWhenOutsideIt() {
        Settings.Secure.putInt(mResolver, "doze_always_on", 1);
        // The same value the show-mode screen writes when the scheduled mode is chosen.
        Settings.Secure.putInt(mResolver, "aod_show_style", 1);
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Puts the schedule from one hour ahead to two hours ahead, so the current time lies
        // outside it. The modulo wraps past midnight: at 23:30, minutes is 1410, giving a start of
        // 30 and an end of 90.
        Settings.Secure.putInt(mResolver, "aod_start", (minutes + 60) % 1440);
        Settings.Secure.putInt(mResolver, "aod_end", (minutes + 120) % 1440);

        RouterActivity activity = route(new Intent().putExtra("intent_target", "try_enable_aod"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog opens the show-mode settings, where the schedule can be changed.
        assertEquals(AodShowModeSettingActivity.class.getName(), next(activity));
    }

    @Test
    public void viewLinkOpensTheImageStyle() {
        RouterActivity activity = route(new Intent(Intent.ACTION_VIEW,
                Uri.parse("aod://com.miui.aod/style_select/custom_image?path=/sdcard/DCIM/a.jpg")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AodStyleSelectActivity.class.getName(), intent.getComponent().getClassName());
        // The link's "path" query value must reach the editor inside the "param" extra.
        assertTrue(intent.getStringExtra("param").contains("/sdcard/DCIM/a.jpg"));
    }
}
