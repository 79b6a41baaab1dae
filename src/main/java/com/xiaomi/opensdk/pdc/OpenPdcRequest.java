/*
 * Sends one JSON request over HTTPS and turns the reply into a SyncOperationResult that callers
 * read for success, error category, retry delay and the reply's data object. request appends the
 * query parameters once and then loops. Each pass opens a fresh connection through makeConn, sends
 * headers and an optional body, and reads the status. The loop ends on 200, 503 or any other
 * status, and continues only on a redirect, which also updates the host in the caller's
 * Environment. An IOException becomes either a retriable result or a SyncException, as do JSON and
 * encoding failures. In the error cases the reply's "code" field and HTTP status are mapped to an
 * ErrorType by convertErrorCode.
 */
package com.xiaomi.opensdk.pdc;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.opensdk.exception.RetriableException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 该类负责通信工作。
 */
public class OpenPdcRequest {
  /**
   * Maps the HTTP status, then the server's numeric "code", to an error category. 200 is always
   * OK, whatever the code. For 401 and 403, only code 96008 gives AUTH_FAILED; every other code is
   * unretriable. For 400, only 11003 gives NEED_RESYNC. 500 and 501 are retriable, and any other
   * status is unretriable. Example: status 403 with code 96008 gives AUTH_FAILED, and status 403
   * with code -1 gives UNRETRIABLE_ERROR.
   */
  private static Constants.ErrorType convertErrorCode(int responseCode, int code) {
    switch (responseCode) {
      case 200:
        return Constants.ErrorType.OK;
      case 403:
      case 401:
        switch (code) {
          case 96001:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96002:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96003:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96004:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96005:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96007:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96008:
            return Constants.ErrorType.AUTH_FAILED;
          case 96010:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96011:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96012:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 96013:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          default:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
        }
      case 400:
        switch (code) {
          case 11000:
          case 11001:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
          case 11003:
            return Constants.ErrorType.NEED_RESYNC;
          case 11002:
          case 11004:
          case 14001:
          case 14002:
          case 14003:
          case 14004:
          case 14005:
          default:
            return Constants.ErrorType.UNRETRIABLE_ERROR;
        }
      case 500:
        return Constants.ErrorType.RETRIABLE_ERROR;
      case 501:
        return Constants.ErrorType.RETRIABLE_ERROR;
      default:
        return Constants.ErrorType.UNRETRIABLE_ERROR;
    }
  }

  /**
   * Mutable result holder that the request paths fill in. A default-constructed instance has
   * isSuccess false, code 0, retryTime 0, and null errorType and data until a caller sets them.
   */
  public static class SyncOperationResult {
    public boolean isSuccess;
    public int responseCode;
    public int code;
    public String result;
    public String description;
    public Constants.ErrorType errorType;
    public long retryTime;
    public JSONObject data;

    public SyncOperationResult() {}

    /**
     * Reads "reason", "description", "code" (default -1) and "data" from the reply JSON. With a
     * null response, only responseCode is set.
     */
    public SyncOperationResult(int responseCode, JSONObject response) {
      this.responseCode = responseCode;
      if (response != null) {
        this.result = response.optString("reason");
        this.description = response.optString("description");
        this.code = response.optInt("code", -1);
        errorType = OpenPdcRequest.convertErrorCode(responseCode, code);
        // isSuccess is decided from the status mapping here, before the "retriable" flag below can
        // change errorType.
        isSuccess = (errorType == Constants.ErrorType.OK);
        // A reply flagged "retriable" forces RETRIABLE_ERROR with a five-minute retry delay
        // (300000 ms), replacing whatever category convertErrorCode chose.
        if (response.optBoolean("retriable")) {
          errorType = Constants.ErrorType.RETRIABLE_ERROR;
          retryTime = RETRY_AFTER_MINI_SECOND;
        }
        data = response.optJSONObject("data");
      }
    }
  }

  /**
   * Limit on how many redirects request follows before it throws a SyncException.
   */
  private final static int MAX_REDIRECT_TIMES = 15;

  /**
   * Retry delay in milliseconds (300000 ms = 5 minutes). It is used for replies flagged retriable
   * and for retriable IOExceptions.
   */
  private final static int RETRY_AFTER_MINI_SECOND = 300000;

