/*
 * A process-wide singleton that ties the AOD setting to power save mode. In the AOD process it
 * only watches the user's AOD choice and, while power save is on, mirrors that choice into the
 * permit flag. In other processes it watches the permit flag and super save mode for the current
 * user, and registers again on a user switch. onPowerSaveChanged turns AOD off when power save
 * starts and restores the user's choice when it ends, but only if disabling is permitted. A super
 * save mode toggle opens a two-second window in which wallpaper changes should be ignored.
 */
package com.miui.aod.util;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import com.miui.aod.DozeHost;
import com.miui.aod.Utils;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;

public class PowerSaveModeManager implements DozeHost.PowerSaveChangeCallback {
    private static volatile PowerSaveModeManager sInstance;
    private final Context mContext;
    private boolean isPowerSaveMode;
    private boolean isSuperPowerSaveMode;
    /**
     * This is only ever set to USER_CURRENT, so the no-change check in onPowerSaveChanged in
     * effect compares only the mode.
     */
    private volatile int mLastUserId;
    private int mUserId;
    /**
     * Set on the first registration; it tells onUserChanged whether there are observers to
     * unregister.
     */
    private boolean mIsPowerSaveModeMixRegistered = false;
    /**
     * True for two seconds after super save mode toggles; it is volatile because a delayed
     * background task clears it.
     */
    private volatile boolean shouldIgnoreWallpaperChange;

