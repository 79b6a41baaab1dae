/*
 * A response crosses processes as the error code, the spec code and then the body's Bundle. The
 * no-argument constructor gives codes 0 and 0, which is the success case; the two-int constructor
 * sets both codes.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The answer of an AI capability: its body of results with the error and spec codes. */
public class AIResponse implements Parcelable {
    /** The service could not be reached or did not answer. */
    public static final int ERROR_NO_SERVICE = -1;

    private final AIBody body;

    public AIResponse() {
        body = new AIBody();
    }

    /**
     * AICore passes ERROR_NO_SERVICE for both codes, which gives -1 and -1.
     */
    public AIResponse(int errorCode, int specCode) {
        this();
        body.setErrorCode(errorCode);
        body.setSpecCode(specCode);
    }

    protected AIResponse(Parcel in) {
        // Same order as writeToParcel: error code, spec code, Bundle.
        int errorCode = in.readInt();
        int specCode = in.readInt();
        Bundle bundle = in.readBundle(AIResponse.class.getClassLoader());
        // A null bundle is replaced by an empty one, so the body never holds a null Bundle.
        body = new AIBody(bundle != null ? bundle : new Bundle(), errorCode, specCode);
    }

    public AIBody getBody() {
        return body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(body.getErrorCode());
        dest.writeInt(body.getSpecCode());
        dest.writeBundle(body.getBundle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AIResponse> CREATOR = new Creator<AIResponse>() {
        @Override
        public AIResponse createFromParcel(Parcel in) {
            return new AIResponse(in);
        }

        @Override
        public AIResponse[] newArray(int size) {
            return new AIResponse[size];
        }
    };
}