  /**
   * Sends an HTTP request to the url with the given query parameters and cookies,
   * handling redirections itself.
   * 
   * @param env The environment supplying host, user country and user agent; may be null
   * @param url The full url
   * @param method The HTTP method
   * @param params The parameters in url query string
   * @param cookies The cookies to be attached to the HTTP request
   * @param jsonBody The HTTP body in the form of JSON; null or empty for no body
   * @return The result of this request.
   */
  public static SyncOperationResult request(
      OpenPdcSyncServerAdapter.Environment env,
      String url,
      String method,
      Map<String, String> params,
      Map<String, String> cookies,
      String jsonBody) {
    Log.v("OpenPdcRequest", "request started at " + url + " as " + method);
    int redirectTimes = 0;

    // Query parameters are appended only once, before the loop, so a redirect target from Location
    // is used exactly as the server sent it.
    url = appendUrl(url, params);
    HttpsURLConnection httpConn = null;

    try {
      for (;;) {
        httpConn = makeConn(url, cookies);
        httpConn.setRequestMethod(method);

        // Redirects are handled by hand in the switch below, so the new host can be saved in env
        // and the redirect count can be sent.
        httpConn.setInstanceFollowRedirects(false);
        httpConn.setRequestProperty("X-XIAOMI-SUPPORT-REDIRECT", "true");
        httpConn.setRequestProperty("Origin", "Default");
        httpConn.setRequestProperty("Content-Type", "application/json");
        // From the second attempt on, the server is told how many redirects have been followed so
        // far, e.g. "1" after the first 302.
        if (redirectTimes > 0) {
          httpConn.setRequestProperty("X-XIAOMI-REDIRECT-COUNT", String.valueOf(redirectTimes));
        }
        if (env != null) {
          httpConn.setRequestProperty("X-XIAOMI-USER-COUNTRY", env.getUserCountry());
          if (env.getUserAgent() != null) {
            httpConn.setRequestProperty("User-Agent", env.getUserAgent());
          }
        }

        // Send request
        httpConn.connect();
        // A null or empty jsonBody sends no body. Otherwise the body is written as UTF-8 bytes,
        // and the stream is closed in finally with close errors ignored.
        if (!TextUtils.isEmpty(jsonBody)) {
          BufferedOutputStream os = null;
          try {
            os = new BufferedOutputStream(httpConn.getOutputStream());
            os.write(jsonBody.getBytes("UTF-8"));
          } finally {
            if (os != null) {
              try {
                os.close();
              } catch (IOException e) {
                // pass
              }
            }
          }
        }

        InputStream httpIs;
        int responseCode = httpConn.getResponseCode();
        switch (responseCode) {
          case 200:
            httpIs = httpConn.getInputStream();
            // success, get JSONObject from is.

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int read = 0;
            // Reads the whole body in 1024-byte chunks until read returns -1.
            while ((read = httpIs.read(buff)) != -1)
              baos.write(buff, 0, read);
            byte[] data = baos.toByteArray();
            String response = new String(data, "UTF-8");
            // A body that is not a JSON object throws JSONException, which request turns into a
            // SyncException.
            SyncOperationResult rt = new SyncOperationResult(responseCode, new JSONObject(response));
            if (!rt.isSuccess) {
              Log.w("OpenPdcRequest",
                  "Got error: status " + responseCode + " with body " + response, new Throwable());
            }
            return rt;
          case 301: // redirection
          case 302:
          case 307:
            // The next pass of the loop requests the Location url. Only 301, 302 and 307 are
            // treated as redirects; any other 3xx goes to the default branch.
            url = httpConn.getHeaderField("Location");
            Log.w("OpenPdcRequest", "Got " + responseCode + " redirection to " + url);
            if (env != null) {
              try {
                // Saving the redirect host in env changes the host that later requests build their
                // URLs from. The counter is advanced only in this block, so the limit is checked
                // only when env is non-null and Location parses as a URI.
                env.setHost(new URI(url).getHost());
                // The check runs after the increment, so the 16th redirect throws.
                if (++redirectTimes > MAX_REDIRECT_TIMES) {
                  throw new SyncException("Redirect Times Exceed " + MAX_REDIRECT_TIMES);
                }
              } catch (URISyntaxException e) {
                // Ignore
              }
            }
            // redirection
            break;
          case 503:
            String val = httpConn.getHeaderField("Retry-After");
            // in seconds
            int retry = 300;
            if (!TextUtils.isEmpty(val)) {
              try {
                retry = Integer.valueOf(val);
              } catch (NumberFormatException nfe) {}
            }
            Log.w("OpenPdcRequest", "Got retry after " + retry + " seconds");
            SyncOperationResult retryResult = new SyncOperationResult();
            retryResult.errorType = Constants.ErrorType.RETRIABLE_ERROR;
            // Converts seconds to milliseconds; e.g. "Retry-After: 120" gives retryTime 120000.
            retryResult.retryTime = retry * 1000;
            return retryResult;
          default:
              InputStream errIs = httpConn.getErrorStream();
              if (errIs == null) {
                // With no error body, an empty JSONObject yields code -1, so the category comes
                // from the status alone; e.g. 401 gives UNRETRIABLE_ERROR.
                return new SyncOperationResult(responseCode, new JSONObject());
              }
              ByteArrayOutputStream errBaos = new ByteArrayOutputStream();
              byte[] errBuff = new byte[1024];
              int errRead = 0;
              while ((errRead = errIs.read(errBuff)) != -1)
                errBaos.write(errBuff, 0, errRead);
              byte[] errData = errBaos.toByteArray();
              String errResponse = new String(errData, "UTF-8");
              SyncOperationResult errResult =
                  new SyncOperationResult(responseCode, new JSONObject(errResponse));
              if (!errResult.isSuccess) {
                Log.w("OpenPdcRequest",
                    "Got error: status " + responseCode + " with body " + errResponse, new Throwable());
              }
              return errResult;
        }
        // Closes the redirected connection before the loop opens one to the new url.
        httpConn.disconnect();
      }
    } catch (UnsupportedEncodingException e) {
      Log.e("OpenPdcRequest", "request error", e);
      throw new SyncException(e);
    } catch (IOException e) {
      Log.e("OpenPdcRequest", "request error", e);
      // Only exceptions that RetriableException accepts give a result; it is RETRIABLE_ERROR with
      // result "error" and the five-minute delay. Any other IOException becomes a SyncException.
      if (RetriableException.isRetriableException(e)) {
        SyncOperationResult result = new SyncOperationResult();
        result.isSuccess = false;
        result.errorType = Constants.ErrorType.RETRIABLE_ERROR;
        result.result = "error";
        result.retryTime = RETRY_AFTER_MINI_SECOND;
        return result;
      } else {
        throw new SyncException(e);
      }
    } catch (JSONException e) {
      Log.e("OpenPdcRequest", "request error", e);
      throw new SyncException(e);
    } finally {
      // Disconnects the last connection opened, whichever way the method exits.
      if (null != httpConn) {
        httpConn.disconnect();
      }
    }
  }

