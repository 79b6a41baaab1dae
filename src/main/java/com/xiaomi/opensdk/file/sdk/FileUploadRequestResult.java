/*
 * Turns a JSON upload-request response into a result object that adds a requestId to the base
 * UploadRequestResult. create parses the string into a Map and builds the object from it. Read and
 * parse failures become KscException, thrown without a throws clause. toString re-serializes the
 * base object's text and adds requestId to it.
 */
package com.xiaomi.opensdk.file.sdk;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.kss.UploadRequestResult;
import cn.sybedor.android.utils.ApiDataHelper;
import cn.sybedor.android.utils.IObtainable;
import cn.sybedor.android.utils.JsonUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequestResult extends UploadRequestResult implements ApiDataHelper.IKscData {

    public static final  ApiDataHelper.IKscData.Parser                        PARSER =  new ApiDataHelper.IKscData.Parser<FileUploadRequestResult>() {
    };
    public final         String                        requestId;

    public FileUploadRequestResult(Map map){
        super(map);

        // Read from the same map the base constructor used; the finally block recycles the map
        // only after this constructor returns, so the map is still intact here.
        requestId =  ApiDataHelper.asString(map, "requestId");
    }

  

    public static FileUploadRequestResult create(String s)
    {
        Map map = null;
        try {
			map = (Map) JsonUtils.parser(new StringReader(s));
			return new FileUploadRequestResult(map);
		} catch (IOException e) {
			  // An IOException while reading the string maps to code 501004 and a JSONException to
			  // 501001; both propagate as unchecked throws.
			  throw sneakyThrow(new KscException(501004, "kss is null", e));
		} catch (JSONException e) {
			  throw sneakyThrow(new KscException(501001, "kss is not json", e));
		} finally {
			// pooled maps are handed back once parsing is done
			if (map != null && map instanceof IObtainable) {
				((IObtainable) map).recycle();
			}
		}
    }

    public String toString() {
        JSONObject jsonobject; 
        String s = super.toString();

        try {
            // If the base text is not valid JSON, the trace is printed and the base text is
            // returned without requestId.
            jsonobject = (new JSONObject(s)).put("requestId", requestId); 
             
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            return s;
        }
         
        return jsonobject.toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
