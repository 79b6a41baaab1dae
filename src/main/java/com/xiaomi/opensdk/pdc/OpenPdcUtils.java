/*
 * Converts parsed server JSON into SyncRecord and UploadOperation.Result objects.
 * parseUploadResult reads the OpenPdcRequest result: on success it decodes the conflict type and
 * then either the stored record or the conflicting one, through parseSyncRecord. On failure it
 * copies the error fields and leaves both records null. Unknown status or conflict values, and
 * missing required objects, end in SyncException.
 */
package com.xiaomi.opensdk.pdc;

import android.util.Log;

import com.xiaomi.opensdk.pdc.asset.AssetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPdcUtils {
  public static SyncRecord parseSyncRecord(JSONObject recordJson) {
    // Missing fields default to an eTag of -1 and null strings.
    long eTag = recordJson.optLong("eTag", -1);
    String id = recordJson.optString("id", null);
    String uniqueKey = recordJson.optString("uniqueKey", null);
    String parentId = recordJson.optString("parentId", null);
    String type = recordJson.optString("type", null);
    String status = recordJson.optString("status", null);

    Constants.RecordStatus recStatus;
    if ("normal".equals(status)) {
      recStatus = Constants.RecordStatus.NORMAL;
    } else if ("deleted".equals(status)) {
      recStatus = Constants.RecordStatus.DELETED;
    } else {
      // A missing status is also rejected here, because optString then returns null.
      throw new SyncException("Unknown status " + status + " for " + id);
    }

    JSONObject contentJson = recordJson.optJSONObject("contentJson");
    SyncRecord record;
    JSONArray assetJsons = recordJson.optJSONArray("assetList");
    // Assets are parsed with the record's type. Without "assetList" the record's asset list is
    // null.
    if (assetJsons != null) {
      record = new SyncRecord(eTag, id, uniqueKey, parentId, type, contentJson,
          AssetUtils.parseJSONArrayToEntities(assetJsons, type), recStatus);
    } else {
      record = new SyncRecord(eTag, id, uniqueKey, parentId, type, contentJson, null, recStatus);
    }

    return record;
  }

  public static UploadOperation.Result parseUploadResult(OpenPdcRequest.SyncOperationResult response) {
    UploadOperation.Result result;
    if (response.isSuccess) {
      JSONObject data = response.data;

      try {
        // optString gives "" when the field is absent, which falls through to the unknown-type
        // SyncException.
        String conflictType = data.optString("conflictType");
        Constants.ConflictType type;

        if ("none".equals(conflictType)) {
          type = Constants.ConflictType.NONE;
        } else if ("eTag".equals(conflictType)) {
          type = Constants.ConflictType.ETAG;
        } else if ("id".equals(conflictType)) {
          type = Constants.ConflictType.ID;
        } else if ("uniqueKey".equals(conflictType)) {
          type = Constants.ConflictType.UNIQUE_KEY;
        } else {
          throw new SyncException("Unknown conflict type " + conflictType);
        }

        SyncRecord record = null;
        SyncRecord conflictRecord = null;

        // "none" carries the stored record under "record". Any other conflict type carries the
        // server's copy under "conflictRecord". getJSONObject throws if the expected key is
        // missing, and the catch below turns that into a SyncException.
        if (type == Constants.ConflictType.NONE) {
          record = parseSyncRecord(data.getJSONObject("record"));
        } else {
          conflictRecord = parseSyncRecord(data.getJSONObject("conflictRecord"));
        }

        result = new UploadOperation.Result(
            response.isSuccess,
            response.description,
            response.errorType,
            response.code,
            response.retryTime,
            response.result,
            type,
            record,
            conflictRecord);
      } catch (JSONException e) {
        Log.e("OpenPdcUtils", "parseUploadResult error ", e);
        throw new SyncException("parseUploadResult error " + e);
      }
    } else {
      result = new UploadOperation.Result(
          response.isSuccess,
          response.description,
          response.errorType,
          response.code,
          response.retryTime,
          response.result,
          Constants.ConflictType.NONE,
          null,
          null);
    }

    return result;
  }
}
