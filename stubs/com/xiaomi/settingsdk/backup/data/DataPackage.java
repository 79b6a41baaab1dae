// Stand-in for the cloud settings backup SDK's com.xiaomi.settingsdk.backup.data.DataPackage: the keyed values
// (strings or JSON objects) an app backs up. toJson/fromJson are how SettingsBackupHelper stores it.
package com.xiaomi.settingsdk.backup.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataPackage {
    private static final String TYPE_STRING = "string";
    private static final String TYPE_JSON = "json";

    private final Map<String, SettingItem<?>> mItems = new LinkedHashMap<>();

    public void addKeyValue(String key, String value) {
        mItems.put(key, new SettingItem<>(key, value));
    }

    public void addKeyJson(String key, JSONObject value) {
        mItems.put(key, new SettingItem<>(key, value));
    }

    public SettingItem<?> get(String key) {
        return mItems.get(key);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (SettingItem<?> item : mItems.values()) {
            Object value = item.getValue();
            JSONObject entry = new JSONObject();
            entry.put("type", value instanceof JSONObject ? TYPE_JSON : TYPE_STRING);
            entry.put("value", value == null ? JSONObject.NULL : value);
            json.put(item.getKey(), entry);
        }
        return json;
    }

    public static DataPackage fromJson(JSONObject json) throws JSONException {
        DataPackage dataPackage = new DataPackage();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject entry = json.getJSONObject(key);
            if (entry.isNull("value")) {
                dataPackage.addKeyValue(key, null);
            } else if (TYPE_JSON.equals(entry.optString("type"))) {
                dataPackage.addKeyJson(key, entry.getJSONObject("value"));
            } else {
                dataPackage.addKeyValue(key, entry.getString("value"));
            }
        }
        return dataPackage;
    }
}