  /**
   * Opens a connection with 30-second connect and read timeouts and caching off, and adds a Cookie
   * header only when cookies is non-null. The url must use https for the cast to succeed.
   */
  protected static HttpsURLConnection makeConn(String url, Map<String, String> cookies)
      throws IOException {
    URL parsedUrl = new URL(url);
    HttpsURLConnection conn = (HttpsURLConnection) parsedUrl.openConnection();
    conn.setInstanceFollowRedirects(false);
    conn.setConnectTimeout(30000);
    conn.setReadTimeout(30000);
    conn.setUseCaches(false);
    if (cookies != null) {
      conn.setRequestProperty("Cookie", makeCookie(cookies));
    }
    return conn;
  }

  /**
   * join map param
   */
  private static void joinMap(Map<String, String> map, String split, boolean isEnc, StringBuilder strbuilder) {
    if (map == null) {
      return;
    }
    // count tracks the entries already appended, so the separator goes before every later entry
    // and never before the first.
    int count = 0;
    for (Map.Entry<String, String> entry : map.entrySet()) {
      if (count > 0) {
        strbuilder.append(split);
      }
      try {
        // With isEnc, keys and values are form-encoded as UTF-8; e.g. the value "a b" becomes
        // "a+b".
        String k =
            isEnc ? URLEncoder.encode(entry.getKey(), "UTF-8") : entry.getKey();
        String v =
            isEnc ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue();
        strbuilder.append(k).append("=").append(v);
        count++;
      } catch (UnsupportedEncodingException e) {
        Log.e("OpenPdcRequest", "Cannot encode map values!");
      }
    }
  }

  private static String appendUrl(String origin, Map<String, String> params) {
    if (TextUtils.isEmpty(origin)) {
      throw new NullPointerException("origin is not allowed null");
    }
    if (params.isEmpty()) {
      return origin;
    }
    StringBuilder strbuilder = new StringBuilder(origin);
    if (!origin.contains("?")) {
      strbuilder.append("?");
    } else {
      strbuilder.append("&");
    }
    OpenPdcRequest.joinMap(params, "&", true, strbuilder);
    return strbuilder.toString();
  }

  /**
   * Joins cookies without encoding, separated by "; ", e.g. "k1=v1; k2=v2".
   */
  private static String makeCookie(Map<String, String> cookies) {
    StringBuilder strbuilder = new StringBuilder();
    OpenPdcRequest.joinMap(cookies, "; ", false, strbuilder);
    return strbuilder.toString();
  }
}
