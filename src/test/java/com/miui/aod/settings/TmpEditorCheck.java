package com.miui.aod.settings;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpEditorCheck {
    private void open(String cate, String param) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AodStyleSelectActivity.class)
                .putExtra("sourceType", 1).putExtra("category", cate).putExtra("param", param);
        try {
            Robolectric.buildActivity(AodStyleSelectActivity.class, intent).setup().get();
            StyleCategoriesTest.waitFor(() -> false);
            System.out.println("EDITOR OK " + cate);
        } catch (Throwable t) {
            System.out.println("EDITOR FAIL " + cate + " " + t);
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("com.miui")) System.out.println("   at " + e);
            }
            Throwable c = t.getCause();
            while (c != null) { System.out.println("  cause " + c); c = c.getCause(); }
        }
    }

    @Test
    public void editors() throws Exception {
        open("text_style", "{\"content\":\"KEEP\",\"name\":\"text_style\",\"bg\":\"signature_thumbnail_0\"}");
        open("clock_panel", "{\"name\":\"clock_panel\"}");
        open("animate_clock_panel", "{\"panel\":\"clock_panel_first\",\"name\":\"animate_clock_panel\"}");
        open("scope", "{\"name\":\"scope\",\"num\":\"2\",\"bg\":\"scope_b\"}");
        open("sun", "{\"name\":\"sun\"}");
        open("linear_timetext", "{\"name\":\"linear_timetext\",\"is_vertical\":true}");
        open("linear_timetext", "{\"name\":\"linear_timetext\"}");
        open("paint_vertical", "{\"name\":\"paint_vertical\",\"bg\":\"shadow\"}");
        open("smart_cover", "{\"name\":\"smart_cover\"}");
        open("image_bg_selector", "{\"name\":\"image_bg_selector\"}");
        open("Linkage", "{}");
    }
}
