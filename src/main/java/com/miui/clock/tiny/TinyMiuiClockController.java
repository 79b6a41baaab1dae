/*
 * Builds a clock view from a TinyClockBean inside a container and keeps it in step with time, time
 * zone and rotation. The view is inflated from the layout that TinyClockInfo picks for the current
 * rotation, and its root is used through IClockView. onAttachedToWindow and onDetachedFromWindow
 * register and remove time broadcast receivers; for type 1 this is queued through Task, and for
 * type 2 it is skipped. Each broadcast posts a time refresh to mHandler.
 */
package com.miui.clock.tiny;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.utils.Task;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class TinyMiuiClockController {
    private static final String TAG = "TinyMiuiClockController";

    private int mType;
    /**
     * Volatile because registration may run through Task outside the calling thread. It is read
     * once without the lock as a fast exit, then again under the lock.
     */
    private volatile boolean mHasRegisterTimeListener;
    private Context mContext;
    private ViewGroup mContainer;
    private TinyClockBean mClockBean;
    private int mRotation = 0;
    private IClockView mClockView;
    private volatile ITinyMiuiClockViewListener mTinyMiuiClockViewListener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the controller. All view updates triggered by broadcasts run there.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mAddListenerTask = () -> {
        Log.w(TAG, "execute: mAddListenerTask" + this);
        registerTimeListener();
    };

    private final Runnable mRemoveListenerTask = () -> {
        Log.w(TAG, "execute: mRemoveListenerTask" + this);
        removeTimeListener();
    };
    private BroadcastReceiver mTimezoneChangeReceiver;
    private BroadcastReceiver mUpdateTimeReceiver;

    private final Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeUnchecked();
        }
    };

    public TinyMiuiClockController(Context context, ViewGroup container, TinyClockBean clockBean, int type, int rotation) {
        this.mContext = context;
        this.mContainer = container;
        this.mType = type;
        setRotation(rotation);
        this.mClockBean = clockBean;
    }

    public int getType() {
        return mType;
    }

    public void build() {
        if (mClockBean != null) {
            addClockView(mClockBean);
        }
    }

    public void updateTime() {
        if (mClockView != null) {
            mClockView.updateTime();
        }
    }

    public Calendar getClockCalendar() {
        return mClockView != null ? mClockView.getClockCalendar() : null;
    }

    public void refreshClockView() {
        addClockView(mClockBean);
    }

    /**
     * The layout root must implement IClockView; otherwise the cast throws ClassCastException. The
     * view is inflated with attachToRoot false and then added, so the container ends up holding
     * exactly this one view.
     */
    private void addClockView(TinyClockBean clockBean) {
        mContainer.removeAllViews();
        TinyClockInfo clockInfo = TinyClockInfo.convertInfoFromClockBean(clockBean, mType);
        clockInfo.setRotation(mRotation);
        View clockView = LayoutInflater.from(mContext).inflate(clockInfo.getLayoutId(mRotation), mContainer, false);
        mClockView = (IClockView) clockView;
        if (mClockView != null) {
            mClockView.setClockStyleInfo(clockInfo);
        }
        mContainer.addView(clockView);
        Log.d(TAG, "addClockView: clockInfo = " + clockInfo);
    }

    public View getIClockView(TinyClockViewType type) {
        return mClockView != null ? mClockView.getIClockView(type) : null;
    }

    public TinyClockBean getClockBean(){
        return mClockBean;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public int getMarginAOD() {
        return mClockView != null ? mClockView.getMarginAOD() : 0;
    }

    public TinyClockInfo getClockStyleInfo(){
        return mClockView != null ? mClockView.getClockStyleInfo() : null;
    }

    public void onAttachedToWindow(int rotation) {
        // Only even rotation values that differ from the current one rebuild the view. For
        // example, the controller holds 0 and attaches with 2: the view is rebuilt, while 1 or 3
        // are ignored here.
        if (rotation % 2 == 0 && rotation != mRotation) {
            setRotation(rotation);
            changeRotation(mRotation);
        }
        if (getType() != 2) {
            // For type 1, a removal still waiting in Task is dropped before the add is queued. A
            // fast detach then attach therefore ends registered.
            if (isAODType()) {
                Task.Companion.removeBgTask(mRemoveListenerTask);
                Task.Companion.postBgTask(mAddListenerTask);
            } else {
                mAddListenerTask.run();
            }
        }
        // Refreshes right away, because ACTION_TIME_TICK only arrives once a minute and the clock
        // would show stale time until then.
        updateTimeUnchecked();
        Log.d(TAG, "onAttachedToWindow: " + this + " ClockBean = " + mClockBean + " rotation = " + mRotation);
    }

    private void updateTimeUnchecked() {
        if (mClockView != null) {
            mClockView.updateTimeZone(TimeZone.getDefault().getID());
            mClockView.updateTime();
        }
    }

    public boolean isAODType() {
        return mType == 1;
    }

    public void onDetachedFromWindow() {
        if (getType() != 2) {
            if (isAODType()) {
                Task.Companion.removeBgTask(mAddListenerTask);
                Task.Companion.postBgTask(mRemoveListenerTask);
            } else {
                mRemoveListenerTask.run();
            }
        }
        Log.d(TAG, "onDetachedFromWindow: " + this + " ClockBean = " + mClockBean + " rotation = " + mRotation);
    }

    private void registerTimeListener() {
        if (mHasRegisterTimeListener) {
            return;
        }

        // Under the lock, two queued or direct calls cannot both register the same receivers.
        synchronized (this) {
            if (mHasRegisterTimeListener) {
                Log.i(TAG, "registerTimeListener, has register return");
                return;
            }

            Log.i(TAG, "registerTimeListener, this = " + (mClockBean != null ? mClockBean : " clockBean=null"));

            mHasRegisterTimeListener = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            if (null == mTimezoneChangeReceiver) {
                mTimezoneChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A post that arrives after removeTimeListener has run is ignored,
                                // so a detached clock is not refreshed by a late time zone
                                // broadcast.
                                if (!mHasRegisterTimeListener) {
                                    return;
                                }

                                updateTimeUnchecked();
                            }
                        });
                    }
                };
            }
            Log.d(TAG, "register " + mTimezoneChangeReceiver);

            mContext.registerReceiver(mTimezoneChangeReceiver, filter);

            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(Intent.ACTION_TIME_TICK);
            filter1.addAction(Intent.ACTION_TIME_CHANGED);
            if (null == mUpdateTimeReceiver) {
                mUpdateTimeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        mHandler.post(mUpdateTimeRunnable);
                    }
                };
            }
            mContext.registerReceiver(mUpdateTimeReceiver, filter1);
        }
    }

    /**
     * Takes the same lock as registerTimeListener, so register and remove cannot interleave. After
     * removal, both receivers are null and are built again on the next registration.
     */
    private void removeTimeListener() {
        synchronized (this) {
            if (!mHasRegisterTimeListener) {
                return;
            }

            mHasRegisterTimeListener = false;
            try {
                if (null != mTimezoneChangeReceiver) {
                    Log.d(TAG, "unregisterReceiver " + mTimezoneChangeReceiver);
                    mContext.unregisterReceiver(mTimezoneChangeReceiver);
                    mTimezoneChangeReceiver = null;
                }

                if (null != mUpdateTimeReceiver) {
                    mContext.unregisterReceiver(mUpdateTimeReceiver);
                    mUpdateTimeReceiver = null;
                    Log.d(TAG, "unregisterReceiver " + mTimezoneChangeReceiver);
                }

            } catch (IllegalArgumentException e) {
                Log.e(TAG, "removeTimeListener exception activityDestroy ?" + e.getMessage(), e);
            }

            // The rotation listener is dropped on each removal, so callers must set it again after
            // the next attach.
            mTinyMiuiClockViewListener = null;
            Log.i(TAG, "removeTimeListener, this = " + (mClockBean != null ? mClockBean : " clockBean=null"));
        }
    }

    public void setBatteryColor(int color) {
        if (mClockView != null) {
            mClockView.setBatteryColor(color);
        }
    }

    public void setBatteryLevel(int level) {
        if (mClockView != null) {
            mClockView.setBatteryLevel(level);
        }
    }

    /**
     * Does nothing until build has created a view and a bean exists. The current view's style info
     * is reused so its settings carry over; converting the bean again is only the fallback.
     * Afterwards, the listener hears the new rotation.
     */
    public void changeRotation(int rotation) {
        if (mClockView == null || mClockBean == null) {
            return;
        }
        mContainer.removeAllViews();
        setRotation(rotation);
        TinyClockInfo clockInfo;
        if (mClockView.getClockStyleInfo() != null) {
            clockInfo = mClockView.getClockStyleInfo();
        } else {
            clockInfo = TinyClockInfo.convertInfoFromClockBean(mClockBean, mType);
        }
        if (clockInfo == null) {
            Log.e(TAG, "covert info error");
            return;
        }
        clockInfo.setRotation(rotation);
        View clockView = LayoutInflater.from(mContext).inflate(clockInfo.getLayoutId(rotation), mContainer, false);
        mClockView = (IClockView) clockView;
        if (mClockView != null) {
            mClockView.setClockStyleInfo(clockInfo);
        }

        mContainer.addView(clockView);
        if (mTinyMiuiClockViewListener != null) {
            mTinyMiuiClockViewListener.onRotateChange(mRotation);
        }

        Log.d(TAG, mClockView.getClockStyleInfo().getTemplateId() + " clock view rotation changed to " + rotation
                + " info=[" + clockInfo + "]");
    }

    public void setTinyMiuiClockViewListener(ITinyMiuiClockViewListener tinyMiuiClockViewListener) {
        this.mTinyMiuiClockViewListener = tinyMiuiClockViewListener;
    }

    public interface IClockView {
        View getIClockView(TinyClockViewType type);

        void setBatteryLevel(int level);

        void setBatteryColor(int color);

        void updateTimeZone(String id);

        void updateTime();

        Calendar getClockCalendar();

        int getMarginAOD();

        TinyClockInfo getClockStyleInfo();

        void setClockStyleInfo(TinyClockInfo clockInfo);

        default void toLinkageAodState() {
            // do nothing
        }
    }
}
