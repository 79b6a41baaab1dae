/*
 * Reloads the online item list from a content provider each time the lifecycle owner resumes. It
 * publishes two LiveData values: the raw response (agreement flag plus JSON) and the parsed bean
 * list. The provider call runs on an IO thread, and a bundle cached in ThemeUtils replaces the
 * call when present. Results arrive on the main thread, where a response equal to the current one
 * is ignored. observe registers this object on the owner's lifecycle; onDestroy removes the
 * LiveData observers, clears the image loader and unregisters. getThemeImageUri asks the same
 * provider for an image URI on the caller's thread.
 */
package com.miui.aod.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.miui.aod.AODApplication;
import com.miui.aod.theme.beans.OnLineAodBean;
import com.miui.aod.theme.utils.ThemeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * A plain lifecycle observer, not an androidx ViewModel. It loads nothing until observe has
 * registered it with a lifecycle.
 */
public class OnlineAodViewModel implements DefaultLifecycleObserver {
    private static final String TAG = "OnlineAodViewModel";

    private final Context mContext;

    private final MutableLiveData<List<OnLineAodBean>> mAodBeanLiveData;
    private final MutableLiveData<OnLineAodResponse> mResponseLiveData;

    public static OnlineAodViewModel newInstance() {
        return new OnlineAodViewModel();
    }

    private OnlineAodViewModel() {
        mContext = AODApplication.sInstance;
        mAodBeanLiveData = new MutableLiveData<>();
        mResponseLiveData = new MutableLiveData<>();
    }

    /**
     * Must be called for any load to happen. Null observers are skipped, but the lifecycle
     * registration still happens.
     */
    public void observe(LifecycleOwner lifecycleOwner, @Nullable Observer<OnLineAodResponse> responseObserver, @Nullable Observer<List<OnLineAodBean>> aodBeanObserver) {
        lifecycleOwner.getLifecycle().addObserver(this);
        if (responseObserver != null) {
            mResponseLiveData.observe(lifecycleOwner, responseObserver);
        }
        if (aodBeanObserver != null) {
            mAodBeanLiveData.observe(lifecycleOwner, aodBeanObserver);
        }
    }

    private void loadAodBean() {
        Observable.create((ObservableEmitter<OnLineAodResponse> emitter) -> {
            final ContentResolver contentResolver = mContext.getContentResolver();
            Bundle res = null;
            Exception exception = null;
            // With a cached bundle, the provider is not queried. Otherwise the call's result is
            // written to the cache.
            Bundle cache = ThemeUtils.getCachedBundle();
            if (cache == null) {
                try {
                    Log.d(TAG, "loadAodBean, cache bundle is null");
                    res = contentResolver.call(Uri.parse("content://com.android.thememanager.settings_onlinewallpaper_provider"), "getOnlineAODs", null, new Bundle());
                    ThemeUtils.setCachedBundle(res);
                } catch (Exception ex) {
                    exception = ex;
                    Log.e(TAG, "error...", ex);
                }
            } else {
                res = cache;
            }
            // A failed call goes to onError, which only logs, so both LiveData values keep their
            // old values. A null bundle still emits a response with agreement false and null JSON.
            if (exception == null) {
                boolean agreement = false;
                String json = null;
                if (res != null) {
                    agreement = res.getBoolean("UserAgreement_Theme", false);
                    json = res.getString("json_list", null);
                }
                emitter.onNext(new OnLineAodResponse(agreement, json));
            } else {
                emitter.onError(exception);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<OnLineAodResponse>() {
            @Override
            public void onNext(OnLineAodResponse response) {
                OnLineAodResponse value = mResponseLiveData.getValue();
                // An equal response changes neither LiveData. For example, a resume served from
                // the same cached bundle posts nothing new.
                if (value == null || !value.equals(response)) {
                    mResponseLiveData.setValue(response);
                    // Null or empty JSON, and JSON that fails to parse, both publish an empty
                    // list. Observers therefore still get a value on those paths.
                    if (!TextUtils.isEmpty(response.mJson)) {
                        Type type = new TypeToken<List<OnLineAodBean>>() {
                        }.getType();
                        List<OnLineAodBean> onLineAodBeans = null;
                        try {
                            onLineAodBeans = new Gson().fromJson(response.mJson, type);
                            mAodBeanLiveData.setValue(onLineAodBeans);
                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, "error...", e);
                            mAodBeanLiveData.setValue(Collections.emptyList());
                        }
                    } else {
                        mAodBeanLiveData.setValue(Collections.emptyList());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Each resume triggers a new load, served from the cache when a bundle is cached.
        loadAodBean();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Removes only the observers registered with this owner, then clears the shared image
        // loader and unregisters from the lifecycle.
        mResponseLiveData.removeObservers(owner);
        mAodBeanLiveData.removeObservers(owner);
        ThemeImageLoader.getInstance(mContext).clear();
        owner.getLifecycle().removeObserver(this);
    }

    @Nullable
    static String getThemeImageUri(String productUuid, String imageUrl) {
        String uriStr = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("id", productUuid);
            bundle.putString("url", imageUrl);

            Bundle call = AODApplication.sInstance.getContentResolver().call(Uri.parse("content://com.android.thememanager.settings_onlinewallpaper_provider"), "getWallpaperUri", null, bundle);
            if (call != null) {
                uriStr = call.getString("result_uri");
            }
        } catch (Exception exception) {
            Log.e(TAG, "error...", exception);
        }
        Log.v(TAG, "getThemeImageUri: " + productUuid + " " + imageUrl + " " + uriStr);
        return uriStr;
    }

    /**
     * Immutable pair of the agreement flag and the JSON. It is compared by value so unchanged
     * loads can be skipped.
     */
    public static class OnLineAodResponse {
        final boolean mAgreement;
        final String mJson;

        OnLineAodResponse(boolean isAgreement, String json) {
            mAgreement = isAgreement;
            mJson = json;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof OnLineAodResponse)) {
                return false;
            }

            OnLineAodResponse another = (OnLineAodResponse) obj;
            if (mAgreement != another.mAgreement) {
                return false;
            }

            if (mJson == null && another.mJson != null) {
                return false;
            }
            // If this JSON is "a" and the other's is null, "a".equals(null) is false. Two null
            // JSON values are equal.
            return mJson == null || mJson.equals(another.mJson);
        }
    }
}
