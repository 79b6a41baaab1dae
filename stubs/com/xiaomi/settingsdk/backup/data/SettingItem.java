// Stand-in for the cloud settings backup SDK's com.xiaomi.settingsdk.backup.data.SettingItem: one keyed value of
// a DataPackage.
package com.xiaomi.settingsdk.backup.data;

public class SettingItem<T> {
    private final String mKey;
    private final T mValue;

    public SettingItem(String key, T value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public T getValue() {
        return mValue;
    }
}
