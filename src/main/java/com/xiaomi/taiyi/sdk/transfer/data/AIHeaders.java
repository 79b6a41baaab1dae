/*
 * Holds where a request goes. The api and level are fixed at construction; the method is set later
 * and is null until then.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

/** Routing of an AI request: the capability (api), its API level and the method to run. */
public class AIHeaders {
    private String api;
    private int apiLevel;
    private String method;

    public AIHeaders(String api, int apiLevel) {
        this.api = api;
        this.apiLevel = apiLevel;
    }

    public String getApi() {
        return api;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Written into the request parcel as is, so a null method travels as null.
     */
    public void setMethod(String method) {
        this.method = method;
    }
}
