/*
 * Works out the typeface, text size and letter spacing for the classic clock's time text and
 * builds the time, date and Chinese-numeral strings that clock shows. For styling,
 * setClassicTimeStyle passes its inputs to getClassicGlassViewTextInfo, which picks either the
 * plus path (variable-weight typefaces) or the big-font path, and FontTextInfo.setFontStyle then
 * applies the result to the view. For text, getClassicTime and getClassicTimeDesc turn the
 * time-style codes 300 to 305 into Arabic or Chinese-numeral forms, and the getChsTime* helpers
 * return single glyphs that a caller can place one by one. Every method is static, and the only
 * shared state is the read-only NUMBER table.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.ClassicContentStyle;
import com.miui.clock.module.FontBeiHaiBei;
import com.miui.clock.module.FontMiSansDemiBold;
import com.miui.clock.module.FontMiSansExtraLight;
import com.miui.clock.module.FontMiSansNormal;
import com.miui.clock.module.FontMiSansRoundLock;
import com.miui.clock.module.FontMiSerif;
import com.miui.clock.module.MiuiClassicClockInfoBase;
import com.miui.clock.tiny.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miuix.pickerwidget.date.Calendar;

/**
 * Utils for setting clock content style.
 */
public class ClassicClockTimeUtils {

    public static void setClassicTimeStyle(MiuiTextGlassView miuiTextGlassView, MiuiClassicClockInfoBase info) {
        // Maps the info object onto the full overload: getStyle supplies the font style,
        // getClassicLine2 supplies the time style, and the clock type decides enableRegularBold,
        // which sends the call down the plus-font path.
        setClassicTimeStyle(miuiTextGlassView, info.getTemplateId(), info.getPrimaryColor(), info.getStyle(),
                info.getClockWeight(), info.getClassicLine2(), info.isEnableDiffusion(), isPlus(info.getType()));
    }

    private static boolean isPlus(String type) {
        // TextUtils.equals returns false when the type is null, so a null type counts as not plus.
        return TextUtils.equals(type, "classic_plus") || TextUtils.equals(type,
                "classic_plus_small") || TextUtils.equals(type, "classic_max") || TextUtils.equals(
                type, "classic_max_minute") || TextUtils.equals(type, "classic_max_single");
    }

    public static void setClassicTimeColor(MiuiTextGlassView miuiTextGlassView, MiuiClassicClockInfoBase info) {
        setClassicTimeColor(miuiTextGlassView, info.getPrimaryColor());
    }

    public static void setClassicTimeColor(MiuiTextGlassView miuiTextGlassView, int color) {
        // A color of 0 leaves the view's current color in place, so fully transparent black can't
        // be set through this method.
        if (color != 0) {
            miuiTextGlassView.setTextColor(color);
        }
    }

    /**
     * Fixes the template to "classic" and the weight to 420. Because "classic" is not one of the
     * classic_max ids, the plus path gives this overload a letter spacing of -0.02.
     */
    public static void setClassicTimeStyle(MiuiTextGlassView miuiTextGlassView, int color, int fontStyle, int timeStyle,
            boolean enableDiffusion, boolean enableRegularBold) {
        if (miuiTextGlassView == null) {
            return;
        }
        if (color != 0) {
            miuiTextGlassView.setTextColor(color);
        }
        miuiTextGlassView.setEnableDiffusion(enableDiffusion);
        // The size, spacing and typeface are applied before the diffusion font style, and only
        // views with diffusion enabled also receive a BaseFontStyle.
        FontTextInfo.setFontStyle(miuiTextGlassView,
                getClassicGlassViewTextInfo(miuiTextGlassView.getContext(), "classic", fontStyle,
                        420, timeStyle, enableRegularBold));
        if (enableDiffusion) {
            miuiTextGlassView.setFontStyle(getClassicTimeFontStyle(fontStyle));
        }
    }

