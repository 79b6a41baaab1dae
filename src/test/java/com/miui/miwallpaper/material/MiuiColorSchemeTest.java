/*
 * Checks MiuiColorScheme's answers for synthetic two-band wallpapers. It asks whether a bitmap
 * reads as dark, judged either over the whole image or over one part such as the classic clock
 * area, and which palette the bitmap yields. A helper paints a 320x480 bitmap in two horizontal
 * bands, so each case knows exactly which colour fills a part. The last test computes the part
 * rectangles of a magazine clock, reads them back through PartRectColorUtils.getRects, and checks
 * RectCalculable's fallback for unknown types.
 */
package com.miui.miwallpaper.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miui.miwallpaper.material.utils.MiuiWallpaperColors;
import com.miui.miwallpaper.material.utils.PartRectColorUtils;
import com.miui.miwallpaper.material.utils.clockdesign.RectCalculable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * The wallpaper colours the editor asks for (WallpaperController.isDarkWallpaper and
 * getDynamicColor): the part under the clock of a template is found and its colour read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiuiColorSchemeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 320x480 wallpaper: colour top above row split, colour bottom below it. */
    private static Bitmap wallpaper(int top, int bottom, int split) {
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(top);
        // With split 320 the top band covers rows 0..319. With split 0 the first rectangle is
        // empty, so the whole bitmap takes the bottom colour.
        canvas.drawRect(0, 0, 320, split, paint);
        paint.setColor(bottom);
        canvas.drawRect(0, split, 320, 480, paint);
        return bitmap;
    }

    @Test
    public void classicClockAreaDecidesDeepness() {
        // The classic clock sits in rows 50..310; the rest of the image has the other colour.
        Bitmap lightClock = wallpaper(Color.WHITE, Color.BLACK, 320);
        // Only the clock part is judged here. Rows 0..319 are white, so the part is light even
        // though a third of the image (160 of 480 rows) is black.
        assertFalse(MiuiColorScheme.getIsDeepWallpaper(context, lightClock, "classic", -1, -1,
                PartRectColorUtils.CLOCK_STYLE_RECT, 2));
        // With split 100, only 100 of 480 rows are white. The whole-image check therefore sees
        // about 79% dark and answers deep.
        assertTrue("the whole image is mostly dark", MiuiColorScheme.getIsDeepWallpaper(
                wallpaper(Color.WHITE, Color.BLACK, 100), false));

        Bitmap darkClock = wallpaper(Color.BLACK, Color.WHITE, 320);
        // With the bands swapped, black lies over the clock part, so the same part now reads deep.
        assertTrue(MiuiColorScheme.getIsDeepWallpaper(context, darkClock, "classic", -1, -1,
                PartRectColorUtils.CLOCK_STYLE_RECT, 2));
    }

    @Test
    public void paletteFollowsTheClockArea() {
        Bitmap bitmap = wallpaper(Color.rgb(30, 90, 220), Color.rgb(220, 40, 30), 320);
        // The top band is rgb(30, 90, 220). Blue is the largest channel, so the hue is 240 + 60 ×
        // (30 − 90) / 190 ≈ 221. The red band below the clock part should not pull it away.
        Map<String, Integer> palette = MiuiColorScheme.getMiuiWallpaperPalette(context, bitmap, "classic", -1, -1,
                PartRectColorUtils.CLOCK_STYLE_RECT, null, 2);
        assertNotNull(palette);
        int hue = palette.get(MiuiColorScheme.IMAGE_HUE);
        assertTrue("blue clock area, hue " + hue, hue > 200 && hue < 240);
        float[] hsl = new float[3];
        // Tone 70 of the secondary palette is expected at 70% lightness and within 3 degrees of
        // the image hue, so near 221 here.
        MiuiWallpaperColors.colorToHSL(palette.get("secondary70"), hsl);
        assertEquals("tone 70 is 70% light", 0.70f, hsl[2], 0.02f);
        assertEquals("and keeps the hue", hue, hsl[0], 3f);
        // Without a part the whole image counts, and the red half below weighs in.
        Map<String, Integer> whole = MiuiColorScheme.getMiuiWallpaperPalette(context,
                wallpaper(Color.rgb(220, 40, 30), Color.rgb(220, 40, 30), 0), null, -1, -1, null, null, 2);
        // Split 0 paints everything rgb(220, 40, 30), whose hue is 60 × (40 − 30) / 190 ≈ 3
        // degrees. The check accepts both ends of the circle because hue wraps at 360.
        assertTrue(whole.get(MiuiColorScheme.IMAGE_HUE) < 20 || whole.get(MiuiColorScheme.IMAGE_HUE) > 340);
    }

    @Test
    public void magazineScriptFollowsItsAlignment() {
        // Computes the magazine_a rectangles for a 1080x2400 image with centred alignment. The
        // test then reads them back through getRects(false). The remaining arguments are passed as
        // they stand.
        RectCalculable.fromType("magazine_a").computeImageRect(false, 0, context, "magazine_a",
                new int[]{RectCalculable.ALIGN_CENTER, 105}, 1080, 2400, 0, 0, 392, 852);
        Rect script = PartRectColorUtils.getRects(false).get(PartRectColorUtils.MAGAZINE_SCRIPT_RECT);
        assertEquals("right aligned", 1080, script.right);
        Rect clock = PartRectColorUtils.getRects(false).get(PartRectColorUtils.CLOCK_STYLE_RECT);
        // Centred means equal margins: for a clock ending at 890, the left edge must be 1080 − 890
        // = 190.
        assertEquals("centred", 1080 - clock.right, clock.left);
        // Unknown types fall back to the classic layout.
        assertEquals(RectCalculable.CLASSIC, RectCalculable.fromType("no_such_clock"));
    }
}
