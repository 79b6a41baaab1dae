/*
 * Hosts a MamlView loaded from a local resource path, with an optional thumbnail image added
 * beside it. setLocalResourcePath tears down any previous view, builds and loads a new one, then
 * schedules a wake-locked pause task. fresh resumes the view, requests an update and schedules the
 * pause one second later unless a pause is already pending. Display flags and battery readings are
 * written as numeric scene variables through setVariableState. A "play" request waits until the
 * scene reports its "init" animation state. Detaching from the window releases the view, and a
 * matching configuration change also asks the MamlClock callback to reload.
 */
package com.miui.aod.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.aod.Utils;
import com.miui.aod.components.widget.ITimeUpdate;
import com.miui.aod.util.BatteryController;
import com.miui.aod.util.BatteryStatus;
import com.miui.aod.util.CancelableWakeLockTask;
import com.miui.aod.util.WindowUtils;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.widget.MamlClock;
import com.miui.maml.component.MamlView;

public class MamlViewContainer extends FrameLayout implements MamlView.OnExternCommandListener, ITimeUpdate, BatteryController.BatteryStateChangeCallback {
    /**
     * Built with a wake lock and a main-looper handler. When it fires, it sends "pause" to the
     * scene and then pauses the view. setLocalResourcePath and fresh schedule it, and release
     * removes it.
     */
    private final CancelableWakeLockTask mPauseTask;

    private MamlView mMamlView;
    /**
     * Snapshot of the last configuration seen, so onConfigurationChanged can work out which fields
     * changed.
     */
    private final Configuration mConfiguration = new Configuration();
    private ImageView mThumbnail;
    private MamlClock mAodClockCallback;
    private boolean mForceDisableTouchDispatch;
    /**
     * True only after a successful load. Every call into mMamlView that could reach an unloaded or
     * released scene checks it first, and both reload and release clear it.
     */
    private boolean mIsLoaded;
    /**
     * Set when startAnimation runs before the scene has reported "init", and consumed by onCommand
     * once it does.
     */
    private boolean mPendingAnimation;
    private boolean mHasInitialed;

    public MamlViewContainer(Context context) {
        this(context, null);
    }

