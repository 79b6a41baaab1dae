/*
 * Holds fixed rendering parameters for clock effects: glow colour presets keyed by a base colour,
 * and many sets of 15-float gradient arrays grouped into nested classes per clock style.
 * GlowEffect.getGlowParam picks the pad or phone preset table from DeviceConfig.PAD_DEVICE and
 * falls back to a white preset when the colour has no entry. Each gradient array is read as three
 * groups of five floats. needHiddenGradient and hiddenGradientParams work on entries 2, 7 and 12
 * of an array. The first tests whether all three are zero, and the second returns a copy with
 * those three set to zero. All state is static and is filled when the classes load, so no call
 * order is required.
 */
package com.miui.clock.module;

import android.graphics.Color;

import com.miui.clock.utils.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static members live here. The nested classes act as namespaces for constant tables, and the
 * two helper methods at the end work on any array of the same 15-float layout.
 */
public class Effect {
    /**
     * A shared 15-entry array whose entries start at 0.0f. needHiddenGradient compares it by
     * reference, so only this exact instance takes the early true branch. Another all-zero array
     * still gets true, but only through the per-entry check.
     */
    public static float[] EMPTY_GRADIENT = new float[15];
    public static int LAND_GRADIENT = 1;
    public static int NORMAL_GRADIENT = 0;

    /**
     * A mutable value holder for one glow preset. The colour fields come in two forms: srcColor is
     * a packed int already produced by Color.parseColor, while viewColor and glowColor keep the
     * "#RRGGBB" text as given and are never parsed here.
     */
    public static class Glow {
        public float glowBlur;
        public float glowColorAlpha;
        public String glowColor;
        public int glowBlendMode;
        public float spread;
        public float viewBlur;
        public float viewColorAlpha;
        public String viewColor;
        public int srcColor;
        public int viewBlendMode;

        /**
         * The parameters come in a different order from the field declarations. It is srcColor,
         * view alpha, view colour, glow alpha, glow colour, view blur, glow blur, spread, view
         * blend mode, glow blend mode. The positional calls below rely on this order, so a
         * reordering here must also be made in every table row.
         */
        public Glow(int srcColor, float viewColorAlpha, String viewColorRgb, float glowColorAlpha, String glowColorRgb, float viewBlur, float glowBlur, float spread, int viewBlendMode, int glowBlendMode) {
            this.srcColor = srcColor;
            this.viewColorAlpha = viewColorAlpha;
            this.viewColor = viewColorRgb;
            this.glowColorAlpha = glowColorAlpha;
            this.glowColor = glowColorRgb;
            this.viewBlur = viewBlur;
            this.glowBlur = glowBlur;
            this.spread = spread;
            this.viewBlendMode = viewBlendMode;
            this.glowBlendMode = glowBlendMode;
        }
    }

    /**
     * Two lookup tables with identical keys, one for pads and one for phones, plus a device-aware
     * getter. The tables are filled once by the static block when the class is first used.
     */
    public static class GlowEffect {
        /**
         * These are raw maps. put autoboxes the int colour to an Integer key, and get in
         * getGlowParam autoboxes its int argument the same way, so lookups match on the int value.
         * Callers receive the stored Glow instance itself, and because its fields are public,
         * writing to it changes the preset for every later caller.
         */
        public static Map mPadClockGlowMap = new HashMap();
        public static Map mPhoneClockGlowMap = new HashMap();

