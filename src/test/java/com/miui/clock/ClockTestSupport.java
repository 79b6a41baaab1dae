/*
 * Helpers shared by the clock tests. The bean helper sets one fixed colour on a template. build
 * forces 24-hour time, initialises a MiuiClockView with the bean and lays it out at a fixed size.
 * The readers then walk the view tree to collect text, content descriptions, drawables and tints.
 * The assertions compare what is shown against the current minute or the minute before, and check
 * that visible text stays within the root's bounds.
 */
package com.miui.clock;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.clock.module.ClockBean;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Builds clocks as the display does (MiuiClockView.init) and reads what they show. */
final class ClockTestSupport {
    /**
     * Used as both primary and secondary colour, so hasTextColor can match any text the face
     * colours.
     */
    static final int COLOR = 0xFF3366CC;

    private ClockTestSupport() {
    }

    /** 24-hour time, so that the hour shown is the calendar's hour of day. */
    static void use24Hour(Context context) {
        // Must run before init, since the shown hour is compared with HOUR_OF_DAY; in 12-hour mode
        // 14:05 would show 02 and fail.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    static ClockBean bean(String templateId, int style) {
        ClockBean bean = new ClockBean(templateId);
        bean.setStyle(style);
        bean.setPrimaryColor(COLOR);
        bean.setSecondaryColor(COLOR);
        return bean;
    }

    static MiuiClockView build(Context context, String templateId, int style, int displayType) {
        return build(context, bean(templateId, style), displayType);
    }

    /**
     * The order matters: time format, then init, then layout, so the measured size reflects the
     * text actually shown.
     */
    static MiuiClockView build(Context context, ClockBean bean, int displayType) {
        use24Hour(context);
        MiuiClockView view = new MiuiClockView(context);
        view.init(bean, displayType, false);
        layout(view);
        return view;
    }

    /**
     * Exactly 1080 px wide and at most 2000 px tall; the height is kept at least 1 so a face that
     * measures empty still has bounds to check against.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1));
    }

    static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Depth-first, in child order, so texts and allText list views top-down as the tree holds
     * them.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Each text is followed by '|', e.g. "14|05|"; the separators let showsTime test both the
     * pieces and their joined form.
     */
    static String allText(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : texts(root)) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }

    /** Now and the minute before (the clock may have turned since the view was built). */
    static Calendar[] recentMinutes() {
        // The clone keeps "before" independent, so moving it back one minute leaves "now"
        // unchanged, including across an hour or day boundary.
        Calendar now = Calendar.getInstance();
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        return new Calendar[]{now, before};
    }

    /** The hour and minute of now (or of the minute before, if the clock turned meanwhile). */
    static void assertShowsNow(String shown) {
        Calendar[] recent = recentMinutes();
        assertTrue("time not shown in [" + shown + "]", showsTime(shown, recent[0]) || showsTime(shown, recent[1]));
    }

    /** The content descriptions under root (the spoken time of clocks that draw their digits). */
    static String allDescriptions(View view) {
        // Walks the whole tree, including the root, and ends each non-null description with '|';
        // views without one add nothing.
        StringBuilder sb = new StringBuilder();
        if (view.getContentDescription() != null) {
            sb.append(view.getContentDescription()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allDescriptions(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Precondition: the view is a MiuiClockNumberView or an ImageView; any other view fails the
     * cast.
     */
    private static Drawable drawable(View view) {
        return view instanceof MiuiClockNumberView ? ((MiuiClockNumberView) view).getVectorDrawable()
                : ((ImageView) view).getDrawable();
    }

    /** The drawable resource a digit view (image view or MiuiClockNumberView) shows. */
    static int shownResource(View view) {
        Drawable drawable = drawable(view);
        // Returns 0 when no drawable is set, otherwise the resource id the shadow recorded when
        // the drawable was loaded.
        return drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    /** The tint a drawable digit was given (setTint), 0 if none. */
    static int tint(View view) {
        Drawable drawable = drawable(view);
        // Reads the tint from the drawable's constant state by reflection; null there means no
        // tint was set and gives 0.
        ColorStateList tint = ReflectionHelpers.getField(drawable.getConstantState(), "mTint");
        return tint == null ? 0 : tint.getDefaultColor();
    }

    private static boolean showsTime(String shown, Calendar c) {
        // Hour and minute are zero-padded, so 9:05 is searched as "09" and "05".
        String hour = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.HOUR_OF_DAY));
        String minute = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.MINUTE));
        // Removing the separators also matches digits split across views: "0|9|0|5|" flattens to
        // "0905", which contains both.
        String flat = shown.replace("|", "");
        return (shown.contains(hour) || flat.contains(hour)) && (shown.contains(minute) || flat.contains(minute));
    }

    /** Each text the face shows (non-empty, visible up to root) lies within the face's bounds. */
    static void assertShownTextInside(String what, View root) {
        for (TextView t : texts(root)) {
            int left = 0;
            int top = 0;
            boolean visible = t.getText().length() > 0;
            // Adds up left and top offsets from the text up to, but not including, root, so the
            // position is in root's coordinates; any non-visible view on that chain marks the text
            // as not shown.
            for (View v = t; v != root; v = (View) v.getParent()) {
                visible &= v.getVisibility() == View.VISIBLE;
                left += v.getLeft();
                top += v.getTop();
            }
            // Only shown texts must fit: e.g. a 300-px-wide text at left 900 in a 1080-px face
            // ends at 1200 and fails.
            assertTrue(what + ": [" + t.getText() + "] at " + left + "," + top + " lies outside the "
                            + root.getWidth() + "x" + root.getHeight() + " face",
                    !visible || (left >= 0 && top >= 0 && left + t.getWidth() <= root.getWidth()
                            && top + t.getHeight() <= root.getHeight()));
        }
    }

    static boolean hasTextColor(View root, int color) {
        for (TextView t : texts(root)) {
            // Empty text views are skipped, so a coloured but blank view does not count as taking
            // the colour.
            if (t.getCurrentTextColor() == color && t.getText().length() > 0) {
                return true;
            }
        }
        return false;
    }
}