    public static void setClassicTimeStyle(MiuiTextGlassView miuiTextGlassView, String templateId, int color, int fontStyle, int clockWeight, int timeStyle, boolean enableDiffusion, boolean enableRegularBold) {
        if (miuiTextGlassView == null) {
            return;
        }
        if (color != 0) {
            miuiTextGlassView.setTextColor(color);
        }
        miuiTextGlassView.setEnableDiffusion(enableDiffusion);
        FontTextInfo.setFontStyle(miuiTextGlassView,
                getClassicGlassViewTextInfo(miuiTextGlassView.getContext(), templateId, fontStyle, clockWeight, timeStyle, enableRegularBold));
        if (enableDiffusion) {
            miuiTextGlassView.setFontStyle(getClassicTimeFontStyle(fontStyle));
        }
    }

    /**
     * Any value other than 22 to 25 falls through. 26 gives MiSerif, and every other value,
     * unknown codes included, gives MiSans Normal.
     */
    private static BaseFontStyle getClassicTimeFontStyle(int fontStyle) {
        if (fontStyle == 22) {
            return new FontMiSansExtraLight();
        }
        if (fontStyle == 23) {
            return new FontMiSansDemiBold();
        }
        if (fontStyle == 24) {
            return new FontMiSansRoundLock();
        }
        if (fontStyle == 25) {
            return new FontBeiHaiBei();
        }
        if (fontStyle != 26) {
            return new FontMiSansNormal();
        }
        return new FontMiSerif();
    }

    /**
     * enableRegularBold takes precedence, so a plus clock ignores timeStyle for its typeface
     * choice. Otherwise the Chinese-numeral styles 301, 304 and 305 take the big-font variant and
     * all other styles take the regular one.
     */
    public static FontTextInfo getClassicGlassViewTextInfo(Context context, String templateId, int fontStyle, int clockWeight, int timeStyle, boolean enableRegularBold) {
        if (enableRegularBold) {
            return getPlusFontTextInfo(context, templateId, fontStyle, clockWeight);
        }
        if (timeStyle == 301 || timeStyle == 304 || timeStyle == 305) {
            return getBigFontTextInfo(context, fontStyle, true, timeStyle);
        }
        return getBigFontTextInfo(context, fontStyle, false, timeStyle);
    }

    /**
     * Picks the size resource and spacing. Font 25 uses -0.04 with the chs size when big and its
     * own beihaibei size when not. Any other font uses -0.06 with the chs size when big and the
     * "other" size when not. Every non-big case keeps the -0.02 default.
     */
    private static FontTextInfo getBigFontTextInfo(Context context, int fontStyle, boolean isBigFont, int timeStyle) {
        Typeface bigFontTypeface = getBigFontTypeface(fontStyle, isBigFont);
        int textSizeResId = R.dimen.classic_time_area_text_size_chs;
        float letterSpacing = -0.02f;
        if (fontStyle != 25) {
            if (isBigFont) {
                letterSpacing = -0.06f;
            } else {
                textSizeResId = R.dimen.classic_time_area_text_size_other;
            }
        } else if (isBigFont) {
            letterSpacing = -0.04f;
        } else {
            textSizeResId = R.dimen.classic_time_area_text_size_other_beihaibei;
        }
        // When the style is marked for multilingual scaling, a 100-pixel dimension becomes 70.
        float multiLingualScale = FontUtils.shouldScaleMultilingual(timeStyle) ? 0.7f : 1.0f;
        // A unit of 0 is TypedValue.COMPLEX_UNIT_PX, so setTextSize takes the dimension as a pixel
        // value.
        return new FontTextInfo(bigFontTypeface, multiLingualScale * DeviceConfig.getDimen(textSizeResId, context), 0, letterSpacing);
    }