        static {
            // Color.parseColor turns a six-digit "#RRGGBB" string into an int with alpha 0xFF.
            // Every key here is therefore fully opaque, and a base colour with any other alpha
            // finds no entry and falls through to the default in getGlowParam. Each phone row uses
            // view alpha 1.0, glow alpha 0.8, view blur 20 and glow blur 60.
            mPhoneClockGlowMap.put(Color.parseColor("#FFFFFF"), new Glow(Color.parseColor("#FFFFFF"), 1.0f, "#FFFFFF", 0.8f, "#FFFFFF", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#BABABA"), new Glow(Color.parseColor("#FFFFFF"), 1.0f, "#C7C7C7", 0.8f, "#5266FF", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#F6C0C0"), new Glow(Color.parseColor("#FFF9F5"), 1.0f, "#FF1900", 0.8f, "#FF1A1A", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#F9CCB8"), new Glow(Color.parseColor("#FFFDFA"), 1.0f, "#FF6D2E", 0.8f, "#FF1900", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#FFF4BD"), new Glow(Color.parseColor("#FDFEF7"), 1.0f, "#FF7A00", 0.8f, "#FF2E00", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#E0FDBB"), new Glow(Color.parseColor("#F5FFF7"), 1.0f, "#5CFFB8", 0.8f, "#33FF55", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#B7F7BD"), new Glow(Color.parseColor("#FEFFFA"), 1.0f, "#4DFFA3", 0.8f, "#0586FF", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#BDF4FF"), new Glow(Color.parseColor("#F5FFFE"), 1.0f, "#5CECFF", 0.8f, "#3341FF", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#B6B9F9"), new Glow(Color.parseColor("#FEFFFA"), 1.0f, "#D375FF", 0.8f, "#391FFF", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#FFBADB"), new Glow(Color.parseColor("#FFFAFB"), 1.0f, "#FF6161", 0.8f, "#FF0066", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#CEBDFF"), new Glow(Color.parseColor("#FFFEFA"), 1.0f, "#F95858", 0.8f, "#FF4D70", 20.0f, 60.0f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#DBADFF"), new Glow(Color.parseColor("#FFFFFF"), 1.0f, "#6F52FF", 0.8f, "#FF0A2F", 20.0f, 60.0f, 1.0f, 3, 3));
            // The pad rows repeat the twelve phone keys, source colours and RGB strings exactly.
            // Only the numbers change: view alpha 0.8 instead of 1.0, glow alpha 0.7 instead of
            // 0.8, view blur 30 instead of 20, and glow blur 80 instead of 60.
            mPadClockGlowMap.put(Color.parseColor("#FFFFFF"), new Glow(Color.parseColor("#FFFFFF"), 0.8f, "#FFFFFF", 0.7f, "#FFFFFF", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#BABABA"), new Glow(Color.parseColor("#FFFFFF"), 0.8f, "#C7C7C7", 0.7f, "#5266FF", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#F6C0C0"), new Glow(Color.parseColor("#FFF9F5"), 0.8f, "#FF1900", 0.7f, "#FF1A1A", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#F9CCB8"), new Glow(Color.parseColor("#FFFDFA"), 0.8f, "#FF6D2E", 0.7f, "#FF1900", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#FFF4BD"), new Glow(Color.parseColor("#FDFEF7"), 0.8f, "#FF7A00", 0.7f, "#FF2E00", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#E0FDBB"), new Glow(Color.parseColor("#F5FFF7"), 0.8f, "#5CFFB8", 0.7f, "#33FF55", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#B7F7BD"), new Glow(Color.parseColor("#FEFFFA"), 0.8f, "#4DFFA3", 0.7f, "#0586FF", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#BDF4FF"), new Glow(Color.parseColor("#F5FFFE"), 0.8f, "#5CECFF", 0.7f, "#3341FF", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#B6B9F9"), new Glow(Color.parseColor("#FEFFFA"), 0.8f, "#D375FF", 0.7f, "#391FFF", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#FFBADB"), new Glow(Color.parseColor("#FFFAFB"), 0.8f, "#FF6161", 0.7f, "#FF0066", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#CEBDFF"), new Glow(Color.parseColor("#FFFEFA"), 0.8f, "#F95858", 0.7f, "#FF4D70", 30.0f, 80.0f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#DBADFF"), new Glow(Color.parseColor("#FFFFFF"), 0.8f, "#6F52FF", 0.7f, "#FF0A2F", 30.0f, 80.0f, 1.0f, 3, 3));
        }

        /**
         * Returns the preset for an exact int colour match. For example,
         * getGlowParam(Color.parseColor("#BABABA")) on a phone yields the row with view colour
         * "#C7C7C7" and glow colour "#5266FF". The method never returns null.
         */
        public static Glow getGlowParam(int baseColor) {
            Glow glow;
            // The flag is read on every call rather than cached, so the table chosen follows
            // whatever value DeviceConfig.PAD_DEVICE holds at that moment.
            if (DeviceConfig.PAD_DEVICE) {
                glow = (Glow) mPadClockGlowMap.get(baseColor);
            } else {
                glow = (Glow) mPhoneClockGlowMap.get(baseColor);
            }
            // A missing key yields a fresh Glow on each call, not a shared one. The same
            // phone-style alphas (1.0 and 0.8) are used on pads too, and the glow blur here is 20,
            // unlike the 60 or 80 used by the table rows.
            return glow == null ? new Glow(Color.parseColor("#FFFFFF"), 1.0f, "#FFFFFF", 0.8f, "#FFFFFF", 20.0f, 20.0f, 1.0f, 3, 3) : glow;
        }
    }

    /**
     * Four arrays, numbered 0 to 3, with only a NORMAL set and no AOD set. Entry 2 of each is
     * non-zero, so needHiddenGradient returns false for them as they stand.
     */
    public static class PadExclusiveCLandHourEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {0.0f, 0.0f, 60.0f, 600.0f, 1.6f, 1760.0f, 50.0f, 70.0f, 700.0f, 1.6f, 1000.0f, 1000.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {900.0f, 0.0f, 60.0f, 600.0f, 1.6f, 1760.0f, 1000.0f, 70.0f, 700.0f, 1.6f, 200.0f, 1000.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {1500.0f, 0.0f, 50.0f, 600.0f, 1.6f, 1260.0f, 1100.0f, 60.0f, 600.0f, 1.6f, 100.0f, 600.0f, 40.0f, 700.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {900.0f, 0.0f, 60.0f, 800.0f, 1.6f, 1760.0f, 1000.0f, 40.0f, 700.0f, 1.6f, 200.0f, 1000.0f, 50.0f, 600.0f, 1.6f};
    }

    /**
     * Each array equals the matching PadExclusiveCLandHourEffect array with entries 0, 5 and 10
     * lowered by 1060 and every other entry unchanged. For example, index 0 of array 0 goes from 0
     * to -1060, and index 5 of array 2 goes from 1260 to 200. Keep this offset in step if either
     * table is edited.
     */
    public static class PadExclusiveCLandMinuteEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-1060.0f, 0.0f, 60.0f, 600.0f, 1.6f, 700.0f, 50.0f, 70.0f, 700.0f, 1.6f, -60.0f, 1000.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-160.0f, 0.0f, 60.0f, 600.0f, 1.6f, 700.0f, 1000.0f, 70.0f, 700.0f, 1.6f, -860.0f, 1000.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {440.0f, 0.0f, 50.0f, 600.0f, 1.6f, 200.0f, 1100.0f, 60.0f, 600.0f, 1.6f, -960.0f, 600.0f, 40.0f, 700.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-160.0f, 0.0f, 60.0f, 800.0f, 1.6f, 700.0f, 1000.0f, 40.0f, 700.0f, 1.6f, -860.0f, 1000.0f, 50.0f, 600.0f, 1.6f};
    }

    /**
     * This set has the same 15-float layout and four variants as PadExclusiveCLandHourEffect, with
     * smaller values in most positions.
     */
    public static class PadExclusiveCHourEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {0.0f, 0.0f, 40.0f, 400.0f, 1.6f, 1160.0f, 33.0f, 46.0f, 462.0f, 1.6f, 666.0f, 666.0f, 26.0f, 396.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {600.0f, 0.0f, 40.0f, 400.0f, 1.6f, 1162.0f, 666.0f, 46.0f, 462.0f, 1.6f, 132.0f, 666.0f, 26.0f, 396.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {990.0f, 0.0f, 33.0f, 400.0f, 1.6f, 832.0f, 726.0f, 40.0f, 400.0f, 1.6f, 66.0f, 400.0f, 26.0f, 400.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {600.0f, 0.0f, 40.0f, 528.0f, 1.6f, 1162.0f, 660.0f, 26.0f, 462.0f, 1.6f, 132.0f, 660.0f, 33.0f, 400.0f, 1.6f};
    }

    /**
     * These arrays pair with PadExclusiveCHourEffect, but entries 0, 5 and 10 are not shifted by a
     * single constant. In array 0, for instance, 0 becomes -700, 1160 becomes 462 and 666 becomes
     * -40. Each value has to be edited on its own rather than derived.
     */
    public static class PadExclusiveCMinuteEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-700.0f, 0.0f, 40.0f, 400.0f, 1.6f, 462.0f, 33.0f, 46.0f, 462.0f, 1.6f, -40.0f, 666.0f, 26.0f, 396.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-106.0f, 0.0f, 40.0f, 400.0f, 1.6f, 462.0f, 666.0f, 46.0f, 462.0f, 1.6f, -568.0f, 666.0f, 26.0f, 396.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {290.0f, 0.0f, 33.0f, 400.0f, 1.6f, 132.0f, 726.0f, 40.0f, 400.0f, 1.6f, -634.0f, 400.0f, 26.0f, 400.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-106.0f, 0.0f, 40.0f, 528.0f, 1.6f, 462.0f, 660.0f, 26.0f, 462.0f, 1.6f, -568.0f, 660.0f, 33.0f, 400.0f, 1.6f};
    }

    /**
     * This is a NORMAL-only set of four arrays. Entries 2, 7 and 12 are non-zero in all four, so a
     * hidden version has to be produced with hiddenGradientParams.
     */
    public static class PadExclusiveBLandEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-600.0f, 800.0f, 200.0f, 800.0f, 1.6f, 1200.0f, 1000.0f, 350.0f, 600.0f, 1.6f, 400.0f, 1700.0f, 120.0f, 550.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {800.0f, -150.0f, 400.0f, 800.0f, 1.6f, 600.0f, 1800.0f, 300.0f, 600.0f, 1.6f, -600.0f, 1100.0f, 300.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {400.0f, -200.0f, 800.0f, 800.0f, 1.6f, 1100.0f, 1100.0f, 200.0f, 600.0f, 1.6f, -500.0f, 1000.0f, 200.0f, 700.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {400.0f, -350.0f, 400.0f, 1000.0f, 1.6f, 1100.0f, 1100.0f, 100.0f, 600.0f, 1.6f, -600.0f, 1100.0f, 300.0f, 800.0f, 1.6f};
    }

    /**
     * This is a NORMAL-only set with the same layout. It is independent of
     * PadExclusiveBLandEffect: the values follow no common offset between the two.
     */
    public static class PadExclusiveBEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-400.0f, 1100.0f, 70.0f, 600.0f, 1.6f, 1100.0f, 1400.0f, 120.0f, 700.0f, 1.6f, 300.0f, 2350.0f, 300.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-400.0f, 1500.0f, 100.0f, 600.0f, 1.6f, 1100.0f, 800.0f, 120.0f, 700.0f, 1.6f, 600.0f, 2300.0f, 300.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-400.0f, 1600.0f, 100.0f, 600.0f, 1.6f, 300.0f, 500.0f, 100.0f, 700.0f, 1.6f, 900.0f, 1500.0f, 100.0f, 500.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {30.0f, 2100.0f, 200.0f, 600.0f, 1.6f, 20.0f, 400.0f, 300.0f, 700.0f, 1.6f, 900.0f, 1400.0f, 100.0f, 500.0f, 1.6f};
    }

    /**
     * This is a NORMAL-only set of four arrays. Several position entries are negative, such as
     * -300 at index 6 of array 0 and -500 at index 0 of array 3.
     */
    public static class PadExclusiveALandEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {300.0f, 100.0f, 30.0f, 1000.0f, 1.6f, 1600.0f, -300.0f, 40.0f, 1000.0f, 1.6f, 3000.0f, 700.0f, 40.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {0.0f, 800.0f, 40.0f, 1000.0f, 1.6f, 1600.0f, 0.0f, 50.0f, 1000.0f, 1.6f, 3000.0f, 1300.0f, 60.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-200.0f, 400.0f, 40.0f, 1000.0f, 1.6f, 1400.0f, 1200.0f, 50.0f, 1000.0f, 1.6f, 2600.0f, 0.0f, 60.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-500.0f, 500.0f, 60.0f, 1200.0f, 1.6f, 1800.0f, 1200.0f, 20.0f, 1000.0f, 1.6f, 2400.0f, -300.0f, 60.0f, 1400.0f, 1.6f};
    }

    /**
     * This is a NORMAL-only set of four arrays. Entry 2 of each is non-zero, so needHiddenGradient
     * reports false for every one of them.
     */
    public static class PadExclusiveAEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {200.0f, 0.0f, 30.0f, 600.0f, 1.6f, 1000.0f, -400.0f, 60.0f, 800.0f, 1.6f, 2000.0f, 800.0f, 40.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {0.0f, 600.0f, 25.0f, 1000.0f, 1.6f, 800.0f, -400.0f, 30.0f, 800.0f, 1.6f, 2200.0f, -200.0f, 40.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {600.0f, 1000.0f, 30.0f, 1000.0f, 1.6f, 800.0f, -500.0f, 60.0f, 1000.0f, 1.6f, 2200.0f, 800.0f, 50.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-300.0f, 800.0f, 60.0f, 1000.0f, 1.6f, 1000.0f, 800.0f, 20.0f, 500.0f, 1.6f, 2400.0f, -200.0f, 60.0f, 1400.0f, 1.6f};
    }

    /**
     * The NORMAL arrays 0 to 3 pair with the AOD arrays 0 to 3 of the same index.
     */
    public static class MagazineCStyle1Effect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-100.0f, 0.0f, 50.0f, 600.0f, 1.6f, 0.0f, 1200.0f, 50.0f, 850.0f, 1.6f, 600.0f, 80.0f, 30.0f, 500.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-200.0f, 400.0f, 30.0f, 600.0f, 1.6f, 500.0f, 1200.0f, 60.0f, 900.0f, 1.6f, 500.0f, -210.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-100.0f, 200.0f, 50.0f, 600.0f, 1.6f, 200.0f, 1300.0f, 30.0f, 900.0f, 1.6f, 600.0f, 300.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-200.0f, 400.0f, 40.0f, 600.0f, 1.6f, 500.0f, 1200.0f, 30.0f, 900.0f, 1.6f, 500.0f, -200.0f, 60.0f, 600.0f, 1.6f};
        /**
         * Each AOD array copies the NORMAL array of the same index except at entries 2, 7 and 12,
         * which are 0. For example, NORMAL_0 holds 50, 50 and 30 there, and AOD_0 holds 0, 0 and
         * 0. Each AOD array therefore has the same contents as hiddenGradientParams of its NORMAL
         * partner, and needHiddenGradient returns true for it.
         */
        public static final float[] Gradient_AOD_PARAMS_0 = {-100.0f, 0.0f, 0.0f, 600.0f, 1.6f, 0.0f, 1200.0f, 0.0f, 850.0f, 1.6f, 600.0f, 80.0f, 0.0f, 500.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {-200.0f, 400.0f, 0.0f, 600.0f, 1.6f, 500.0f, 1200.0f, 0.0f, 900.0f, 1.6f, 500.0f, -210.0f, 0.0f, 600.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {-100.0f, 200.0f, 0.0f, 600.0f, 1.6f, 200.0f, 1300.0f, 0.0f, 900.0f, 1.6f, 600.0f, 300.0f, 0.0f, 600.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {-200.0f, 400.0f, 0.0f, 600.0f, 1.6f, 500.0f, 1200.0f, 0.0f, 900.0f, 1.6f, 500.0f, -200.0f, 0.0f, 600.0f, 1.6f};
    }

    /**
     * The NORMAL and AOD pairs follow the same rule as MagazineCStyle1Effect: the AOD arrays
     * differ only by zeros at entries 2, 7 and 12. For example, NORMAL_1 has 20, 60 and 50 there,
     * where AOD_1 has 0, 0 and 0.
     */
    public static class MagazineCStyle2Effect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {0.0f, 0.0f, 60.0f, 650.0f, 1.6f, 300.0f, 800.0f, 40.0f, 700.0f, 1.6f, 1000.0f, 0.0f, 30.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {0.0f, 200.0f, 20.0f, 600.0f, 1.6f, 500.0f, 900.0f, 60.0f, 600.0f, 1.6f, 800.0f, 100.0f, 50.0f, 700.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-100.0f, 400.0f, 40.0f, 700.0f, 1.6f, 900.0f, 900.0f, 60.0f, 800.0f, 1.6f, 900.0f, -100.0f, 20.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {0.0f, 200.0f, 60.0f, 600.0f, 1.6f, 500.0f, 900.0f, 30.0f, 500.0f, 1.6f, 800.0f, 100.0f, 40.0f, 400.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_0 = {0.0f, 0.0f, 0.0f, 650.0f, 1.6f, 300.0f, 800.0f, 0.0f, 700.0f, 1.6f, 1000.0f, 0.0f, 0.0f, 600.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {0.0f, 200.0f, 0.0f, 600.0f, 1.6f, 500.0f, 900.0f, 0.0f, 600.0f, 1.6f, 800.0f, 100.0f, 0.0f, 700.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {-100.0f, 400.0f, 0.0f, 700.0f, 1.6f, 900.0f, 900.0f, 0.0f, 800.0f, 1.6f, 900.0f, -100.0f, 0.0f, 600.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {0.0f, 200.0f, 0.0f, 600.0f, 1.6f, 500.0f, 900.0f, 0.0f, 500.0f, 1.6f, 800.0f, 100.0f, 0.0f, 400.0f, 1.6f};
    }

    /**
     * The AOD arrays again match their NORMAL partners except for zeros at entries 2, 7 and 12. An
     * edit to any other entry of a NORMAL array must be copied into its AOD twin to keep the pair
     * in step.
     */
    public static class RhombusEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {1400.0f, 400.0f, 500.0f, 900.0f, 1.6f, -350.0f, 500.0f, 400.0f, 950.0f, 1.6f, 1200.0f, 2000.0f, 600.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {900.0f, 100.0f, 100.0f, 900.0f, 1.6f, -400.0f, 1600.0f, 200.0f, 1200.0f, 1.6f, 1400.0f, 1600.0f, 600.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {1200.0f, 300.0f, 400.0f, 900.0f, 1.6f, -600.0f, 1600.0f, 500.0f, 1200.0f, 1.6f, 1000.0f, 1800.0f, 200.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {900.0f, 100.0f, 300.0f, 900.0f, 1.6f, -400.0f, 1600.0f, 300.0f, 1200.0f, 1.6f, 1400.0f, 1600.0f, 200.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_0 = {1400.0f, 400.0f, 0.0f, 900.0f, 1.6f, -350.0f, 500.0f, 0.0f, 950.0f, 1.6f, 1200.0f, 2000.0f, 0.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {900.0f, 100.0f, 0.0f, 900.0f, 1.6f, -400.0f, 1600.0f, 0.0f, 1200.0f, 1.6f, 1400.0f, 1600.0f, 0.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {1200.0f, 300.0f, 0.0f, 900.0f, 1.6f, -600.0f, 1600.0f, 0.0f, 1200.0f, 1.6f, 1000.0f, 1800.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {900.0f, 100.0f, 0.0f, 900.0f, 1.6f, -400.0f, 1600.0f, 0.0f, 1200.0f, 1.6f, 1400.0f, 1600.0f, 0.0f, 1000.0f, 1.6f};
    }

    /**
     * This is a paired NORMAL and AOD set. Each AOD array differs from its NORMAL partner only by
     * zeros at entries 2, 7 and 12.
     */
    public static class OversizeBHourEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-189.0f, -137.0f, 100.0f, 1400.0f, 1.6f, 211.0f, 1363.0f, 40.0f, 800.0f, 1.6f, 1011.0f, 463.0f, 30.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {111.0f, -137.0f, 40.0f, 1100.0f, 1.6f, 411.0f, 1463.0f, 80.0f, 1000.0f, 1.6f, 1211.0f, 663.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {11.0f, 363.0f, 40.0f, 900.0f, 1.6f, 1211.0f, 1263.0f, 40.0f, 1200.0f, 1.6f, 1211.0f, -137.0f, 100.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {111.0f, -137.0f, 60.0f, 1100.0f, 1.6f, 411.0f, 1463.0f, 40.0f, 1000.0f, 1.6f, 1311.0f, 363.0f, 100.0f, 900.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_0 = {-189.0f, -137.0f, 0.0f, 1400.0f, 1.6f, 211.0f, 1363.0f, 0.0f, 800.0f, 1.6f, 1011.0f, 463.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {111.0f, -137.0f, 0.0f, 1100.0f, 1.6f, 411.0f, 1463.0f, 0.0f, 1000.0f, 1.6f, 1211.0f, 663.0f, 0.0f, 600.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {11.0f, 363.0f, 0.0f, 900.0f, 1.6f, 1211.0f, 1263.0f, 0.0f, 1200.0f, 1.6f, 1211.0f, -137.0f, 0.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {111.0f, -137.0f, 0.0f, 1100.0f, 1.6f, 411.0f, 1463.0f, 0.0f, 1000.0f, 1.6f, 1311.0f, 363.0f, 0.0f, 900.0f, 1.6f};
    }

    /**
     * Each array equals the OversizeBHourEffect array of the same name with entries 0, 5 and 10
     * lowered by 490. For example, -189 becomes -679, 211 becomes -279 and 1011 becomes 521 in
     * NORMAL_0. The AOD arrays follow the same shift and add zeros at entries 2, 7 and 12.
     */
    public static class OversizeBMinuteEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-679.0f, -137.0f, 100.0f, 1400.0f, 1.6f, -279.0f, 1363.0f, 40.0f, 800.0f, 1.6f, 521.0f, 463.0f, 30.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-379.0f, -137.0f, 40.0f, 1100.0f, 1.6f, -79.0f, 1463.0f, 80.0f, 1000.0f, 1.6f, 721.0f, 663.0f, 40.0f, 600.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-479.0f, 363.0f, 40.0f, 900.0f, 1.6f, 721.0f, 1263.0f, 40.0f, 1200.0f, 1.6f, 721.0f, -137.0f, 100.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-379.0f, -137.0f, 60.0f, 1100.0f, 1.6f, -79.0f, 1463.0f, 40.0f, 1000.0f, 1.6f, 821.0f, 363.0f, 100.0f, 900.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_0 = {-679.0f, -137.0f, 0.0f, 1400.0f, 1.6f, -279.0f, 1363.0f, 0.0f, 800.0f, 1.6f, 521.0f, 463.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {-379.0f, -137.0f, 0.0f, 1100.0f, 1.6f, -79.0f, 1463.0f, 0.0f, 1000.0f, 1.6f, 721.0f, 663.0f, 0.0f, 600.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {-479.0f, 363.0f, 0.0f, 900.0f, 1.6f, 721.0f, 1263.0f, 0.0f, 1200.0f, 1.6f, 721.0f, -137.0f, 0.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {-379.0f, -137.0f, 0.0f, 1100.0f, 1.6f, -79.0f, 1463.0f, 0.0f, 1000.0f, 1.6f, 821.0f, 363.0f, 0.0f, 900.0f, 1.6f};
    }

    /**
     * This is a paired NORMAL and AOD set. As in the other paired classes, each AOD array differs
     * from its NORMAL partner only by zeros at entries 2, 7 and 12.
     */
    public static class OversizeAHourEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-154.0f, -178.0f, 120.0f, 1200.0f, 1.6f, -154.0f, 1822.0f, 60.0f, 800.0f, 1.6f, 1046.0f, 822.0f, 60.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-154.0f, 1022.0f, 60.0f, 600.0f, 1.6f, 846.0f, 1822.0f, 60.0f, 800.0f, 1.6f, 1046.0f, 22.0f, 120.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-154.0f, 1822.0f, 80.0f, 1000.0f, 1.6f, 1046.0f, 1022.0f, 50.0f, 800.0f, 1.6f, 446.0f, -78.0f, 60.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-54.0f, 822.0f, 60.0f, 600.0f, 1.6f, 446.0f, 2022.0f, 80.0f, 800.0f, 1.6f, 1246.0f, 22.0f, 60.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_0 = {-154.0f, -178.0f, 0.0f, 1200.0f, 1.6f, -154.0f, 1822.0f, 0.0f, 800.0f, 1.6f, 1046.0f, 822.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {-154.0f, 1022.0f, 0.0f, 600.0f, 1.6f, 846.0f, 1822.0f, 0.0f, 800.0f, 1.6f, 1046.0f, 22.0f, 0.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {-154.0f, 1822.0f, 0.0f, 1000.0f, 1.6f, 1046.0f, 1022.0f, 0.0f, 800.0f, 1.6f, 446.0f, -78.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {-54.0f, 822.0f, 0.0f, 600.0f, 1.6f, 446.0f, 2022.0f, 0.0f, 800.0f, 1.6f, 1246.0f, 22.0f, 0.0f, 1000.0f, 1.6f};
    }

    /**
     * Each array equals the OversizeAHourEffect array of the same name with entries 1, 6 and 11
     * lowered by 1036. Entries 0, 5 and 10 stay the same. For example, NORMAL_0 goes from -178,
     * 1822 and 822 to -1214, 786 and -214.
     */
    public static class OversizeAMinuteEffect {
        public static final float[] Gradient_NORMAL_PARAMS_0 = {-154.0f, -1214.0f, 120.0f, 1200.0f, 1.6f, -154.0f, 786.0f, 60.0f, 800.0f, 1.6f, 1046.0f, -214.0f, 60.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_1 = {-154.0f, -14.0f, 60.0f, 600.0f, 1.6f, 846.0f, 786.0f, 60.0f, 800.0f, 1.6f, 1046.0f, -1014.0f, 120.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_2 = {-154.0f, 786.0f, 80.0f, 1000.0f, 1.6f, 1046.0f, -14.0f, 50.0f, 800.0f, 1.6f, 446.0f, -1114.0f, 60.0f, 800.0f, 1.6f};
        public static final float[] Gradient_NORMAL_PARAMS_3 = {-54.0f, -214.0f, 60.0f, 600.0f, 1.6f, 446.0f, 986.0f, 80.0f, 800.0f, 1.6f, 1246.0f, -1014.0f, 60.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_0 = {-154.0f, -1214.0f, 0.0f, 1200.0f, 1.6f, -154.0f, 786.0f, 0.0f, 800.0f, 1.6f, 1046.0f, -214.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_1 = {-154.0f, -14.0f, 0.0f, 600.0f, 1.6f, 846.0f, 786.0f, 0.0f, 800.0f, 1.6f, 1046.0f, -1014.0f, 0.0f, 1000.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_2 = {-154.0f, 786.0f, 0.0f, 1000.0f, 1.6f, 1046.0f, -14.0f, 0.0f, 800.0f, 1.6f, 446.0f, -1114.0f, 0.0f, 800.0f, 1.6f};
        public static final float[] Gradient_AOD_PARAMS_3 = {-54.0f, -214.0f, 0.0f, 600.0f, 1.6f, 446.0f, 986.0f, 0.0f, 800.0f, 1.6f, 1246.0f, -1014.0f, 0.0f, 1000.0f, 1.6f};
    }

    /**
     * Reports whether a gradient array already has entries 2, 7 and 12 at zero. The result is true
     * for EMPTY_GRADIENT and for every AOD array here, and false for every NORMAL array here. A
     * null input gives false, while a non-null array shorter than 13 entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean needHiddenGradient(float[] param) {
        if (param == null) {
            return false;
        }
        // This is a reference comparison, not a content comparison. A copy of EMPTY_GRADIENT skips
        // this branch but still returns true through the check below.
        if (param == EMPTY_GRADIENT) {
            return true;
        }
        // The chained equalities hold only when all three entries are zero. For example, entries
        // 0, 0 and 30 fail at the last test and give false. A NaN in any of the three makes the
        // result false, while -0.0f counts as zero.
        return param[2] == 0.0f && param[2] == param[7] && param[7] == param[12];
    }

    /**
     * Builds a new 15-entry array and leaves the input untouched. For example, passing
     * MagazineCStyle1Effect.Gradient_NORMAL_PARAMS_0 returns an array with the same contents as
     * Gradient_AOD_PARAMS_0, but as a separate object. Input longer than 15 entries is cut to its
     * first 15, shorter input throws ArrayIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public static float[] hiddenGradientParams(float[] param) {
        float[] result = new float[15];
        for (int i = 0; i < 15; i++) {
            // Entries 2, 7 and 12 are the ones needHiddenGradient tests. Zeroing exactly these
            // means needHiddenGradient returns true for any array this method returns.
            if (i == 2 || i == 7 || i == 12) {
                result[i] = 0.0f;
            } else {
                result[i] = param[i];
            }
        }
        return result;
    }
}
