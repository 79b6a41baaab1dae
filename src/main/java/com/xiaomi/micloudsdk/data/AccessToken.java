/*
 * Supplies an auth token whose request builder sends the client id and access token as plain
 * request parameters. getBuilderForCloudRequest returns a new anonymous builder on each call, and
 * that builder reads the two fields only when addParams runs, so it sees the field values at that
 * moment. Signing does nothing and the crypt coder returns its input unchanged in both directions.
 * No service token is supplied, and every request gets a fixed Origin header.
 */
package com.xiaomi.micloudsdk.data;

import com.xiaomi.micloudsdk.request.utils.HttpUtils;
import com.xiaomi.micloudsdk.utils.CryptCoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class AccessToken implements IAuthToken {
    private String clientId;
    private String accessToken;

    @Override
    public HttpRequestBuilder getBuilderForCloudRequest() {
        return new HttpRequestBuilder() {
            @Override
            public void signParams(HttpUtils.HttpMethod method, String requestUri, ArrayList<BasicNameValuePair> params) {
            }

            @Override
            public CryptCoder getCryptCoder(String requestUri) {
                CryptCoder coder = new CryptCoder() {
                    @Override
                    public String encrypt(String stringValue) {
                        return stringValue;
                    }

                    @Override
                    public String decrypt(String encryptedBase64) {
                        return encryptedBase64;
                    }
                };
                return coder;
            }

            @Override
            public void addParams(ArrayList<BasicNameValuePair> params) {
                params.add(new BasicNameValuePair("clientId", clientId));
                // The parameter is named "token" while the field is accessToken, so the wire name
                // differs from the Java name.
                params.add(new BasicNameValuePair("token", accessToken));
            }

            @Override
            public String getServiceToken() {
                // Null is returned on every call, whatever the two fields hold.
                return null;
            }

            @Override
            public void addAdditionalHeaders(List<Header> headers) {
                headers.add(new BasicHeader("Origin", "www.vendor.example"));
            }
        };
    }
}
