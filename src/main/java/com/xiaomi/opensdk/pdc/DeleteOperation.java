/*
 * Describes the deletion of one record, identified by type, id and eTag. Like CreateOperation, it
 * hands execution and JSON building to the sync server adapter.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public final class DeleteOperation implements UploadOperation {
    private SyncServerAdapter mSyncServer;
    private String mType;
    private String mId;
    private long mETag;
    private JSONObject mOperationJson;

    public DeleteOperation(SyncServerAdapter syncServer, String type, String id, long eTag) {
        mSyncServer = syncServer;
        mType = type;
        mId = id;
        mETag = eTag;
    }

    @Override
    public Result execute() {
        return mSyncServer.delete(this);
    }

    @Override
    public JSONObject getOperationJson() {
        // The adapter builds the JSON once, and every later call returns the cached object.
        if (mOperationJson == null) {
            mOperationJson = mSyncServer.getDeleteJson(this);
        }
        return mOperationJson;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public long getETag() {
        return mETag;
    }
}
