/*
 * Wraps a Bundle of typed values that travels in requests and responses, plus two int codes that
 * only AIResponse's parcel carries. AIRequest's parcel drops the codes, so a received request
 * starts with both set to 0. Callbacks travel as binders inside the same Bundle.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.xiaomi.taiyi.sdk.transfer.core.IAICallback;

/**
 * The values of an AI request or response, in a Bundle; a response also carries its error code
 * (0: the call ran) and spec code (0: the capability did what was asked).
 */
public class AIBody {
    private static final String KEY_CALLBACK = "callback";

    /**
     * Shared with AIRequest and AIResponse through getBundle, which write it straight into their
     * parcels.
     */
    private final Bundle bundle;
    private int errorCode;
    private int specCode;

    public AIBody() {
        this(new Bundle(), 0, 0);
    }

    AIBody(Bundle bundle, int errorCode, int specCode) {
        this.bundle = bundle;
        this.errorCode = errorCode;
        this.specCode = specCode;
    }

    Bundle getBundle() {
        return bundle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSpecCode() {
        return specCode;
    }

    public void setSpecCode(int specCode) {
        this.specCode = specCode;
    }

    public void putBitmap(String key, Bitmap value) {
        bundle.putParcelable(key, value);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }

    /** Responses the service sends while working on the request go to callback. */
    public void putCallback(AICallback callback) {
        // The Stub is a Binder, so it can travel in the Bundle. In another process the service
        // receives a proxy, and its calls reach callback on a binder thread of this process.
        bundle.putBinder(KEY_CALLBACK, new IAICallback.Stub() {
            @Override
            public void onResponse(AIResponse response) {
                callback.onResponse(response);
            }
        });
    }

    /** The callback the request carries, or null. */
    public IAICallback getCallback() {
        IBinder binder = bundle.getBinder(KEY_CALLBACK);
        // asInterface gives back the local Stub when the request never left the process.
        return binder == null ? null : IAICallback.Stub.asInterface(binder);
    }

    public Bitmap getBitmap(String key) {
        // The typed getParcelable returns null for a missing key or for a value of another class.
        return bundle.getParcelable(key, Bitmap.class);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return bundle.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return bundle.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return bundle.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public <T> T getParcelable(String key, Class<T> clazz, T defaultValue) {
        // The Bundle unparcels lazily, so the class loader of clazz is set before the read;
        // without it, classes outside the framework could not be found.
        bundle.setClassLoader(clazz.getClassLoader());
        T value = bundle.getParcelable(key, clazz);
        // A missing key, a null value or a value of another class all give defaultValue.
        return value != null ? value : defaultValue;
    }

    /** Told of each response the service sends for a request. */
    public interface AICallback {
        void onResponse(AIResponse response);
    }
}
