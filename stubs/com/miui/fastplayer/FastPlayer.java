// Stand-in for the system video engine com.miui.fastplayer.FastPlayer (a player and renderer, not rebuilt): it
// keeps its data source and state and renders nothing. Metadata and the last frame come from android's
// MediaMetadataRetriever; producing an alpha video reports failure (status -1) through the callback.
package com.miui.fastplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;

public class FastPlayer {
    private final Context mContext;
    private Uri mDataSource;
    private FastPlayerListener mListener;
    private boolean mPlaying;

    public FastPlayer(Context context) {
        mContext = context;
    }

    public void initializeModel(String model) {
    }

    public void addDataSource(Context context, Uri uri, int index) {
        mDataSource = uri;
    }

    public void addShaderSource(Context context, int index, int rawResId) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setSurface(Surface surface, int textureType) {
    }

    public void setSurface(Surface foreground, Surface background, int textureType, Object extra) {
    }

    public void setOpenGLSurfaceVisible(boolean visible, boolean animate) {
    }

    public void setCallback(FastPlayerListener listener) {
        mListener = listener;
    }

    public void set_callback(FastPlayerListener listener) {
        mListener = listener;
    }

    public void start() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void seekto(float speed, long position, int mode) {
    }

    public void release() {
        mPlaying = false;
        mListener = null;
        mDataSource = null;
    }

    public void produceAlphaVideo(String destPath) {
        FastPlayerListener listener = mListener;
        if (listener != null) {
            listener.onCallback(-1, 0, 0L);
        }
    }

    /**
     * A metadata value of the data source as text: keys 18 (width), 19 (height) and 24 (rotation) are android's
     * own keys; 60 is the duration and 50 the capture frame rate. Null when unknown.
     */
    public String extractMetadata(int key, int index) {
        int androidKey;
        switch (key) {
            case 60: androidKey = MediaMetadataRetriever.METADATA_KEY_DURATION; break;
            case 50: androidKey = MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE; break;
            default: androidKey = key;
        }
        if (mDataSource == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, mDataSource);
            return retriever.extractMetadata(androidKey);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /** The last frame of the video at path, or null when it cannot be read. */
    public Bitmap getLastDepthFrame(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeUs = duration == null ? 0 : Long.parseLong(duration) * 1000L;
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /** Player events: (status or mode, second value, time); the answer is ignored. */
    public interface FastPlayerListener {
        int onCallback(int mode, int arg, long time);
    }
}
