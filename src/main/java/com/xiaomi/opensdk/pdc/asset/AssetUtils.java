/*
 * Turns a JSON array of asset objects into AssetEntity instances of one given type, one per
 * element, in the same order.
 */
package com.xiaomi.opensdk.pdc.asset;

import com.xiaomi.opensdk.pdc.SyncException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetUtils {
    @SneakyThrows
    public static AssetEntity[] parseJSONArrayToEntities(JSONArray array, String type) {
        AssetEntity[] entities = new AssetEntity[array.length()];
        try {
            for (int i = 0; i < entities.length; i++) {
                JSONObject object = array.getJSONObject(i);
                // Example: {"assetId":"a1","size":5} gives size 5 with existed false, the default
                // when the key is absent.
                entities[i] = new AssetEntity(type, 
                        object.getString("assetId"), 
                        object.getLong("size"), 
                        object.optBoolean("existed", false));
            }
        } catch (JSONException e) {
            // Any missing key or non-object element aborts the whole parse; @SneakyThrows lets a
            // checked exception leave without a throws clause.
            throw new SyncException("AssetUtils parseJSONArrayToEntities() JSONException");
        }
        return entities;
    }
}
