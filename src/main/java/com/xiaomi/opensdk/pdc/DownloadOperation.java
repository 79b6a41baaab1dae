/*
 * Declares an operation type whose nested Result always starts as a failure, with zero numbers and
 * null text.
 */
package com.xiaomi.opensdk.pdc;

public class DownloadOperation implements SyncOperation {
    public static class Result extends SyncOperation.Result {
        protected Result() {
            super(false, null, null, 0, 0, null);
        }
    }
}
