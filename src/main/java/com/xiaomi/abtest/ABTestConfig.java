/*
 * Holds an app name, user id, device id and config-load interval. Only the app name has a getter,
 * which ABTest uses when it unregisters, and toString prints all four fields.
 */
package com.xiaomi.abtest;

public class ABTestConfig {

    private String appName;
    private String userId;
    private String deviceId;
    private int loadConfigInterval;

    public String getAppName() {
        return appName;
    }

    public static class Builder {

    }

    @Override
    public String toString() {
        return "ABTestConfig{" +
                "mAppName='" + appName + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mDeviceId='" + deviceId + '\'' +
                ", mLoadConfigInterval=" + loadConfigInterval +
                '}';
    }
}
