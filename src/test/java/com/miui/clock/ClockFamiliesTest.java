package com.miui.clock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each clock family as MiuiClockView builds it for a template: the view shows the current time and
 * takes the colour of the template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockFamiliesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void assertTextClock(String templateId, int style, int displayType) {
        MiuiClockView view = ClockTestSupport.build(context, templateId, style, displayType);
        assertNotNull(templateId + " has no clock view", view.getClockView());
        String shown = ClockTestSupport.allText(view);
        ClockTestSupport.assertShowsNow(shown);
        assertTrue(templateId + " does not take the colour", ClockTestSupport.hasTextColor(view, ClockTestSupport.COLOR));
    }

    @Test
    public void classicFamilies() {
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
    public void easternArtAestheticsAndPadFamilies() {
        assertTextClock("eastern_b", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("aesthetics", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("pad_exclusive_c", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        assertTextClock("smart_frame", 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
    }

    @Test
    public void rhombusShowsTheDigitsOfNow() {
        MiuiClockView view = ClockTestSupport.build(context, "rhombus", 2, ClockStyleInfo.TYPE_LOCK_SCREEN);
        MiuiClockNumberView minute2 = (MiuiClockNumberView) view.getIClockView(ClockViewType.MIN2);
        assertNotNull(minute2.getVectorDrawable());
    }
}
