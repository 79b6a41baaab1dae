/*
 * Reports what the device and screen allow the clocks. Device kind comes from system properties
 * read once into static finals when the class loads, so it stays fixed for the life of the
 * process. The effect and rotation checks mostly pass through to the tiny package's DeviceConfig.
 * Scaling divides the smallest screen width by a design width chosen by screen type and caps the
 * result, and getDimen multiplies resource dimensions by that scale.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import miuix.core.util.SystemProperties;

/**
 * What the device and its settings allow the clocks: screen kind and size, the blur and glow
 * effects (system properties of the platform) and accessibility's high text contrast.
 */
public class DeviceConfig {
    /** Design width, in dp, that the clock dimensions were drawn for. */
    private static final float DESIGN_DP_PHONE = 392.0f;
    /**
     * Used for a fold in its large screen as well as for pads.
     */
    private static final float DESIGN_DP_PAD = 800.0f;
    /**
     * Read once when the class loads; when the property is missing, the default makes this false.
     */
    public static final boolean PAD_DEVICE = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
    /**
     * Fold and flip read the same property as type 2 or type 3, so at most one of them holds; a
     * missing property defaults to 0 and gives neither.
     */
    public static final boolean FOLD_DEVICE = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
    public static final boolean FLIP_DEVICE = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 3;

    public static boolean isPadDevice() {
        return PAD_DEVICE;
    }

    public static boolean isFoldDevice() {
        return FOLD_DEVICE;
    }

    public static boolean isFlip() {
        return FLIP_DEVICE;
    }

    public static boolean isPhoneDevice() {
        // A flip device counts as a phone here, since only pad and fold are excluded.
        return !PAD_DEVICE && !FOLD_DEVICE;
    }

    public static boolean isN8() {
        return com.miui.clock.tiny.utils.DeviceConfig.isN8();
    }

    public static boolean isJ18() {
        return TextUtils.equals(Build.DEVICE, "cetus");
    }

    public static boolean isGlobalRom() {
        // Either the boolean property or a mod-device name ending in "_global" is enough.
        return SystemProperties.getBoolean("ro.product.mod_device.global", false)
                || SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean inLargeScreen(Context context) {
        // A smallest width of 600dp is the threshold: 673dp counts as large, 392dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean inFoldLargeScreen(Context context) {
        return FOLD_DEVICE && inLargeScreen(context);
    }

    /** 0 phone, 1 fold in its large screen, 2 pad. */
    public static int getScreenType(Context context) {
        // Pad is checked first, so a pad always reports 2 whatever its width.
        if (PAD_DEVICE) {
            return 2;
        }
        return inFoldLargeScreen(context) ? 1 : 0;
    }

    public static boolean isCupAndGupHighLevel() {
        // Both levels must be 6 or more; missing properties default to 0 and fail.
        return SystemProperties.getInt("persist.sys.computility.cpulevel", 0) >= 6
                && SystemProperties.getInt("persist.sys.computility.gpulevel", 0) >= 6;
    }

    public static boolean supportBackgroundBlur(Context context) {
        return com.miui.clock.tiny.utils.DeviceConfig.supportBackgroundBlur(context);
    }

    public static void updateBackgroundBlurEnabled(Context context) {
        com.miui.clock.tiny.utils.DeviceConfig.isBackgroundBlurEnabled(context);
    }

    /** Glow, gradient and difference effects need the blur engine of the newer platform. */
    public static boolean supportAdvanceVisualEffect(Context context) {
        // Needs background blur for this context and the blur mode the tiny DeviceConfig checks.
        // Glow, gradient and difference effects all follow this one answer, so they are on or off
        // together.
        return supportBackgroundBlur(context) && com.miui.clock.tiny.utils.DeviceConfig.supportBlurMode1000();
    }

    public static boolean supportGlowEffect(Context context) {
        return supportAdvanceVisualEffect(context);
    }

    public static boolean supportGradientEffect(Context context) {
        return supportAdvanceVisualEffect(context);
    }

    public static boolean supportDiffEffect(Context context) {
        return supportAdvanceVisualEffect(context);
    }

    public static boolean supportDiffEffectAndGradientEffect(Context context) {
        return supportDiffEffect(context) && supportGradientEffect(context);
    }

    /** Without a context only the platform's blur engine is asked (the editor's effect lists). */
    public static boolean supportGlowEffect() {
        return supportAdvanceVisualEffect();
    }

    public static boolean supportGradientEffect() {
        return supportAdvanceVisualEffect();
    }

    public static boolean supportDiffEffect() {
        return supportAdvanceVisualEffect();
    }

    public static boolean supportDiffEffectAndGradientEffect() {
        return supportDiffEffect() && supportGradientEffect();
    }

    private static boolean supportAdvanceVisualEffect() {
        // Uses the static BACKGROUND_BLUR_SUPPORTED_2 flag instead of a per-context blur check,
        // which lets it answer without a context.
        return com.miui.clock.tiny.utils.DeviceConfig.BACKGROUND_BLUR_SUPPORTED_2
                && com.miui.clock.tiny.utils.DeviceConfig.supportBlurMode1000();
    }

    public static boolean isHighTextContrastEnabled(Context context) {
        // A missing setting reads as 0, so high contrast counts as on only when the value is
        // exactly 1.
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }

    public static int getRotationInCutout(Context context) {
        return com.miui.clock.tiny.utils.DeviceConfig.getRotationInCutout(context);
    }

    /** The design width in dp of a screen type (see getScreenType). */
    public static float getDesignDp(Context context, int screenType) {
        // Any type other than 0 gets the pad width, so types 1 and 2 both give 800.
        return screenType == 0 ? DESIGN_DP_PHONE : DESIGN_DP_PAD;
    }

    public static float getDesignDp(Context context) {
        // Makes the same choice as getScreenType, but directly from the device flags.
        return PAD_DEVICE || inFoldLargeScreen(context) ? DESIGN_DP_PAD : DESIGN_DP_PHONE;
    }

    /** The screen's smallest width over the design width; 1 on the device the clocks were drawn for. */
    public static float calculateScale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // An unset smallest width (0 or less) falls back to no scaling.
        if (config.smallestScreenWidthDp <= 0) {
            return 1.0f;
        }
        // A phone with a smallest width of 411dp gives 411/392, about 1.048. At 500dp the ratio
        // would be 1.276 but is capped at 1.2, and a pad at 1600dp would give 2 but is capped at
        // 1.5. There is no lower bound, so 360dp gives about 0.918.
        return Math.min(config.smallestScreenWidthDp / getDesignDp(context), PAD_DEVICE ? 1.5f : 1.2f);
    }

    public static float calculateScaleByScreenWidth(Context context, int screenWidth) {
        float density = context.getResources().getDisplayMetrics().density;
        // Unlike calculateScale this is not capped: 1080px at density 2.75 is about 392.7dp, which
        // gives roughly 1.002 on a phone.
        return screenWidth / density / getDesignDp(context);
    }

    public static int getDimen(int id, Context context) {
        // The product is truncated toward zero: 40px at scale 1.048 gives 41.92, returned as 41.
        return (int) (context.getResources().getDimensionPixelSize(id) * calculateScale(context));
    }

    public static Rect getScreenRect(Context context) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm != null) {
            // Copies the current window's bounds into a new Rect; without a WindowManager it falls
            // back to the display metrics' width and height, anchored at 0,0.
            return new Rect(wm.getCurrentWindowMetrics().getBounds());
        }
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }
}
