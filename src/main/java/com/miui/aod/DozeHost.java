package com.miui.aod;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.aod.doze.DozeMachine;
import com.miui.aod.doze.DozeService;
import com.miui.aod.util.LooperExecutor;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.widget.AODSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the display's view in the system UI's container: it inflates the AOD view when the
 * display starts, keeps it up to date and answers the doze parts and the system UI's actions
 * about it.
 */
public class DozeHost implements Utils.FingerprintHost {
    private static final String TAG = "DozeHost";

    /** Told when the display asks the system UI to doze or to stop dozing. */
    public interface Callback {
        void onDozingRequested(boolean dozing);
    }

    /** Told when the power-save mode changes. */
    public interface PowerSaveChangeCallback {
        void onPowerSaveChanged(boolean active);
    }

    public final LooperExecutor mainExecutor = new LooperExecutor(Looper.getMainLooper());

    private final Context mContext;
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    private DozeService mService;
    private ViewGroup mContainer;
    private AODView mAodView;
    private WakeLock mDrawWakeLock;
    private boolean mPreDisplayed;
    private boolean mDozing;
    private boolean mGxzwIconShowing;
    private boolean mFingerprintPressed;
    private boolean mSimPinSecure;
    private boolean mNotificationAnimate;
    private boolean mShowWallpaper = true;
    private boolean mKeyguardTransparent;
    private boolean mPendingVisible;
    private float mClockTranslation;
    private final Map<String, Integer> mCommands = new HashMap<>();

    public DozeHost(Context pluginContext) {
        mContext = pluginContext;
    }

    /** True when the AOD view was put on screen by the screen-off animation, before dreaming. */
    public static boolean preDisplayedAod(DozeHost host) {
        return host != null && host.mPreDisplayed;
    }

    public void create() {
        mDrawWakeLock = WakeLock.wrap(WakeLock.createDrawInner(mContext, TAG));
    }

    public void destroy() {
        stopShowing();
        mCallbacks.clear();
        mService = null;
        mContainer = null;
    }

    public void setService(DozeService service) {
        mService = service;
    }

    public DozeService getService() {
        return mService;
    }

    private DozeMachine getMachine() {
        return mService != null ? mService.getDozeMachine() : null;
    }

    public void setContainer(ViewGroup container) {
        if (mContainer != container) {
            mContainer = container;
            mPreDisplayed = false;
        }
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    // ---- the view --------------------------------------------------------------------------

    /** Puts the AOD view in the container (once) and shows the style that settings hold. */
    public void startDozing() {
        mDozing = true;
        if (mContainer == null) {
            Log.w(TAG, "startDozing: no container");
            return;
        }
        if (mAodView == null || mAodView.getParent() != mContainer) {
            inflateAodView(mContainer);
        }
        mAodView.setVisibility(View.VISIBLE);
        mKeyguardTransparent = false;
        mAodView.setAlpha(1f);
        mPendingVisible = false;
    }

    private void inflateAodView(ViewGroup container) {
        container.removeAllViews();
        mAodView = (AODView) LayoutInflater.from(mContext).inflate(R.layout.miui_aod_view, container, false);
        mAodView.setDozeHost(this);
        container.addView(mAodView, 0);
        mAodView.onInflateComplete();
    }

    /** The screen goes dark: the view stays but hides. */
    public void hideAod() {
        if (mAodView != null) {
            mAodView.setVisibility(View.INVISIBLE);
        }
    }

    private void stopShowing() {
        mDozing = false;
        if (mAodView != null) {
            mAodView.releaseResourcesIfNeeded();
            if (mAodView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mAodView.getParent()).removeView(mAodView);
            }
            mAodView = null;
        }
        mPreDisplayed = false;
    }

    /** Once a minute while showing: the time is redrawn and the view moves against burn-in. */
    public void dozeTimeTick() {
        if (mAodView != null && mAodView.getVisibility() == View.VISIBLE) {
            mAodView.handleUpdateView(true, true, false);
        }
    }

    public AODView getAODView() {
        return mAodView;
    }

    public boolean isDozing() {
        return mDozing;
    }

    public boolean isAodVisible() {
        return mAodView != null && mAodView.getVisibility() == View.VISIBLE && !mKeyguardTransparent;
    }

    public void resetPendingVisible() {
        mPendingVisible = false;
    }

    /** A finished move re-applies the current position; only the minute tick (dozeTimeTick) steps it. */
    public void updatePosition() {
        if (mAodView != null) {
            mAodView.getPositionController().updatePosition(
                    mAodView.findViewById(R.id.table_container), false, false, false);
        }
    }

    public void updateClockTypeForChange() {
        if (mAodView != null) {
            mAodView.updateClockType();
        }
    }

    public void setClockViewVisible(boolean visible) {
        if (mAodView != null) {
            mAodView.setClockViewVisible(visible);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mAodView != null) {
            mAodView.updateClockOrientation();
        }
    }

    public void disableShowWallpaper() {
        mShowWallpaper = false;
    }

    public boolean isShowWallpaper() {
        return mShowWallpaper;
    }

    public void printMemInfo() {
        Runtime runtime = Runtime.getRuntime();
        Log.i(TAG, "memory: used=" + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + "K max="
                + runtime.maxMemory() / 1024 + "K");
    }

    /** The top and bottom of the AOD view's content, for the system UI to place its views. */
    public Map getAodViewTopAndBottom() {
        if (mAodView == null) {
            return null;
        }
        Map<String, Object> data = new ArrayMap<>();
        data.putAll(mAodView.getContainerTopAndHeight());
        return data;
    }

