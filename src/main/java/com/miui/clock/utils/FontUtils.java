/*
 * Resolves the clock typefaces from three bundled font resources and answers the locale and text
 * checks that decide which to use. Every public getter passes a font resource, a system fallback
 * family and a weight to load(), which caches each font-and-weight pair and applies the weight
 * last. The language checks read either the default Locale or the first locale of a context's
 * configuration. The text checks either scan characters or ask a Paint whether the sans font has
 * the glyphs.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.miui.clock.R;
import com.miui.clock.tiny.utils.ContextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Typefaces of the clocks and the language checks that pick them. The families the clocks name
 * ship as three fonts under res/font: clock_sans (the sans families, MiSans and its variants),
 * clock_serif (the serif and brush families) and c700_regular (mono and display families); a
 * weight is applied on top. Without a context (ContextUtils.sGlobalContext) the system families stand in.
 */
public class FontUtils {
    private static final String TAG = "ClockFontUtils";
    /**
     * Keys have the form "<font resource id>:<weight>", so one font at two weights takes two
     * entries. The map is only read and written inside the synchronized load(), which keeps the
     * plain HashMap consistent across threads.
     */
    private static final Map<String, Typeface> sCache = new HashMap<>();

    /**
     * A null argument falls back to the global context, which may itself be null, so callers must
     * still check the result.
     */
    private static Context context(Context context) {
        return context != null ? context : ContextUtils.sGlobalContext;
    }

    /**
     * The cache is checked first. On a miss the font resource is read through the context, or the
     * fallback family is used if there is no context or the read throws. The weight is applied and
     * the result is cached only when a context existed.
     */
    private static synchronized Typeface load(Context context, int fontId, Typeface fallback, int weight) {
        String key = fontId + ":" + weight;
        Typeface cached = sCache.get(key);
        if (cached != null) {
            return cached;
        }
        Typeface base = fallback;
        Context c = context(context);
        if (c != null) {
            try {
                // When the resource is missing or unreadable, getFont throws a RuntimeException.
                // It is logged and base keeps the fallback family, so a Typeface is always
                // returned.
                base = c.getResources().getFont(fontId);
            } catch (RuntimeException e) {
                Log.w(TAG, "font " + fontId + " not loaded", e);
            }
        }
        // A weight above zero is clamped to 1..1000 and applied as a non-italic variant, so 1200
        // becomes 1000 and 700 stays 700. A weight of 0 or less returns the font at its own
        // weight.
        Typeface typeface = weight > 0 ? Typeface.create(base, Math.max(1, Math.min(1000, weight)), false) : base;
        // Results built without any context are not cached, so a later call made once a context
        // exists still reads the real font. A fallback cached after a failed read with a context
        // is reused and not retried.
        if (c != null) {
            sCache.put(key, typeface);
        }
        return typeface;
    }

    private static Typeface sans(Context context, int weight) {
        return load(context, R.font.clock_sans, Typeface.SANS_SERIF, weight);
    }

    private static Typeface serif(Context context, int weight) {
        return load(context, R.font.clock_serif, Typeface.SERIF, weight);
    }

    private static Typeface mono(Context context, int weight) {
        return load(context, R.font.c700_regular, Typeface.MONOSPACE, weight);
    }

    public static Typeface getMiSans(int weight) {
        return sans(null, weight);
    }

    public static Typeface getMiSansGlobal() {
        return sans(null, 400);
    }

    /**
     * Both the rounded and plain sans getters resolve to the same clock_sans font, with the weight
     * applied by load().
     */
    public static Typeface getMiSansRounded(int weight, boolean global) {
        return sans(null, weight);
    }

    /**
     * Getters that take a Context read the font through that context. The no-argument ones rely on
     * the global context.
     */
    public static Typeface getMiSansRoundedFVF(Context context, int weight) {
        return sans(context, weight);
    }

    public static Typeface getMiSansSquareFVF(Context context, int weight) {
        return sans(context, weight);
    }

    public static Typeface getMiSansRCFVF(Context context, int weight) {
        return sans(context, weight);
    }

    public static Typeface getMiHausVF(Context context, int weight) {
        return sans(context, weight);
    }

    public static Typeface getNeuRounded(Context context) {
        // A weight of 0 keeps the resource's own weight and skips Typeface.create.
        return sans(context, 0);
    }

    public static Typeface getNeueMatic() {
        return sans(null, 0);
    }