    public MamlViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MamlViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The container draws nothing itself; only its children draw.
        setWillNotDraw(true);
        WakeLock wakeLock = WakeLock.wrap(WakeLock.createDrawInner(context, MamlViewContainer.class.getSimpleName()));
        mPauseTask = new CancelableWakeLockTask(() -> {
            executeCommand("pause");
            onPause();
        }, wakeLock, new Handler(Looper.getMainLooper()), MamlViewContainer.class.getSimpleName());
        mForceDisableTouchDispatch = false;
        mIsLoaded = false;
        mHasInitialed = false;
        // Seeds the snapshot, so the first onConfigurationChanged reports only real changes and
        // not every field.
        mConfiguration.updateFrom(getContext().getResources().getConfiguration());
    }

    public void setForceDisableTouchDispatch(boolean forceDisableTouchDispatch) {
        mForceDisableTouchDispatch = forceDisableTouchDispatch;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When forced, every touch is intercepted, so child views never receive touches.
        return mForceDisableTouchDispatch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void handleUpdateTime(boolean force) {
        // The force flag is ignored; every time tick refreshes the scene.
        fresh();
    }

    public void fresh() {
        if (!mIsLoaded) return;
        onResume();

        if (mMamlView.isLoaded()) mMamlView.requestUpdate();
        // A pending pause is kept rather than replaced. For example, after a load schedules a
        // pause at 8000 ms, a tick at 2000 ms leaves it alone, so the scene keeps running until
        // 8000 ms.
        if(!mPauseTask.hasScheduled())
            mPauseTask.execute(1000);
    }

    public void setBg(Bitmap bitmap) {
        // A null bitmap is ignored and the current thumbnail stays.
        if (bitmap == null) return;
        // The thumbnail view is created once, fills the container with FIT_CENTER, and only its
        // bitmap changes later.
        if (mThumbnail == null) {
            mThumbnail = new ImageView(getContext());
            mThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mThumbnail, lp);
        }
        mThumbnail.setImageBitmap(bitmap);
    }

    /**
     * Returns whether the new scene loaded. Both flags are reset before the attempt, so a failed
     * load or a caught exception leaves the container unloaded, with all commands and variables
     * ignored.
     */
    public boolean setLocalResourcePath(Context context, String path, int duration) {
        if (mMamlView != null) {
            mMamlView.onDestory();
        }
        removeView(mMamlView);
        mIsLoaded = false;
        mHasInitialed = false;
        try {
            MamlView.Config config = new MamlView.Config();
            config.path = path;
            config.mode = 3;
            // On a fold device in large-screen mode, the scene is scaled by the container width
            // over the window width. For example, a layout width of 1080 in a 2160-pixel window
            // gives 0.5. In every other case the scale is 1. Layout params must already be set for
            // the first case.
            config.resizeScale = Utils.isFoldDevice() && Utils.inLargeScreen(getContext()) ?
                    (float) getLayoutParams().width / WindowUtils.INSTANCE.getWidthPixel(context) : 1f;
            mMamlView = new MamlView(context, config);

            // The scene neither takes focus nor appears to accessibility services.
            mMamlView.setFocusable(false);
            mMamlView.setFocusableInTouchMode(false);
            mMamlView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (mMamlView.isLoaded()) {
                mIsLoaded = true;
                mMamlView.setCacheSize(5*1024*1024);
                mMamlView.setAutoFinishRoot(true);
                // -1 is MATCH_PARENT, so the scene fills the container in both dimensions.
                addView(mMamlView, -1, -1);
                mMamlView.setOnExternCommandListener(this);
                // pause after at least 5 seconds, capped by the temporary style duration
                duration = Math.max(5000, duration);
                // For example, 2000 ms becomes 5000 ms at the max step. A request of 60000 ms
                // under a cap of 30000 ms ends at 30000 ms.
                duration = (int) Math.min(Utils.getTemporaryStyleDuration(), duration);
                mPauseTask.execute(duration);
            }

            // While attached, this container is registered as a battery callback. Asking the
            // controller to notify again lets the new scene receive battery variables without
            // waiting for the next battery change.
            if (isAttachedToWindow()) {
                BatteryController.getInstance(getContext().getApplicationContext()).notifyBatteryStatusChanged();
            }
            Log.i("MamlViewContainer", "setLocalResourcePath: load " + (mIsLoaded ? "success" : "failed"));
        } catch (Exception exception) {
            Log.e("MamlViewContainer", "setLocalResourcePath exception: ", exception);
        }
        return mIsLoaded;
    }

    /**
     * Writes the value, then calls fresh so the scene redraws and a pause is scheduled. Nothing
     * happens before a load succeeds.
     */
    private void setVariableState(String name, int state) {
        if (!mIsLoaded) return;
        mMamlView.putVariableNumber(name, state);
        fresh();
    }

    public void setPreviewMode(boolean isPreviewMode) {
        setVariableState("preview_mode", isPreviewMode ? 1 : 0);
    }

    public void setBatteryEnable(boolean enable) {
        setVariableState("battery_enable", enable ? 1 : 0);
    }

    public void setNotificationEnable(boolean enable) {
        setVariableState("notification_enable", enable ? 1 : 0);
    }

    public void setLunarCalenderEnable(boolean enable) {
        setVariableState("lunar_calendar_enable", enable ? 1 : 0);
    }

    /**
     * Empty commands, and commands sent while nothing is loaded, are still logged but never reach
     * the scene.
     */
    public void executeCommand(String command) {
        Log.i("MamlViewContainer", "executeCommand: " + command);
        if (mIsLoaded && !TextUtils.isEmpty(command)) {
            mMamlView.onCommand(command);
        }
    }

    /**
     * Only the pair uri "animationState" with command "init" is acted on. It marks the scene ready
     * and plays an animation that startAnimation deferred. The value argument is only logged.
     */
    @Override
    public void onCommand(String uri, Double value, String command) {
        Log.i("MamlViewContainer", "onCommand: " + uri + " " + value + " " + command);
        if ("animationState".equals(uri) && "init".equals(command)) {
            mHasInitialed = true;
            if (mPendingAnimation) {
                mMamlView.onCommand("play");
                mPendingAnimation = false;
            }
        }
    }

    /**
     * Plays now if the scene has initialised; otherwise it sets the pending flag for onCommand to
     * pick up.
     */
    public void startAnimation() {
        if (mHasInitialed) {
            mMamlView.onCommand("play");
            mPendingAnimation = false;
        } else {
            mPendingAnimation = true;
        }
    }

    protected void onResume() {
        if (!mIsLoaded || mMamlView == null) return;
        Log.i("MamlViewContainer", "onResume: ");
        mMamlView.onResume();
    }

    protected void onPause() {
        if (!mIsLoaded || mMamlView == null) return;
        Log.i("MamlViewContainer", "onPause: ");
        mMamlView.onPause();
    }

    /**
     * Destroys the MamlView and cancels a pending pause. After this, fresh, commands and variable
     * updates are ignored until setLocalResourcePath loads again. The view is removed from the hierarchy.
     */
    public void release() {
        Log.i("MamlViewContainer", "release: ");
        mIsLoaded = false;
        mHasInitialed = false;
        // The flags are cleared first, and the pending pause is dropped so it does not fire after
        // the view is gone.
        mPauseTask.remove();
        if (mMamlView != null) {
            // The listener is detached before destroying, so no late "init" reaches this
            // container.
            mMamlView.setOnExternCommandListener(null);
            mMamlView.clearBitmapCache();
            mMamlView.onDestroy();
            removeView(mMamlView);
            mMamlView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BatteryController.getInstance(getContext().getApplicationContext()).addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching destroys the scene, so after reattaching a new setLocalResourcePath is needed
        // to show anything.
        release();
        BatteryController.getInstance(getContext().getApplicationContext()).removeCallback(this);
    }

    @Override
    public void onBatteryLevelChanged(BatteryStatus bs) {
        // Maps charging at level 100 or above to 3, charging below 100 to 1, and not charging to
        // 0. For example, charging at 80 writes battery_state 1 and battery_level 80. Each write
        // calls fresh, so one update refreshes twice.
        if (bs.isCharging()) {
            if (bs.getLevel() >= 100) {
                setVariableState("battery_state", 3);
            } else {
                setVariableState("battery_state", 1);
            }
        } else {
            setVariableState("battery_state", 0);
        }
        setVariableState("battery_level", bs.getLevel());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom stores the new values and returns a bitmask of the changed fields. Only when
        // bit 0x800 is set and a callback exists is the scene released, reloaded by the callback,
        // and sent fresh battery values.
        int diff = mConfiguration.updateFrom(newConfig);
        if ((diff & 0x800) != 0 && mAodClockCallback != null) {
            release();
            mAodClockCallback.reload();
            BatteryController.getInstance(getContext().getApplicationContext()).notifyBatteryStatusChanged();
        }
    }

    /**
     * Without a callback, configuration changes never release or reload the scene.
     */
    public void setCallback(MamlClock callback) {
        mAodClockCallback = callback;
    }
}
