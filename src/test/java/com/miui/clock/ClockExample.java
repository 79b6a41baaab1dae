/*
 * Renders one clock template to a PNG as a README example. The bean is built through
 * ClockTestSupport with the template from -Dclock.family. The resulting MiuiClockView is placed in
 * a real activity window so that a layout pass runs. It is then drawn over a solid background into
 * a bitmap sized by that layout, and the file path is printed with the text the clock shows.
 */
package com.miui.clock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README example: draws the clock of a chosen template (-Dclock.family, default classic; any
 * template id of MiuiClockController, e.g. classic_plus, magazine_c, rhombus, smart_frame, oversize_a)
 * on a dark background into -Dclock.png (default target/clock.png). Native graphics: runs on the
 * hosts whose Robolectric native runtime ships (Linux x86_64, macOS, Windows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class ClockExample {

    @Test
    public void drawClock() throws Exception {
        String family = System.getProperty("clock.family", "classic");
        File png = new File(System.getProperty("clock.png", "target/clock.png"));
        Context context = RuntimeEnvironment.getApplication();
        // Style 1 with ClockTestSupport's fixed primary and secondary colour.
        ClockBean bean = ClockTestSupport.bean(family, 1);
        // Classic templates show what the user put on their lines: the date on line 1, the time on line 2.
        bean.setClassicLine1(100);
        bean.setClassicLine2(300);
        // build already measures and lays the view out at 1080 px wide; the window below lays it
        // out again inside the activity.
        MiuiClockView view = ClockTestSupport.build(context, bean, ClockStyleInfo.TYPE_LOCK_SCREEN);
        // In a window, as on the lock screen: views settle their layout (e.g. centred text) before drawing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs the posted layout and traversal work, so the view's width and height come from the
        // window before the bitmap is sized.
        ShadowLooper.idleMainLooper();
        // Bitmap.createBitmap rejects a zero height, so an empty clock still gets a 1-pixel-high
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled first, so the clock's own pixels, drawn next, sit on top of it.
        canvas.drawColor(Color.rgb(20, 24, 32));
        view.draw(canvas);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // allText joins every TextView's text with '|', so the printed list shows each text view's
        // content in tree order.
        System.out.println("Clock " + family + " shows [" + ClockTestSupport.allText(view) + "], PNG: " + png.getAbsolutePath());
    }
}
