/*
 * Builds and sends the PDC v4.1 record requests for create, delete, update and batch upload on one
 * app and space. The getCreateJson, getDeleteJson and getUpdateJson methods only describe a
 * request as a {"path", "params"} object and send nothing. The create, delete, update and
 * batchUpload methods POST form parameters through Pdc4Utils.requestServer and turn the reply into
 * a result through Pdc4Utils. The app id, space id and URL generator are fixed in the constructor
 * and read by every builder. JSON failures are logged and rethrown as SyncException without a
 * throws clause.
 */
package com.xiaomi.micloudsdk.pdc;

import android.util.Log;

import com.xiaomi.micloudsdk.pdc.utils.Pdc4Utils;
import com.xiaomi.opensdk.pdc.BatchUploadOperation;
import com.xiaomi.opensdk.pdc.CreateOperation;
import com.xiaomi.opensdk.pdc.DeleteOperation;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.SyncServerAdapter;
import com.xiaomi.opensdk.pdc.UpdateOperation;
import com.xiaomi.opensdk.pdc.UploadOperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync server adapter for PDC 4 requests.
 */
public class Pdc4SyncServerAdapter implements SyncServerAdapter {
    /**
     * These three are read by every request builder below.
     */
    private String mAppId;
    private String mSpaceId;
    private Pdc4SyncServerUrlGenerator mUrlGenerator;

    /**
     * Only stores the ids and creates the generator; no request is made until one of the operation
     * methods is called.
     */
    public Pdc4SyncServerAdapter(String appId, String spaceId) {
        mAppId = appId;
        mSpaceId = spaceId;
        mUrlGenerator = new Pdc4SyncServerUrlGenerator();
    }

    /**
     * The result pairs the relative request path with a params object whose single "record" key
     * holds the same record JSON that create() sends as a form field.
     */
    @Override
    public JSONObject getCreateJson(CreateOperation operation) {
        JSONObject createJson = null;
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("record", getCreateRecordJson(operation));
            createJson = new JSONObject();
            createJson.put("path", mUrlGenerator.getCreateRequestPath(mAppId, mSpaceId));
            createJson.put("params", paramsJson);
        } catch (JSONException e) {
            Log.e("Pdc4SyncServerAdapter", "getCreateJson error", e);
            // The leading throw tells the compiler this branch never falls through to the return,
            // while sneakyThrow lets SyncException escape a method that declares none.
            throw sneakyThrow(new SyncException("getCreateJson error"));
        }