    private static Typeface getBigFontTypeface(int fontStyle, boolean isBigFont) {
        // The simplified/traditional flag only affects fonts 24, 25 and 26. The plain MiSans
        // weights used for the other styles don't depend on script.
        boolean isSimplified = !FontUtils.isTraditionalChinese();
        Typeface miSansRounded;
        // Weights as big/regular: 22 gives 280/250, 23 gives 520/450, 24 gives rounded 430/330,
        // and any unlisted style gives 330/305. Fonts 25 and 26 are named fonts that ignore
        // isBigFont.
        if (fontStyle == 22) {
            miSansRounded = FontUtils.getMiSans(isBigFont ? 280 : 250);
        } else if (fontStyle == 23) {
            miSansRounded = FontUtils.getMiSans(isBigFont ? 520 : 450);
        } else if (fontStyle == 24) {
            if (isBigFont) {
                miSansRounded = FontUtils.getMiSansRounded(430, isSimplified);
            } else {
                miSansRounded = FontUtils.getMiSansRounded(330, isSimplified);
            }
        } else if (fontStyle == 25) {
            miSansRounded = FontUtils.getOtherFont(isSimplified ? "miclock-beihaibei-sc-regular" : "miclock-beihaibei-tc-regular");
        } else if (fontStyle == 26) {
            miSansRounded = FontUtils.getOtherFont(isSimplified ? "miclock-serif-sc-regular" : "miclock-serif-tc-regular");
        } else {
            miSansRounded = isBigFont ? FontUtils.getMiSans(330) : FontUtils.getMiSans(305);
        }
        return miSansRounded;
    }

    /**
     * Returns null when context is null. The three classic_max template ids get -0.04 spacing, and
     * every other id, classic_plus included, gets -0.02.
     */
    private static FontTextInfo getPlusFontTextInfo(Context context, String templateId, int fontStyle, int clockWeight) {
        if (context == null) {
            return null;
        }
        return new FontTextInfo(getClassicMaxTypeface(context, fontStyle, clockWeight), DeviceConfig.getDimen(R.dimen.classic_time_area_plus_text_size, context), 0, (templateId.equals("classic_max") || templateId.equals("classic_max_minute") || templateId.equals("classic_max_single")) ? -0.04f : -0.02f);
    }

    /**
     * A weight of zero or less falls back to 420. This method maps font codes to typefaces
     * differently from getClassicTimeFontStyle: 22 gives rounded, 23 serif, 24 square, 25 MiHaus,
     * and anything else RCF.
     */
    public static Typeface getClassicMaxTypeface(Context context, int fontStyle, int clockWeight) {
        if (clockWeight <= 0) {
            clockWeight = 420;
        }
        if (fontStyle == 22) {
            return FontUtils.getMiSansRoundedFVF(context, clockWeight);
        }
        if (fontStyle == 23) {
            return FontUtils.getMiSerifFVF(context, clockWeight);
        }
        return fontStyle == 24 ? FontUtils.getMiSansSquareFVF(context, clockWeight) : fontStyle == 25 ? FontUtils.getMiHausVF(context, clockWeight) : FontUtils.getMiSansRCFVF(context, clockWeight);
    }

    /**
     * Builds a description of the time. An unknown style falls back to 300, the hour stays
     * unpadded, and the minute is zero-padded only when it isn't 0, so :05 gives "05" and :00
     * gives "0".
     */
    public static String getClassicTimeDesc(Context context, Calendar calendar, boolean is24Hour, int timeStyle) {
        if (!ClassicContentStyle.Time.isTimeType(timeStyle)) {
            timeStyle = 300;
        }
        int hourInt = getHourInt(is24Hour, calendar);
        String timeString = getTimeString(hourInt, false);
        int minute = calendar.get(Calendar.MINUTE);
        String timeString2 = getTimeString(minute, minute != 0);
        // Traced example: hour 9 and minute 5 give "九" + "时" + "零五" + "分" = "九时零五分", while minute
        // 0 gives "九时整".
        if (timeStyle == 301) {
            if (minute == 0) {
                return getChsNumber(hourInt, false) + "时整";
            }
            return getChsNumber(hourInt, false) + "时" + getChsNumber(minute, true) + "分";
        } else if (timeStyle == 304) {
            return context.getResources().getString(R.string.format_chs_hour, timeString);
        } else {
            if (timeStyle == 305) {
                return context.getResources().getString(R.string.format_chs_minute, timeString2);
            }
            if (timeStyle == 302) {
                return context.getResources().getString(R.string.format_number_hour_desc, timeString);
            }
            if (timeStyle == 303) {
                return context.getResources().getString(R.string.format_minute_desc, timeString2);
            }
            return context.getResources().getString(R.string.format_hour_minute, timeString, timeString2);
        }
    }

