/*
 * Runs a frame-driven animation by handing each vsync timestamp to a pluggable AnimationDrawer.
 * startAnimation takes a wake lock and posts a Choreographer callback. Each callback stores the
 * frame time and invalidates, and onDraw passes the canvas and that time to the drawer. The
 * callback reposts itself while mAnimationRunning stays true. When the drawer reports it is done,
 * or the view is detached, stopAnimation releases the drawer, clears the flag and removes the
 * pending callback.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import com.miui.aod.util.wakelock.WakeLock;

public class NotificationAnimationView extends View {

    private static final String TAG = "NotificationAnimationView";
    private AnimationDrawer mDrawer;
    private WakeLock mWakeLock;
    /**
     * doFrame reads this to decide whether to post the next frame, so clearing it ends the loop.
     */
    private volatile boolean mAnimationRunning;
    private volatile long mFrameTime;
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            NotificationAnimationView.this.dispatchDraw(frameTimeNanos);
            if (mAnimationRunning) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public NotificationAnimationView(Context context) {
        this(context, null);
    }

    public NotificationAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mAnimationRunning = false;
        WakeLock wakeLock = WakeLock.createDrawInner(getContext(), TAG);
        mWakeLock = WakeLock.wrap(wakeLock);
    }


    public void startAnimation() {
        if (mAnimationRunning) {
            return;
        }
        mWakeLock.setMaxAcquireTime(10_000L);
        mWakeLock.acquire(TAG);
        Log.d(TAG, "startAnimation: drawer:" + (mDrawer != null ? mDrawer.toString() : "null"));
        mAnimationRunning = true;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    public void stopAnimation() {
        // Returns only when there is neither a drawer nor a running loop, so a drawer that was set
        // but never started is still released here.
        if (mDrawer == null && !mAnimationRunning) {
            return;
        }
        // The teardown runs through the wake lock's wrapWithLog wrapper, and invalidating after
        // the release makes the next onDraw draw nothing.
        mWakeLock.wrapWithLog(() -> {
            releaseDrawer();
            invalidate();
            mAnimationRunning = false;
            Log.i(TAG, "stopAnimation: release ");
        }, TAG).run();
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }


    /**
     * Overloads View.dispatchDraw(Canvas) rather than overriding it, and only records the time and
     * schedules onDraw.
     */
    private void dispatchDraw(long frameTimeNanos) {
        mFrameTime = frameTimeNanos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawer != null) {
            // The drawer returns false once its animation is over, which stops the loop and
            // releases the drawer from inside the draw pass.
            boolean continueDraw = mDrawer.onAnimationDraw(canvas, mFrameTime);
            if (!continueDraw) {
                Log.i(TAG, "onDraw: finished");
                stopAnimation();
            }
        }
    }


    public void setAnimationDrawer(AnimationDrawer drawer) {
        mDrawer = drawer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }


    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void releaseDrawer() {
        if (mDrawer != null) {
            mDrawer.release();
            mDrawer = null;
        }
    }

    /**
     * onAnimationDraw returns whether drawing should continue, and the default methods do nothing
     * unless an implementation overrides them.
     */
    public interface AnimationDrawer {

        boolean onAnimationDraw(Canvas canvas, long frameTimeNanos);

        long getDuration();

        default void setRepeatMode(boolean repeat) {
        }

        default void setAnimationListener(AnimationStateListener listener) {
        }

        default void release() {
        }

        interface AnimationStateListener {
            default void onAnimationEnd() {
            }
        }
    }
}
