/*
 * Static helpers for the display, its settings screens and the plug-in. Most read or write one
 * value in the Secure, System or Global settings table through MiuiSettingsUtils and cr, with a
 * default used when the key is unset. Others read device features from system properties or the
 * resource configuration. The show-mode helpers combine: getShowStyle falls back to
 * getDefaultShowStyle, aodDisabledForScheduleMode checks the clock only in mode 1, and aodGone
 * joins that with the on/off switch. A looper, an executor and the last toast are kept in static
 * fields and made on first use.
 */
package com.miui.aod;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.miui.aod.util.BroadcastDispatcher;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.keyguard.editor.utils.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miuix.pickerwidget.date.Calendar;

/**
 * The display's settings (who shows, which style, when), device features and small view helpers.
 * Settings are those of the user the display works for (UserHandleUtils.USER_CURRENT).
 */
public final class Utils {
    private static final String TAG = "AodUtils";

    /** The device can tell from the front camera whether someone looks (the "smart" show mode). */
    public static final boolean SUPPORT_AOD_AON = SystemProperties.getBoolean("ro.vendor.aod.aon", false);

    /**
     * The same action is used to check for a handler and to launch it, so the check matches the
     * launch.
     */
    private static final String IMAGE_COMMUNITY_ACTION = "miui.intent.action.AOD_IMAGE_COMMUNITY";

    /**
     * Created lazily by provideBroadcastRunningLooper under the class lock and then reused by
     * every caller.
     */
    private static Looper sBroadcastLooper;
    private static Executor sUiBackgroundExecutor;
    public static final BroadcastDispatcher broadcastDispatcher = new BroadcastDispatcher();

    private static volatile boolean sMiuiOptimizationDisabled;
    /**
     * The last toast shown, kept so the next one, or cancelSuccessToast, can cancel it.
     */
    private static Toast sSuccessToast;

    private Utils() {
    }

    // ---- threads -------------------------------------------------------------------------

    public static synchronized Looper provideBroadcastRunningLooper() {
        if (sBroadcastLooper == null) {
            HandlerThread thread = new HandlerThread("aod.broadcast");
            // start must come before getLooper, which waits for the looper only while the thread
            // runs; on a thread that isn't started it returns null.
            thread.start();
            sBroadcastLooper = thread.getLooper();
        }
        return sBroadcastLooper;
    }

    public static synchronized Executor provideUiBackgroundExecutor() {
        if (sUiBackgroundExecutor == null) {
            // One thread runs the tasks one at a time, in the order they were submitted.
            sUiBackgroundExecutor = Executors.newSingleThreadExecutor();
        }
        return sUiBackgroundExecutor;
    }

    public static boolean isUiThread(Thread thread) {
        // True only for the main thread, found through the main looper.
        return thread == Looper.getMainLooper().getThread();
    }

    /**
     * True in the app's own process (settings screens, providers); the system UI, where the
     * plug-in runs, is outside it.
     */
    public static boolean isAodProcess() {
        return Process.INSTANCE.isAodProcess();
    }

    /** Work done when the plug-in starts: the style in use is read and parsed once. */
    public static void onDozeCreate(Context context) {
        try {
            // Called for its work only; the result is dropped, and a RuntimeException is logged so
            // plug-in startup goes on.
            AODStyleController.getStyleInfo(context);
        } catch (RuntimeException e) {
            Log.e(TAG, "onDozeCreate: style not readable", e);
        }
    }

    // ---- on/off and show mode --------------------------------------------------------------

    private static ContentResolver cr(Context context) {
        return context.getContentResolver();
    }

    public static boolean supportAod(Context context) {
        // The framework's resource id is looked up by name in the "android" package and read
        // through this context's Resources.
        return context.getResources().getBoolean(
                Resources.getSystem().getIdentifier("config_dozeAlwaysOnDisplayAvailable", "bool", "android"));
    }

    public static boolean isAodEnable(Context context) {
        // An unset switch reads as 0, so the display counts as off until something writes 1.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "doze_always_on", 0) == 1;
    }