    /**
     * Produces the displayed time string. A style the checker rejects becomes 300, and with
     * forceFullTime the single-field styles widen to full ones: 304 and 305 become 301, and 302
     * and 303 become 300.
     */
    public static String getClassicTime(Context context, Calendar calendar, boolean is24Hour, int timeStyle, boolean forceFullTime) {
        String timeText;

        if (!ClassicContentStyle.Time.isTimeType(timeStyle)) {
            timeStyle = 300;
        } else if (forceFullTime) {
            if (timeStyle == 304) {
                timeStyle = 301;
            } else if (timeStyle == 305) {
                timeStyle = 301;
            } else if (timeStyle == 302) {
                timeStyle = 300;
            } else if (timeStyle == 303) {
                timeStyle = 300;
            }
        }
        int hourInt = getHourInt(is24Hour, calendar);
        int minute = calendar.get(Calendar.MINUTE);
        // Style 301 uses getChsTime. Style 304 shows the unpadded Chinese hour, and 305 shows the
        // Chinese minute with a leading 零 unless the minute is 0, which shows "零".
        if (timeStyle == 301) {
            timeText = getChsTime(hourInt, minute);
        } else if (timeStyle == 304) {
            timeText = context.getResources().getString(R.string.format_chs_hour, getChsNumber(hourInt, false));
        } else if (timeStyle == 305) {
            timeText = context.getResources().getString(R.string.format_chs_minute, getChsNumber(minute, minute != 0));
        } else if (timeStyle == 300) {
            // In style 300 the hour is zero-padded only in 24-hour mode and the minute always is,
            // so 9:05 in 12-hour mode passes "9" and "05". Style 302 always pads the hour.
            timeText = context.getResources().getString(R.string.format_hour_minute, getTimeString(hourInt, is24Hour), getTimeString(minute, true));
        } else if (timeStyle == 302) {
            timeText = getTimeString(hourInt, true);
        } else if (timeStyle == 303) {
            timeText = getTimeString(minute, true);
        } else {
            timeText = "";
        }
        return timeText;
    }

    /**
     * The hour range decides whether the hour keeps its 十 and whether the minute gets its 分. For
     * example, 9:05 gives "九时零五", 15:30 gives "十五时三十", 21:07 gives "二一时零七", and 21:00 keeps the
     * full hour, giving "二十一时整".
     */
    public static String getChsTime(int hourInt, int minute) {
        StringBuilder builder = new StringBuilder();
        if (hourInt <= 10) {
            appendHour(builder, hourInt, true);
            appendMin(builder, minute, true);
        } else if (hourInt <= 20) {
            appendHour(builder, hourInt, true);
            appendMin(builder, minute, false);
        } else if (minute == 0) {
            appendHour(builder, hourInt, true);
            appendMin(builder, minute, false);
        } else {
            appendHour(builder, hourInt, false);
            appendMin(builder, minute, false);
        }
        return builder.toString();
    }

    /**
     * Spells 0 to 10 with one table entry, 11 to 19 as 十 plus a unit, and 20 as 二十. Above 20 it
     * writes tens and units with 十 only when full, so 21 gives "二十一" or "二一".
     */
    private static void appendHour(StringBuilder builder, int hour, boolean full) {
        if (hour <= 10) {
            String[] numbers = NUMBER;
            builder.append(numbers[hour]);
        } else if (hour < 20) {
            String[] numbers = NUMBER;
            builder.append(numbers[10]);
            builder.append(numbers[hour % 10]);
        } else if (hour == 20) {
            String[] numbers = NUMBER;
            builder.append(numbers[2]);
            builder.append(numbers[10]);
        } else {
            String[] numbers = NUMBER;
            builder.append(numbers[hour / 10]);
            if (full) {
                builder.append(numbers[10]);
            }
            builder.append(numbers[hour % 10]);
        }
        // The hour suffix follows the script: 時 for traditional Chinese and 时 otherwise.
        if (FontUtils.isTraditionalChinese()) {
            builder.append("時");
        } else {
            builder.append("时");
        }
    }

