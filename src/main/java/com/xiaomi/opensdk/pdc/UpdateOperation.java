/*
 * Describes one record update and hands all work to the adapter it was built with. execute()
 * passes this object to the adapter's update. getOperationJson() asks the adapter for the update
 * JSON, and the adapter reads the record fields back through the getters.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateOperation implements UploadOperation {
    private SyncServerAdapter mSyncServer;
    
    private String mType;
    private String mId;
    private String mUniqueKey;
    private String mParentId;
    private JSONObject mContentJson;
    private long mETag;
    private JSONArray mAssetList;
    
    /**
     * Holds what getUpdateJson returned; it stays null until the first getOperationJson() call,
     * and later calls reuse it.
     */
    private JSONObject mOperationJson;

    public UpdateOperation(SyncServerAdapter syncServer, String type, String id, String uniqueKey,
            String parentId, JSONObject contentJson, long eTag, JSONArray assetList) {
        mSyncServer = syncServer;
        mType = type;
        mId = id;
        mUniqueKey = uniqueKey;
        mParentId = parentId;
        mContentJson = contentJson;
        mETag = eTag;
        mAssetList = assetList;
    }

    @Override
    public Result execute() {
        return mSyncServer.update(this);
    }

    @Override
    public JSONObject getOperationJson() {
        // If the adapter returned null, the next call asks it again instead of caching the null.
        if (mOperationJson == null) {
            mOperationJson = mSyncServer.getUpdateJson(this);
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

    public long getETag() {
        return mETag;
    }

    public JSONArray getAssetList() {
        return mAssetList;
    }
}
