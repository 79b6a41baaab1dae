/*
 * Each subclass names one capability and its level, and every ability in the process shares one
 * AICore through the static holder, so the service is bound once. A caller builds a request with
 * createRequest, fills in its method and body, then passes it to execute. isSupport sends an empty
 * request with the same api and level for authorization.
 */
package com.xiaomi.taiyi.sdk.core;

import android.content.Context;

import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

/**
 * One capability (api) of the AI service at the API level the subclass gives. isSupport asks the
 * service whether it grants the capability; createRequest and execute run one of its methods.
 * Calls block, so they are made off the main thread.
 */
public abstract class AIAbility {
    private static final CoreSingleton CORE = new CoreSingleton();

    protected final String TAG = getClass().getSimpleName();
    protected final Context mContext;
    private final String mApi;

    public AIAbility(Context context, String api) {
        mContext = context;
        mApi = api;
    }

    public abstract int apiLevel();

    public String getApi() {
        return mApi;
    }

    @SuppressWarnings("unchecked")
    private AICore core() {
        // Only the first call in the process uses its context; abilities made later reuse the core
        // built then.
        return ((com.xiaomi.taiyi.sdk.base.utils.SingletonHolder<AICore, Context>) CORE).getInstance(mContext);
    }

    /** Whether the service grants this capability at this level. */
    public boolean isSupport() {
        AIResponse response = core().authorize(createRequest());
        // With no service, both codes are -1, so the result is false.
        return response.getBody().getErrorCode() == 0 && response.getBody().getSpecCode() == 0;
    }

    public AIRequest createRequest() {
        return new AIRequest(mApi, apiLevel());
    }

    public AIResponse execute(AIRequest request) {
        return core().loadSync(request);
    }
}