    /**
     * 0 writes 整 and stops. Minutes 1 to 9 become 零 plus the digit with no 分. 10 always gives
     * "十分", while teens and round tens add 分 only when full. For other minutes full inserts 十, so
     * 45 gives "四十五" or "四五".
     */
    private static void appendMin(StringBuilder builder, int minute, boolean full) {
        String[] numbers = NUMBER;
        if (minute == 0) {
            builder.append("整");
            return;
        }
        if (minute < 10) {
            builder.append(numbers[0]);
            builder.append(numbers[minute]);
        } else if (minute == 10) {
            builder.append(numbers[10]);
            builder.append("分");
        } else if (minute < 20) {
            builder.append(numbers[10]);
            builder.append(numbers[minute % 10]);
            if (full) {
                builder.append("分");
            }
        } else {
            int last = minute % 10;
            if (last == 0) {
                builder.append(numbers[minute / 10]);
                builder.append(numbers[10]);
                if (full) {
                    builder.append("分");
                }
            } else {
                builder.append(numbers[minute / 10]);
                if (full) {
                    builder.append(numbers[10]);
                }
                builder.append(numbers[last]);
            }
        }
    }

    public static int getMinInt(Calendar calendar) {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * In 24-hour mode the HOUR field is returned as is. In 12-hour mode 0 becomes 12, 1 to 12
     * stay, and 13 and above drop by 12, so 15 gives 3.
     */
    public static int getHourInt(boolean is24Hour, Calendar calendar) {
        if (is24Hour) {
            return calendar.get(Calendar.HOUR);
        }
        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) {
            return 12;
        }
        return hour < 13 ? hour : hour - 12;
    }

    /**
     * Padding only affects values below 10: 7 becomes "07" with padding and "7" without, and 12
     * stays "12".
     */
    public static String getTimeString(int value, boolean padZero) {
        if (value >= 10 || !padZero) {
            return String.valueOf(value);
        }
        return "0" + value;
    }

    /**
     * Holds Chinese numerals by value for indexes 0 to 9, with 十 (ten) at index 10. Zero here is
     * 零, whereas convertYearToChinese uses 〇.
     */
    private static final String[] NUMBER = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Valid for 0 to 99, which keeps number / 10 within the table. Examples: 0 gives "零", 5 padded
     * gives "零五", 10 gives "十", 15 gives "十五", 30 gives "三十", and 45 gives "四十五".
     */
    public static String getChsNumber(int number, boolean padZero) {
        String result = "";
        if (number < 10) {
            if (padZero) {
                result = result + NUMBER[0];
            }
            return result + NUMBER[number];
        } else if (number == 10) {
            return NUMBER[10];
        } else {
            int last = number % 10;
            if (number < 20) {
                return NUMBER[10] + NUMBER[last];
            } else if (last == 0) {
                return NUMBER[number / 10] + NUMBER[10];
            } else {
                return NUMBER[number / 10] + NUMBER[10] + NUMBER[last];
            }
        }
    }

    public static String getLunarCalendarString(Context context, Calendar calendar) {
        return calendar.format(context, "N月e");
    }

    public static String getSexagenaryCycleString(Context context, Calendar calendar) {
        return calendar.format(context, "YY年");
    }

    public static String getDayOfWeekString(Context context, Calendar calendar) {
        // The pattern comes from a string resource, and the result is upper-cased with the default
        // locale.
        return calendar.format(context, context.getString(R.string.classic_calendar_day_of_week_format)).toUpperCase();
    }

    public static String getDayOfFullWeekString(Context context, Calendar calendar) {
        return calendar.format(context, context.getString(R.string.format_full_day_of_week));
    }

    public static String getDateWithWeekString(Context context, Calendar calendar) {
        return calendar.format(context, context.getString(R.string.format_month_day_week)).toUpperCase();
    }

