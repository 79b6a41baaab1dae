/*
 * Checks each clock family's view for a template built through ClockTestSupport. For text faces it
 * checks four things: a clock view exists, the shown text contains the current hour and minute,
 * every visible text lies inside the face, and some text has the template colour. Faces that show
 * only part of the time are checked through their content descriptions instead of their text. All
 * clocks are built for the lock screen display type.
 */
package com.miui.clock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each clock family as MiuiClockView builds it for a template: the view shows the current time
 * within its face and takes the colour of the template.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockFamiliesTest {
    /**
     * The Robolectric application, created fresh for each test, in which the clocks are built and
     * the 24-hour setting is stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Convenience overload for templates that need no extra bean settings beyond template id and
     * style.
     */
    private void assertTextClock(String templateId, int style, int displayType) {
        assertTextClock(ClockTestSupport.bean(templateId, style), displayType);
    }

    /**
     * Checks run in order, so a missing clock view is reported before any time or colour failure.
     * The colour check needs only one non-empty text in COLOR.
     */
    private void assertTextClock(ClockBean bean, int displayType) {
        String templateId = bean.getTemplateId();
        MiuiClockView view = ClockTestSupport.build(context, bean, displayType);
        assertNotNull(templateId + " has no clock view", view.getClockView());
        String shown = ClockTestSupport.allText(view);
        ClockTestSupport.assertShowsNow(shown);
        ClockTestSupport.assertShownTextInside(templateId, view);
        assertTrue(templateId + " does not take the colour", ClockTestSupport.hasTextColor(view, ClockTestSupport.COLOR));
    }

    @Test
    public void classicFamilies() {
        // The classic template shows the time in the content line that the user picked (300: time).
        ClockBean classic = ClockTestSupport.bean("classic", 0);
        classic.setClassicLine1(100);
        classic.setClassicLine2(300);
        assertTextClock(classic, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("classic_plus", 0, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("classic_max", 0, ClockStyleInfo.TYPE_LOCK_SCREEN);
    }

    @Test
    public void magazineFamilies() {
        assertTextClock("magazine_a", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("magazine_b", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("magazine_c", 5, ClockStyleInfo.TYPE_LOCK_SCREEN);
    }

    @Test
    public void easternArtBSmartFrameAndPadFamilies() {
        assertTextClock("eastern_b", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("smart_frame", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("pad_exclusive_a", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("pad_exclusive_b", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
    }

    /**
     * Faces that show only part of the time in text (eastern C: the hour in words; aesthetics: the
     * minute; pad-exclusive C: the hour) and speak it whole.
     */
    @Test
    public void partialTimeFacesSpeakTheTime() {
        // Their visible text alone would not hold both hour and minute, so the time is checked in
        // the joined content descriptions; colour is still checked on the text views.
        for (String templateId : new String[]{"eastern_c", "aesthetics", "pad_exclusive_c"}) {
            MiuiClockView view = ClockTestSupport.build(context, templateId, 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
            ClockTestSupport.assertShowsNow(ClockTestSupport.allDescriptions(view));
            assertTrue(templateId + " does not take the colour", ClockTestSupport.hasTextColor(view, ClockTestSupport.COLOR));
        }
    }
}
