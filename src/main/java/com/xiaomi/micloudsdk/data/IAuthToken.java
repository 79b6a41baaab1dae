/*
 * Defines how an auth token shapes cloud HTTP requests. getBuilderForCloudRequest returns a
 * builder whose methods sign parameters for a method and URI, choose a crypt coder per request
 * URI, add parameters and headers, and report a service token.
 */
package com.xiaomi.micloudsdk.data;

import com.xiaomi.micloudsdk.request.utils.HttpUtils;
import com.xiaomi.micloudsdk.utils.CryptCoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public interface IAuthToken {

    interface HttpRequestBuilder {
        void signParams(HttpUtils.HttpMethod method, String requestUri, ArrayList<BasicNameValuePair> params);

        /**
         * Get crypt coder for request uri.
         */
        CryptCoder getCryptCoder(String requestUri);

        void addParams(ArrayList<BasicNameValuePair> params);

        String getServiceToken();

        void addAdditionalHeaders(List<Header> headers);
    }

    HttpRequestBuilder getBuilderForCloudRequest();
}
