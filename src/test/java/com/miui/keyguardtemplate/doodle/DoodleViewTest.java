/*
 * Loads the doodle art for styles 1 and 2 and checks that their widths differ. It then draws a 300
 * by 300 view holding style 1 in red into a bitmap. NATIVE graphics mode makes the draw produce
 * real pixels, so the centre pixel must be exactly red and a pixel near the top fully transparent.
 */
package com.miui.keyguardtemplate.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The doodle clock's text as the editor loads and shows it for a style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleViewTest {

    @Test
    public void showsTheStyleArtInTheDoodleColour() {
        Context context = RuntimeEnvironment.getApplication();
        DoodleView view = new DoodleView(context);
        Bitmap chinese = view.preLoadBitmap(context, 1);
        Bitmap multilingual = view.preLoadBitmap(context, 2);
        assertNotEquals(chinese.getWidth(), multilingual.getWidth());

        view.setDoodleColor(Color.RED);
        view.setDoodleBitmap(chinese, 1);
        // An exact 300 by 300 measure and layout fixes the view's size before it draws.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        Bitmap out = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));

        assertEquals(Color.RED, out.getPixel(150, 150));
        assertEquals("fitted, centred: nothing above the art", 0, Color.alpha(out.getPixel(150, 10)));
    }
}
