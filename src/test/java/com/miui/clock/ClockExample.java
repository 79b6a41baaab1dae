package com.miui.clock;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.miui.clock.module.ClockBean;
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
 * README example: draws the clock of a chosen template (-Dclock.family, default classic; any
 * template id of MiuiClockController, e.g. classic_plus, magazine_c, rhombus, smart_frame, oversize_a)
 * on a dark background into -Dclock.png (default target/clock.png). Native graphics: runs on the
 * hosts whose Robolectric native runtime ships (Linux x86_64, macOS, Windows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w392dp-h850dp-xhdpi")
public class ClockExample {

    @Test
    public void drawClock() throws Exception {
        String family = System.getProperty("clock.family", "classic");
        File png = new File(System.getProperty("clock.png", "target/clock.png"));
        Context context = RuntimeEnvironment.getApplication();
        ClockBean bean = ClockTestSupport.bean(family, 1);
        // Classic templates show what the user put on their lines: the date on line 1, the time on line 2.
        bean.setClassicLine1(100);
        bean.setClassicLine2(300);
        MiuiClockView view = ClockTestSupport.build(context, bean, ClockStyleInfo.TYPE_LOCK_SCREEN);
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
        android.widget.TextView ta = view.findViewById(context.getResources().getIdentifier("text_area", "id", context.getPackageName()));
        System.out.println("TA alpha=" + ta.getAlpha() + " paintAlpha=" + ta.getPaint().getAlpha() + " size=" + ta.getTextSize() + " color=" + Integer.toHexString(ta.getCurrentTextColor()) + " layout=" + ta.getLayout() + " shader=" + ta.getPaint().getShader() + " xfer=" + ta.getPaint().getXfermode() + " cf=" + ta.getPaint().getColorFilter() + " layer=" + ta.getLayerType() + " scroll=" + ta.getScrollX() + "," + ta.getScrollY() + " pad=" + ta.getPaddingTop() + " gravity=" + ta.getGravity() + " lines=" + (ta.getLayout() == null ? -1 : ta.getLayout().getLineCount()) + " clip=" + ta.getClipBounds() + " tf=" + ta.getTypeface() + " translation=" + ta.getTranslationY() + " scale=" + ta.getScaleX());
        Bitmap tb = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888); Canvas tc = new Canvas(tb); tc.drawColor(Color.BLACK); ta.draw(tc);
        try (FileOutputStream o2 = new FileOutputStream("/tmp/clock3-ta.png")) { tb.compress(Bitmap.CompressFormat.PNG, 100, o2); }
        ta.setEllipsize(null); ta.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST)); ta.layout(0, 0, ta.getMeasuredWidth(), ta.getMeasuredHeight());
        tc.drawColor(Color.BLACK); ta.draw(tc);
        try (FileOutputStream o2 = new FileOutputStream("/tmp/clock3-ta2.png")) { tb.compress(Bitmap.CompressFormat.PNG, 100, o2); }
        StringBuilder codes = new StringBuilder(); for (char ch : ta.getText().toString().toCharArray()) codes.append((int) ch).append(' '); System.out.println("TA codes " + codes + " class=" + ta.getText().getClass() + " tm=" + ta.getTransformationMethod() + " textDir=" + ta.getTextDirection() + " ld=" + ta.getLayoutDirection() + " locale=" + ta.getTextLocale() + " ls=" + ta.getLetterSpacing() + " sx=" + ta.getTextScaleX() + " ffs=" + ta.getFontFeatureSettings() + " fvs=" + ta.getFontVariationSettings());
        ta.setText("TEST 123"); ta.setTextColor(Color.WHITE); ta.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST)); ta.layout(0, 0, ta.getMeasuredWidth(), ta.getMeasuredHeight());
        tc.drawColor(Color.BLACK); ta.draw(tc);
        try (FileOutputStream o2 = new FileOutputStream("/tmp/clock3-ta3.png")) { tb.compress(Bitmap.CompressFormat.PNG, 100, o2); }
        StringBuilder dbg = new StringBuilder(); ClockProbe.dump(view, "", dbg); System.out.println(dbg);
        System.out.println("Clock " + family + " shows [" + ClockTestSupport.allText(view) + "], PNG: " + png.getAbsolutePath());
    }
}
