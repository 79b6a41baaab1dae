/*
 * Builds each image-digit clock face through ClockTestSupport.build, giving it a template id, a
 * style number and the lock-screen type. It finds the digit views by resource id name or by
 * ClockViewType and checks each one with assertDigit. A digit passes if it shows the resource the
 * family's own table gives for the current minute or for the minute before, and if it is tinted
 * with ClockTestSupport.COLOR. Each Expected lambda picks that resource by indexing a table with
 * the tens or units of the hour or minute, or with the whole hour or minute.
 */
package com.miui.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.miui.clock.eastern.d.EasternArtDClockStyle;
import com.miui.clock.graffiti.GraffitiStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.FontHumaneRegularMono;
import com.miui.clock.module.FontNeumaticCompressedB;
import com.miui.clock.pets.DepthPetsStyle;
import com.miui.clock.rhombus.MiuiRhombusBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The clock families that draw their digits as images (oversize, eastern art A/D, graffiti, depth
 * pets, rhombus), as MiuiClockView builds them: each digit view shows the image of the current time's digit,
 * tinted with the template colour.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawnClockFamiliesTest {
    /**
     * Robolectric's application; find resolves id names against its resources and package name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Maps a time to the drawable that a digit view must show for it. */
    private interface Expected {
        /**
         * Receives the hour of day (0–23) and the minute (0–59), which the lambdas use directly as
         * table indexes, so a table shorter than the index throws ArrayIndexOutOfBoundsException
         * instead of failing the assertion.
         */
        int resource(int hour, int minute);
    }

    private static void assertDigit(String what, View digit, Expected expected) {
        int shown = ClockTestSupport.shownResource(digit);
        // The result is or-ed over both recent minutes instead of taken from the first, so a
        // minute that turns between building and checking still passes.
        boolean matches = false;
        for (Calendar c : ClockTestSupport.recentMinutes()) {
            // Example: built at 09:59 and checked at 10:00, the hour tens digit for now is 1 and
            // for the minute before is 0, so a view still showing 0 matches.
            matches |= shown == expected.resource(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        assertTrue(what + " does not show the current time", matches);
        // The colour is checked only after the time, so a wrong digit is reported before a wrong
        // tint.
        assertEquals(what + " does not take the colour", ClockTestSupport.COLOR, ClockTestSupport.tint(digit));
    }

    private View find(View root, String idName) {
        // getIdentifier returns 0 for an unknown name, so a renamed id shows up here as a missing
        // view, not as a compile error.
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return root.findViewById(id);
    }

    @Test
    public void oversizeFamilies() {
        // Oversize A at style 2 draws its hours from the FontNeumaticCompressedB table: at 14:xx,
        // hour1 must show hourDigits[1] and hour2 must show hourDigits[4].
        int[] hourDigits = new FontNeumaticCompressedB().getSvgResource();
        MiuiClockView a = ClockTestSupport.build(context, "oversize_a", 2, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertDigit("oversize A hour", find(a, "hour1"), (h, m) -> hourDigits[h / 10]);
        assertDigit("oversize A hour", find(a, "hour2"), (h, m) -> hourDigits[h % 10]);

        // Oversize B at style 1 takes its minute digits from the FontHumaneRegularMono table; only
        // its minute views are checked.
        int[] minuteDigits = new FontHumaneRegularMono().getSvgResource();
        MiuiClockView b = ClockTestSupport.build(context, "oversize_b", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertDigit("oversize B minute", find(b, "minute1"), (h, m) -> minuteDigits[m / 10]);
        assertDigit("oversize B minute", find(b, "minute2"), (h, m) -> minuteDigits[m % 10]);
    }

    @Test
    public void easternArtAAndGraffitiFamilies() {
        // Template "eastern_a" is drawn by the eastern art D views: one image for the whole hour.
        MiuiClockView eastern = ClockTestSupport.build(context, "eastern_a", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        // Indexed by the whole hour, so the table needs 24 entries: at 17:xx, time_hour shows
        // entry 17.
        assertDigit("eastern A hour", find(eastern, "time_hour"), (h, m) -> EasternArtDClockStyle.mTimeHourResource[h]);

        MiuiClockView graffiti = ClockTestSupport.build(context, "graffiti", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertDigit("graffiti hour", find(graffiti, "time_hour"), (h, m) -> GraffitiStyle.mTimeHourResource[h]);
        // Indexed by the whole minute, so this table needs 60 entries.
        assertDigit("graffiti minute", find(graffiti, "time_minute"), (h, m) -> GraffitiStyle.mTimeMinuteResource[m]);
    }

    /** A graffiti face put in another time zone speaks the time of that zone, as its digits show it. */
    @Test
    public void graffitiSpeaksTheTimeOfItsZone() {
        MiuiClockView graffiti = ClockTestSupport.build(context, "graffiti", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        TimeZone zone = TimeZone.getTimeZone("Asia/Kathmandu");
        // The zone is switched after building, and the check reads the accessibility descriptions,
        // not the drawables; Kathmandu's UTC offset includes 45 minutes, so its minutes differ
        // from those of whole-hour zones.
        graffiti.getClockView().updateTimeZone(zone.getID());
        // Now and the minute before are taken in the face's zone, with the same one-minute
        // tolerance as assertDigit.
        Calendar now = Calendar.getInstance(zone);
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        String spoken = ClockTestSupport.allDescriptions(graffiti);
        assertTrue("graffiti does not speak the time of " + zone.getID() + " in [" + spoken + "]",
                spoken.contains(hourMinute(now)) || spoken.contains(hourMinute(before)));
    }

    private static String hourMinute(Calendar c) {
        // Zero-padded 24-hour form, for example 9:05 gives "09:05"; Locale.ENGLISH keeps the
        // digits ASCII whatever the default locale.
        return String.format(Locale.ENGLISH, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void depthPetsFamily() {
        DepthPetsStyle style = DepthPetsStyle.INSTANCE;
        MiuiClockView pets = ClockTestSupport.build(context, "depth_pets", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        // Left tables take tens digits and right tables take units digits: at 07:42, time_hour
        // shows hourLeft[0], time_hour_right hourRight[7], time_minute minuteLeft[4] and
        // time_minute_right minuteRight[2].
        assertDigit("depth pets hour", find(pets, "time_hour"), (h, m) -> style.getMTimeHourLeftResource()[h / 10]);
        assertDigit("depth pets hour", find(pets, "time_hour_right"), (h, m) -> style.getMTimeHourRightResource()[h % 10]);
        assertDigit("depth pets minute", find(pets, "time_minute"), (h, m) -> style.getMTimeMinuteLeftResource()[m / 10]);
        assertDigit("depth pets minute", find(pets, "time_minute_right"), (h, m) -> style.getMTimeMinuteRightResource()[m % 10]);
    }

    @Test
    public void rhombusFamily() {
        MiuiClockView view = ClockTestSupport.build(context, "rhombus", 2, ClockStyleInfo.TYPE_LOCK_SCREEN);
        // The digit table comes from the style held by the built rhombus view; the cast throws
        // ClassCastException if this template builds another clock class.
        int[] digits = ((MiuiRhombusBase) view.getClockView()).getStyle().getSvgResource();
        // HOUR1 is the tens of the hour and MIN2 the units of the minute, and both read the same
        // table.
        assertDigit("rhombus hour", view.getIClockView(ClockViewType.HOUR1), (h, m) -> digits[h / 10]);
        assertDigit("rhombus minute", view.getIClockView(ClockViewType.MIN2), (h, m) -> digits[m % 10]);
    }
}
