/*
 * Builds tiny clocks from a TinyClockBean carrying a template id, a style and COLOR, after forcing
 * 24-hour time in the system settings, then measures and lays them out 600 px wide. Text faces are
 * checked by joining all TextView text in the tree and looking for the time as "HH:mm" or "HHmm".
 * Image faces are checked by the resource id their ImageView drawable was created from, compared
 * with the family's tables. Every time check accepts now or the minute before. Colour is read
 * either as a TextView's current text colour or as the tint held in a drawable's constant state.
 */
package com.miui.clock.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.clock.tiny.bubble.FontBubble;
import com.miui.clock.tiny.doodle.DoodleStyle;
import com.miui.clock.tiny.model.TinyClockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;

/** The tiny (outer screen) clocks as TinyMiuiClockView builds them show the current time in their colour. */
@RunWith(RobolectricTestRunner.class)
public class TinyClockFamiliesTest {
    /**
     * Full-alpha ARGB; text colours and tints are compared with this exact int.
     */
    private static final int COLOR = 0xFF33AA66;
    private final Context context = RuntimeEnvironment.getApplication();

    private TinyMiuiClockView build(String templateId) {
        // Style 0 is used for the faces whose style the tests do not vary.
        return build(templateId, 0);
    }

    private TinyMiuiClockView build(String templateId, int style) {
        // Written before init so the view reads 24-hour mode; assertShowsNow formats with
        // HOUR_OF_DAY, so a 12-hour face would show 02 instead of 14 and fail.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        TinyClockBean bean = new TinyClockBean();
        bean.setTemplateId(templateId);
        bean.setStyle(style);
        bean.setPrimaryColor(COLOR);
        TinyMiuiClockView view = new TinyMiuiClockView(context);
        view.init(bean, 0);
        // Width is exactly 600 px and height at most 600 px, so the face decides its own height
        // within that bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        // At least 1 px high, so a face that measures 0 high is still laid out with non-empty
        // bounds.
        view.layout(0, 0, 600, Math.max(1, view.getMeasuredHeight()));
        return view;
    }

    /**
     * Depth-first, with a parent's text before its children's and no separator: "14" in one view
     * followed by "05" in the next reads as "1405", which assertShowsNow accepts as HHmm.
     */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static boolean hasTextColor(View view, int color) {
        // Only a TextView with non-empty text counts, so an empty view in the colour does not pass
        // the test.
        if (view instanceof TextView && ((TextView) view).getCurrentTextColor() == color
                && ((TextView) view).getText().length() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasTextColor(((ViewGroup) view).getChildAt(i), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Now and the minute before (the clock may have turned since the view was built). */
    private static Calendar[] recentMinutes() {
        Calendar now = Calendar.getInstance();
        // Cloned so that moving the minute back leaves now unchanged.
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        return new Calendar[]{now, before};
    }

    private static void assertShowsNow(String shown) {
        boolean found = false;
        for (Calendar c : recentMinutes()) {
            String hour = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.HOUR_OF_DAY));
            String minute = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.MINUTE));
            // At 14:05 the text passes if it contains "14:05" or "1405"; the second form covers
            // faces that show the digits without a colon.
            found |= shown.contains(hour + ":" + minute) || shown.contains(hour + minute);
        }
        assertTrue("time not shown in [" + shown + "]", found);
    }

    private interface Expected {
        /**
         * resource is 0 when the view has no drawable, which equals no table entry unless a table
         * holds 0.
         */
        boolean matches(int resource, int hour, int minute);
    }

    private View find(View root, String idName) {
        return root.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
    }

    private static void assertDigit(String what, View digit, Expected expected) {
        // The cast throws ClassCastException for a view that is not an ImageView.
        Drawable drawable = ((ImageView) digit).getDrawable();
        // Robolectric's shadow records which resource id the drawable was inflated from; that id
        // is what the tables hold.
        int shown = drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
        boolean matches = false;
        for (Calendar c : recentMinutes()) {
            matches |= expected.matches(shown, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        assertTrue(what + " does not show the current time", matches);
    }

    private static int tint(View digit) {
        // Reads the field named mTint from the drawable's constant state by reflection; a view
        // without a drawable throws NullPointerException here.
        ColorStateList tint = ReflectionHelpers.getField(((ImageView) digit).getDrawable().getConstantState(), "mTint");
        // A missing tint gives 0, which never equals a non-zero expected colour.
        return tint == null ? 0 : tint.getDefaultColor();
    }

    @Test
    public void textClocksShowTheTimeInTheirColour() {
        // Both text faces are built with the default style and must show the time and use COLOR.
        for (String id : new String[]{"classic", "splicing"}) {
            TinyMiuiClockView view = build(id);
            assertShowsNow(text(view));
            assertTrue(id + " does not take the colour", hasTextColor(view, COLOR));
        }
    }

    @Test
    public void petsClockShowsTheTimeDigits() {
        // Only the time is checked for the pets face, not its colour.
        assertShowsNow(text(build("pets")));
    }

    @Test
    public void bubbleClockDrawsTheDigitsOfNow() {
        // The lock-screen digits are files of the system image; the AOD digits are drawables.
        int[] aod = FontBubble.getAodResource();
        TinyMiuiClockView view = build("bubble");
        assertDigit("bubble hour", find(view, "hour1_aod"), (r, h, m) -> r == aod[h / 10]);
        assertDigit("bubble hour", find(view, "hour2_aod"), (r, h, m) -> r == aod[h % 10]);
        assertDigit("bubble minute", find(view, "minute1_aod"), (r, h, m) -> r == aod[m / 10]);
    }

    @Test
    public void doodleClockDrawsTheTimeInTheColourOfItsStyle() {
        // The same style number is used to build the face and to pick the expected colour below.
        int style = 1;
        TinyMiuiClockView view = build("doodle", style);
        View hour = find(view, "time_hour");
        View minute = find(view, "time_minute");
        assertDigit("doodle hour", hour, (r, h, m) ->
                r == DoodleStyle.mTimeHourResource[h] || r == DoodleStyle.mTimeHourResourceSmall[h]);
        assertDigit("doodle minute", minute, (r, h, m) ->
                r == DoodleStyle.mTimeMinuteResource[m] || r == DoodleStyle.mTimeMinuteResourceSmall[m]);
        // The doodle clock's colours come from its colour style, not from the bean's colour.
        int styleColor = DoodleStyle.colorStyles[style % DoodleStyle.colorStyles.length].getPrimaryColor();
        assertEquals("doodle does not take its style's colour", styleColor, tint(hour));
    }
}
