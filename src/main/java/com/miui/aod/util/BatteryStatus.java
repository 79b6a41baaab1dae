/*
 * Mutable value object: all fields are public and may be written directly, and only isCharging
 * derives anything from them. The meaning of the last three fields is set by whoever fills them.
 */
package com.miui.aod.util;

import android.os.BatteryManager;

/**
 * One reading of the battery broadcast, as BatteryController keeps it and hands it to its callbacks.
 */
public class BatteryStatus {

    public int status;
    public int plugged;
    public int level;
    public int wireState;
    public int chargeSpeed;
    public int chargeDeviceType;

    public BatteryStatus(int status, int plugged, int level, int wireState, int chargeSpeed, int chargeDeviceType) {
        this.status = status;
        this.plugged = plugged;
        this.level = level;
        this.wireState = wireState;
        this.chargeSpeed = chargeSpeed;
        this.chargeDeviceType = chargeDeviceType;
    }

    public int getLevel() {
        return level;
    }

    /** Charging while plugged in, or full on the charger. */
    public boolean isCharging() {
        // plugged is 0 when unplugged. Example: status CHARGING with plugged 0 gives false, while
        // FULL on any charger gives true.
        return plugged != 0 && (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
    }
}
