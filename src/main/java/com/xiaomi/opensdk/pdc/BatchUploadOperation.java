/*
 * Collects UploadOperation items in a list and sends the whole batch in one call to the sync
 * server adapter. The adapter returns a Result that can carry a sub-result for each item.
 */
package com.xiaomi.opensdk.pdc;

import java.util.ArrayList;

@SuppressWarnings("all")
public class BatchUploadOperation extends ArrayList<UploadOperation> implements SyncOperation {
    private static final long serialVersionUID = 1L;

    private final SyncServerAdapter mSyncServer;

    public static class Result extends SyncOperation.Result {

        /**
         * Holds the outcome of each operation in the batch, stored exactly as the constructor
         * receives it.
         */
        private ArrayList mSubResults; 

        public Result(boolean success, String message, Constants.ErrorType errorType, int code, long value,
                String detail, ArrayList subs) {
            super(success, message, errorType, code, value, detail);

            this.mSubResults = subs;
        }
    }
 
    public BatchUploadOperation(SyncServerAdapter syncServer) {
        // Rejects a null adapter at construction, so execute never needs to check it.
        if (syncServer == null) {
            throw new IllegalArgumentException("null parameters");
        }
        mSyncServer = syncServer;
    }
 
    @Override
    public Result execute() throws SyncException {
         
        return mSyncServer.batchUpload(this);
    }
}
