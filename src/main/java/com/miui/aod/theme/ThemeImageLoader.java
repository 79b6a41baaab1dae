/*
 * Loads theme preview images into ImageViews in two stages: one worker thread resolves each URI
 * through OnlineAodViewModel.getThemeImageUri, then a task posted to the main thread passes it to
 * Glide. All three maps are keyed by the view's hashCode, so a new request for the same view
 * cancels the pending resolve and drops any queued set, letting only the latest URL reach the
 * view. Views are held weakly.
 */
package com.miui.aod.theme;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ThemeImageLoader {

    private final Context mContext;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler;
    private final Map<Integer, WeakReference<ImageView>> mViewMap;
    private final Map<Integer, UriLoadTask> mLoadTaskMap;
    private final Map<Integer, ImageSetTask> mTaskMap;

    private static volatile ThemeImageLoader sInstance;

    static ThemeImageLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ThemeImageLoader(context);
                }
            }
        }
        return sInstance;
    }

    private ThemeImageLoader(Context context) {
        mContext = context;
        mTaskMap = new ConcurrentHashMap<>();
        mLoadTaskMap = new ConcurrentHashMap<>();
        mViewMap = new ConcurrentHashMap<>();
        mMainHandler = new Handler(Looper.getMainLooper());
        // A single worker means URI lookups run strictly in submission order.
        mExecutor = Executors.newFixedThreadPool(1);
    }

    void loadImage(ImageView imageView, String url, String consumerId) {
        int key = imageView.hashCode();
        // Removal from both the handler and mTaskMap matters because ImageSetTask.run sets the
        // image only while its key is still in mTaskMap.
        if (mTaskMap.containsKey(key)) {
            ImageSetTask oldTask = mTaskMap.get(key);
            if (oldTask != null) {
                mMainHandler.removeCallbacks(oldTask);
            }
            mTaskMap.remove(key);
        }
        // cancel only flips a flag; a lookup already running still finishes but then posts
        // nothing.
        if (mLoadTaskMap.containsKey(key)) {
            UriLoadTask oldLoadTask = mLoadTaskMap.get(key);
            if (oldLoadTask != null) {
                oldLoadTask.cancel();
            }
            mLoadTaskMap.remove(key);
        }
        mViewMap.put(key, new WeakReference<>(imageView));
        UriLoadTask imageLoadTask = new UriLoadTask(key, url, consumerId);
        mLoadTaskMap.put(key, imageLoadTask);
        mExecutor.submit(imageLoadTask);
    }

    private class ImageSetTask implements Runnable {

        final Integer mKey;
        final String mUri;

        ImageSetTask(Integer key, String imageUri) {
            mKey = key;
            mUri = imageUri;
        }

        @Override
        public void run() {
            // A missing key means the request was superseded or clear ran, so the stale URI is
            // dropped.
            if (mTaskMap.containsKey(mKey)) {
                WeakReference<ImageView> imageViewReference = mViewMap.get(mKey);
                if (imageViewReference != null && imageViewReference.get() != null) {
                    try {
                        Glide.with(mContext).load(Uri.parse(mUri)).into(imageViewReference.get());
                    } catch (Exception ex) {
                        Log.e("ThemeImageLoader", "run: setImageURI ", ex);
                    }
                }
                mTaskMap.remove(mKey);
            }
        }
    }

    /**
     * A resolve still on the worker may post afterwards, but with mViewMap empty it finds no view
     * and sets nothing.
     */
    public void clear() {
        mViewMap.clear();
        mLoadTaskMap.clear();
        mTaskMap.clear();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private class UriLoadTask implements Runnable {

        final String mUrl;
        final String mId;
        final int mKey;
        /**
         * Volatile because cancel runs on the caller's thread while run reads the flag on the
         * worker.
         */
        private volatile boolean mIsCanceled;

        UriLoadTask(int key, String url, String id) {
            mUrl = url;
            mId = id;
            mKey = key;
        }

        public void cancel() {
            mIsCanceled = true;
        }

        @Override
        public void run() {
            String uri = OnlineAodViewModel.getThemeImageUri(mId, mUrl);
            // The flag is checked after the lookup, so a request cancelled mid-lookup is discarded
            // here.
            if (!mIsCanceled && uri != null) {
                ImageSetTask task = new ImageSetTask(mKey, uri);
                mTaskMap.put(mKey, task);
                mMainHandler.post(task);
            } else {
                Log.e("ThemeImageLoader", "UriLoadTask: mIsCanceled " + mIsCanceled + " uri:" + uri);
            }
        }
    }

}
