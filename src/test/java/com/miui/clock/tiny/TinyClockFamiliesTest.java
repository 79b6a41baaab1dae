package com.miui.clock.tiny;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.clock.tiny.model.TinyClockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

/** The tiny (outer screen) clocks as TinyMiuiClockView builds them show the current time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TinyClockFamiliesTest {
    private static final int COLOR = 0xFF33AA66;
    private final Context context = RuntimeEnvironment.getApplication();

    private TinyMiuiClockView build(String templateId) {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        TinyClockBean bean = new TinyClockBean();
        bean.setTemplateId(templateId);
        bean.setPrimaryColor(COLOR);
        TinyMiuiClockView view = new TinyMiuiClockView(context);
        view.init(bean, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 600, Math.max(1, view.getMeasuredHeight()));
        return view;
    }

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

    private static void assertShowsNow(String shown) {
        Calendar now = Calendar.getInstance();
        String minute = String.format(Locale.ENGLISH, "%02d", now.get(Calendar.MINUTE));
        now.add(Calendar.MINUTE, -1);
        String before = String.format(Locale.ENGLISH, "%02d", now.get(Calendar.MINUTE));
        assertTrue("time not shown in [" + shown + "]", shown.contains(minute) || shown.contains(before));
    }

    @Test
    public void textClocksShowTheTime() {
        for (String id : new String[]{"classic", "bubble", "splicing"}) {
            TinyMiuiClockView view = build(id);
            assertTrue(id, view.getChildCount() > 0);
            assertShowsNow(text(view));
        }
    }

    @Test
    public void doodleAndPetsClocksAreBuilt() {
        for (String id : new String[]{"doodle", "pets"}) {
            assertTrue(id, build(id).getChildCount() > 0);
        }
    }
}