    public ViewGroup findNotificationContainer() {
        return mAodView != null ? mAodView.findViewById(R.id.notification_icons) : null;
    }

    public View findFocusNotificationContainer() {
        return mAodView != null ? mAodView.findViewById(R.id.focus_notification_container) : null;
    }

    public boolean hasFocusNotification() {
        View container = findFocusNotificationContainer();
        return container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0;
    }

    // ---- what the system UI tells ---------------------------------------------------------

    /** The screen-off animation puts the AOD view on screen before the dream starts. */
    public void onDoAodAnimation(ViewGroup container, boolean linkageAnim) {
        mContainer = container;
        if (mAodView != null) {
            mAodView.releaseResourcesIfNeeded();
        }
        inflateAodView(container);
        mPreDisplayed = true;
        Log.i(TAG, "onDoAodAnimation: linkage=" + linkageAnim);
    }

    public void updateClockTranslation(Bundle bundle) {
        mClockTranslation = bundle.getFloat("clockTranslation", 0f);
        if (mAodView != null) {
            mAodView.handleUpdateView(true, false, false);
        }
    }

    public float getClockTranslation() {
        return mClockTranslation;
    }

    /** The clock takes colours from the wallpaper: blank means no wallpaper colours. */
    public void updateClockColor(boolean blank, HashMap thumbnailDrawableMap, Map fullImageMap) {
        Log.i(TAG, "updateClockColor: blank=" + blank + " thumbnails="
                + (thumbnailDrawableMap == null ? 0 : thumbnailDrawableMap.size()));
        if (mAodView != null) {
            mAodView.updateClockColor();
        }
    }

    public void onKeyguardTransparent() {
        mKeyguardTransparent = true;
        if (mAodView != null) {
            mAodView.setAlpha(0f);
        }
    }

    public boolean isKeyguardTransparent() {
        return mKeyguardTransparent;
    }

    /** Show (true) or hide (false) the display, e.g. for the fingerprint or a key press. */
    public void fireAodState(boolean show, String reason) {
        Log.i(TAG, "fireAodState: " + show + " reason=" + reason);
        DozeMachine machine = getMachine();
        if (machine != null && machine.getState() != DozeMachine.State.FINISH
                && machine.getState() != DozeMachine.State.UNINITIALIZED) {
            machine.requestState(show ? DozeMachine.State.DOZE_AOD : DozeMachine.State.DOZE);
        } else {
            mPendingVisible = show;
        }
    }

    public void onGxzwIconChanged(boolean show) {
        mGxzwIconShowing = show;
        if (mAodView != null) {
            mAodView.onGxzwIconChanged(show);
        }
    }

    @Override
    public boolean isGxzwIconShowing() {
        return mGxzwIconShowing;
    }

    public void fireFingerprintPressed(boolean pressed, boolean turnScreenOn) {
        mFingerprintPressed = pressed;
        if (pressed && turnScreenOn && mService != null) {
            mService.requestWakeUp();
        }
    }

    public boolean isFingerprintPressed() {
        return mFingerprintPressed;
    }

    /** The display asks the system UI to stop dozing. */
    public void stopDozing() {
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onDozingRequested(false);
        }
    }

    public void setSimPinSecure(boolean secure) {
        mSimPinSecure = secure;
    }

    @Override
    public boolean isSimPinSecure() {
        return mSimPinSecure;
    }

    public void onCommand(String action, int state) {
        mCommands.put(action, state);
        Log.i(TAG, "onCommand: " + action + "=" + state);
    }

    public Integer getCommand(String action) {
        return mCommands.get(action);
    }

    /** The user turned the screen on: the display steps aside. */
    public void screenTurnOn() {
        hideAod();
    }

    public void onScreenTurnOnDelayed(boolean showing) {
        mPendingVisible = showing;
    }

    public void requestDrawWakelock(long duration, String why) {
        if (mDrawWakeLock != null) {
            mDrawWakeLock.setMaxAcquireTime(duration);
            mDrawWakeLock.acquire(why);
        }
    }

    public void notifyKeycodeGoto() {
        Log.i(TAG, "notifyKeycodeGoto");
        if (mAodView != null) {
            mAodView.handleUpdateView(false, false, true);
        }
    }

    public void setNotificationAnimate(boolean animate) {
        mNotificationAnimate = animate;
    }

    /** While a notification animates, the screen keeps drawing. */
    public void fireAnimateState() {
        if (mNotificationAnimate) {
            requestDrawWakelock(1000, "notificationAnimate");
        }
    }

    public boolean isFullAod() {
        return AODSettings.needFullAod();
    }

    /** The platform's ambient display is held off while the display is switched off. */
    public void updateSuppressAmbientDisplay() {
        PowerManager pm = mContext.getSystemService(PowerManager.class);
        try {
            pm.suppressAmbientDisplay(TAG, !Utils.isAodEnable(mContext));
        } catch (SecurityException e) {
            Log.w(TAG, "updateSuppressAmbientDisplay: " + e.getMessage());
        }
    }

    /** Power save changed: the view drops its animations or gets them back. */
    public void firePowerSaveChanged() {
        if (mAodView != null) {
            mainExecutor.execute(() -> {
                if (mAodView != null) {
                    mAodView.handleUpdateView(false, false, true);
                }
            });
        }
    }
}
