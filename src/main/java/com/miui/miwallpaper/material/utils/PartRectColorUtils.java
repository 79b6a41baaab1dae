/*
 * Keeps the rectangles of the lock-screen parts in two static maps, one per orientation, keyed by
 * the part constants. The clock templates fill them through the set and compute methods, each of
 * which stores a copy, and readers take a deep copy through getRects, so stored rects are never
 * shared. All compute methods use the same geometry: the image sits centred in the wallpaper, so
 * each edge is inset by half of its padding, and design heights are scaled by currentHeight /
 * bitmapHeight. The class also keeps the last applied clock and signature alignment in
 * SharedPreferences.
 */
package com.miui.miwallpaper.material.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import com.miui.miwallpaper.MiuiWallpaperManager;
import com.miui.miwallpaper.material.utils.clockdesign.ClockDesignInfo;
import com.miui.miwallpaper.material.utils.clockdesign.RectCalculable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parts of a lock-screen wallpaper whose colours the clock, the signature and the system bars
 * follow, in wallpaper pixels: RectCalculable computes them for a clock template, this class keeps
 * the last result per orientation under its part key.
 *
 * totalWidth/totalHeight are the wallpaper's size, bottomPadding/heightPadding the horizontal and
 * vertical letterbox around the image, bitmapWidth/bitmapHeight the size the design values
 * (ClockDesignInfo) are given in.
 */
public class PartRectColorUtils {

    public static final String CLOCK_STYLE_RECT = "clock_style_rect";
    public static final String MAGAZINE_SCRIPT_RECT = "magazine_script_rect";
    public static final String OVERSIZE_CAPSULE_RECT = "oversize_capsule_rect";
    public static final String STATUS_BAR_RECT = "status_bar_rect";
    public static final String ICON_FINGERPRINT_RECT = "icon_fingerprint_rect";
    public static final String FULL_IMAGE_RECT = "full_image_rect";

    /** Share of the image height, at its bottom, that holds the shortcut icons and fingerprint. */
    private static final float ICON_AREA_RATIO = 0.2f;

    private static final String PREFS = "miwallpaper_part_rect";
    private static final String KEY_CLOCK_ALIGN = "clock_align";
    private static final String KEY_SCRIPT_ALIGN = "script_align";

    /**
     * LinkedHashMap keeps the parts in the order they were computed; the copies from getRects are
     * HashMaps and carry no order.
     */
    private static final Map<String, Rect> PORTRAIT_RECTS = new LinkedHashMap<>();
    private static final Map<String, Rect> LANDSCAPE_RECTS = new LinkedHashMap<>();

    private static Map<String, Rect> rects(boolean isLandscape) {
        return isLandscape ? LANDSCAPE_RECTS : PORTRAIT_RECTS;
    }

    /**
     * Synchronized on the class like getRects and clear, so a reader never sees a map halfway
     * through an update; the copy lets callers reuse or change their Rect afterwards.
     */
    private static synchronized void put(boolean isLandscape, String key, Rect rect) {
        rects(isLandscape).put(key, new Rect(rect));
    }

    /** A copy of the parts last computed for the orientation. */
    public static synchronized Map<String, Rect> getRects(boolean isLandscape) {
        // Each Rect is copied too, so callers such as computeParts can change the returned rects
        // without touching the stored ones.
        Map<String, Rect> copy = new HashMap<>();
        for (Map.Entry<String, Rect> e : rects(isLandscape).entrySet()) {
            copy.put(e.getKey(), new Rect(e.getValue()));
        }
        return copy;
    }

    /**
     * Empties both orientations at once; call it before computing a new template so that parts the
     * new template doesn't set don't linger.
     */
    public static synchronized void clear() {
        PORTRAIT_RECTS.clear();
        LANDSCAPE_RECTS.clear();
    }

    public static void setClockStyleRect(boolean isLandscape, Rect rect) {
        put(isLandscape, CLOCK_STYLE_RECT, rect);
    }

    public static void setMagazineScriptRect(boolean isLandscape, Rect rect) {
        put(isLandscape, MAGAZINE_SCRIPT_RECT, rect);
    }

    public static void setOversizeCapsuleRect(boolean isLandscape, Rect rect) {
        put(isLandscape, OVERSIZE_CAPSULE_RECT, rect);
    }

