/*
 * Contract for the server side of sync: it performs create, update, delete and batch uploads from
 * their operation objects, and builds the JSON body for each single operation.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public interface SyncServerAdapter {
    public UploadOperation.Result create(CreateOperation operation);
    public UploadOperation.Result update(UpdateOperation operation);
    public UploadOperation.Result delete(DeleteOperation operation);
    public BatchUploadOperation.Result batchUpload(BatchUploadOperation operation);
    public JSONObject getCreateJson(CreateOperation operation);
    public JSONObject getUpdateJson(UpdateOperation operation);
    public JSONObject getDeleteJson(DeleteOperation operation);
}