    public static void setAodEnable(Context context, boolean enable) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "doze_always_on", enable ? 1 : 0);
    }

    /** The user's own choice: 1 on, 0 off, -1 never chosen. */
    public static int aodModeStateUserSet(Context context) {
        return MiuiSettingsUtils.Secure.getInt(cr(context), "aod_mode_user_set", -1);
    }

    public static void setAodModeUserSet(Context context, boolean enable) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "aod_mode_user_set", enable ? 1 : 0);
    }

    /** Show modes: 0 temporary (after a tap), 1 scheduled, 2 always, 3 smart. */
    public static int getShowStyle(Context context) {
        // An unset mode falls back to the device default: 0 on key-press-only devices, else 2.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "aod_show_style", getDefaultShowStyle(context));
    }

    public static void setShowStyle(Context context, int style) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "aod_show_style", style);
    }

    public static int getDefaultShowStyle(Context context) {
        return AODSettings.onlySupportKeycodeGoto() ? 0 : 2;
    }

    /** A mode the device can't show falls back to the default one. */
    public static int verifyShowStyle(Context context, int style) {
        // For example, 5 or -1 is out of range; 3 needs the camera support; on a key-press-only
        // device only 0 and 3 are kept, so 2 there becomes 0.
        if (style < 0 || style > 3 || (style == 3 && !SUPPORT_AOD_AON)
                || (AODSettings.onlySupportKeycodeGoto() && style != 0 && style != 3)) {
            return getDefaultShowStyle(context);
        }
        return style;
    }

    /**
     * Display mode and show style are the same stored value.
     */
    public static int getDisplayMode(Context context) {
        return getShowStyle(context);
    }

    public static void setDisplayMode(Context context, int mode) {
        setShowStyle(context, mode);
    }

    public static boolean isShowTemporary(Context context) {
        return getShowStyle(context) == 0;
    }

    /** How long the temporary mode shows: 5 s on a key press device, else 10 s. */
    public static long getTemporaryStyleDuration() {
        return AODSettings.isKeycodeGotoEnable() ? 5000 : 10000;
    }

    /** Start of the scheduled window in milliseconds after midnight (stored in minutes). */
    public static long getAodStartTime(Context context) {
        // Default 420 minutes, 7:00, is 25,200,000 ms; the long factor keeps the product in long
        // arithmetic.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "aod_start", 420) * 60000L;
    }

    public static long getAodEndTime(Context context) {
        // Default 1380 minutes, 23:00, is 82,800,000 ms.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "aod_end", 1380) * 60000L;
    }

    /** True when the scheduled mode is on and now is outside its window. */
    public static boolean aodDisabledForScheduleMode(Context context) {
        if (getShowStyle(context) != 1) {
            return false;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Seconds are dropped: 13:30:59 gives 810 minutes, 48,600,000 ms.
        long millis = (now.get(java.util.Calendar.HOUR_OF_DAY) * 60L
                + now.get(java.util.Calendar.MINUTE)) * 60000L;
        long start = getAodStartTime(context);
        long end = getAodEndTime(context);
        // A normal window is half-open, [start, end). When start is after end the window wraps
        // midnight: with 22:00 to 6:00, 23:00 and 5:00 are inside and 12:00 is outside. start
        // equal to end takes the first branch and is never inside.
        boolean inside = start <= end ? (millis >= start && millis < end) : (millis >= start || millis < end);
        return !inside;
    }

    /** The display shows nothing: it is off or outside its scheduled window. */
    public static boolean aodGone(Context context) {
        return !isAodEnable(context) || aodDisabledForScheduleMode(context);
    }

    public static String formatTimeFromMinutes(int minutes, Context context) {
        Calendar calendar = new Calendar();
        // The minutes are split into hour and minute: 450 gives 7 and 30, then formatted with the
        // 12- or 24-hour pattern.
        calendar.set(Calendar.HOUR, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        return calendar.format(context, getHourMinformat(context));
    }

    public static String getHourMinformat(Context context) {
        // The pattern follows the user's 24-hour system setting.
        return context.getString(DateFormat.is24HourFormat(context)
                ? R.string.preference_show_time_box_time_24 : R.string.preference_show_time_box_time);
    }

    public static Calendar refreshCalendar(Calendar calendar, TimeZone timeZone, long millis) {
        // A new calendar is made only for null; otherwise the given one is changed and returned,
        // so callers keep the return value.
        if (calendar == null) {
            calendar = new Calendar(timeZone);
        } else {
            calendar.setTimeZone(timeZone);
        }
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    // ---- style in use ---------------------------------------------------------------------

    public static String getAodUsingCategoryName(Context context) {
        String name = MiuiSettingsUtils.Secure.getString(cr(context), "aod_category_name");
        // The Secure value wins; the app's own prefs are read only when it is null or empty.
        if (TextUtils.isEmpty(name)) {
            name = CategoryPrefs.getString(context, "aod_category_name", "");
        }
        return name;
    }

    public static void setAodUsingCategoryName(Context context, String category) {
        MiuiSettingsUtils.Secure.putString(cr(context), "aod_category_name", category);
    }

    /** The JSON parameters of a category, stored under the category's name; "{}" when none. */
    public static String getAodUsingCategoryParam(Context context, String category) {
        // The setting's key is the category name itself, so each category keeps its own
        // parameters.
        String param = MiuiSettingsUtils.Secure.getString(cr(context), category);
        return TextUtils.isEmpty(param) ? "{}" : param;
    }

    public static void setAodUsingCategoryParam(Context context, String category, String param) {
        MiuiSettingsUtils.Secure.putString(cr(context), category, param);
    }

    public static void setAodUsingCategory(Context context, String category, String param) {
        // Parameters are written before the name, so once the new name is readable its parameters
        // are already stored.
        setAodUsingCategoryParam(context, category, param);
        setAodUsingCategoryName(context, category);
    }

    /** 0 super wallpaper, 1 linkage style, 2 any other style. */
    public static void setAodUsingStyleState(Context context, int state) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "aod_using_style_state", state);
    }

    public static boolean isLinkageState(Context context) {
        // Unset reads -1, so only an explicit 1 counts as linkage.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "aod_using_style_state", -1) == 1;
    }

    public static boolean isUsingLinkageStyle(Context context) {
        // Exact, case-sensitive match; calling equals on the literal makes a null name give false.
        return "Linkage".equals(getAodUsingCategoryName(context));
    }

    public static boolean isSupportLinkageStyle() {
        return !AODSettings.onlySupportKeycodeGoto();
    }

    public static boolean isUsingSuperWallpaperStyle(Context context) {
        return MiuiSettingsUtils.Secure.getInt(cr(context), "aod_using_super_wallpaper", 0) == 1;
    }

    public static void setUsingSuperWallpaperStyleState(Context context, boolean using) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "aod_using_super_wallpaper", using ? 1 : 0);
    }

    public static boolean isSuperWallpaperCategory(Context context) {
        String name = getAodUsingCategoryName(context);
        // Either name of the two super wallpaper categories counts.
        return "super_wallpaper".equals(name) || "blank_super_wallpaper".equals(name);
    }

    public static boolean isWallPaperSuperWallpaper() {
        return com.miui.aod.util.WallPaperUtils.isWallpaperSupportsAmbientMode();
    }

    // ---- full-screen display ----------------------------------------------------------------

    public static boolean isSupportFsAod() {
        return SystemProperties.getBoolean("ro.vendor.aod.fs_aod", false);
    }

    public static boolean isFullAodSupport(Context context) {
        return MiuiSettingsUtils.Secure.getInt(cr(context), "full_screen_aod_support", 0) == 1;
    }

    /** 1: the full-screen display shows the lock screen's style; 0: its own motion style. */
    public static int getFsAodStyle(Context context) {
        return MiuiSettingsUtils.Secure.getInt(cr(context), "full_screen_aod_on", 0);
    }

    public static void setFsAodStyle(Context context, int style) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "full_screen_aod_on", style);
    }

    public static boolean isFsAodSameToLock(Context context) {
        // Needs both the device property and the user's choice of 1.
        return isSupportFsAod() && getFsAodStyle(context) == 1;
    }

    public static boolean isFullAodNotificationEnable(Context context) {
        // Unset reads 1, so notifications show on the full-screen display unless turned off.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "full_screen_aod_notification", 1) == 1;
    }

    public static void setFullAodNotificationEnable(Context context, boolean enable) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "full_screen_aod_notification", enable ? 1 : 0);
    }

    // ---- power, accessibility, notifications -------------------------------------------------

    public static boolean isPowerSaveMode(Context context) {
        // Read from the System table, not Secure.
        return MiuiSettingsUtils.System.getInt(cr(context), "POWER_SAVE_MODE_OPEN", 0) == 1;
    }

    public static boolean disableAodInPowerSaveModePermitted(Context context) {
        // Unset reads 1, so the permission holds by default.
        return MiuiSettingsUtils.Secure.getInt(cr(context), "permit_disable_aod_in_power_save_mode", 1) == 1;
    }

    public static void setDisableAodInPowerSaveModePermitted(Context context, boolean permitted) {
        MiuiSettingsUtils.Secure.putInt(cr(context), "permit_disable_aod_in_power_save_mode", permitted ? 1 : 0);
    }

    /** The display's switch as the settings hold it (AiActionAodProvider sets it with setAodEnable). */
    public static boolean isAodSettingsEnabled(Context context) {
        return isAodEnable(context);
    }

    public static boolean isInvertColorsEnable(Context context) {
        return MiuiSettingsUtils.Secure.getInt(cr(context),
                Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED, 0) == 1;
    }

    public static boolean isCloseAnimator(Context context) {
        // An animator duration scale of exactly 0 means animations are off; unset reads 1.
        return Settings.Global.getFloat(cr(context), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    public static boolean isAodAnimateEnable(Context context) {
        return !isCloseAnimator(context);
    }

    public static void setMiuiOptimizationDisabled(boolean disabled) {
        sMiuiOptimizationDisabled = disabled;
    }

    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Lock-screen notifications: 0 off, 1 wake the screen, 2 show without waking. */
    public static int getKeyguardNotificationStatus(Context context) {
        // System table; unset reads 1, waking the screen.
        return MiuiSettingsUtils.System.getInt(cr(context), "wakeup_for_keyguard_notification", 1);
    }

    public static void putKeyguardNotificationStatus(Context context, int status) {
        MiuiSettingsUtils.System.putInt(cr(context), "wakeup_for_keyguard_notification", status);
    }

    /**
     * The touch panel's gesture mode follows the display's show mode. The panel is a device
     * driver; the mode is logged here.
     */
    public static void updateTouchMode(Context context, boolean fromDoze, boolean force) {
        // Mode 1 only when the display is on and in temporary mode 0; every other case gives 0.
        int mode = isAodEnable(context) && getShowStyle(context) == 0 ? 1 : 0;
        Log.i(TAG, "updateTouchMode: mode=" + mode + " fromDoze=" + fromDoze + " force=" + force);
    }

    /** 0 keeps the panel awake for the first seconds of the display, 1 cancels that. */
    public static void updateTouchModeForKeepScreenOnIfNeeded(int isCancel, boolean isFolded) {
        Log.i(TAG, "updateTouchModeForKeepScreenOn: cancel=" + isCancel + " folded=" + isFolded);
    }

    // ---- device --------------------------------------------------------------------------------

    public static boolean isPadDevice() {
        return SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    }

    public static boolean isFoldDevice() {
        // Pads are excluded first, so a pad never counts as a fold device.
        return !isPadDevice() && SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
    }

    public static boolean isFlipDevice() {
        return SystemProperties.getBoolean("ro.vendor.aod.flip", false);
    }

    /** A fold device is folded when it shows on its small screen. */
    public static boolean isFolded(Context context) {
        // The 600 dp threshold: a fold device at 400 dp is folded, at 700 dp it is open.
        return isFoldDevice() && context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean inLargeScreen(Context context) {
        // Same 600 dp threshold, without the fold device check.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isCpuAndGpuHighDevice() {
        return SystemProperties.getInt("ro.vendor.aod.device_level", 0) >= 2;
    }

    public static boolean isNeedToGrayScale() {
        return SystemProperties.getBoolean("ro.vendor.aod.gray_scale", false);
    }

    public static boolean isSupportGestureWakeup() {
        return SystemProperties.getBoolean("ro.vendor.aod.gesture_wakeup", false);
    }

    /** Under-display fingerprint ("gxzw"). */
    public static boolean isGxzwSensor() {
        // Any non-empty icon location counts as having the sensor.
        return !TextUtils.isEmpty(SystemProperties.get("persist.vendor.sys.fp.fod.location.X_Y", ""));
    }

    /** The fingerprint icon's centre on screen; (-1, -1) when the device names none. */
    public static Pair<Integer, Integer> getGxzwIconPosition() {
        String location = SystemProperties.get("persist.vendor.sys.fp.fod.location.X_Y", "");
        // The value is expected as "X,Y"; "540, 2000" gives (540, 2000) after trimming.
        String[] xy = location.split(",");
        // A property that is unset or has no comma splits into one part and falls through to (-1,
        // -1).
        if (xy.length == 2) {
            try {
                return new Pair<>(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "getGxzwIconPosition: " + location);
            }
        }
        return new Pair<>(-1, -1);
    }

    /** What the fingerprint checks need to know of the display's host. */
    public interface FingerprintHost {
        /**
         * DozeHost implements this with the state the system UI last reported.
         */
        boolean isGxzwIconShowing();

        boolean isSimPinSecure();
    }

    public static boolean isUnlockWithFingerprintPossible(Context context, FingerprintHost host) {
        FingerprintManager fpm = context.getSystemService(FingerprintManager.class);
        // All checks must pass; a missing manager gives false, and a null host skips the SIM PIN
        // check.
        return fpm != null && fpm.isHardwareDetected()
                && fpm.hasEnrolledFingerprints(UserHandleUtils.USER_CURRENT)
                && (host == null || !host.isSimPinSecure());
    }

    /** The fingerprint icon shows on the display as soon as it starts. */
    public static boolean isShowFingerprintIconQuick(FingerprintHost host) {
        // A null host gives false even on a sensor device.
        return isGxzwSensor() && host != null && host.isGxzwIconShowing();
    }

    public static boolean isMiuiDeskTopMode(Context context) {
        return Settings.System.getInt(cr(context), "miui_dkt_mode", 0) == 1;
    }

    public static boolean isFullScreenGestureNavigationMode(Context context) {
        return Settings.Global.getInt(cr(context), "force_fsg_nav_bar", 0) == 1;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing, and the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Narrowed to int, so only the low 32 bits of the long version code are kept; -1 means
            // the package isn't installed.
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** A string of the system settings app, by name; null when it has none. */
    public static String getStringFromSettings(String name) {
        // In the plug-in this is the context given to initContext; before any is set the lookup
        // gives null.
        Context context = AODApplication.sInstance;
        if (context == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication("com.android.settings");
            int id = res.getIdentifier(name, "string", "com.android.settings");
            // An id of 0 means the settings app has no string by that name.
            return id == 0 ? null : res.getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- sizes and views --------------------------------------------------------------------

    public static int dp2Px(float dp) {
        // Uses the system display metrics rather than a context's; the cast truncates, so 1 dp at
        // density 2.75 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int px2Dp(int px) {
        // Rounds: 10 px at density 2.75 is 3.64 dp, giving 4.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    /** Width of a style's preview cell. */
    public static int getSmallViewWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.aod_small_view_width);
    }

    public static int getSmallViewHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.aod_small_view_height);
    }

    public static float getImageShowStrokeWidth() {
        return dp2Px(2);
    }

    public static boolean isLayoutRtl() {
        // Direction comes from the default locale, not from any view.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The visible leaf view whose bottom is lowest on screen, or null. */
    public static View findLowestVisibleLeafView(ViewGroup group) {
        View lowest = null;
        int lowestBottom = Integer.MIN_VALUE;
        // The locals above are set before this check, so a null group returns null.
        if (group == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible or gone children are skipped with their whole subtree.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            View candidate = child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    ? findLowestVisibleLeafView((ViewGroup) child) : child;
            if (candidate == null) {
                continue;
            }
            int[] location = new int[2];
            candidate.getLocationInWindow(location);
            int bottom = location[1] + candidate.getHeight();
            // >= lets a later child win a tie for the lowest bottom.
            if (bottom >= lowestBottom) {
                lowestBottom = bottom;
                lowest = candidate;
            }
        }
        return lowest;
    }

    /** Lines of a text that wraps get extra spacing so that the two lines don't touch. */
    public static void setLineSpacing(String tag, View root, TextView textView) {
        setLineSpacing(tag, root, textView, false);
    }

    public static void setLineSpacing(String tag, View root, TextView textView, boolean center) {
        if (root == null || textView == null) {
            return;
        }
        // Posted so the count is read after layout; before layout getLineCount returns 0 and
        // nothing would change.
        root.post(() -> {
            if (textView.getLineCount() > 1) {
                // No added spacing, a 1.2 multiplier; single-line text keeps its spacing.
                textView.setLineSpacing(0, 1.2f);
                if (center) {
                    textView.setGravity(android.view.Gravity.CENTER);
                }
                Log.d(tag, "setLineSpacing: " + textView.getLineCount() + " lines");
            }
        });
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSuccessToast(Context context) {
        // The previous toast is cancelled first so toasts don't queue; the application context
        // keeps it from holding an activity.
        cancelSuccessToast();
        sSuccessToast = Toast.makeText(context.getApplicationContext(), R.string.aod_apply_success,
                Toast.LENGTH_SHORT);
        sSuccessToast.show();
    }

    public static void cancelSuccessToast() {
        if (sSuccessToast != null) {
            sSuccessToast.cancel();
            sSuccessToast = null;
        }
    }

    /** An activity shown in a split or free window is started again full screen. */
    public static boolean reStartActivityMultiWindow(Activity activity) {
        if (activity.isInMultiWindowMode()) {
            // A copy of the launching intent; the two flags start it in a new, cleared task.
            Intent intent = new Intent(activity.getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.finish();
            activity.startActivity(intent);
            // True tells the caller the activity is finishing and was restarted.
            return true;
        }
        return false;
    }

    // ---- characters -----------------------------------------------------------------------------

    public static boolean isEmojiCharacter(int codePoint) {
        // Code point ranges, plus the zero-width joiner and variation selectors; a lone surrogate
        // char passed as an int also matches.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F) || codePoint == 0x200D
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF);
    }

    public static boolean isCJKCharacter(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }

    public static boolean isControlCharactor(int codePoint) {
        return Character.isISOControl(codePoint);
    }

    public static boolean isControlCharactorNoLf(int codePoint) {
        // The newline is left out so line breaks pass through.
        return codePoint != '\n' && Character.isISOControl(codePoint);
    }

    /** Font weight levels 0..5 of the weight bar, 150 to 700. */
    public static int convertLevel2Weight(int level) {
        // The level is clamped to 0..5 with 110 per step: 2 gives 370, 5 gives 700, -1 gives 150.
        return 150 + Math.max(0, Math.min(5, level)) * 110;
    }

    public static int convertWeight2Level(int weight) {
        // Inverse with rounding and the same clamp: 400 gives 250 / 110 = 2.27, level 2; 800
        // clamps to 5.
        return Math.max(0, Math.min(5, Math.round((weight - 150) / 110f)));
    }

    // ---- pictures and sharing -----------------------------------------------------------------

    public static boolean isUri(String text) {
        // Only the prefix is checked; the rest isn't parsed.
        return text != null && (text.startsWith("content://") || text.startsWith("file://"));
    }

    /** Opens the gallery; the picked image comes back to the activity as request 1. */
    public static void selectPicture(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Needs an activity to get the result back; any other context does nothing.
        if (context instanceof Activity) {
            try {
                ((Activity) context).startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "selectPicture: no gallery", e);
            }
        }
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file URI already carries the path.
            return uri.getPath();
        }
        // The DATA column is asked for; try-with-resources closes the cursor, and a null cursor is
        // handled below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getRealPathFromUri: " + uri, e);
        }
        // When the query finds no row or throws, the URI's own path is returned.
        return uri.getPath();
    }

    /**
     * Shares the given image files. When the user has picked a target, the chooser sends
     * com.miui.aod.DELETE_IMAGE_SHARE, and ImageShareReceiver removes the shared copies.
     */
    public static void stepToImageShare(Context context, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Each path becomes a content URI under the app's FileProvider authority;
            // getUriForFile throws IllegalArgumentException for a path outside its configured
            // roots.
            uris.add(FileProvider.getUriForFile(context, "com.miui.aod.fileprovider", new File(path)));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("image/*");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set to this package so only this app receives the broadcast.
        Intent done = new Intent("com.miui.aod.DELETE_IMAGE_SHARE").setPackage(context.getPackageName());
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent across calls.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, done,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The chooser sends the sender's intent once the user picks a target.
        Intent chooser = Intent.createChooser(send, null, pendingIntent.getIntentSender());
        // Needed because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static boolean isImageShareAvailable(Context context) {
        // resolveActivity gives null when no activity handles the action.
        return new Intent(IMAGE_COMMUNITY_ACTION).resolveActivity(context.getPackageManager()) != null;
    }

    public static void stepToImageCommunity(Context context) {
        Intent intent = new Intent(IMAGE_COMMUNITY_ACTION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is logged and the call returns.
            Log.e(TAG, "stepToImageCommunity", e);
        }
    }
}
