/*
 * A request crosses processes as a parcel of the api, level and method, then the body's Bundle;
 * only those four values travel.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A call of an AI capability: its headers (api, level, method) and its body of arguments. */
public class AIRequest implements Parcelable {
    private final AIHeaders headers;
    private final AIBody body;

    public AIRequest(String api, int apiLevel) {
        headers = new AIHeaders(api, apiLevel);
        body = new AIBody();
    }

    protected AIRequest(Parcel in) {
        // Reads in the same order writeToParcel writes, so a change to one side must be made to
        // the other.
        headers = new AIHeaders(in.readString(), in.readInt());
        headers.setMethod(in.readString());
        // The class loader lets the Bundle rebuild the SDK's own Parcelable values.
        Bundle bundle = in.readBundle(AIRequest.class.getClassLoader());
        // A null bundle becomes an empty one, and the error and spec codes restart at 0.
        body = new AIBody(bundle != null ? bundle : new Bundle(), 0, 0);
    }

    public AIHeaders getHeaders() {
        return headers;
    }

    public AIBody getBody() {
        return body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headers.getApi());
        dest.writeInt(headers.getApiLevel());
        dest.writeString(headers.getMethod());
        dest.writeBundle(body.getBundle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AIRequest> CREATOR = new Creator<AIRequest>() {
        @Override
        public AIRequest createFromParcel(Parcel in) {
            return new AIRequest(in);
        }

        @Override
        public AIRequest[] newArray(int size) {
            return new AIRequest[size];
        }
    };
}
