/*
 * Finds the colours of one part of a wallpaper bitmap and turns them into a palette or a
 * deep/light verdict. Both context-based entry points first pick an area: the whole bitmap, a
 * caller's rect clamped to it, or a part computed by the clock template through computeParts.
 * computeParts fills the shared static store in PartRectColorUtils and reads back a copy. The main
 * colour of that area feeds buildPalette, which converts it to HSL and asks the palette engine for
 * each family-and-tone key, giving a locally derived colour as the fallback. The dark hints of the
 * area feed isDeep.
 */
package com.miui.miwallpaper.material;

import android.app.WallpaperColors;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.miui.miwallpaper.material.utils.MiPaletteUtils;
import com.miui.miwallpaper.material.utils.MiuiWallpaperColors;
import com.miui.miwallpaper.material.utils.PartRectColorUtils;
import com.miui.miwallpaper.material.utils.clockdesign.RectCalculable;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours of a lock-screen wallpaper for a clock template: the part of the wallpaper under the
 * clock (or another part) is found with RectCalculable, its main colour with MiuiWallpaperColors,
 * and from that a palette of tones ("primary50", "secondary70", ...) and whether the part is deep
 * (dark enough for light text).
 */
public class MiuiColorScheme {

    private static final String[] FAMILIES = {"primary", "secondary", "neutral-variant"};
    /** Saturation of each family relative to the main colour's. */
    private static final float[] FAMILY_SATURATION = {1.0f, 0.4f, 0.12f};
    /**
     * Tones are percent lightness: tone / 100 becomes the L of hslToColor, so 0 gives black and
     * 100 gives white for any hue.
     */
    private static final int[] TONES = {0, 7, 10, 15, 18, 20, 30, 40, 50, 60, 70, 80, 85, 90, 93, 95, 97, 98, 99, 100};
    public static final String IMAGE_HUE = "image-hue";
    /** The palette type of the colour scheme setting when none is set. */
    private static final int DEFAULT_SCHEME = 3;

    /**
     * The palette of the part clockPosition (a PartRectColorUtils key; the whole image when null)
     * of bitmap under the clock template clockInfo (classic when null) with clock style glowBgType
     * and signature alignment cpAlignment (-1: the ones last applied). An area given as
     * signatureRect is used as it is.
     */
    public static Map<String, Integer> getMiuiWallpaperPalette(Context context, Bitmap bitmap, String clockInfo,
                                                               int glowBgType, int cpAlignment, String clockPosition,
                                                               Rect signatureRect, int which) {
        // A recycled bitmap can no longer be read, so null is returned instead of a palette and
        // callers must handle it.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A given signatureRect skips the template computation entirely and is only clamped, so
        // one lying outside the bitmap falls back to the whole image.
        Rect area = signatureRect != null ? clamp(signatureRect, bitmap)
                : computeArea(context, bitmap, clockInfo, glowBgType, cpAlignment, clockPosition);
        int mainColor = MiuiWallpaperColors.fromBitmap(bitmap, area);
        return buildPalette(context, mainColor);
    }

    public static Boolean getIsDeepWallpaper(Context context, Bitmap bitmap, String clockInfo, int glowBgType,
                                             int cpAlignment, String clockPosition, int which) {
        // Returns a boxed null, not false, for a missing or recycled bitmap, so unboxing the
        // result without a check throws.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Rect area = computeArea(context, bitmap, clockInfo, glowBgType, cpAlignment, clockPosition);
        return isDeep(MiuiWallpaperColors.miuiCalculateDarkHints(bitmap, false, area));
    }

    /** Whether the whole bitmap is deep (fromLeftRight weighs its upper half three times). */
    public static boolean getIsDeepWallpaper(Bitmap bitmap, boolean fromLeftRight) {
        return isDeep(MiuiWallpaperColors.miuiCalculateDarkHints(bitmap, fromLeftRight));
    }

