/*
 * Tracks battery level, charge state and charge speed, using the system battery broadcast plus
 * three vendor charge-type broadcasts, and pushes the results to registered callbacks. A single
 * receiver, normally obtained through getInstance, registers itself in its constructor. onReceive
 * either reads a full battery update or stores a wired or wireless charge type. Both paths fold
 * their inputs into the shared mBatteryStatus and derive a ChargeSpeed from the wire state and the
 * stored type. When something relevant changed, they build a clamped snapshot and call every
 * callback with the level and charging flags. New callbacks get the last known state at once if
 * any battery broadcast has already arrived.
 */
package com.miui.clock.tiny.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BatteryController extends BroadcastReceiver {
    private static final String TAG = "BatteryController";
    /**
     * Cached by getInstance; stays null while no usable context has been supplied.
     */
    private static BatteryController sInstance;
    private final Context mContext;
    /**
     * Last charging and quick-charging flags sent to callbacks; mQuickCharging is only true while
     * mCharging is.
     */
    protected boolean mCharging;
    private final ArrayList<BatteryStateChangeCallback> mChangeCallbacks;
    private final BatteryStatus mBatteryStatus;
    protected boolean mQuickCharging;
    /**
     * Set by the first battery broadcast. Until then addCallback does not replay state, since
     * mBatteryStatus still holds the placeholder values from the constructor.
     */
    private boolean mHasReceivedBattery;
    private final Handler mHandler;
    /**
     * Last type from the vendor broadcasts, starting at 0 before any arrives, which getChargeSpeed
     * maps to NORMAL. The wired value is shared by the quick-charge and HVDCP actions, so
     * whichever arrived last wins.
     */
    private int mWirelessChargeType;
    private int mWiredChargeType;

    /**
     * Synchronized so that concurrent first calls create one receiver. The global context wins
     * over the argument, then the application context is used, so the receiver is not tied to an
     * activity. If every candidate is null, null is returned and a later call retries. Once the
     * instance exists, later contexts are ignored.
     */
    public static synchronized BatteryController getInstance(Context context) {
        if (sInstance == null) {
            if (ContextUtils.sGlobalContext != null) {
                context = ContextUtils.sGlobalContext;
            } else {
                if (context != null && context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
            }
            if (context != null) {
                sInstance = new BatteryController(context);
            }
        }
        return sInstance;
    }

    public BatteryController(Context context) {
        mHasReceivedBattery = false;
        mHandler = new Handler(Looper.getMainLooper());
        mChangeCallbacks = new ArrayList<>();
        mContext = context;
        // Placeholder state in the constructor order status, plugged, level, wireState,
        // chargeSpeed, chargeDeviceType: status 1, level 0, and no device type (-1).
        mBatteryStatus = new BatteryStatus(1, 0, 0, 0, 0, -1);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("miui.intent.action.ACTION_QUICK_CHARGE_TYPE");
        filter.addAction("miui.intent.action.ACTION_WIRELESS_TX_TYPE");
        filter.addAction("miui.intent.action.ACTION_HVDCP_TYPE");
        // Registered without a Handler, so onReceive runs on the main thread; exported so that
        // broadcasts sent by other processes reach it. ACTION_BATTERY_CHANGED is sticky, so the
        // current battery state is delivered shortly after registration.
        filter.setPriority(1001);
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            onBatteryStatusChanged(intent);
        } else if ("miui.intent.action.ACTION_QUICK_CHARGE_TYPE".equals(action)) {
            // A missing extra yields -1, which onChargeDeviceTypeChanged drops, but the field
            // still keeps the -1.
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
     * The speed is chosen by the stored type that matches the current wire state, not by the
     * argument. For example, wired with mWiredChargeType 2 gives type 2 and SUPER_RAPID. The speed
     * is written even when nothing is notified, and the notification runs directly rather than
     * through mHandler.
     */
    private void onChargeDeviceTypeChanged(int chargeDeviceType) {
        if (mBatteryStatus != null && chargeDeviceType >= 0) {
            final int type = getCurrentChargeDeviceType(mBatteryStatus.wireState, chargeDeviceType);
            mBatteryStatus.chargeSpeed = getChargeSpeed(mBatteryStatus.wireState, type);
            boolean changed = type != mBatteryStatus.chargeDeviceType;
            if (changed) {
                // Stores the broadcast value, whereas the comparison above used the type looked up
                // for the current wire state.
                mBatteryStatus.chargeDeviceType = chargeDeviceType;
                notifyBatteryStatusChanged();
            }
        }
    }

    /**
     * Full update from the sticky battery broadcast; missing extras fall back to level 0, status
     * UNKNOWN and plugged 0.
     */
    private void onBatteryStatusChanged(Intent intent) {
        mHasReceivedBattery = true;
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        final int wireState = checkWireState(plugged, status);
        final int type = getCurrentChargeDeviceType(wireState, mBatteryStatus.chargeDeviceType);
        final int chargeSpeed = getChargeSpeed(wireState, type);
        // Only level, plugged, status and speed decide whether callbacks run. The device type is
        // stored only in the changed branch.
        boolean changed = isBatteryStatusChanged(level, plugged, status, chargeSpeed);
        if (!changed) {
            mBatteryStatus.plugged = plugged;
            mBatteryStatus.wireState = wireState;
            mBatteryStatus.status = status;
        } else {
            mBatteryStatus.level = level;
            mBatteryStatus.plugged = plugged;
            mBatteryStatus.status = status;
            mBatteryStatus.wireState = wireState;
            mBatteryStatus.chargeDeviceType = type;
            mBatteryStatus.chargeSpeed = chargeSpeed;
            // Posted to the main looper, so callbacks run after onReceive returns rather than
            // inside it.
            mHandler.post(this::notifyBatteryStatusChanged);
        }
    }

    /**
     * Builds a fresh snapshot each time, so callbacks get a level clamped to 0..100 and later
     * updates to mBatteryStatus do not alter the object they hold.
     */
    private void notifyBatteryStatusChanged() {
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
                + " chargeDeviceType: " + mBatteryStatus.chargeDeviceType
                + " SUPPORT_BROADCAST_QUICK_CHARGE: " + true);
        BatteryStatus status = new BatteryStatus(mBatteryStatus.status,
                mBatteryStatus.plugged, formatBatteryLevel(mBatteryStatus.level),
                mBatteryStatus.wireState,
                mBatteryStatus.chargeSpeed, mBatteryStatus.chargeDeviceType);
        // Quick charging counts only while charging. For example, after unplugging, isCharging
        // false forces mQuickCharging false even if isQuickCharge is still true.
        if (mCharging != status.isCharging()
                || mQuickCharging != status.isQuickCharge()) {
            mCharging = status.isCharging();
            mQuickCharging = mCharging && status.isQuickCharge();
        }
        // Both callbacks fire on every notification, even when the charging flags did not change.
        fireBatteryLevelChanged(status);
        fireChargeStateChanged(mCharging, mQuickCharging);
    }

    /**
     * Callbacks run in list order while the list lock is held, so addCallback or removeCallback on
     * another thread waits for the dispatch to finish.
     */
    private void fireBatteryLevelChanged(BatteryStatus status) {
        synchronized (mChangeCallbacks) {
            final int N = mChangeCallbacks.size();
            for (int i = 0; i < N; i++) {
                mChangeCallbacks.get(i).onBatteryLevelChanged(status);
            }
        }
    }

    /**
     * Wireless charging only reaches SUPER_RAPID, for type 9 or above. Wired types map 4 to
     * SUPER_SUPER_RAPID, 2 or 3 to SUPER_RAPID and 1 to RAPID. Any other type, or WireState.NONE,
     * stays NORMAL; for example, wired type 3 gives 2.
     */
    private int getChargeSpeed(int wireState, int chargeDeviceType) {
        int chargeSpeed = ChargeSpeed.NORMAL;
        if (wireState == WireState.WIRELESS) {
            if (isWirelessSuperRapidCharge(chargeDeviceType)) {
                chargeSpeed = ChargeSpeed.SUPER_RAPID;
            }
        } else if (wireState == WireState.WIRED) {
            if (isSuperSuperRapidCharge(chargeDeviceType)) {
                chargeSpeed = ChargeSpeed.SUPER_SUPER_RAPID;
            } else if (isSuperRapidCharge(chargeDeviceType)) {
                chargeSpeed = ChargeSpeed.SUPER_RAPID;
            } else if (isRapidCharge(chargeDeviceType)) {
                chargeSpeed = ChargeSpeed.RAPID;
            }
        }
        return chargeSpeed;
    }

    private void fireChargeStateChanged(boolean isCharging, boolean isQuickCharging) {
        synchronized (mChangeCallbacks) {
            final int N = mChangeCallbacks.size();
            for (int i = 0; i < N; i++) {
                mChangeCallbacks.get(i).onChargeStateChanged(isCharging, isQuickCharging);
            }
        }
    }

    /**
     * Returns the last type received for the current connection, or -1 when not connected; the
     * second argument does not affect the result.
     */
    private int getCurrentChargeDeviceType(int wireState, int chargeDeviceType) {
        if (wireState == WireState.WIRELESS) {
            return mWirelessChargeType;
        } else if (wireState == WireState.WIRED) {
            return mWiredChargeType;
        }
        return -1;
    }

    /**
     * Duplicates are not filtered, so a callback added twice is called twice per event. The
     * immediate replay runs on the caller's thread and passes the live mBatteryStatus object
     * rather than a clamped snapshot.
     */
    public void addCallback(BatteryStateChangeCallback callback) {
        synchronized (mChangeCallbacks) {
            mChangeCallbacks.add(callback);
        }
        if (!mHasReceivedBattery) {
            return;
        }
        callback.onBatteryLevelChanged(mBatteryStatus);
        callback.onChargeStateChanged(mCharging, mQuickCharging);
    }

    /**
     * Removes one matching entry, matched by equals; a callback that is not present is ignored.
     */
    public void removeCallback(BatteryStateChangeCallback callback) {
        synchronized (mChangeCallbacks) {
            mChangeCallbacks.remove(callback);
        }
    }

    private boolean isBatteryStatusChanged(int level, int plugged, int status, int chargeSpeed) {
        return level != mBatteryStatus.level
                || plugged != mBatteryStatus.plugged
                || status != mBatteryStatus.status
                || chargeSpeed != mBatteryStatus.chargeSpeed;
    }

    /**
     * A status of charging, full or not-charging means a charger is attached, and only then does
     * plugged pick the type. For example, plugged USB with status CHARGING gives WIRED (11), while
     * status DISCHARGING gives NONE whatever is plugged. Plugged is compared by equality, so any
     * other value yields NONE.
     */
    @WireState
    private int checkWireState(int plugged, int status) {
        boolean isPluggedWirelessState = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        boolean isPluggedWireState = plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean isBatteryChargeing = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL
                || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;
        if (!isBatteryChargeing) {
            return WireState.NONE;
        }
        if (isPluggedWirelessState) {
            return WireState.WIRELESS;
        } else if (isPluggedWireState) {
            return WireState.WIRED;
        }
        return WireState.NONE;
    }

    /**
     * Clamps to 0..100; for example, -5 becomes 0 and 120 becomes 100.
     */
    private int formatBatteryLevel(int level) {
        if (level < 0) {
            return 0;
        } else if (level > 100) {
            return 100;
        }
        return level;
    }

    public static boolean isWirelessSuperRapidCharge(int type) {
        return type >= 9;
    }

    /**
     * Called on the main thread from notifications, and on the registering thread when addCallback
     * replays state.
     */
    public interface BatteryStateChangeCallback {
        void onBatteryLevelChanged(BatteryStatus status);

        void onChargeStateChanged(boolean isCharging,
                                  boolean isQuickCharging);
    }

    /**
     * Ascending speed levels produced by getChargeSpeed.
     */
    @IntDef({ChargeSpeed.NORMAL, ChargeSpeed.RAPID, ChargeSpeed.SUPER_RAPID, ChargeSpeed.SUPER_SUPER_RAPID})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargeSpeed {
        int NORMAL = 0;
        int RAPID = 1;
        int SUPER_RAPID = 2;
        int SUPER_SUPER_RAPID = 3;
    }

    /**
     * Connection kinds returned by checkWireState; these values are distinct from BatteryManager's
     * plugged constants.
     */
    @IntDef({WireState.NONE, WireState.WIRED, WireState.WIRELESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WireState {
        int NONE = -1;
        int WIRED = 11;
        int WIRELESS = 10;
    }

    public boolean isRapidCharge(int chargeDeviceType) {
        return chargeDeviceType == 1;
    }

    public boolean isSuperRapidCharge(int chargeDeviceType) {
        return chargeDeviceType == 2
                || chargeDeviceType == 3;
    }

    public boolean isSuperSuperRapidCharge(int chargeDeviceType) {
        return chargeDeviceType == 4;
    }
}
