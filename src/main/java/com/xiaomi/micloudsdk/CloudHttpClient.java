/*
 * Deprecated subclass of the request-package CloudHttpClient, built by passing null to its parent.
 */
package com.xiaomi.micloudsdk;

@Deprecated
public class CloudHttpClient extends com.xiaomi.micloudsdk.request.CloudHttpClient {
    protected CloudHttpClient() {
        super(null);
    }
}