    public static String getDateWithWeekStringStyle2(Context context, Calendar calendar) {
        return calendar.format(context, context.getString(R.string.miui_pad_c_date)).toUpperCase();
    }

    public static String getSolarTerms(Context context, Calendar calendar) {
        // Reads Calendar's private mFields array by reflection and uses entry 15 as an index into
        // the solar-terms string array. A null array, or one with 15 or fewer entries, gives an
        // empty string.
        int[] fields = (int[]) ReflectUtils.getDeclaredFieldValue(calendar, Calendar.class, "mFields", int[].class);
        if (fields == null || fields.length <= 15) {
            return "";
        }
        return context.getResources().getStringArray(R.array.miui_lock_solar_terms)[fields[15]];
    }

    public static int getMonthOfYearInt(Calendar calendar) {
        // Returns the MONTH field plus one, so a field value of 0 gives 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonthInt(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The suffix comes from the last digit, except that 11 to 13 give TH: 1 gives ST, 2 gives ND,
     * 3 gives RD, and anything else gives TH.
     */
    public static String getEngOrder(int day) {
        // Traced example: 22 has last digit 2 and is outside 11 to 13, so it gives "ND", while 112
        // has 12 as its last two digits and gives "TH".
        int last = day % 10;
        if (day % 100 >= 11 && day % 100 <= 13) {
            return "TH";
        }
        return last != 1 ? last != 2 ? last != 3 ? "TH" : "RD" : "ND" : "ST";
    }

    public static void setBigMsgViewStyle(TextView textView, int fontStyle, int timeStyle) {
        if (textView == null) {
            return;
        }
        FontTextInfo.setFontStyle(textView, getBigMsgStyleTextInfo(textView.getContext(), fontStyle, timeStyle));
    }

    /**
     * For styles 201, 203, 204, 206, 207 and 208 the big variant is used only when the default
     * locale's language is Chinese, which covers both scripts. Styles 211 and 212 always use it,
     * and the rest never do. timeStyle is still passed so the multilingual scale applies.
     */
    public static FontTextInfo getBigMsgStyleTextInfo(Context context, int fontStyle, int timeStyle) {
        String language = Locale.getDefault().getLanguage();
        boolean equals = Locale.CHINESE.getLanguage().equals(language);
        switch (timeStyle) {
            case 201:
            case 203:
            case 204:
            case 206:
            case 207:
            case 208:
                return getBigFontTextInfo(context, fontStyle, equals, timeStyle);
            case 211:
            case 212:
                return getBigFontTextInfo(context, fontStyle, true, timeStyle);
            default:
                return getBigFontTextInfo(context, fontStyle, false, timeStyle);
        }
    }

    /**
     * Font 25 has its own top-margin dimension. Every other font shares the default one, and the
     * weather variant below follows the same rule.
     */
    public static int getRightTopMsgMarginTopResId(int fontStyle) {
        if (fontStyle == 25) {
            return R.dimen.classic_content_area_right_top_msg_font_e_margin_top;
        }
        return R.dimen.classic_content_area_right_top_msg_margin_top;
    }

    public static int getRightTopMsgWeatherMarginTopResId(int fontStyle) {
        if (fontStyle == 25) {
            return R.dimen.classic_content_area_right_top_msg_weather_font_e_margin_top;
        }
        return R.dimen.classic_content_area_right_top_msg_weather_margin_top;
    }

    /**
     * Returns one glyph of the Chinese hour. isAhead gives the leading glyph. Otherwise hasMinute
     * is passed as isBeforeMinute, where true also gives a leading glyph and false gives the
     * trailing glyph.
     */
    public static String getChsTimeHour(boolean is24Hour, boolean isAhead, boolean hasMinute, Calendar calendar) {
        int hourInt = getHourInt(is24Hour, calendar);
        return isAhead ? getChsNumberOnHour(hourInt) : getChsTimeHour(hourInt, hasMinute);
    }

    /**
     * Gives the leading glyph only: 9 gives "九", 10 to 19 give "十", and 21 gives "二".
     */
    public static String getChsNumberOnHour(int hour) {
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append(NUMBER[hour]);
        } else if (hour < 20) {
            sb.append(NUMBER[10]);
        } else {
            sb.append(NUMBER[hour / 10]);
        }
        return sb.toString();
    }

