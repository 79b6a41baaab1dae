/*
 * Declares an operation run through a single execute() call that returns a Result. Result holds a
 * success flag, description, error type, error code, retry time and result string. Only the
 * success flag can be read back here.
 */
package com.xiaomi.opensdk.pdc;

public interface SyncOperation {
    public Result execute();

    static class Result {
        private boolean mIsSuccess;
        private String mDescription;
        private Constants.ErrorType mErrorType;
        private int mErrorCode;
        private long mRetryTime;
        private String mResult;
        
        public Result(boolean mIsSuccess, String mDescription,
                Constants.ErrorType mErrorType, int mErrorCode, long mRetryTime, String mResult) {
            super();
            this.mIsSuccess = mIsSuccess;
            this.mDescription = mDescription;
            this.mErrorType = mErrorType;
            this.mErrorCode = mErrorCode;
            this.mRetryTime = mRetryTime;
            this.mResult = mResult;
        }

        public boolean isSuccess() {
            return mIsSuccess;
        }
    }
}