    /**
     * The clock area of the templates without their own design: the classic clock's rows across
     * the image width, shifted by half of each padding.
     */
    public static void computeCommonClockStyleRect(boolean isLandscape, float totalWidth, float totalHeight,
                                                   float bottomPadding, float heightPadding,
                                                   float bitmapWidth, float bitmapHeight) {
        // The image height without the letterbox, truncated to whole pixels before scaling.
        float currentHeight = (int) (totalHeight - heightPadding);
        ClockDesignInfo.ClockDesign design = ClockDesignInfo.CLASSIC_CLOCK_DESIGN;
        // Example: totalHeight 2400, heightPadding 200 and bitmapHeight 800 give a currentHeight
        // of 2200, so a design top of 100 maps to 100 * 2200 / 800 + 100 = 375.
        int top = (int) (design.top * currentHeight / bitmapHeight + heightPadding / 2);
        int bottom = (int) (design.bottom * currentHeight / bitmapHeight + heightPadding / 2);
        // Spans the image width: left and right are each inset by half of bottomPadding.
        put(isLandscape, CLOCK_STYLE_RECT,
                new Rect((int) (bottomPadding / 2), top, (int) (totalWidth - bottomPadding / 2), bottom));
    }

    public static void computeCommonStatusBarRect(boolean isLandscape, float totalWidth, float totalHeight,
                                                  float bottomPadding, float heightPadding,
                                                  float bitmapWidth, float bitmapHeight,
                                                  ClockDesignInfo.StatusBarDesign design) {
        float currentHeight = (int) (totalHeight - heightPadding);
        // The status bar starts at the top edge of the image, below half the vertical padding.
        int top = (int) (heightPadding / 2);
        // Its height is the design height scaled like the clock rows: with the numbers above, a
        // design height of 40 gives 110 px.
        int bottom = top + (int) (design.height * currentHeight / bitmapHeight);
        put(isLandscape, STATUS_BAR_RECT,
                new Rect((int) (bottomPadding / 2), top, (int) (totalWidth - bottomPadding / 2), bottom));
    }

    public static void computeIconAndFingerPrintRect(boolean isLandscape, float totalWidth, float totalHeight,
                                                     float bottomPadding, float heightPadding,
                                                     float bitmapWidth, float bitmapHeight) {
        float currentHeight = (int) (totalHeight - heightPadding);
        int bottom = (int) (totalHeight - heightPadding / 2);
        // Example: totalHeight 2400 and heightPadding 200 give bottom 2300 and currentHeight 2200,
        // so the area is the 440 px band from 1860 to 2300.
        int top = bottom - (int) (currentHeight * ICON_AREA_RATIO);
        put(isLandscape, ICON_FINGERPRINT_RECT,
                new Rect((int) (bottomPadding / 2), top, (int) (totalWidth - bottomPadding / 2), bottom));
    }

    /** The image without its letterbox; the same for both orientations. */
    public static void computeFullImageRect(float totalWidth, float totalHeight, float bottomPadding, float heightPadding) {
        Rect rect = new Rect((int) (bottomPadding / 2), (int) (heightPadding / 2),
                (int) (totalWidth - bottomPadding / 2), (int) (totalHeight - heightPadding / 2));
        // put copies the rect, so each orientation gets its own instance.
        put(false, FULL_IMAGE_RECT, rect);
        put(true, FULL_IMAGE_RECT, rect);
    }

    /**
     * The clock and signature alignment of the lock screen last applied with a wallpaper
     * ({clock, script}); left-aligned clock and signature until one is saved.
     */
    public static int[] getCurrentLockScreenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Without saved values the clock defaults to RectCalculable.ALIGN_LEFT and the script to
        // 101.
        return new int[]{sp.getInt(KEY_CLOCK_ALIGN, RectCalculable.ALIGN_LEFT), sp.getInt(KEY_SCRIPT_ALIGN, 101)};
    }

    /** Keeps the alignment of an applied lock screen; -1 entries are not saved. */
    public static void saveCurrentLockScreenInfo(Context context, int[] clockTypeInfo) {
        // Both values are written together or not at all: a single -1 entry, a null array or a
        // shorter array leaves the saved pair as it was.
        if (clockTypeInfo == null || clockTypeInfo.length < 2 || clockTypeInfo[0] == -1 || clockTypeInfo[1] == -1) {
            return;
        }
        // apply() commits in memory at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_CLOCK_ALIGN, clockTypeInfo[0]).putInt(KEY_SCRIPT_ALIGN, clockTypeInfo[1]).apply();
    }

    public static boolean isPad() {
        return miuix.os.Build.IS_TABLET;
    }

    /** The effect of the wallpaper of which, as the wallpaper service reports it; 0 without one. */
    public static int getWallpaperEffectType(Context context, int which) {
        MiuiWallpaperManager manager = MiuiWallpaperManager.getInstance();
        // Without a manager instance 0 is returned, the same as for a wallpaper without an effect.
        return manager == null ? 0 : manager.getEffectId(which);
    }
}