    public static Typeface getSmallFontTypeFace(int weight) {
        return sans(null, weight);
    }

    public static Typeface getTemperatureUnitTypeFace(int weight) {
        return sans(null, weight);
    }

    public static Typeface getAestheticsTypeFace(boolean bold) {
        // bold maps to 700 and regular to 400, both applied through load().
        return sans(null, bold ? 700 : 400);
    }

    public static Typeface getMiSerifFVF(Context context, int weight) {
        return serif(context, weight);
    }

    public static Typeface getMiSerifTcVfByWeight(int weight) {
        return serif(null, weight);
    }

    public static Typeface getMiSerifForEasternArtB(Context context) {
        return serif(context, 0);
    }

    public static Typeface getChronicleForEasternArtB(Context context) {
        return serif(context, 0);
    }

    public static Typeface getCursiveRegular(Context context) {
        return serif(context, 0);
    }

    public static Typeface getSilkSerifRegular() {
        return serif(null, 0);
    }

    public static Typeface getC800(Context context) {
        // This is the only mono getter with a weight: 800 on the c700_regular font.
        return mono(context, 800);
    }

    public static Typeface getDelaGothicOne(Context context) {
        return mono(context, 0);
    }

    public static Typeface getInterMono(Context context) {
        return mono(context, 0);
    }

    public static Typeface getMono() {
        return mono(null, 0);
    }

    /** A family by its font name: serif names ("...serif...") get the serif font, mono names the mono one, the rest the sans font. */
    public static Typeface getOtherFont(String name) {
        // Lower-casing with Locale.ROOT keeps the match independent of the device language's case
        // rules. A null name becomes empty and so gets the sans font.
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        // Serif is tested before mono, so a name such as "SerifMono" gets the serif font.
        if (n.contains("serif")) {
            return serif(null, 0);
        }
        if (n.contains("mono")) {
            return mono(null, 0);
        }
        return sans(null, 0);
    }

    private static String language() {
        // Only the ISO language code of the JVM default locale is used, for example "zh" for both
        // zh-CN and zh-TW.
        return Locale.getDefault().getLanguage();
    }

    public static boolean isZh() {
        return "zh".equals(language());
    }

    public static boolean isZhOrEn() {
        return isZh() || "en".equals(language());
    }

    public static boolean isBo() {
        return "bo".equals(language());
    }

    /**
     * This reads the first locale of the given context's configuration rather than the default
     * Locale that isBo() uses. It throws if context is null.
     */
    public static boolean isTibetan(Context context) {
        return "bo".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Chinese in traditional script (Taiwan, Hong Kong, Macau or the Hant script). */
    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        // zh-TW, zh-HK and zh-MO count by country and zh-Hant-CN by script, while zh-CN gives
        // false.
        return "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    public static boolean isChinese(String language) {
        return "zh".equals(language);
    }

    /** Languages whose long dates do not fit the one-line date of the clocks. */
    public static boolean isLongDateLanguage(Context context) {
        String lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // Anything other than Chinese, English, Japanese or Korean counts as long: "fr" gives true
        // and "ja" gives false.
        return !("zh".equals(lang) || "en".equals(lang) || "ja".equals(lang) || "ko".equals(lang));
    }

    /** Time styles 2 and above spell the time in words, which outside Chinese needs a smaller size. */
    public static boolean shouldScaleMultilingual(int timeStyle) {
        // Style 2 or higher in English gives true, style 1 gives false, and any style gives false
        // under a Chinese default locale.
        return timeStyle >= 2 && !isZh();
    }

    /** True when the clock font has a glyph for every character of the text. */
    public static boolean isTypefaceSupport(String text) {
        if (text == null) {
            return true;
        }
        // A new Paint is built on every call and given the sans font at weight 400. hasGlyph asks
        // whether that font can draw the whole string.
        Paint paint = new Paint();
        paint.setTypeface(getMiSans(400));
        return paint.hasGlyph(text);
    }

    public static boolean isCharHasChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Matches any Han-script code point, so "12月" gives true and "Dec" gives false.
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /** True when the text carries combining marks (accents and other diacritics). */
    public static boolean isCharHasSoundmark(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Only separate combining marks (Mn or Mc) match. A precomposed "é" is a plain
            // lowercase letter and gives false, while "e" followed by U+0301 gives true.
            int type = Character.getType(text.charAt(i));
            if (type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK) {
                return true;
            }
        }
        return false;
    }
}
