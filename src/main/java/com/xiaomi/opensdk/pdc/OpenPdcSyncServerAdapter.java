/*
 * Carries out record create, update and delete as single HTTPS calls through
 * OpenPdcRequest.request, then converts each reply with OpenPdcUtils.parseUploadResult. URLs are
 * built from the Environment's current host, the app id and space id, and the record id where one
 * is needed. clientId and token always go in the query string. The adapter shares its Environment
 * with request, which rewrites the host on a redirect, so later operations go to the redirected
 * host. Batch JSON building is not supported, and batchUpload runs each operation one by one.
 */
package com.xiaomi.opensdk.pdc;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SyncServerAdapter} that sends each record operation as a separate HTTP request.
 */
public class OpenPdcSyncServerAdapter implements SyncServerAdapter {
  /**
   * Supplies per-user request data. getHost is read for every URL, and setHost is called by
   * OpenPdcRequest.request with the host of each redirect target.
   */
  public static interface Environment {
    public String getUserCountry();

    public String getHost();

    public void setHost(String host);

    public String getUserAgent();
  }

  private String mAppId;
  private String mToken;
  private String mClientId;

  private String mSpaceId;
  private Environment mEnvironment;

  public OpenPdcSyncServerAdapter(String appId, String token, String clientId, String spaceId,
      Environment environment) {
    mAppId = appId;
    mToken = token;
    mClientId = clientId;
    mSpaceId = spaceId;
    mEnvironment = environment;
  }

  /**
   * Without an Environment, every request goes to the fixed default host.
   */
  private String getFullHost() {
    StringBuilder sb = new StringBuilder().append("https://");
    sb.append(mEnvironment == null ? "sync-service.example" : mEnvironment.getHost());
    return sb.toString();
  }

  @Override
  public UploadOperation.Result create(CreateOperation operation) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("clientId", mClientId);
    params.put("token", mToken);

    // Path shape: /mic/open/pdc/apps/{appId}/spaces/{spaceId}/records, with each id URL-encoded.
    String reqUrl = getFullHost() + getCreateRequestPath();

    OpenPdcRequest.SyncOperationResult response = OpenPdcRequest.request(mEnvironment,
        reqUrl,
        "POST",
        params,
        null,
        getCreateBodyJson(operation).toString());

    return OpenPdcUtils.parseUploadResult(response);
  }

  private String getCreateRequestPath() {
    return String.format("/mic/open/pdc/apps/%s/spaces/%s/records",
            URLEncoder.encode(mAppId),
            URLEncoder.encode(mSpaceId));
  }

  /**
   * Builds {"record": {...}}. putOpt leaves out id, uniqueKey and parentId when they are null.
   * assetList is included only when non-empty, and status is always "normal". A JSONException
   * becomes a SyncException.
   */
  private JSONObject getCreateBodyJson(CreateOperation operation) {
    JSONObject json;
    try {
      JSONObject record = new JSONObject();
      record.put("type", operation.getType());
      record.putOpt("id", operation.getId());
      record.putOpt("uniqueKey", operation.getUniqueKey());
      record.putOpt("parentId", operation.getParentId());
      record.put("contentJson", operation.getContentJson());
      if (operation.getAssetList() != null && operation.getAssetList().length() != 0) {
        record.put("assetList", operation.getAssetList());
      }
      record.put("status", "normal");

      json = new JSONObject();
      json.put("record", record);
    } catch (JSONException e) {
      Log.e("OpenPdcSyncServerAdapter", "getCreateRecordJson error", e);
      throw new SyncException("getCreateRecordJson error");
    }
    return json;
  }

  @Override
  public UploadOperation.Result delete(DeleteOperation operation) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("clientId", mClientId);
    params.put("token", mToken);
    // Delete sends eTag and type as query parameters and has no body. The record id goes in the
    // path.
    params.put("eTag", Long.toString(operation.getETag()));
    params.put("type", operation.getType());

    String reqUrl = getFullHost() + getDeleteRequestPath(operation);

    OpenPdcRequest.SyncOperationResult response = OpenPdcRequest.request(mEnvironment,
        reqUrl,
        "DELETE",
        params,
        null,
        null);

    return OpenPdcUtils.parseUploadResult(response);
  }

  private String getDeleteRequestPath(DeleteOperation operation) {
    return String.format("/mic/open/pdc/apps/%s/spaces/%s/records/%s",
        URLEncoder.encode(mAppId),
        URLEncoder.encode(mSpaceId),
        URLEncoder.encode(operation.getId()));
  }

  @Override
  public UploadOperation.Result update(UpdateOperation operation) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("clientId", mClientId);
    params.put("token", mToken);

    String reqUrl = getFullHost() + getUpdateRequestPath(operation);

    OpenPdcRequest.SyncOperationResult response = OpenPdcRequest.request(mEnvironment,
        reqUrl,
        "PUT",
        params,
        null,
        getUpdateBodyJson(operation).toString());

    return OpenPdcUtils.parseUploadResult(response);
  }

  private String getUpdateRequestPath(UpdateOperation operation) {
    return String.format("/mic/open/pdc/apps/%s/spaces/%s/records/%s",
        URLEncoder.encode(mAppId),
        URLEncoder.encode(mSpaceId),
        URLEncoder.encode(operation.getId()));
  }

  /**
   * Same record shape as create, plus a top-level "eTag" next to "record".
   */
  private JSONObject getUpdateBodyJson(UpdateOperation operation) {
    JSONObject json;
    try {
      JSONObject record = new JSONObject();
      record.put("type", operation.getType());
      record.putOpt("id", operation.getId());
      record.putOpt("uniqueKey", operation.getUniqueKey());
      record.putOpt("parentId", operation.getParentId());
      record.put("contentJson", operation.getContentJson());
      if (operation.getAssetList() != null && operation.getAssetList().length() != 0) {
        record.put("assetList", operation.getAssetList());
      }
      record.put("status", "normal");

      json = new JSONObject();
      json.put("eTag", operation.getETag());
      json.put("record", record);
    } catch (JSONException e) {
      Log.e("OpenPdcSyncServerAdapter", "getUpdateBodyJson error", e);
      throw new SyncException("getUpdateBodyJson error");
    }
    return json;
  }

  @Override
  public JSONObject getCreateJson(CreateOperation operation) {
    // NoSuchMethodError is an Error, so catch (Exception) blocks do not stop it.
    throw new NoSuchMethodError("OpenPDC doesn't support batch operations");
  }

  @Override
  public JSONObject getDeleteJson(DeleteOperation operation) {
    throw new NoSuchMethodError("OpenPDC doesn't support batch operations");
  }

  @Override
  public JSONObject getUpdateJson(UpdateOperation operation) {
    throw new NoSuchMethodError("OpenPDC doesn't support batch operations");
  }

  @Override
  public BatchUploadOperation.Result batchUpload(BatchUploadOperation operation) {
    // Runs the operations in order, one request each, and keeps their results in the same order.
    ArrayList<UploadOperation.Result> resultList = new ArrayList<UploadOperation.Result>(operation.size());
    for (int i = 0; i < operation.size(); i++) {
      UploadOperation.Result result = (UploadOperation.Result) operation.get(i).execute();
      resultList.add(result);
    }
    // The batch-level result always reports success with ErrorType OK; each operation's own
    // outcome is only in resultList.
    return new BatchUploadOperation.Result(true, null, Constants.ErrorType.OK, 0, 0L, null, resultList);
  }
}
