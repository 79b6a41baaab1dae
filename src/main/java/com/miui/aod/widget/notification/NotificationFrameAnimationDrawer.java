/*
 * Plays a frame-by-frame animation from an array of drawable resources, decoding bitmaps on a
 * background HandlerThread and drawing them on whichever thread calls onAnimationDraw. DecodeTask
 * decodes one frame per run, puts it into a bounded queue and reposts itself. onAnimationDraw
 * takes a new frame from that queue once per frame interval and draws the current frame stretched
 * over the canvas. Frames that leave the screen go into a small reuse queue so later decodes can
 * write into their memory. setFrameArray must come before startAnimation, and release stops the
 * thread and recycles every bitmap still held.
 */
package com.miui.aod.widget.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.miui.aod.widget.NotificationAnimationView;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class NotificationFrameAnimationDrawer implements NotificationAnimationView.AnimationDrawer {

    private static final String TAG = "NotificationFrameAnimationDrawer";
    private final Context mContext;
    private final Paint mPaint;
    private final Matrix mMatrix;
    private int[] mResArray;
    private boolean mRepeatMode;
    private NotificationAnimationView.AnimationDrawer.AnimationStateListener mListener;
    /**
     * Decoded frames waiting to be shown, in order; with capacity 4, DecodeTask's put blocks once
     * it is four frames ahead of drawing.
     */
    private final BlockingQueue<BitmapInfo> mBitmapQueue = new ArrayBlockingQueue<>(4);
    /**
     * Bitmaps already shown, kept as decode targets for reuse; when both slots are full, a newly
     * displaced bitmap is recycled instead.
     */
    private final Queue<Bitmap> mRecycleBitmapQueue =
            new ArrayBlockingQueue<>(2, true);
    private DecodeTask mDecodeTask;
    private BitmapInfo mDrawingBitmapInfo;
    /**
     * Guards mDecodeHandler, which the decode thread reads when reposting while startAnimation and
     * release replace or null it.
     */
    private final Object mHandlerLock = new Object();
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final int mFrameInterval = 31; // 每一帧的间隔时间

    /**
     * Timestamp in nanoseconds of the last frame swap; -1 makes the next draw take a frame at
     * once.
     */
    private long mLastFrameTime = -1; // 上次动画绘制时间

    public NotificationFrameAnimationDrawer(Context context) {
        mContext = context;
        mPaint = new Paint();
        mMatrix = new Matrix();
    }

    @Override
    public long getDuration() {
        // Length of one pass in milliseconds: 10 frames at 31 ms give 310; 0 until a frame array
        // is set.
        return mResArray != null ? (long) mResArray.length * mFrameInterval : 0;
    }

    @Override
    public void setRepeatMode(boolean repeatMode) {
        mRepeatMode = repeatMode;
    }

    public void setFrameArray(int[] frameArray) {
        mResArray = frameArray;
    }

    @Override
    public void setAnimationListener(NotificationAnimationView.AnimationDrawer.AnimationStateListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onAnimationDraw(Canvas canvas, long curTimeNs) {
        boolean draw = true;
        // Only peeks, so when the interval has not passed the queued frame stays for a later draw.
        BitmapInfo bitmapInfo = mBitmapQueue.peek();
        // With nothing decoded yet the draw does nothing and still returns true, so drawing goes
        // on until the first frame arrives.
        if (bitmapInfo != null) {
            if (mLastFrameTime == -1) {
                dequeueBitmap(bitmapInfo, curTimeNs);
            } else {
                long diffNs = curTimeNs - mLastFrameTime;
                // The 31 ms interval in nanoseconds, to compare with curTimeNs; at most one swap
                // happens per draw, so slow draws slow the animation rather than skip frames.
                if (diffNs >= mFrameInterval * 1000 * 1000) {
                    dequeueBitmap(bitmapInfo, curTimeNs);
                }
            }
            drawBitmap(canvas, mDrawingBitmapInfo.mBitmap, mPaint, mMatrix);
            // Once the last frame is showing without repeat, the listener is told and false is
            // returned to stop drawing.
            if (mDrawingBitmapInfo.isEnd) {
                if (mListener != null && !mRepeatMode) {
                    mListener.onAnimationEnd();
                }
            }
            if (!mRepeatMode && mDrawingBitmapInfo.isEnd) {
                draw = false;
            }
        }
        return draw;
    }

    private void dequeueBitmap(BitmapInfo bitmapInfo, long curTimeNs) {
        // The frame being replaced goes to the reuse queue first; if offer fails because two are
        // already held, it is recycled.
        if (mDrawingBitmapInfo != null) {
            try {
                // 回收Bitmap
                if (!mRecycleBitmapQueue.offer(mDrawingBitmapInfo.mBitmap)) {
                    mDrawingBitmapInfo.mBitmap.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, "error...", e);
            }
        }
        mDrawingBitmapInfo = bitmapInfo;
        // Removing the head frees a queue slot, which unblocks a DecodeTask waiting in put.
        mBitmapQueue.poll();
        mLastFrameTime = curTimeNs;
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, Paint paint, Matrix matrix) {
        if (canvas == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        matrix.reset();
        int width = bitmap.getWidth();
        int canvasWidth = canvas.getWidth();
        int height = bitmap.getHeight();
        int canvasHeight = canvas.getHeight();
        // Centre the bitmap, then scale about the canvas centre so it fills the canvas: a 500x250
        // bitmap on a 1000x1000 canvas gets dx 250, dy 375, sx 2, sy 4.
        float dx = Math.round((canvasWidth - width) * 0.5f);
        float dy = Math.round((canvasHeight - height) * 0.5f);
        float sx = (canvasWidth * 1.0f) / width;
        float sy = (canvasHeight * 1.0f) / height;
        matrix.postTranslate(dx, dy);
        matrix.postScale(sx, sy, canvasWidth / 2f, canvasHeight / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Restarts playback from the first frame: the old task is flagged to stop and its pending post
     * removed, queued frames are dropped, and a new task is posted on the decode thread. Does
     * nothing until setFrameArray has supplied frames.
     */
    public void startAnimation() {
        if (mResArray == null) {
            return;
        }
        mLastFrameTime = -1;
        if (mDecodeTask != null) {
            mDecodeTask.setDecoding(false);
            synchronized (mHandlerLock) {
                if (mDecodeHandler != null) {
                    mDecodeHandler.removeCallbacks(mDecodeTask);
                }
            }
        }
        // Cleared before the new task posts, so no frame from the earlier run is shown.
        mBitmapQueue.clear();
        prepareDecodeThread();
        mDecodeTask = new DecodeTask(mResArray, 0);
        mDecodeTask.setDecoding(true);
        mDecodeHandler.post(mDecodeTask);
    }

    /**
     * Creates the decode thread and its handler only if absent; both stay until release, after
     * which the next start builds them again.
     */
    private void prepareDecodeThread() {
        if (mDecodeThread == null) {
            mDecodeThread = new HandlerThread("aod_frame_animation");
            mDecodeThread.start();
        }
        synchronized (mHandlerLock) {
            if (mDecodeHandler == null) {
                mDecodeHandler = new Handler(mDecodeThread.getLooper());
            }
        }
    }

    @Override
    public void release() {
        if (mDecodeTask != null) {
            mDecodeTask.setDecoding(false);
            mDecodeTask = null;
        }
        synchronized (mHandlerLock) {
            if (mDecodeHandler != null) {
                mDecodeHandler.removeCallbacksAndMessages(null);
                mDecodeHandler = null;
            }
        }
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
        }
        if (!mBitmapQueue.isEmpty()) {
            BitmapInfo bitmapInfo;
            while ((bitmapInfo = mBitmapQueue.poll()) != null) {
                if (bitmapInfo.mBitmap != null && !bitmapInfo.mBitmap.isRecycled()) {
                    bitmapInfo.mBitmap.recycle();
                }
            }
        }
        if (!mRecycleBitmapQueue.isEmpty()) {
            Bitmap bitmap;
            while ((bitmap = mRecycleBitmapQueue.poll()) != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (mDrawingBitmapInfo != null && mDrawingBitmapInfo.mBitmap != null && !mDrawingBitmapInfo.mBitmap.isRecycled()) {
            mDrawingBitmapInfo.mBitmap.recycle();
        }
        setAnimationListener(null);
    }

    private Bitmap decodeBitmap(int resId) {
        try {
            Bitmap bitmap = null;
            // Reuse only once two bitmaps are held, taking the older one, so the bitmap most
            // recently taken off screen is not the decode target.
            if (mRecycleBitmapQueue.size() >= 2) {
                bitmap = mRecycleBitmapQueue.poll();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A mutable result is needed for later reuse as inBitmap; inSampleSize 2 halves each
            // dimension, and drawBitmap scales the frame back up to the canvas.
            options.inMutable = true;
            options.inSampleSize = 2;
            options.inBitmap = bitmap;
            return BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        } catch (Exception e) {
            Log.e(TAG, "error...", e);
        }
        return null;
    }

    private static class BitmapInfo {
        /**
         * True only for the last index of the array; onAnimationDraw uses it to detect the end.
         */
        private final boolean isEnd;
        private final Bitmap mBitmap;

        public BitmapInfo(Bitmap bitmap, int resId, boolean isEnd) {
            mBitmap = bitmap;
            this.isEnd = isEnd;
        }
    }

    /**
     * Decodes one frame per run and reposts itself through the handler, so removeCallbacks or
     * setDecoding(false) can stop it between frames.
     */
    private class DecodeTask implements Runnable {

        /**
         * Volatile because other threads clear it while the decode thread reads it in
         * shouldFinish.
         */
        private volatile boolean mDecoding = false;
        private final int[] mAnimRes;
        private int mCurrentPosition = 0;

        private DecodeTask(int[] animRes, int position) {
            mAnimRes = animRes;
            // The start position wraps into the array; startAnimation passes 0.
            mCurrentPosition = position % mAnimRes.length;
        }

        private void setDecoding(boolean decoding) {
            mDecoding = decoding;
        }

        private boolean shouldFinish() {
            // Stops on an empty array, a cleared flag, or a position past the last frame, which in
            // repeat mode never holds after run because the position wraps.
            return mAnimRes.length == 0 || !mDecoding || mCurrentPosition >= mAnimRes.length;
        }

        @Override
        public void run() {
            if (shouldFinish()) {
                setDecoding(false);
                return;
            }

            int resId = mAnimRes[mCurrentPosition];
            Bitmap bitmap = decodeBitmap(resId);

            // With 10 frames, index 9 is marked as the end frame.
            boolean isEnd = mCurrentPosition >= mAnimRes.length - 1;
            try {
                if (bitmap == null) {
                    // A null decode is routed to the catch, so the position is not advanced and
                    // the same frame is tried again on the next run.
                    throw new NullPointerException("bitmap is null");
                }
                bitmap.prepareToDraw();
                // put blocks while four frames are queued, holding the decode thread until
                // onAnimationDraw takes one.
                mBitmapQueue.put(new BitmapInfo(bitmap, mCurrentPosition, isEnd));
                mCurrentPosition++;
            } catch (Exception e) {
                Log.e(TAG, "error...", e);
            }

            // Repeat mode wraps to the first frame, so decoding never ends; without it the
            // position passes the end and the next check stops the task.
            if (mRepeatMode && mCurrentPosition >= mAnimRes.length) {
                mCurrentPosition = 0;
            }

            if (shouldFinish()) {
                setDecoding(false);
                return;
            }

            // Reposts only while a handler exists; release nulls it under the same lock, which
            // ends the chain.
            synchronized (mHandlerLock) {
                if (mDecodeHandler != null) {
                    mDecodeHandler.post(this);
                }
            }
        }
    }
}