        return createJson;
    }

    @Override
    public JSONObject getDeleteJson(DeleteOperation operation) {
        JSONObject deleteJson = null;
        try {
            JSONObject paramsJson = new JSONObject();
            // Unlike delete(), which sends the eTag as a string form value, the eTag here stays a
            // JSON number.
            paramsJson.put("type", operation.getType());
            paramsJson.put("id", operation.getId());
            paramsJson.put("eTag", operation.getETag());
            deleteJson = new JSONObject();
            // The path ends in the record id and a delete suffix, so the operation's id must be
            // set.
            deleteJson.put("path", mUrlGenerator.getDeleteRequestPath(mAppId, mSpaceId, operation));
            deleteJson.put("params", paramsJson);
        } catch (JSONException e) {
            Log.e("Pdc4SyncServerAdapter", "getDeleteJson error", e);
            throw sneakyThrow(new SyncException("getDeleteJson error"));
        }

        return deleteJson;
    }

    @Override
    public JSONObject getUpdateJson(UpdateOperation operation) {
        JSONObject updateJson = null;
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("record", getUpdateRecordJson(operation));
            // The eTag sits beside the record rather than inside it, matching the separate eTag
            // form field in update().
            paramsJson.put("eTag", operation.getETag());
            updateJson = new JSONObject();
            updateJson.put("path", mUrlGenerator.getUpdateRequestPath(mAppId, mSpaceId, operation));
            updateJson.put("params", paramsJson);
        } catch (JSONException e) {
            Log.e("Pdc4SyncServerAdapter", "getUpdateJson error", e);
            throw sneakyThrow(new SyncException("getUpdateJson error"));
        }

        return updateJson;
    }

    @Override
    public UploadOperation.Result create(CreateOperation operation) {
        // Every value must be a String, so the record object is serialized into one "record"
        // field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("record", getCreateRecordJson(operation).toString());

        // Passing false selects securePost in requestServer.
        Pdc4Utils.SyncOperationResult operationResult = Pdc4Utils.requestServer(
                false /*post*/,
                mUrlGenerator.getCreateRequestUrl(mAppId, mSpaceId),
                params);

        return Pdc4Utils.parseUploadResult(operationResult);
    }

    private JSONObject getCreateRecordJson(CreateOperation operation) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", operation.getType());
            // putOpt skips a null value, so a record that has no id, uniqueKey or parentId yet
            // simply omits those keys.
            json.putOpt("id", operation.getId());
            json.putOpt("uniqueKey", operation.getUniqueKey());
            json.putOpt("parentId", operation.getParentId());
            // We may put null here
            json.put("contentJson", operation.getContentJson());
            // A null or empty asset list leaves "assetList" out; only a non-empty array is sent.
            if (operation.getAssetList() != null && operation.getAssetList().length() != 0) {
                json.put("assetList", operation.getAssetList());
            }
            // Records built here are always marked "normal"; removal goes through the separate
            // delete request.
            json.put("status", "normal");
        } catch (JSONException e) {
            Log.e("Pdc4SyncServerAdapter", "getCreateRecordJson error", e);
            throw sneakyThrow(new SyncException("getCreateRecordJson error"));
        }

        return json;
    }

    @Override
    public UploadOperation.Result delete(DeleteOperation operation) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", operation.getType());
        params.put("id", operation.getId());
        // Form parameters are strings, so an eTag of 42 is sent as "42".
        params.put("eTag", Long.toString(operation.getETag()));

        Pdc4Utils.SyncOperationResult operationResult = Pdc4Utils.requestServer(
                false /*post*/,
                mUrlGenerator.getDeleteRequestUrl(mAppId, mSpaceId, operation),
                params);

        return Pdc4Utils.parseUploadResult(operationResult);
    }

    @Override
    public UploadOperation.Result update(UpdateOperation operation) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("record", getUpdateRecordJson(operation).toString());
        params.put("eTag", Long.toString(operation.getETag()));

        Pdc4Utils.SyncOperationResult operationResult = Pdc4Utils.requestServer(
                false /*post*/,
                mUrlGenerator.getUpdateRequestUrl(mAppId, mSpaceId, operation),
                params);

        return Pdc4Utils.parseUploadResult(operationResult);
    }

    private JSONObject getUpdateRecordJson(UpdateOperation operation) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", operation.getType());
            // The id uses put instead of putOpt because an update addresses an existing record,
            // and the same id is also encoded into the update URL.
            json.put("id", operation.getId());
            json.putOpt("uniqueKey", operation.getUniqueKey());
            json.putOpt("parentId", operation.getParentId());
            // We may put null here
            json.put("contentJson", operation.getContentJson());
            if (operation.getAssetList() != null && operation.getAssetList().length() != 0) {
                json.put("assetList", operation.getAssetList());
            }
            json.put("status", "normal");
        } catch (JSONException e) {
            Log.e("Pdc4SyncServerAdapter", "getUpdateRecordJson error", e);
            throw sneakyThrow(new SyncException("getUpdateRecordJson error"));
        }

        return json;
    }

    /**
     * Each operation's own request JSON is appended in iterator order, and the whole array becomes
     * the single "batchContent" field; an empty batch sends "[]".
     */
    @Override
    public BatchUploadOperation.Result batchUpload(BatchUploadOperation op) {
        Map<String, String> params = new HashMap<String, String>();
        JSONArray batchArray = new JSONArray();
        Iterator<UploadOperation> iterator = op.iterator();
        while (iterator.hasNext()) {
            batchArray.put(iterator.next().getOperationJson());
        }
        params.put("batchContent", batchArray.toString());

        Pdc4Utils.SyncOperationResult operationResult = Pdc4Utils.requestServer(
                false /*post*/,
                mUrlGenerator.getBatchUploadRequestUrl(mAppId, mSpaceId),
                params);

        // The per-item results come back in the order of the "list" array in the reply.
        return Pdc4Utils.parseBatchUploadResult(operationResult);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so no check happens and the original throwable
        // object is thrown unchanged; the declared return value is never produced.
        throw (T) thrown;
    }
}
