/*
 * Builds the show-mode settings screen with AOD on and clicks its preferences one by one. Each
 * click's effect is read back from the Secure settings. The always-on and scheduled choices write
 * aod_show_style and show or hide the two time rows. The start-time row opens a time picker, and
 * the power-save checkbox writes its own key. The steps run in order on one screen, so each
 * assertion sees the state left by the one before.
 */
package com.miui.aod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 4: the show mode screen writes the chosen mode, the schedule's start time and the power-save switch; the
 * schedule's rows show only for the scheduled mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowModeTest {

    @Test
    public void choicesAreWrittenToTheSettings() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "doze_always_on", 1);
        AodShowModeSettingActivity activity =
                Robolectric.buildActivity(AodShowModeSettingActivity.class).setup().get();
        // Runs pending main-thread work so the fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShowModeFragment fragment = (ShowModeFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        Preference start = fragment.findPreference("aod_mode_start_time");
        Preference end = fragment.findPreference("aod_mode_end_time");
        Preference always = fragment.findPreference("aod_always_style");
        always.performClick();
        // The always-on choice writes 2, and the schedule's start and end rows must both be
        // hidden.
        assertEquals(2, Settings.Secure.getInt(resolver, "aod_show_style", -1));
        assertFalse(start.isVisible() || end.isVisible());

        Preference scheduled = fragment.findPreference("aod_scheduled_style");
        scheduled.performClick();
        assertEquals(1, Settings.Secure.getInt(resolver, "aod_show_style", -1));
        // Choosing scheduled writes 1 and unchecks the always-on choice, so the two act as one
        // single choice.
        assertFalse(((miuix.preference.SingleChoicePreference) always).isChecked());
        assertTrue(start.isVisible() && end.isVisible());

        start.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(22, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time is stored as minutes after midnight: 22:30 gives 22 * 60 + 30 = 1350.
        assertEquals(22 * 60 + 30, Settings.Secure.getInt(resolver, "aod_start", -1));

        CheckBoxPreference powerSave = fragment.findPreference("disable_aod_in_power_save_mode");
        boolean before = powerSave.isChecked();
        powerSave.performClick();
        // The key is written as 1 when the box becomes checked and 0 when it becomes unchecked.
        // Starting from unchecked, for example, the click stores 1.
        assertEquals(before ? 0 : 1, Settings.Secure.getInt(resolver, "permit_disable_aod_in_power_save_mode", -1));
        assertTrue(powerSave.isChecked() != before);
    }
}