    public static PowerSaveModeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PowerSaveModeManager.class) {
                if (sInstance == null) {
                    // Double-checked locking on the volatile field creates a single instance, and
                    // it holds the application context rather than the caller's context.
                    sInstance = new PowerSaveModeManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private PowerSaveModeManager(Context context) {
        mContext = context;
        isPowerSaveMode = Utils.isPowerSaveMode(context);
        mLastUserId = UserHandleUtils.USER_CURRENT;
        isSuperPowerSaveMode = AODSettings.isSuperSaveModeOpen(context);
        shouldIgnoreWallpaperChange = false;
        mUserId = UserHandleUtils.USER_CURRENT;
        // The AOD process watches aod_mode_user_set, and every other process registers the permit
        // and super save observers instead.
        if (Utils.isAodProcess()) {
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("aod_mode_user_set"), false,
                    new ContentObserver(BackgroundThread.getHandler()) {
                        @Override
                        public void onChange(boolean selfChange) {
                            final boolean aodModeStateUserSet =
                                    Utils.aodModeStateUserSet(mContext) == 1;
                            // While power save is on, a user-set value of 1 writes 0 to the permit
                            // flag, and any other value writes 1; outside power save nothing is
                            // written.
                            if (isPowerSaveMode) {
                                if (aodModeStateUserSet) {
                                    Settings.Secure.putInt(mContext.getContentResolver(),
                                            "permit_disable_aod_in_power_save_mode", 0);
                                } else {
                                    Settings.Secure.putInt(mContext.getContentResolver(),
                                            "permit_disable_aod_in_power_save_mode", 1);
                                }
                            }
                            Log.i("PowerSaveModeManager", "onChange: aodModeStateUserSet " +
                                    aodModeStateUserSet + "  isPowerSaveMode: " + isPowerSaveMode);
                        }
                    });
        } else {
            registerPowerSaveModeMix(mUserId);
        }
    }

    /**
     * Registers both observers for userId, then runs each one once, so the current state is
     * applied at once rather than on the next change.
     */
    private void registerPowerSaveModeMix(int userId) {
        Log.i("PowerSaveModeManager", "registerPowerSaveModeMix " + userId);
        mIsPowerSaveModeMixRegistered = true;
        UserHandleUtils.registerContentObserverForUser(mContext,
                Settings.Secure.getUriFor("permit_disable_aod_in_power_save_mode"),
                false, mDisableAodInPowerSaveModeObserver, userId);
        UserHandleUtils.registerContentObserverForUser(mContext,
                Settings.System.getUriFor("power_supersave_mode_open"),
                false, mSuperSaveModeObserver, userId);
        mDisableAodInPowerSaveModeObserver.onChange(false);
        mSuperSaveModeObserver.onChange(false);
    }

    /**
     * A repeated id is ignored. Otherwise the old observers are unregistered before registering
     * for the new user, so each observer stays registered only once.
     */
    public synchronized void onUserChanged(int id) {
        if (mUserId == id) {
            return;
        }

        mUserId = id;
        if (mIsPowerSaveModeMixRegistered) {
            mContext.getContentResolver().unregisterContentObserver(
                    mDisableAodInPowerSaveModeObserver);
            mContext.getContentResolver().unregisterContentObserver(mSuperSaveModeObserver);
        }

        registerPowerSaveModeMix(id);
    }

    @Override
    public synchronized void onPowerSaveChanged(boolean active) {
        // Skips repeated notifications for the same mode.
        if (active == isPowerSaveMode && mLastUserId == UserHandleUtils.USER_CURRENT) {
            Log.i("PowerSaveModeManager", "onPowerSaveChanged, no change " +
                    active);
            return;
        }
        mLastUserId = UserHandleUtils.USER_CURRENT;
        isPowerSaveMode = active;

        final int aodModeStateUserSet = Utils.aodModeStateUserSet(mContext);
        final boolean disableAodPermitted = Utils.disableAodInPowerSaveModePermitted(mContext);
        Log.i("PowerSaveModeManager", "onPowerSaveChanged, userId: " +
                UserHandleUtils.USER_CURRENT + ", active: " + active
                + ", aodModeStateUserSet " + aodModeStateUserSet
                + ", disableAodPermitted: " + disableAodPermitted
                + ", isAodSettingsEnabled: " + Utils.isAodSettingsEnabled(mContext));
        // Without the permit, AOD is left as it is in both directions.
        if (!disableAodPermitted) {
            return;
        }
        if (active) {
            // When AOD is on and the user has never set a choice (-1), the choice is recorded
            // before AOD is turned off, so the later restore has a stored value to read.
            if (aodModeStateUserSet == -1 && Utils.isAodEnable(mContext)) {
                Utils.setAodModeUserSet(mContext, true);
            }
            Utils.setAodEnable(mContext, false);
        } else {
            // On leaving power save, AOD is enabled only if aodModeStateUserSet reads 1; any other
            // value leaves it off.
            Utils.setAodEnable(mContext, aodModeStateUserSet == 1);
        }
    }

    private final ContentObserver mDisableAodInPowerSaveModeObserver =
            new ContentObserver(BackgroundThread.getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    final boolean disableAodInPowerSaveModePermitted =
                            Utils.disableAodInPowerSaveModePermitted(mContext);
                    final int aodModeStateUserSet = Utils.aodModeStateUserSet(mContext);
                    Log.i("PowerSaveModeManager", "onChange, " +
                            "disableAodInPowerSaveModePermitted: "
                            + disableAodInPowerSaveModePermitted
                            + ", isPowerSaveMode: " + isPowerSaveMode
                            + ", aodModeStateUserSet: " + aodModeStateUserSet
                    );
                    // Outside power save a permit change has no effect. Inside it, a granted
                    // permit forces AOD off and a revoked permit restores the user's choice.
                    if (isPowerSaveMode) {
                        if (disableAodInPowerSaveModePermitted) {
                            Utils.setAodEnable(mContext, false);
                        }
                        if (!disableAodInPowerSaveModePermitted) {
                            Utils.setAodEnable(mContext, aodModeStateUserSet == 1);
                        }
                    }
                }
            };

    private final ContentObserver mSuperSaveModeObserver =
            new ContentObserver(BackgroundThread.getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    final boolean isSuperSaveModeOpen = AODSettings.isSuperSaveModeOpen(mContext);
                    Log.i("PowerSaveModeManager", "onChange: isSuperSaveMode " +
                            isSuperSaveModeOpen);
                    // Only a real toggle opens the window, and each toggle posts its own reset
                    // after 2000 ms.
                    if (isSuperSaveModeOpen != isSuperPowerSaveMode) {
                        shouldIgnoreWallpaperChange = true;
                        BackgroundThread.postDelayed(
                                () -> shouldIgnoreWallpaperChange = false,
                                2000L);
                    }
                    // Stored after the comparison, so the next callback compares against this
                    // value. On the first run it matches the constructor's reading, so no window
                    // opens.
                    isSuperPowerSaveMode = isSuperSaveModeOpen;
                }
            };

    public boolean shouldIgnoreWallpaperChange() {
        return shouldIgnoreWallpaperChange;
    }
}