    /**
     * Its caller passes the hour, not the minute, when the minute is 0. A value of 10 or less
     * gives 時, and larger values give their unit digit, or 十 when round: 15 gives "五" and 20 gives
     * "十".
     */
    public static String getChsNumberOnMinute(int min) {
        StringBuilder sb = new StringBuilder();
        if (min <= 10) {
            sb.append("時");
        } else {
            int last = min % 10;
            if (last > 0) {
                sb.append(NUMBER[last]);
            } else {
                sb.append(NUMBER[10]);
            }
        }
        return sb.toString();
    }

    /**
     * With isBeforeMinute true it gives the leading glyph: the digit up to 10, 十 for 11 to 19, and
     * the tens digit above that. With false it gives the trailing glyph: 時 up to 10, and otherwise
     * the unit digit or 十 when round. For example, 15 gives "十" or "五", and 7 gives "七" or "時".
     */
    private static String getChsTimeHour(int hour, boolean isBeforeMinute) {
        StringBuilder sb = new StringBuilder();
        if (hour <= 10) {
            if (isBeforeMinute) {
                sb.append(NUMBER[hour]);
            } else {
                sb.append("時");
            }
        } else if (hour < 20) {
            if (isBeforeMinute) {
                sb.append(NUMBER[10]);
            } else {
                sb.append(NUMBER[hour % 10]);
            }
        } else {
            if (isBeforeMinute) {
                sb.append(NUMBER[hour / 10]);
            } else {
                int last = hour % 10;
                if (last == 0) {
                    sb.append(NUMBER[10]);
                } else {
                    sb.append(NUMBER[last]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * A minute of 0 hands off to getChsNumberOnMinute with the hour. Otherwise isPrecision picks
     * the leading glyph and false picks the trailing one: 7 gives "零"/"七", 10 gives "十"/"分", 15
     * gives "十"/"五", 30 gives "三"/"十", and 45 gives "四"/"五".
     */
    public static String getChsTimeMinute(boolean is24Hour, boolean isPrecision, Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        int minute = calendar.get(Calendar.MINUTE);
        int hour = getHourInt(is24Hour, calendar);
        if (minute == 0) {
            return getChsNumberOnMinute(hour);
        }
        if (minute < 10) {
            if (isPrecision) {
                sb.append(NUMBER[0]);
            } else {
                sb.append(NUMBER[minute]);
            }
        } else if (minute == 10) {
            if (isPrecision) {
                sb.append(NUMBER[10]);
            } else {
                sb.append("分");
            }
        } else {
            if (isPrecision) {
                int minuteStr = minute / 10;
                // A tens digit of 1 is written as 十 rather than 一, matching how teens start.
                if (minuteStr == 1) {
                    sb.append(NUMBER[10]);
                } else {
                    sb.append(NUMBER[minuteStr]);
                }
            } else {
                int powerNum = minute % 10;
                if (powerNum == 0) {
                    sb.append(NUMBER[10]);
                } else {
                    sb.append(NUMBER[powerNum]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Hours above 20 always start with 二, so this spelling only covers values up to 29: 23 gives
     * "二三時". The suffix is always the traditional 時, whichever script is in use.
     */
    public static String getChsTimeWholeHour(boolean is24Hour, Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        int hour = getHourInt(is24Hour, calendar);
        if (hour <= 10) {
            sb.append(NUMBER[hour]);
        } else if (hour < 20) {
            sb.append(NUMBER[10]);
            sb.append(NUMBER[hour % 10]);
        } else if (hour == 20) {
            sb.append(NUMBER[2]);
            sb.append(NUMBER[10]);
        } else {
            sb.append(NUMBER[2]);
            sb.append(NUMBER[hour % 10]);
        }
        sb.append("時");
        return sb.toString();
    }

    /**
     * Unlike appendMin, a minute of 0 gives "零零" rather than 整. 10 gives "十分", 45 gives "四五", and
     * 30 gives "三十".
     */
    public static String getChsTimeWholeMinute(Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        int minute = getMinInt(calendar);
        if (minute < 10) {
            sb.append(NUMBER[0]);
            sb.append(NUMBER[minute]);
        } else if (minute == 10) {
            sb.append(NUMBER[10]);
            sb.append("分");
        } else if (minute < 20) {
            sb.append(NUMBER[10]);
            sb.append(NUMBER[minute % 10]);
        } else {
            int last = minute % 10;
            if (last == 0) {
                sb.append(NUMBER[minute / 10]);
                sb.append(NUMBER[10]);
            } else {
                sb.append(NUMBER[minute / 10]);
                sb.append(NUMBER[last]);
            }
        }
        return sb.toString();
    }

    /**
     * Maps each ASCII digit character to a Chinese numeral and writes zero as 〇, so "305" becomes
     * "三〇五".
     */
    public static String convertYearToChinese(String year) {
        Map<Character, String> numberMap = new HashMap<>();
        numberMap.put('0', "〇");
        numberMap.put('1', "一");
        numberMap.put('2', "二");
        numberMap.put('3', "三");
        numberMap.put('4', "四");
        numberMap.put('5', "五");
        numberMap.put('6', "六");
        numberMap.put('7', "七");
        numberMap.put('8', "八");
        numberMap.put('9', "九");
        StringBuilder chineseYear = new StringBuilder();
        int length = year.length();
        for (int index = 0; index < length; ++index) {
            chineseYear.append(numberMap.get(year.charAt(index)));
        }

        return chineseYear.toString();
    }

    public static int getClassicMaxClockTop(Context context) {
        Rect screenRect = DeviceConfig.getScreenRect(context);
        int screenHeight = screenRect.height();
        int screenWidth = screenRect.width();
        // Phones, and folds not in large-screen mode, use the longer screen side as the height, so
        // the result doesn't change with orientation.
        if (DeviceConfig.isPhoneDevice() || (DeviceConfig.isFoldDevice() && !DeviceConfig.inFoldLargeScreen(context))) {
            screenHeight = Math.max(screenHeight, screenWidth);
        }
        int timeAreaHeight = MutiDeviceDimenAdapter.getMultiDeviceDimen(context, R.dimen.miui_classic_max_time_area_text_height, true)
                + DeviceConfig.getDimen(R.dimen.miui_classic_max_time_area_margin_top, context);
        // Traced example: a height of 2400 with a time area of 400 on a phone gives an offset of
        // (int) 90.24 = 90, so the top is (2400 - 400) / 2 - 90 = 910.
        int offset = (int) (((float) screenHeight) * getClassicMaxOffsetRadio());
        return (screenHeight - timeAreaHeight) / 2 - offset;
    }

    public static float getClassicMaxOffsetRadio() {
        // The fold check comes first, so a device reporting both fold and pad gets 0.03.
        if (DeviceConfig.isFoldDevice()) {
            return 0.03f;
        }
        if (DeviceConfig.isPadDevice()) {
            return 0.026f;
        }
        return 0.0376f;
    }

    public static float getClassicAodFontWeightRadio() {
        return 0.7f;
    }

    /**
     * Bundles the four text settings produced by the getters above. textSizeUnit is a TypedValue
     * unit constant.
     */
    public static class FontTextInfo {
        Typeface typeface;
        float textSize;
        int textSizeUnit;
        float letterSpacing;

        public FontTextInfo(Typeface typeface, float textSize, int textSizeUnit, float letterSpacing) {
            this.typeface = typeface;
            this.textSize = textSize;
            this.letterSpacing = letterSpacing;
            this.textSizeUnit = textSizeUnit;
        }

        /**
         * Applies letter spacing, then the size in its stated unit, then the typeface.
         */
        public static void setFontStyle(TextView view, FontTextInfo fontTextInfo) {
            view.setLetterSpacing(fontTextInfo.letterSpacing);
            view.setTextSize(fontTextInfo.textSizeUnit, fontTextInfo.textSize);
            view.setTypeface(fontTextInfo.typeface);
        }
    }
}
