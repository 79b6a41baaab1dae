/*
 * Describes the creation of one record for the sync server. It stores the record's type, id,
 * unique key, parent id, content JSON and asset list. It hands both execution and JSON building
 * back to the adapter, which reads these fields through the getters.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreateOperation implements UploadOperation {
    private SyncServerAdapter mSyncServer;
    private String mType;
    private String mId;
    private String mUniqueKey;
    private String mParentId;
    private JSONObject mContentJson;
    private JSONArray mAssetList;
    /**
     * Caches the request body; the adapter builds it on the first getOperationJson call and is not
     * asked again for this instance.
     */
    private JSONObject mOperationJson;

    public CreateOperation(SyncServerAdapter syncServer, String type, String id, String uniqueKey,
            String parentId, JSONObject contentJson, JSONArray assetList) {
        // No null checks run here, so a null adapter fails only when execute or getOperationJson
        // runs.
        mSyncServer = syncServer;
        mType = type;
        mId = id;
        mUniqueKey = uniqueKey;
        mParentId = parentId;
        mContentJson = contentJson;
        mAssetList = assetList;
    }

    @Override
    public Result execute() {
        return mSyncServer.create(this);
    }

    @Override
    public JSONObject getOperationJson() {
        if (mOperationJson == null) {
            mOperationJson = mSyncServer.getCreateJson(this);
        }
        return mOperationJson;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getUniqueKey() {
        return mUniqueKey;
    }

    public String getParentId() {
        return mParentId;
    }

    public JSONObject getContentJson() {
        return mContentJson;
    }

    public JSONArray getAssetList() {
        return mAssetList;
    }
}
