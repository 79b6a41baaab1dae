/*
 * Sends signed GET or POST requests and turns the PDC server's JSON replies, or the failures
 * raised while sending, into a SyncOperationResult. Server codes map to an error type through
 * convertErrorCode, and a "retriable" flag in the reply overrides that mapping. parseUploadResult
 * and parseBatchUploadResult then build the result objects the sync layer receives, decoding
 * returned records with parseSyncRecord. Failures that cannot be turned into a result are rethrown
 * as SyncException without a throws clause.
 */
package com.xiaomi.micloudsdk.pdc.utils;

import android.text.format.DateUtils;
import android.util.Log;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.pdc.BatchUploadOperation;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.SyncOperation;
import com.xiaomi.opensdk.pdc.SyncRecord;
import com.xiaomi.opensdk.pdc.UploadOperation;
import com.xiaomi.opensdk.pdc.asset.AssetUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pdc4Utils {

    /**
     * Either filled from a server reply by the JSON constructor, or left empty and filled in by
     * requestServer when sending failed.
     */
    public static class SyncOperationResult {
        public int code;
        public boolean isSuccess;
        public Constants.ErrorType errorType;
        public String result;
        public String description;
        public long retryTime;
        public JSONObject data;

        /**
         * The server's "reason" is stored in the field named result; "code" is required, so a
         * reply without it throws a JSONException that is rethrown as it is, not wrapped.
         */
        public SyncOperationResult(JSONObject json) {
            try {
                result = json.optString("reason");
                description = json.optString("description");
                code = json.getInt("code");
                errorType = convertErrorCode(code);
                // isSuccess is fixed before the retriable override, so code 0 with "retriable":
                // true keeps isSuccess true while errorType becomes RETRIABLE_ERROR.
                isSuccess = (errorType == Constants.ErrorType.OK);
                if (json.optBoolean("retriable")) {
                    errorType = Constants.ErrorType.RETRIABLE_ERROR;
                    // Five minutes, 300000 ms; without the flag retryTime stays 0.
                    retryTime = 5 * DateUtils.MINUTE_IN_MILLIS;
                }
                data = json.optJSONObject("data");
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Leaves code 0, isSuccess false and errorType null until the caller sets them.
         */
        public SyncOperationResult() {
        }
    }

    /**
     * Code 0 is the only success; any code not listed falls to the default, so 10009 gives
     * RETRIABLE_ERROR while 12345 gives UNRETRIABLE_ERROR, the same as the explicit cases 40006
     * and 50003.
     */
    public static Constants.ErrorType convertErrorCode(int code) {
        switch (code) {
            case 0:
                return Constants.ErrorType.OK;

            // UNRETRIABLE_ERROR
            case 10008:
            case 40000:
            case 40001:
            case 40002:
            case 40003:
            case 40004:
            case 40005:
            case 50003:
            case 50017:
                return Constants.ErrorType.UNRETRIABLE_ERROR;
            case 40006:
                return Constants.ErrorType.UNRETRIABLE_ERROR;

            // RETRIABLE_ERROR
            case 10001:
            case 10011:
            case 10009:
            case 50002:
                return Constants.ErrorType.RETRIABLE_ERROR;
            case 53000:
                return Constants.ErrorType.RETRIABLE_ERROR;

            // NEED_RESYNC
            case 52000:
                return Constants.ErrorType.NEED_RESYNC;

            // AUTH_FAILED
                // No need to handle. It should be HTTP 401 or 403.

            default:
                return Constants.ErrorType.UNRETRIABLE_ERROR;
        }
    }

    /**
     * Passing true selects secureGet and false securePost; when the method returns, the result is
     * never null.
     */
    public static SyncOperationResult requestServer(boolean get, String url, Map params) {
        SyncOperationResult result = null;
        try {
            Log.v("Pdc4Utils", "requestServer started at " + url + "  isGet : " + get);
            String serverResponse;
            if (get) {
                serverResponse = Request.secureGet(url, params);
            } else {
                serverResponse = Request.securePost(url, params);
            }
            // A body that is not a JSON object raises JSONException and ends as a SyncException.
            JSONObject resultResponse = new JSONObject(serverResponse);
            result = new SyncOperationResult(resultResponse);

            if (!result.isSuccess) {
                Log.w("Pdc4Utils", "Got error: " + serverResponse);
            }
        } catch (UnsupportedEncodingException e) {
            // These encoding and crypto exceptions come from the secure request calls and are
            // never turned into a result.
            Log.e("Pdc4Utils", "requestServer error", e);
            throw sneakyThrow(new SyncException("requestServer error:" + e));
        } catch (IllegalBlockSizeException e) {
            Log.e("Pdc4Utils", "requestServer error", e);
            throw sneakyThrow(new SyncException("requestServer error:" + e));
        } catch (BadPaddingException e) {
            Log.e("Pdc4Utils", "requestServer error", e);
            throw sneakyThrow(new SyncException("requestServer error:" + e));
        } catch (IOException e) {
            Log.e("Pdc4Utils", "requestServer error", e);
            // Only an IOException that RetriableException accepts becomes a returned retriable
            // result with a five-minute delay; any other is rethrown.
            if (RetriableException.isRetriableException(e)) {
                result = new SyncOperationResult();
                result.isSuccess = false;
                result.errorType = Constants.ErrorType.RETRIABLE_ERROR;
                result.retryTime = 5 * DateUtils.MINUTE_IN_MILLIS;
            } else {
                throw sneakyThrow(new SyncException("requestServer error:" + e));
            }
        } catch (CloudServerException e) {
            // An HTTP error status never propagates; it is always mapped to a failed result.
            Log.e("Pdc4Utils", "requestServer error:" + e.getStatusCode(), e);
            result = new SyncOperationResult();
            switch (e.getStatusCode()) {
                // 401 and 403 give AUTH_FAILED with retryTime 0, which is why convertErrorCode has
                // no auth case.
                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                case HttpURLConnection.HTTP_FORBIDDEN:    // 403
                    result.isSuccess = false;
                    result.errorType = Constants.ErrorType.AUTH_FAILED;
                    break;

                case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                    result.isSuccess = false;
                    result.errorType = Constants.ErrorType.RETRIABLE_ERROR;
                    result.retryTime = 5 * DateUtils.MINUTE_IN_MILLIS;
                    break;

                case 503: // HTTP_UNAVAILABLE
                    result.isSuccess = false;
                    result.errorType = Constants.ErrorType.RETRIABLE_ERROR;
                    // For 503 the retry delay is taken from the exception rather than the fixed
                    // five minutes.
                    result.retryTime = e.retryTime;
                    break;

                default:
                    result.isSuccess = false;
                    result.errorType = Constants.ErrorType.UNRETRIABLE_ERROR;
                    // Any other status is final, and the exception message becomes the
                    // description.
                    result.description = e.getMessage();
                    break;
            }
        } catch (JSONException e) {
            Log.e("Pdc4Utils", "requestServer error", e);
            throw sneakyThrow(new SyncException("requestServer error:" + e));
        }

        return result;
    }

    public static SyncRecord parseSyncRecord(JSONObject json) {
        try {
            // A missing eTag becomes -1, and a missing id, uniqueKey, parentId or type becomes
            // null.
            long eTag = json.optLong("eTag", -1);
            String id = json.optString("id", null);
            String uniqueKey = json.optString("uniqueKey", null);
            String parentId = json.optString("parentId", null);
            String type = json.optString("type", null);
            String statusJson = json.optString("status", null);
            Constants.RecordStatus status = null;
            if ("normal".equals(statusJson)) {
                status = Constants.RecordStatus.NORMAL;
            } else if ("deleted".equals(statusJson)) {
                status = Constants.RecordStatus.DELETED;
            } else {
                // A missing or unrecognised status rejects the whole record; the catch below
                // rethrows this SyncException unchanged.
                throw new SyncException("Unknown status " + statusJson + " for " + id);
            }
            JSONObject contentJson = json.optJSONObject("contentJson");

            // The asset list is decoded using the record type; without the key the record gets
            // null assets.
            JSONArray assetList = json.optJSONArray("assetList");
            if (assetList != null) {
                return new SyncRecord(eTag, id, uniqueKey, parentId, type, contentJson,
                        AssetUtils.parseJSONArrayToEntities(assetList, type), status);
            } else {
                return new SyncRecord(eTag, id, uniqueKey, parentId, type, contentJson, null, status);
            }
        } catch (Throwable t) {
            // Every failure, checked or not, passes through as the same object.
            throw sneakyThrow(t);
        }
    }

    public static UploadOperation.Result parseUploadResult(SyncOperationResult result) {
        // The success path reads result.data, so a successful reply is expected to carry a data
        // object.
        if (result.isSuccess) {
            try {
                SyncRecord conflictRecord = null;
                String conflictTypeJson = result.data.optString("conflictType");
                Constants.ConflictType conflictType = null;
                if ("none".equals(conflictTypeJson)) {
                    conflictType = Constants.ConflictType.NONE;
                } else if ("eTag".equals(conflictTypeJson)) {
                    conflictType = Constants.ConflictType.ETAG;
                } else if ("id".equals(conflictTypeJson)) {
                    conflictType = Constants.ConflictType.ID;
                } else if ("uniqueKey".equals(conflictTypeJson)) {
                    conflictType = Constants.ConflictType.UNIQUE_KEY;
                } else {
                    // A missing conflictType reads as "" and lands here; SyncException is not a
                    // JSONException, so it escapes the catch below.
                    throw sneakyThrow(new SyncException("Unknown conflict type " + conflictTypeJson));
                }
                SyncRecord record = null;
                // With no conflict only "record" is read; with any conflict only "conflictRecord"
                // is read, and the other stays null.
                if (conflictType == Constants.ConflictType.NONE) {
                    record = Pdc4Utils.parseSyncRecord(result.data.getJSONObject("record"));
                } else {
                    conflictRecord = Pdc4Utils.parseSyncRecord(
                            result.data.getJSONObject("conflictRecord"));
                }

                return new UploadOperation.Result(result.isSuccess, result.description,
                        result.errorType,
                        result.code, result.retryTime, result.result,
                        conflictType, record, conflictRecord);
            } catch (JSONException e) {
                Log.e("Pdc4Utils", "parseUploadResult error ", e);
                throw sneakyThrow(new SyncException("parseUploadResult error " + e));
            }
        } else {
            // A failed request reports no conflict and no records; the error fields carry the
            // reason.
            return new UploadOperation.Result(result.isSuccess, result.description,
                    result.errorType,
                    result.code, result.retryTime, result.result,
                    Constants.ConflictType.NONE, null, null);
        }
    }

    public static BatchUploadOperation.Result parseBatchUploadResult(SyncOperationResult result) {
        if (result.isSuccess) {
            try {
                // Without a "list" array the method falls through to the final return, giving a
                // success with a null list.
                JSONArray json = result.data.optJSONArray("list");
                if (json != null) {
                    ArrayList<SyncOperation.Result> rets = new ArrayList<SyncOperation.Result>(
                            json.length());
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject subObject = json.getJSONObject(i);
                        // Each item carries its own code and retriable flag, so one item can fail
                        // or need a retry while the batch as a whole succeeded.
                        SyncOperationResult subResult = new SyncOperationResult(subObject);
                        SyncOperation.Result opRet = parseUploadResult(subResult);
                        if (!opRet.isSuccess()) {
                            // The new Throwable is only there to log a stack trace; the failed
                            // item is still added, so indexes keep matching the request order.
                            Log.w("Pdc4Utils", "Sub item " + i + " got error: " + subObject,
                                    new Throwable());
                        }
                        rets.add(opRet);
                    }
                    return new BatchUploadOperation.Result(result.isSuccess, result.description,
                            result.errorType,
                            result.code, result.retryTime, result.result, rets);
                }
            } catch (JSONException e) {
                Log.e("Pdc4Utils", "parseBatchUploadResult error ", e);
                throw sneakyThrow(new SyncException("parseBatchUploadResult error " + e));
            }
        }

        return new BatchUploadOperation.Result(result.isSuccess, result.description,
                result.errorType,
                result.code, result.retryTime, result.result, null);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast is erased, the JSONException from the reply constructor leaves it as a
        // JSONException rather than a SyncException.
        throw (T) thrown;
    }
}
