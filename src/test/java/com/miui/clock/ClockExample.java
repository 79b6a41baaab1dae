package com.miui.clock;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.miui.clock.module.ClockStyleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README example: draws the clock of a chosen template (-Dclock.family, default classic_plus; any
 * template id of MiuiClockController, e.g. magazine_c, rhombus, smart_frame) on a dark background
 * into -Dclock.png (default target/clock.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w392dp-h850dp-xhdpi")
public class ClockExample {

    @Test
    public void drawClock() throws Exception {
        String family = System.getProperty("clock.family", "classic_plus");
        if ("classic".equals(family)) {
            family = "classic_plus";
        }
        File png = new File(System.getProperty("clock.png", "target/clock.png"));
        Context context = RuntimeEnvironment.getApplication();
        MiuiClockView view = ClockTestSupport.build(context, family, 1, ClockStyleInfo.TYPE_LOCK_SCREEN);
        int height = Math.max(view.getHeight(), 200);
        view.layout(0, 0, 1080, height);
        Bitmap bitmap = Bitmap.createBitmap(1080, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(20, 24, 32));
        view.draw(canvas);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Clock " + family + " shows [" + ClockTestSupport.allText(view) + "], PNG: " + png.getAbsolutePath());
    }
}
