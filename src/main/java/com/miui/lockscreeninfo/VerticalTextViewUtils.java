/*
 * Static helpers for laying out and drawing the signature text. It scales design pixels to the
 * screen, answers build and brand checks, and sorts code points into Han, CJK, Latin,
 * Arabic-script, Tibetan, emoji and control classes. It also puts visual effects on a container
 * view and removes them. The blur uses a RenderEffect on the view, while difference and glow use a
 * hardware layer whose Paint carries a blend mode, so they are separate state. Each set method has
 * a matching clear method, and clearing one kind of effect leaves the other in place.
 */
package com.miui.lockscreeninfo;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * Character classes for the signature layouts, device checks, and the container effects of the
 * clock effect codes (blur mix, difference, glow), built on the public RenderEffect and BlendMode
 * APIs.
 */
public class VerticalTextViewUtils {

    /** Width in pixels of the screen the signature dimensions are designed for. */
    private static final float DESIGN_WIDTH = 1080f;

    /**
     * Scale of the signature dimensions on this screen: the short side over the design width.
     */
    public static float calculateScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the shorter side gives the same scale in portrait and landscape. For example, a
        // 1440x3200 screen gives 1440 / 1080 ≈ 1.333, and a 1080x2400 screen gives exactly 1.0.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // A zero or negative short side returns 1.0, so dimensions keep their design size instead
        // of collapsing to zero.
        return shortSide <= 0 ? 1.0f : shortSide / DESIGN_WIDTH;
    }

    public static boolean isGlobalRom() {
        // The flag is read through a fully qualified name because android.os.Build is imported
        // under the short name Build.
        return miuix.os.Build.IS_INTERNATIONAL_BUILD;
    }

    public static boolean isRedmiBrand() {
        // The call is made on the literal, so a null Build.BRAND returns false instead of
        // throwing, and any letter case matches.
        return "redmi".equalsIgnoreCase(Build.BRAND);
    }

    /** Blur mix renders through RenderEffect (API 31+). */
    public static boolean deviceBlurEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** Difference and gradual effects need RenderEffect and blend modes (API 31+). */
    public static boolean supportAdvanceVisualEffect() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static void setUseBoundsForWidthCompat(TextView textView, boolean useBoundsForWidth) {
        // TextView.setUseBoundsForWidth exists only from API level 35. On older releases the call
        // is skipped and the view keeps its default width measurement.
        if (Build.VERSION.SDK_INT >= 35) {
            textView.setUseBoundsForWidth(useBoundsForWidth);
        }
    }

    public static void setContainerPassBlur(View container, int blurLevel, boolean multiWindowBlur) {
        if (container == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        // Zero or negative levels become a radius of 1, so a blur is always set. For example, 0
        // gives 1 and 25 stays 25.
        float radius = Math.max(1, blurLevel);
        // DECAL treats pixels outside the view as transparent, while CLAMP repeats the edge
        // pixels. The new effect replaces any RenderEffect the view already had.
        container.setRenderEffect(RenderEffect.createBlurEffect(radius, radius,
                multiWindowBlur ? Shader.TileMode.DECAL : Shader.TileMode.CLAMP));
    }

    public static void clearContainerPassBlur(View container) {
        if (container != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            container.setRenderEffect(null);
        }
    }

    public static void setDiffEffectContainer(View container, boolean multiWindowBlur) {
        // The API 29 threshold matches Paint.setBlendMode, which is lower than the API 31
        // threshold for the RenderEffect blur.
        if (container == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Paint paint = new Paint();
        paint.setBlendMode(BlendMode.DIFFERENCE);
        // setLayerType replaces the layer paint, so difference and glow cannot both be active on
        // one container, and the last call wins.
        container.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public static void clearDiffEffectContainer(View container) {
        // This is the same step as clearing glow: whichever blend mode the layer carried, the
        // layer itself is dropped.
        clearLayer(container);
    }

    public static void setGlowEffectContainer(View container) {
        if (container == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Paint paint = new Paint();
        paint.setBlendMode(BlendMode.SCREEN);
        container.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public static void clearGlowEffectContainer(View container) {
        clearLayer(container);
    }

    public static void clearMemberBlendColor(View view) {
        // Only the RenderEffect is removed; a difference or glow layer on the same view stays.
        clearContainerPassBlur(view);
    }

    public static void clearDiffEffectMethod(View view) {
        clearLayer(view);
    }

    public static void clearGlowEffectMethod(View view) {
        clearLayer(view);
    }

    private static void clearLayer(View view) {
        // The check skips a redundant call when the view has no layer. A software layer is dropped
        // as well.
        if (view != null && view.getLayerType() != View.LAYER_TYPE_NONE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public static boolean isChinese(int c) {
        // Character.UnicodeScript.of throws IllegalArgumentException for a value outside the code
        // point range, such as a negative int. Han punctuation has the COMMON script, so it
        // returns false here, unlike in isCJKCharacter.
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN;
    }

    public static boolean isEnglishChar(int c) {
        // Only ASCII letters match; accented Latin letters return false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** Uyghur is written in the Arabic script. */
    public static boolean isUyghurChar(int c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.ARABIC;
    }

    public static boolean isTibetanChar(int c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.TIBETAN;
    }

    /**
     * Emoji and their parts: surrogates (a char of a supplementary emoji), the emoji and symbol
     * blocks, variation selectors and the zero-width joiner.
     */
    public static boolean isEmojiCharacter(int c) {
        // A supplementary emoji passed one char at a time matches the surrogate range, and the
        // same emoji passed as a full code point matches the last range.
        return (c >= 0xD800 && c <= 0xDFFF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0xFE00 && c <= 0xFE0F)
                || c == 0x200D || c == 0x20E3
                || (c >= 0x1F000 && c <= 0x1FAFF);
    }

    /** Han, kana, hangul and CJK punctuation: drawn upright in a vertical column. */
    public static boolean isCJKCharacter(int c) {
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
            return true;
        }
        // This block fallback catches characters whose script is COMMON, such as ideographic
        // punctuation and full-width forms, which the script test above misses.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static boolean isControlCharactor(int c) {
        // Character.isISOControl covers the C0 and C1 control ranges and DEL, so a newline or tab
        // returns true.
        return Character.isISOControl(c);
    }
}
