/*
 * Tracks battery state as a singleton that is created on the first getInstance call with a
 * non-null context. The constructor registers a receiver for battery-changed and three charge-type
 * broadcasts. init and onUserChanged attach a settings observer to two power-save keys for one
 * user. Each broadcast updates the shared BatteryStatus, deriving a wire state, a charge device
 * type and a charge speed. On a relevant change, a copy with the level clamped is handed to every
 * registered callback. The observer forwards power-save changes to PowerSaveModeManager and, while
 * it is still reachable, to the DozeHost.
 */
package com.miui.aod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miui.aod.DozeHost;
import com.miui.aod.Utils;
import com.miui.aod.utils.UserHandleUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BatteryController extends BroadcastReceiver {

    private static final String TAG = "BatteryController";

    /**
     * Set by the first battery-changed broadcast. Until then, notifyBatteryStatus reads the sticky
     * battery intent itself instead of trusting mBatteryStatus.
     */
    private boolean mHasReceivedBattery = false;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ContentObserver mBatteryModeChangeObserver;
    /**
     * Held weakly, so the controller does not keep the host reachable. It stays null until
     * setDozeHost is called, and the observer checks both cases.
     */
    private WeakReference mHostRef;

    /**
     * The user whose settings the observer watches. onUserChanged re-registers only when a
     * different id arrives.
     */
    private int mUserId = UserHandleUtils.USER_CURRENT;
    private boolean mIsRegistered = false;
    private static BatteryController sInstance;
    /**
     * The one mutable status that every update writes into. addCallback and notifyBatteryStatus
     * pass this instance itself, while change notifications pass a copy.
     */
    private final BatteryStatus mBatteryStatus;
    protected boolean mPluggedIn;
    protected boolean mCharged;
    /**
     * Static, so isCharging works without an instance. It is true only while a source is plugged
     * and the status is charging or full.
     */
    private static boolean mCharging = false;
    /**
     * The last types from the charge-type broadcasts. They stay 0 until one arrives, and
     * quick-charge and HVDCP broadcasts both overwrite the wired value.
     */
    private int mWiredChargeType;
    private int mWirelessChargeType;
    private final ArrayList<BatteryStateChangeCallback> mChangeCallbacks =
            new ArrayList<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface WireState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargeSpeed {
    }

    public interface BatteryStateChangeCallback {
        void onBatteryLevelChanged(BatteryStatus batteryStatus);
    }

    /**
     * The instance is built from the application context, and init runs once right after it is
     * created. The method returns null while no instance exists and the context is null.
     */
    public static synchronized BatteryController getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new BatteryController(context.getApplicationContext());
            sInstance.init();
        }
        return sInstance;
    }

    public void setDozeHost(DozeHost dozeHost) {
        this.mHostRef = new WeakReference(dozeHost);
    }

    private BatteryController(Context context) {
        mContext = context;
        int level = getBatteryLevel(context);
        // The status starts with the level read from BatteryManager, an unknown status and a
        // device type of -1, so callbacks have a level before the first broadcast.
        mBatteryStatus = new BatteryStatus(BatteryManager.BATTERY_STATUS_UNKNOWN, 0, level, 0, 0,
                -1);
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction("miui.intent.action.ACTION_QUICK_CHARGE_TYPE");
        batteryFilter.addAction("miui.intent.action.ACTION_WIRELESS_TX_TYPE");
        batteryFilter.addAction("miui.intent.action.ACTION_HVDCP_TYPE");
        // A high priority puts this receiver ahead of lower-priority receivers of the same
        // broadcasts.
        batteryFilter.setPriority(1001);
        // Battery-changed is sticky, so the current state is delivered to onReceive soon after
        // this registration.
        context.registerReceiver(this, batteryFilter, Context.RECEIVER_EXPORTED);
        // With a null handler, settings changes call onChange on the thread that sends the
        // notification. It is also called directly from register and posted to the main looper
        // when charging flips.
        mBatteryModeChangeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                PowerSaveModeManager.getInstance(context).onPowerSaveChanged(
                        Utils.isPowerSaveMode(mContext));
                if (mHostRef != null && mHostRef.get() != null) {
                    ((DozeHost) mHostRef.get()).firePowerSaveChanged();
                }
            }
        };
    }

    /**
     * The mIsRegistered check keeps a repeated call from adding the observer twice.
     */
    private void init() {
        if (mIsRegistered) {
            return;
        }
        register(mUserId);
    }

    /**
     * Unregistering removes the observer from every URI. Only the new user's two keys are then
     * watched.
     */
    public synchronized void onUserChanged(int userId) {
        if (userId != mUserId) {
            mUserId = userId;
            if (mIsRegistered) {
                unregister();
            }
            register(mUserId);
        }
    }

    /**
     * One observer watches both power-save keys. Calling onChange right away pushes the current
     * mode out without waiting for a settings change.
     */
    private void register(int userId) {
        Log.i(TAG, "register userId: " + userId);
        mIsRegistered = true;
        UserHandleUtils.registerContentObserverForUser(mContext,
                Settings.System.getUriFor("POWER_SAVE_MODE_OPEN"),
                false, mBatteryModeChangeObserver, userId);
        UserHandleUtils.registerContentObserverForUser(mContext,
                Settings.System.getUriFor("EXTREME_POWER_MODE_ENABLE"),
                false, mBatteryModeChangeObserver, userId);
        mBatteryModeChangeObserver.onChange(false);
    }

    private void unregister() {
        Log.i(TAG, "unregister");
        mIsRegistered = false;
        mContext.getContentResolver().unregisterContentObserver(mBatteryModeChangeObserver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            onBatteryStatusChanged(intent);
        } else if ("miui.intent.action.ACTION_QUICK_CHARGE_TYPE".equals(action)) {
            mWiredChargeType = intent.getIntExtra("miui.intent.extra.quick_charge_type", -1);
            onChargeDeviceTypeChanged(mWiredChargeType);
        } else if ("miui.intent.action.ACTION_WIRELESS_TX_TYPE".equals(action)) {
            mWirelessChargeType = intent.getIntExtra("miui.intent.extra.wireless_tx_type", -1);
            onChargeDeviceTypeChanged(mWirelessChargeType);
        } else if ("miui.intent.action.ACTION_HVDCP_TYPE".equals(action)) {
            mWiredChargeType = intent.getIntExtra("miui.intent.extra.hvdcp_type", -1);
            onChargeDeviceTypeChanged(mWiredChargeType);
        }
    }

    /**
     * Charging means a source is plugged and the status is charging or full. When that flips, the
     * observer is re-run on the main looper. For example, AC with a charging status gives
     * wireState 11 and the wired type and speed. plugged, wireState and status are always stored.
     * level, device type and speed are stored, and a notification posted, only when level,
     * plugged, status or speed differs from the stored values.
     */
    private void onBatteryStatusChanged(Intent intent) {
        mHasReceivedBattery = true;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        mPluggedIn = plugged != 0;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        mCharged = status == BatteryManager.BATTERY_STATUS_FULL;
        boolean temp = mCharged || status == BatteryManager.BATTERY_STATUS_CHARGING;
        if ((temp && mPluggedIn) != mCharging) {
            mCharging = (temp && mPluggedIn);
            if (mBatteryModeChangeObserver != null) {
                mHandler.post(() -> mBatteryModeChangeObserver.onChange(false));
            }
        }
        @WireState
        int wireState = checkWireState(plugged, status);
        int chargeDeviceType = getCurrentChargeDeviceType(wireState);
        int chargeSpeed = getChargeSpeed(wireState, chargeDeviceType);

        // This must run before the stores below, because it compares against the old values.
        boolean isChanged = isBatteryStatusChanged(level, plugged, status, chargeSpeed);
        mBatteryStatus.plugged = plugged;
        mBatteryStatus.wireState = wireState;
        mBatteryStatus.status = status;
        if (isChanged) {
            mBatteryStatus.level = level;
            mBatteryStatus.chargeDeviceType = chargeDeviceType;
            mBatteryStatus.chargeSpeed = chargeSpeed;
            // Posting defers the callbacks to the main looper, after this receiver returns.
            mHandler.post(this::notifyBatteryStatusChanged);
        }
    }

    /**
     * Callbacks get a new BatteryStatus with the level clamped to 0..100, so changing it leaves
     * the shared instance untouched.
     */
    public void notifyBatteryStatusChanged() {
        if (mBatteryStatus == null) {
            return;
        }
        Log.i(TAG, "notifyBatteryStatusChanged: "
                + " status: " + mBatteryStatus.status
                + " isPlugged: " + mBatteryStatus.plugged
                + " level: " + mBatteryStatus.level
                + " wireState: " + mBatteryStatus.wireState
                + " chargeSpeed: " + mBatteryStatus.chargeSpeed
                + " mWiredChargeType: " + mWiredChargeType
                + " mWirelessChargeType: " + mWirelessChargeType
                + " chargeDeviceType: " + mBatteryStatus.chargeDeviceType);
        fireBatteryLevelChanged(new BatteryStatus(
                mBatteryStatus.status,
                mBatteryStatus.plugged,
                formatBatteryLevel(mBatteryStatus.level),
                mBatteryStatus.wireState,
                mBatteryStatus.chargeSpeed,
                mBatteryStatus.chargeDeviceType));
    }

    /**
     * The charge device type is not compared, so a change in type alone is not detected here.
     */
    private boolean isBatteryStatusChanged(int level, int plugged, int status, int chargeSpeed) {
        return level != mBatteryStatus.level
                || plugged != mBatteryStatus.plugged
                || status != mBatteryStatus.status
                || chargeSpeed != mBatteryStatus.chargeSpeed;
    }

    /**
     * This uses the wire state from the last battery broadcast and updates the speed even when
     * nothing is notified. It stores the incoming value as the type and notifies synchronously.
     * For example, wireless type 9 with wireState 10 gives speed 2 and a notification if the
     * stored type differed.
     */
    private void onChargeDeviceTypeChanged(int newChargeDeviceType) {
        Log.i(TAG, "onChargeDeviceTypeChanged: " + newChargeDeviceType);
        if (mBatteryStatus == null || newChargeDeviceType < 0) {
            return;
        }
        int chargeDeviceType = getCurrentChargeDeviceType(mBatteryStatus.wireState);
        mBatteryStatus.chargeSpeed = getChargeSpeed(mBatteryStatus.wireState, chargeDeviceType);
        if (chargeDeviceType != mBatteryStatus.chargeDeviceType) {
            mBatteryStatus.chargeDeviceType = newChargeDeviceType;
            notifyBatteryStatusChanged();
        }
    }

    /**
     * Any value of 9 or more counts. Lower values, including -1, do not.
     */
    public static boolean isWirelessSuperRapidCharge(int chargeDeviceType) {
        return chargeDeviceType >= 9;
    }

    public boolean isRapidCharge(int chargeDeviceType) {
        return chargeDeviceType == 1;
    }

    public boolean isSuperRapidCharge(int chargeDeviceType) {
        return chargeDeviceType == 2 || chargeDeviceType == 3;
    }

    public boolean isSuperSuperRapidCharge(int chargeDeviceType) {
        return chargeDeviceType == 4;
    }

    // 10: wireless, 11: wired
    private int getCurrentChargeDeviceType(@WireState int wireState) {
        // Returns -1 when the wire state is neither wireless nor wired, for example when unplugged
        // or when the status does not qualify.
        if (wireState == 10) {
            return mWirelessChargeType;
        }
        return wireState == 11? mWiredChargeType : -1;
    }

    // 0: normal, 1: rapid, 2: super rapid, 3: super super rapid
    private int getChargeSpeed(@WireState int wireState, int chargeDeviceType) {
        // Wired type 4 maps to 3, types 2 or 3 to 2, and 1 to 1; other wired types map to 0.
        // Wireless gives 2 or 0, and any other wire state gives 0.
        if (wireState == 10) {
            return isWirelessSuperRapidCharge(chargeDeviceType) ? 2 : 0;
        } else if (wireState == 11) {
            return isSuperSuperRapidCharge(chargeDeviceType) ? 3 :
                    (isSuperRapidCharge(chargeDeviceType) ? 2 :
                            (isRapidCharge(chargeDeviceType) ? 1 : 0));
        }
        return 0;
    }

    /**
     * Reflects the last battery broadcast handled, and is false before the first one.
     */
    public static boolean isCharging() {
        return mCharging;
    }

    /**
     * The list lock is held while each callback runs, so add and remove calls from other threads
     * wait until all callbacks return.
     */
    private void fireBatteryLevelChanged(BatteryStatus batteryStatus) {
        synchronized (mChangeCallbacks) {
            int n = mChangeCallbacks.size();
            for (int i = 0; i < n; i++) {
                mChangeCallbacks.get(i).onBatteryLevelChanged(batteryStatus);
            }
        }
    }

    /**
     * The new callback is called immediately, outside the lock, with the shared instance, whose
     * level is not clamped.
     */
    public void addCallback(BatteryStateChangeCallback cb) {
        synchronized (mChangeCallbacks) {
            mChangeCallbacks.add(cb);
        }
        cb.onBatteryLevelChanged(mBatteryStatus);
    }

    public void removeCallback(BatteryStateChangeCallback cb) {
        synchronized (mChangeCallbacks) {
            mChangeCallbacks.remove(cb);
        }
    }

    /**
     * Before any broadcast, a null-receiver registration returns the sticky battery intent, and
     * level, status and plugged are copied into the shared status. Without that intent, or with a
     * null cb, nothing is called.
     */
    public void notifyBatteryStatus(Context context, BatteryStateChangeCallback cb) {
        if (cb != null) {
            if (!mHasReceivedBattery) {
                IntentFilter batteryFilter = new IntentFilter();
                batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                Intent battery = context.registerReceiver(null, batteryFilter,
                        Context.RECEIVER_EXPORTED);
                if (battery != null) {
                    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    boolean pluggedIn = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                    int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                    int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    mBatteryStatus.level = level;
                    mBatteryStatus.status = status;
                    mBatteryStatus.plugged = plugged;
                    cb.onBatteryLevelChanged(mBatteryStatus);
                }
            } else {
                cb.onBatteryLevelChanged(mBatteryStatus);
            }
        }
    }

    /**
     * Returns 0 if reading the capacity throws, including when the service is null.
     */
    private int getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context
                .getSystemService(Context.BATTERY_SERVICE);
        int level = 0;
        try {
            level = batteryManager.
                    getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            Log.d(TAG, "batteryLevel is 0");
        }

        return level;
    }

    /**
     * Returns 10 for wireless and 11 for AC or USB, but only with a charging, full or not-charging
     * status. Any other source or status gives -1, so USB with an unknown status gives -1.
     */
    private @WireState
    int checkWireState(int chargeType, int status) {
        boolean isWireless = chargeType == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        boolean isWired = (chargeType == BatteryManager.BATTERY_PLUGGED_AC
                || chargeType == BatteryManager.BATTERY_PLUGGED_USB);
        if ((status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL
                || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)) {
            if (isWireless) {
                return 10;
            } else if (isWired) {
                return 11;
            }
        }
        return -1;
    }

    /**
     * Clamps the level, so -5 becomes 0 and 120 becomes 100.
     */
    private int formatBatteryLevel(int level) {
        return level < 0 ? 0 : (level > 100 ? 100 : level);
    }

}
