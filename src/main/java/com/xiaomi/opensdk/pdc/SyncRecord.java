/*
 * Holds one record's fields and never changes them. The constructor stores the references as
 * given, so the JSON object and the asset array stay shared with the caller.
 */
package com.xiaomi.opensdk.pdc;

import com.xiaomi.opensdk.pdc.asset.AssetEntity;

import org.json.JSONObject;

/** A record of the personal data sync as the server returns it. */
public class SyncRecord {
    public final long eTag;
    public final String id;
    public final String uniqueKey;
    public final String parentId;
    public final String type;
    public final JSONObject contentJson;
    public final AssetEntity[] assets;
    public final Constants.RecordStatus status;

    public SyncRecord(long eTag, String id, String uniqueKey, String parentId, String type, JSONObject contentJson,
                      AssetEntity[] assets, Constants.RecordStatus status) {
        this.eTag = eTag;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.contentJson = contentJson;
        this.assets = assets;
        this.status = status;
    }
}
