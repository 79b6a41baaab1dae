/*
 * Gives static access to the display's settings in three groups. The first is values read fresh on
 * each call, from Settings for the current user or from read-only system properties. The second is
 * string and array resources for dates and show modes. The third is three volatile flags that the
 * system UI's handoff sets and later code reads. Nothing but those flags is cached, so a setting
 * changed elsewhere shows on the next call, and each flag keeps its last value until it is set
 * again.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.miui.aod.AODApplication;
import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.utils.MiuiSettingsUtils;

import java.util.Locale;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

/**
 * Display settings: device features (system properties), the user's display settings, and the
 * state the system UI hands over when the display starts (linkage animation, full AOD, cover).
 */
public final class AODSettings {
    // Calendar fields as the clock faces use them.
    private static final int YEAR = 1;
    private static final int MONTH = 5;
    private static final int DAY_OF_MONTH = 9;

    /**
     * These fields are volatile, so a value set on one thread is seen on another without locking.
     */
    private static volatile boolean sNeedLinkageWallpaperAnim;
    private static volatile boolean sNeedFullAod;
    private static volatile boolean sSmartCoverClose;

    private AODSettings() {
    }

    public static StyleInfo getClockStyleInfo(Context context) {
        return AODStyleController.getStyleInfo(context);
    }

    /** The date pattern of the clock faces: lunar month and day, or the 12/24-hour date. */
    public static String getDateFormat(Context context, boolean is24HourFormat, boolean lunar) {
        if (lunar) {
            // The lunar pattern wins over the 12/24-hour choice.
            return context.getString(R.string.aod_lunar_date_format);
        }
        return context.getString(is24HourFormat ? R.string.aod_date_24h_format
                : R.string.aod_date_format);
    }

    public static boolean isSameDate(Calendar calendar, Calendar other) {
        // Only year, month and day are compared, so two times on the same day match whatever their
        // hours.
        return calendar.get(YEAR) == other.get(YEAR) && calendar.get(MONTH) == other.get(MONTH)
                && calendar.get(DAY_OF_MONTH) == other.get(DAY_OF_MONTH);
    }

    /** Two clocks show when the user turned on the dual clock and lives in another zone. */
    public static boolean isDualClock(Context context) {
        // The dual clock stays off unless auto_dual_clock is exactly 1.
        if (MiuiSettingsUtils.System.getInt(context.getContentResolver(), "auto_dual_clock", 0) != 1) {
            return false;
        }
        String resident = MiuiSettingsUtils.System.getString(context.getContentResolver(),
                "resident_timezone");
        if (TextUtils.isEmpty(resident)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Current offsets are compared, daylight saving included, so two zone ids with the same
        // offset right now show one clock. TimeZone.getTimeZone turns an unknown id into GMT.
        return TimeZone.getTimeZone(resident).getOffset(now) != TimeZone.getDefault().getOffset(now);
    }

    public static int getInt(Context context, String key, int def) {
        // These are Secure settings of the current user, the same store that
        // resetThreeGestureState writes.
        return MiuiSettingsUtils.Secure.getInt(context.getContentResolver(), key, def);
    }

    public static void putInt(Context context, String key, int value) {
        MiuiSettingsUtils.Secure.putInt(context.getContentResolver(), key, value);
    }

    /** The labels of the show modes, indexed as translateShowStyleValue2Index maps the values. */
    public static CharSequence[] getShowStyleEntries(Context context) {
        return context.getResources().getTextArray(R.array.aod_show_style_entries);
    }

    /** Show mode values 0 temporary, 1 scheduled, 2 always, 3 smart; -1 for any other. */
    public static int translateShowStyleValue2Index(int value) {
        // For example, 2 gives index 2, while 4 or -1 gives -1; callers check for -1 before
        // indexing getShowStyleEntries.
        return value >= 0 && value <= 3 ? value : -1;
    }

    public static boolean isKeycodeGotoEnable() {
        // Device features come from read-only properties and are false when the property is unset.
        return SystemProperties.getBoolean("ro.vendor.aod.keycode_goto", false);
    }

    public static boolean onlySupportKeycodeGoto() {
        return SystemProperties.getBoolean("ro.vendor.aod.only_keycode_goto", false);
    }

    public static boolean isO2SDevice() {
        return SystemProperties.getBoolean("ro.vendor.aod.o2s", false);
    }

    public static boolean isSupportNoBlanking() {
        return SystemProperties.getBoolean("ro.vendor.aod.no_blanking", false);
    }

    public static boolean isSupportSmartCoverAodStyle() {
        return SystemProperties.getBoolean("ro.vendor.aod.smart_cover", false);
    }

    public static boolean isSuperSaveModeOpen(Context context) {
        return MiuiSettingsUtils.System.getInt(context.getContentResolver(),
                "power_supersave_mode_open", 0) == 1;
    }

    public static boolean supportShowLunarDate(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Both the language zh and the country CN are required, so Chinese in another region shows
        // no lunar date.
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                && "CN".equals(locale.getCountry());
    }

    /** The cover window has room for one notification icon only. */
    public static boolean notificationOneIconMode(StyleInfo styleInfo) {
        // Any SmartCoverStyleInfo, subclasses included, counts as the cover style.
        return styleInfo instanceof SmartCoverStyleInfo;
    }

    /** In the temporary show mode the display keeps the screen on only when it starts. */
    public static boolean needKeepScreenOnAtFirst() {
        // Until the application object is set, sInstance is null and the answer is false.
        Context context = AODApplication.sInstance;
        return context != null && Utils.isAodEnable(context) && Utils.isShowTemporary(context);
    }

    /** Clears the gesture state that a display session may have left behind. */
    public static void resetThreeGestureState(Context context) {
        // 0 is written for the current user whatever value was there.
        MiuiSettingsUtils.Secure.putInt(context.getContentResolver(), "aod_three_gesture_state", 0);
    }

    public static boolean needLinkageWallpaperAnim() {
        return sNeedLinkageWallpaperAnim;
    }

    public static void setNeedLinkageWallpaperAnim(boolean need) {
        sNeedLinkageWallpaperAnim = need;
    }

    public static boolean needFullAod() {
        return sNeedFullAod;
    }

    public static void setNeedFullAod(boolean need) {
        sNeedFullAod = need;
    }

    public static boolean isSmartCoverClose() {
        return sSmartCoverClose;
    }

    public static void setSmartCoverState(boolean close) {
        sSmartCoverClose = close;
    }
}
