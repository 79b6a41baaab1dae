/*
 * Adds a JSON form of the operation and a fuller Result. Besides the base status fields, Result
 * holds a conflict type, the record and a conflicting record, all set once in the constructor.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public interface UploadOperation extends SyncOperation {
    public JSONObject getOperationJson();

    static class Result extends SyncOperation.Result {
        private final Constants.ConflictType mConflictType;
        private final SyncRecord mRecord;
        private final SyncRecord mConflictRecord;
        
        public Result(boolean isSuccess, String description,
                Constants.ErrorType errorType, int errorCode, long retryTime, String result,
                Constants.ConflictType mConflictType, SyncRecord mRecord, SyncRecord mConflictRecord) {
            super(isSuccess, description, errorType, errorCode, retryTime, result);
            this.mConflictType = mConflictType;
            this.mRecord = mRecord;
            this.mConflictRecord = mConflictRecord;
        }
    }
}
