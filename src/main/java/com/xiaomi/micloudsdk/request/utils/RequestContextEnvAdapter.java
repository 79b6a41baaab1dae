/*
 * Lets a RequestContext environment serve where a Request environment is expected;
 * RequestEnvAdapter does the reverse.
 */
package com.xiaomi.micloudsdk.request.utils;

import com.xiaomi.micloudsdk.data.IAuthToken;
import com.xiaomi.micloudsdk.request.Request;
import com.xiaomi.micloudsdk.request.RequestContext;

/**
 * Exposes a RequestContext.RequestEnv as a Request.RequestEnv by forwarding every call
 * to the wrapped environment.
 */
class RequestContextEnvAdapter implements Request.RequestEnv {
    /**
     * No constructor sets this, so same-package code must assign it before any call; until then
     * each method throws NullPointerException.
     */
    RequestContext.RequestEnv env;

    @Override
    public IAuthToken queryAuthToken() {
        // Results pass through unchanged and nothing is cached, so every call reaches the wrapped
        // environment.
        return env.queryAuthToken();
    }

    @Override
    public void invalidateAuthToken() {
        env.invalidateAuthToken();
    }

    @Override
    public String getAccountName() {
        return env.getAccountName();
    }

    @Override
    public String queryEncryptedAccountName() {
        return env.queryEncryptedAccountName();
    }

    @Override
    public String getUserAgent() {
        return env.getUserAgent();
    }
}
