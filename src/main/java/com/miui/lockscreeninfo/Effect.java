/*
 * Holds glow-effect parameters: Glow bundles two colour and alpha pairs, two blur radii, a spread
 * and two blend modes for one source colour. GlowEffect keeps two static lookup tables, one for
 * phone and one for pad, that map a parsed colour int to a Glow. Both tables are filled once, when
 * GlowEffect is first initialized. They share the same twelve keys and colour strings and differ
 * only in alphas and blur radii.
 */
package com.miui.lockscreeninfo;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class Effect {

    /**
     * Plain value holder; the constructor copies every argument unchanged and checks nothing.
     */
    public static class Glow {
        /**
         * An int colour, unlike viewColor and glowColor, which stay as hex strings and are not
         * parsed here.
         */
        public int srcColor;
        public float viewColorAlpha;
        public String viewColor;
        public float glowColorAlpha;
        public String glowColor;
        public float viewBlur;
        public float glowBlur;
        public float spread;
        /**
         * Blend modes are kept as raw ints and passed through unchanged; every table row uses 3
         * for both.
         */
        public int viewBlendMode;
        public int glowBlendMode;

        public Glow(int srcColor, float viewColorAlpha, String viewColor, float glowColorAlpha, String glowColor, float viewBlur, float glowBlur, float spread, int viewBlendMode, int glowBlendMode) {
            this.srcColor = srcColor;
            this.viewColorAlpha = viewColorAlpha;
            this.viewColor = viewColor;
            this.glowColorAlpha = glowColorAlpha;
            this.glowColor = glowColor;
            this.viewBlur = viewBlur;
            this.glowBlur = glowBlur;
            this.spread = spread;
            this.viewBlendMode = viewBlendMode;
            this.glowBlendMode = glowBlendMode;
        }

    }

    public static class GlowEffect {

        /**
         * Raw map, so callers cast values to Glow. Keys come from Color.parseColor on six-digit
         * strings, which sets full alpha, so a lookup must use the full ARGB int: "#FFFFFF" parses
         * to -1, while 0x00FFFFFF misses.
         */
        public static Map mPhoneClockGlowMap = new HashMap();;
        /**
         * Public and static, so any change to either table is seen by every caller in the process.
         */
        public static Map mPadClockGlowMap = new HashMap();;

        static {
            //Effect.GlowEffect begin
            mPhoneClockGlowMap.put(Color.parseColor("#FFFFFF"), new Effect.Glow(Color.parseColor("#FFFFFF"), 1.0f, "#FFFFFF", 0.8f, "#FFFFFF", 20f, 60f, 1.0f, 3, 3));
            // The twelve phone keys are all distinct, so each put adds a row; a repeated key would
            // replace the earlier row. Each phone row uses view alpha 1.0, glow alpha 0.8, view
            // blur 20, glow blur 60 and spread 1.0.
            mPhoneClockGlowMap.put(Color.parseColor("#BABABA"), new Effect.Glow(Color.parseColor("#FFFFFF"), 1.0f, "#C7C7C7", 0.8f, "#5266FF", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#F6C0C0"), new Effect.Glow(Color.parseColor("#FFF9F5"), 1.0f, "#FF1900", 0.8f, "#FF1A1A", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#F9CCB8"), new Effect.Glow(Color.parseColor("#FFFDFA"), 1.0f, "#FF6D2E", 0.8f, "#FF1900", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#FFF4BD"), new Effect.Glow(Color.parseColor("#FDFEF7"), 1.0f, "#FF7A00", 0.8f, "#FF2E00", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#E0FDBB"), new Effect.Glow(Color.parseColor("#F5FFF7"), 1.0f, "#5CFFB8", 0.8f, "#33FF55", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#B7F7BD"), new Effect.Glow(Color.parseColor("#FEFFFA"), 1.0f, "#4DFFA3", 0.8f, "#0586FF", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#BDF4FF"), new Effect.Glow(Color.parseColor("#F5FFFE"), 1.0f, "#5CECFF", 0.8f, "#3341FF", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#B6B9F9"), new Effect.Glow(Color.parseColor("#FEFFFA"), 1.0f, "#D375FF", 0.8f, "#391FFF", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#FFBADB"), new Effect.Glow(Color.parseColor("#FFFAFB"), 1.0f, "#FF6161", 0.8f, "#FF0066", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#CEBDFF"), new Effect.Glow(Color.parseColor("#FFFEFA"), 1.0f, "#F95858", 0.8f, "#FF4D70", 20f, 60f, 1.0f, 3, 3));
            mPhoneClockGlowMap.put(Color.parseColor("#DBADFF"), new Effect.Glow(Color.parseColor("#FFFFFF"), 1.0f, "#6F52FF", 0.8f, "#FF0A2F", 20f, 60f, 1.0f, 3, 3));

            //PAD
            mPadClockGlowMap.put(Color.parseColor("#FFFFFF"), new Effect.Glow(Color.parseColor("#FFFFFF"), 0.8f, "#FFFFFF", 0.7f, "#FFFFFF", 30f, 80f, 1.0f, 3, 3));
            // Pad rows repeat the phone row with the same key and colours, but with view alpha
            // 0.8, glow alpha 0.7, view blur 30 and glow blur 80.
            mPadClockGlowMap.put(Color.parseColor("#BABABA"), new Effect.Glow(Color.parseColor("#FFFFFF"), 0.8f, "#C7C7C7", 0.7f, "#5266FF", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#F6C0C0"), new Effect.Glow(Color.parseColor("#FFF9F5"), 0.8f, "#FF1900", 0.7f, "#FF1A1A", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#F9CCB8"), new Effect.Glow(Color.parseColor("#FFFDFA"), 0.8f, "#FF6D2E", 0.7f, "#FF1900", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#FFF4BD"), new Effect.Glow(Color.parseColor("#FDFEF7"), 0.8f, "#FF7A00", 0.7f, "#FF2E00", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#E0FDBB"), new Effect.Glow(Color.parseColor("#F5FFF7"), 0.8f, "#5CFFB8", 0.7f, "#33FF55", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#B7F7BD"), new Effect.Glow(Color.parseColor("#FEFFFA"), 0.8f, "#4DFFA3", 0.7f, "#0586FF", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#BDF4FF"), new Effect.Glow(Color.parseColor("#F5FFFE"), 0.8f, "#5CECFF", 0.7f, "#3341FF", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#B6B9F9"), new Effect.Glow(Color.parseColor("#FEFFFA"), 0.8f, "#D375FF", 0.7f, "#391FFF", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#FFBADB"), new Effect.Glow(Color.parseColor("#FFFAFB"), 0.8f, "#FF6161", 0.7f, "#FF0066", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#CEBDFF"), new Effect.Glow(Color.parseColor("#FFFEFA"), 0.8f, "#F95858", 0.7f, "#FF4D70", 30f, 80f, 1.0f, 3, 3));
            mPadClockGlowMap.put(Color.parseColor("#DBADFF"), new Effect.Glow(Color.parseColor("#FFFFFF"), 0.8f, "#6F52FF", 0.7f, "#FF0A2F", 30f, 80f, 1.0f, 3, 3));
            //Effect.GlowEffect end
        }
    }

}