    /**
     * Computes every part of the template over bitmap and returns them, clamped to the bitmap.
     */
    public static Map<String, Rect> computeParts(Context context, Bitmap bitmap, String clockInfo, int glowBgType,
                                                 int cpAlignment, boolean isLandscape) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The design values are in dp of the screen the wallpaper fills.
        float designWidth = dm.widthPixels / dm.density;
        // Example: a 2400 px tall screen at density 2.75 is about 872.7 dp tall.
        float designHeight = dm.heightPixels / dm.density;
        PartRectColorUtils.clear();
        // The template writes its parts into PartRectColorUtils' static maps as a side effect;
        // because clear() ran first, no part of an earlier template survives.
        RectCalculable.fromType(clockInfo).computeImageRect(isLandscape, 0, context, clockInfo,
                new int[]{glowBgType, cpAlignment}, bitmap.getWidth(), bitmap.getHeight(), 0, 0,
                designWidth, designHeight);
        // getRects returns copies, so clamping them below leaves the stored rects untouched.
        Map<String, Rect> parts = PartRectColorUtils.getRects(isLandscape);
        for (Map.Entry<String, Rect> e : parts.entrySet()) {
            e.setValue(clamp(e.getValue(), bitmap));
        }
        return parts;
    }

    private static Rect computeArea(Context context, Bitmap bitmap, String clockInfo, int glowBgType,
                                    int cpAlignment, String clockPosition) {
        Rect whole = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (clockPosition == null) {
            return whole;
        }
        Rect area = computeParts(context, bitmap, clockInfo, glowBgType, cpAlignment, false).get(clockPosition);
        // An unknown clockPosition key or an empty part falls back to the whole bitmap instead of
        // sampling nothing.
        return area == null || area.isEmpty() ? whole : area;
    }

    /** Deep: the part doesn't support dark text. */
    public static boolean isDeep(int colorHints) {
        // Any hints without the dark-text bit count as deep, including 0.
        return (colorHints & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) == 0;
    }

    /**
     * Tones of the main colour: each family keeps its hue, with its share of the saturation, at the
     * tone's lightness; the palette engine may give its own value for a key. "image-hue" is the
     * hue in degrees.
     */
    public static Map<String, Integer> buildPalette(Context context, int mainColor) {
        float[] hsl = new float[3];
        MiuiWallpaperColors.colorToHSL(mainColor, hsl);
        // The palette type comes from the secure setting color_scheme, or 3 when it is unset, and
        // goes to the palette engine with every key.
        int scheme = Settings.Secure.getInt(context.getContentResolver(), "color_scheme", DEFAULT_SCHEME);
        Map<String, Integer> palette = new HashMap<>();
        for (int f = 0; f < FAMILIES.length; f++) {
            for (int tone : TONES) {
                String key = FAMILIES[f] + tone;
                // Example: for a main colour with hue 200 and saturation 0.8, secondary70 gets
                // saturation 0.8 * 0.4 = 0.32 and lightness 0.7.
                int fallback = hslToColor(hsl[0], hsl[1] * FAMILY_SATURATION[f], tone / 100f);
                // Three families times twenty tones make sixty keys; the engine decides for each
                // key whether the fallback is kept.
                palette.put(key, MiPaletteUtils.getInstance().getPaletteColor(scheme, key, fallback));
            }
        }
        // Rounding can reach 360, which the modulo folds back: hue 359.6 rounds to 360 and is
        // stored as 0.
        palette.put(IMAGE_HUE, Math.round(hsl[0]) % 360);
        return palette;
    }

    /**
     * HSL to RGB with h in degrees [0, 360) and s and l in 0..1: c is the chroma, x the
     * second-largest component and m the lightness offset added to all three.
     */
    private static int hslToColor(float h, float s, float l) {
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs((h / 60f) % 2 - 1));
        float m = l - c / 2;
        float r, g, b;
        // Example: h 0, s 1 and l 0.5 give c 1, x 0 and m 0, so the first branch yields pure red
        // (255, 0, 0); a hue of 360 or more lands in the last branch.
        if (h < 60) { r = c; g = x; b = 0; }
        else if (h < 120) { r = x; g = c; b = 0; }
        else if (h < 180) { r = 0; g = c; b = x; }
        else if (h < 240) { r = 0; g = x; b = c; }
        else if (h < 300) { r = x; g = 0; b = c; }
        else { r = c; g = 0; b = x; }
        return Color.rgb(Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
    }

    private static Rect clamp(Rect rect, Bitmap bitmap) {
        // Copies first so that intersect does not modify the caller's rect.
        Rect r = new Rect(rect);
        // Rect.intersect shrinks r to the overlap in place and returns false when there is none;
        // no overlap or an empty one falls back to the whole bitmap. Example: (-10, -10, 50, 50)
        // on a 100 x 100 bitmap becomes (0, 0, 50, 50).
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return r;
    }
}
