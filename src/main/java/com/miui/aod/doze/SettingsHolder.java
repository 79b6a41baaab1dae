/*
 * Keeps a process-wide cache of system, secure and global settings in public static fields, so
 * doze code can read them without querying the resolver. settingsInit first registers the
 * user-switch receiver. Then, for each setting, it registers a ContentObserver for the receiver's
 * current user id and calls that observer's onChange once, so the field holds a value before any
 * change arrives. Each observer's onChange rereads its one setting and overwrites its field. When
 * the user switches, UserReceiver stores the new id and reruns settingsInit, then passes the id to
 * the battery and power-save helpers.
 */
package com.miui.aod.doze;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.provider.MiuiSettings;
import android.provider.Settings;

import com.miui.aod.Utils;
import com.miui.aod.util.BatteryController;
import com.miui.aod.util.PowerSaveModeManager;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.utils.UserHandleUtils;

public class SettingsHolder {
    /**
     * Assigned in settingsInit before any observer is registered or called by hand, which is what
     * lets every onChange below read through it.
     */
    private ContentResolver mContentResolver;
    private static volatile SettingsHolder sInstance;
    private UserReceiver mUserReceiver;
    /**
     * Context handed to the constructor; used for the resolver, for observer registration and for
     * the user receiver.
     */
    private Context sysuiContext;
    private static boolean mSupportGestureWakeup;
    /**
     * Public static caches read directly by other doze code. Each is 0, false or null until
     * settingsInit calls the matching onChange; after that it holds the setting, or the default
     * passed to that getter.
     */
    public static boolean mOpenDoubleTapGoToSleep;
    public static int mDozeTimeMode;
    public static int mMiuiKeyguard;
    public static int mAodDisplayUpdate;
    public static boolean mPickupGestureWakeup;
    public static int mDisplayReversion;
    public static int mNotchHide;
    public static int mAodUsingSuperWallpaper;
    public static int mColorScheme;
    public static int mAutoDualClock;
    public static String mResidentTimezone;
    public static int mPowerSuperSaveModeOpen;
	/**
	 * Observers are built with a null Handler, so onChange runs on whichever thread delivers the
	 * change notification, not on a looper owned by this class.
	 */
	private final ContentObserver mGestureWakeupModeContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mOpenDoubleTapGoToSleep = MiuiSettings.System.getBoolean(
                    mContentResolver,
                    "gesture_wakeup", false);
        }
    };

    private final ContentObserver mAodTimeModeContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Read for the tracked user id rather than the resolver's own user, so this needs
            // mUserReceiver to be set; settingsInit ensures that by calling register first.
            mDozeTimeMode = MiuiSettingsUtils.getIntFromSecure(
                    mContentResolver, "aod_mode_time",
                    0, mUserReceiver.mUserId);
        }
    };

    private final ContentObserver mMiuiKeyguardContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Falls back to 2 when the key is absent, and the number is stored as is rather than
            // reduced to a flag.
            mMiuiKeyguard = MiuiSettingsUtils.Secure.getInt(
                    mContentResolver,
                    "miui_keyguard",
                    2);
        }
    };

    private final ContentObserver mAodDisplayUpdateContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mAodDisplayUpdate = Settings.Secure.getInt(
                    mContentResolver,
                    "aod_display_update_mode",
                    1);
        }
    };

    private final ContentObserver mPickupGestureWakeupContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Only a stored 1 enables pick-up wake. 0, a missing key (default 0), or any other
            // number such as 2 all yield false. WakeupForPickupController reads this field at
            // INITIALIZED.
            mPickupGestureWakeup = MiuiSettingsUtils.System.getInt(
                    mContentResolver,
                    "pick_up_gesture_wakeup_mode",
                    0) ==1 ;
        }
    };

    private final ContentObserver mDisplayReversionContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mDisplayReversion = MiuiSettingsUtils.Secure.getInt(
                    mContentResolver,
                    Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED, 0);
        }
    };

    private final ContentObserver mNotchHideContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Global settings are device-wide, so the value read here does not depend on the user
            // id used when registering this observer.
            mNotchHide = Settings.Global.getInt(mContentResolver,
                    "force_black_v2", 0);
        }
    };

    private final ContentObserver mAodUsingSuperWallpaperContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mAodUsingSuperWallpaper = MiuiSettingsUtils.Secure.getInt(
                    mContentResolver,
                    "aod_using_super_wallpaper",
                    0);
        }
    };

    private final ContentObserver mColorSchemeContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Same per-user read as aod_mode_time, falling back to 3 when the key is absent.
            mColorScheme = MiuiSettingsUtils.getIntFromSecure(
                    mContentResolver, "color_scheme",
                    3, mUserReceiver.mUserId);
        }
    };

    private final ContentObserver mAutoDualClockContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mAutoDualClock = MiuiSettingsUtils.System.getInt(
                    mContentResolver,
                    "auto_dual_clock", 0);
        }
    };

    private final ContentObserver mResidentTimezoneContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // No default is passed, so the field takes whatever the getter returns for a missing
            // key.
            mResidentTimezone = MiuiSettingsUtils.System.getString(
                    mContentResolver,
                    "resident_timezone");
        }
    };

    private final ContentObserver mPowerSuperSaveModeOpenContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mPowerSuperSaveModeOpen = MiuiSettingsUtils.System.getInt(
                    mContentResolver,
                    "power_supersave_mode_open",
                    0);
        }
    };

    /**
     * Double-checked locking on the volatile sInstance. The unlocked check skips the monitor once
     * the instance exists, and the locked check stops two racing callers from each constructing
     * one. Only the first caller's context is kept; later context arguments are ignored.
     */
    public static SettingsHolder getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SettingsHolder.class) {
                if (sInstance == null) {
                    sInstance = new SettingsHolder(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Fetches the shared UserReceiver and registers it for user-switch broadcasts. settingsInit
     * calls this on every run, including the run triggered by a switch.
     */
    public void register() {
        mUserReceiver = UserReceiver.getInstance(sysuiContext);
        mUserReceiver.register(sysuiContext);
    }

    public SettingsHolder(Context sysuicontext) {
        sysuiContext = sysuicontext;
    }


    /**
     * Every block below follows one pattern: register an observer for mUserReceiver.mUserId, then
     * call onChange(false) by hand. The manual call loads the cached field at once instead of
     * waiting for the first change.
     */
    void settingsInit() {
        register();
        // init value
        mContentResolver = sysuiContext.getContentResolver();
        mSupportGestureWakeup = Utils.isSupportGestureWakeup();
        // gesture_wakeup is observed only when the device supports it. Otherwise its field is
        // never loaded here and keeps its previous value.
        if (mSupportGestureWakeup) {
            UserHandleUtils.registerContentObserverForUser(sysuiContext,
                    Settings.System.getUriFor(
                            "gesture_wakeup"), false,
                    mGestureWakeupModeContentObserver, mUserReceiver.mUserId);
            mGestureWakeupModeContentObserver.onChange(false);
        }
        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Secure.getUriFor("aod_mode_time"), false,
                mAodTimeModeContentObserver, mUserReceiver.mUserId);
        mAodTimeModeContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Secure.getUriFor("miui_keyguard"), false,
                mMiuiKeyguardContentObserver, mUserReceiver.mUserId);
        mMiuiKeyguardContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Secure.getUriFor("aod_display_update_mode"), false,
                mAodDisplayUpdateContentObserver, mUserReceiver.mUserId);
        mAodDisplayUpdateContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.System.getUriFor("pick_up_gesture_wakeup_mode"), false,
                mPickupGestureWakeupContentObserver, mUserReceiver.mUserId);
        mPickupGestureWakeupContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED), false,
                mDisplayReversionContentObserver, mUserReceiver.mUserId);
        mDisplayReversionContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Global.getUriFor("force_black_v2"), false,
                mNotchHideContentObserver, mUserReceiver.mUserId);
        mNotchHideContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Secure.getUriFor("aod_using_super_wallpaper"), false,
                mAodUsingSuperWallpaperContentObserver, mUserReceiver.mUserId);
        mAodUsingSuperWallpaperContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.Secure.getUriFor("color_scheme"), false,
                mColorSchemeContentObserver, mUserReceiver.mUserId);
        mColorSchemeContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.System.getUriFor("auto_dual_clock"), false,
                mAutoDualClockContentObserver, mUserReceiver.mUserId);
        mAutoDualClockContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.System.getUriFor("resident_timezone"), false,
                mResidentTimezoneContentObserver, mUserReceiver.mUserId);
        mResidentTimezoneContentObserver.onChange(false);

        UserHandleUtils.registerContentObserverForUser(sysuiContext,
                Settings.System.getUriFor("power_supersave_mode_open"), false,
                mPowerSuperSaveModeOpenContentObserver, mUserReceiver.mUserId);
        mPowerSuperSaveModeOpenContentObserver.onChange(false);
    }

    /**
     * Singleton broadcast receiver that owns the user id used by every per-user registration and
     * read above.
     */
    static class UserReceiver extends BroadcastReceiver {
        Context mContext;

        private static volatile com.miui.aod.doze.SettingsHolder.UserReceiver userInstance;
        /**
         * Starts as UserHandleUtils.USER_CURRENT and is replaced by a concrete id from the first
         * ACTION_USER_SWITCHED broadcast.
         */
        private int mUserId;

        UserReceiver(Context context) {
            this.mContext = context;
            mUserId = UserHandleUtils.USER_CURRENT;
        }

        public static com.miui.aod.doze.SettingsHolder.UserReceiver getInstance(Context context) {
            if (userInstance == null) {
                synchronized (com.miui.aod.doze.SettingsHolder.UserReceiver.class) {
                    if (userInstance == null) {
                        userInstance = new com.miui.aod.doze.SettingsHolder.UserReceiver(context);
                    }
                }
            }
            return userInstance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only user-switch broadcasts are handled; a broadcast missing EXTRA_USER_HANDLE
            // yields user 0.
            if (Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                notifyUserSwitched(intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0));
            }
        }

        /**
         * The id is stored before settingsInit runs, so the observers it registers and the initial
         * values it loads use the new user. UserHandleUtils.refresh also runs before settingsInit,
         * so those registration calls happen after the refresh. The battery and power-save helpers
         * receive the new id afterwards.
         */
        private void notifyUserSwitched(int userId) {
            this.mUserId = userId;
            UserHandleUtils.refresh();
            SettingsHolder.getInstance(mContext).settingsInit();
            BatteryController.getInstance(mContext).onUserChanged(userId);
            PowerSaveModeManager.getInstance(mContext).onUserChanged(userId);
        }

        /**
         * Listens for ACTION_USER_SWITCHED only; register calls this on every settingsInit run.
         */
        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_SWITCHED);
            context.registerReceiver(this, filter);
        }
    }
}
