/*
 * Pairs each KeyBag server operation with a request URL and a result URL, exposed as public static
 * instances for version lookup, create, restore, reset and passcode change.
 */
package com.xiaomi.keychainsdk.request;

/**
 * 请求URL与结果URL
 */
public class RequestAPI {

    public static RequestAPI GET_VERSION = new RequestAPI("https://keystore-service.example/api/getVersion"
            , ""
    );
    public static RequestAPI CREATE = new RequestAPI("https://keystore-service.example/api/createMasterKey"
            , "https://keystore-service.example/api/createMasterKeyResult"
    );
    public static RequestAPI RESTORE = new RequestAPI("https://keystore-service.example/api/restoreMasterKey"
            , "https://keystore-service.example/api/restoreMasterKeyResult"
    );
    public static RequestAPI RESET = new RequestAPI("https://keystore-service.example/api/resetMasterKey"
            , "https://keystore-service.example/api/resetMasterKeyResult"
    );

    public static RequestAPI UPDATE = new RequestAPI("https://keystore-service.example/api/changePasscode"
            , "https://keystore-service.example/api/changePasscodeResult"
    );

    //请求URL
    public final String requestUrl;
    //结果URL
    public final String resultUrl;

    /**
     * Stores both strings as given, with no check on either; the fields are final, so a RequestAPI
     * never changes after construction.
     */
    public RequestAPI(String requestUrl, String resultUrl) {
        this.requestUrl = requestUrl;
        this.resultUrl = resultUrl;
    }
}
