/*
 * Hosts one TinyMiuiClockController and passes data calls, window attach and detach, and rotation
 * to it. init must run before the clock shows anything; without a controller, most calls log,
 * return null, 0 or Color.WHITE, or do nothing. The view's attached state is tracked, so a
 * controller created while attached is attached at once. A display density change rebuilds the
 * clock view.
 */
package com.miui.clock.tiny;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.utils.ContextUtils;
import com.miui.clock.tiny.utils.DeviceConfig;

import miuix.pickerwidget.date.Calendar;

public class TinyMiuiClockView extends FrameLayout {
    private static final String TAG = "TinyMiuiClockView";
    private boolean mIsAttachedToWindow;
    private Context mContext;
    private TinyMiuiClockController mController;
    /**
     * A private copy of the configuration, so updateFrom can report which fields changed on each
     * onConfigurationChanged.
     */
    private Configuration currentConfiguration;

    public TinyMiuiClockView(@NonNull Context context) {
        this(context, null);
    }

    public TinyMiuiClockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        currentConfiguration = new Configuration();
        currentConfiguration.setTo(getResources().getConfiguration());
    }

    public void setGlobalContext(Context context) {
        if (context != null)
            ContextUtils.sGlobalContext = context;
    }

    public TinyMiuiClockView init(TinyClockBean clockBean, int type) {

        // Type 2 always uses rotation 0; other types take the rotation from DeviceConfig.
        int rotation = type != 2 ? DeviceConfig.getRotationInCutout(mContext) : 0;

        return createMiuiClockController(clockBean, type, rotation);
    }

    public void changeRotation(int rotation) {
        if (mController != null) {
            // Only an even rotation different from the current one is passed on. For example, 0 to
            // 2 rebuilds the view; 0 to 1 is ignored.
            if (mController.getRotation() != rotation && rotation % 2 == 0) {
                Log.d(TAG, "change rotation from " + mController.getRotation() + " to " + rotation);
                mController.changeRotation(rotation);
            }
        }
    }

    public void setBatteryColor(int anInt) {
        Log.d(TAG + "DEBUG", "TinyMiuiClockView.setBatteryColor()");
        if (mController != null) {
            mController.setBatteryColor(anInt);
        } else {
            Log.d(TAG, "TinyMiuiClockController is null, set battery color failed.");
        }
    }

    public void setBatteryLevel(int level) {
        // Levels outside 0 to 100 inclusive are rejected, so 101 or -1 only logs.
        if (mController != null && level >= 0 && level <= 100) {
            mController.setBatteryLevel(level);
        } else {
            Log.d(TAG, "set battery level failed.");
        }

    }

    public void updateTime() {
        Log.d(TAG + "DEBUG", "TinyMiuiClockView.updateTime()");
        if (mController != null) {
            mController.updateTime();
        }
    }

    public Calendar getClockCalendar() {
        return mController != null ? mController.getClockCalendar() : null;
    }

    private TinyMiuiClockView createMiuiClockController(TinyClockBean clockBean, int type, int rotation) {
        // While attached, the old controller must unregister its receivers before it is replaced.
        // When not attached, it already did so in onDetachedFromWindow.
        if (mController != null && mIsAttachedToWindow) {
            mController.onDetachedFromWindow();
            mController = null;
        }
        mController = new TinyMiuiClockController(mContext, this, clockBean, type, rotation);
        mController.build();
        if (mIsAttachedToWindow) {
            // Covers init being called after the view is already on screen; otherwise the attach
            // happens later in onAttachedToWindow.
            mController.onAttachedToWindow(rotation);
        }
        return this;
    }

    public int getMarginAOD() {
        Log.d(TAG + "DEBUG", "TinyMiuiClockView.getMarginAOD()");
        return mController != null ? mController.getMarginAOD() : 0;
    }

    public void setTinyMiuiClockViewListener(ITinyMiuiClockViewListener tinyMiuiClockViewListener) {
        // Ignored before init and for type 2, so it must be called after init to take effect.
        if (mController == null || mController.getType() == 2) return;
        mController.setTinyMiuiClockViewListener(tinyMiuiClockViewListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set even without a controller, so a later init knows to attach the new
        // controller.
        mIsAttachedToWindow = true;
        // Type 2 controllers are never attached or detached, so they register no receivers and get
        // no time refresh on attach.
        if (mController == null || mController.getType() == 2) return;
        mController.onAttachedToWindow(mController.getRotation());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttachedToWindow = false;
        if (mController == null || mController.getType() == 2) return;
        mController.onDetachedFromWindow();
    }

    public View getIClockView(TinyClockViewType viewType) {
        return mController != null ? mController.getIClockView(viewType) : null;
    }

    public @interface TinyClockRotation {
    }

    public int getPrimaryColor() {
        if (mController != null) {
            TinyClockInfo info = mController.getClockStyleInfo();
            return info != null ? info.getPrimaryColor() : Color.WHITE;
        }
        return Color.WHITE;
    }

    public TinyClockBean getClockBean(){
        if (mController != null) {
            return mController.getClockBean();
        }
        return null;
    }

    public int getBlendColor() {
        if (mController != null) {
            TinyClockInfo info = mController.getClockStyleInfo();
            return info != null ? info.getBlendColor() : Color.WHITE;
        }
        return Color.WHITE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom also copies the new values into currentConfiguration, so the next call
        // compares against this one.
        int diff = currentConfiguration.updateFrom(newConfig);
        boolean densityChanged = (diff & ActivityInfo.CONFIG_DENSITY) != 0;

        if (mController != null) {
            // Rebuild the clock view when the display density changes
            Log.d(TAG, "onConfigurationChanged "
                    + "PackageName: " + mContext.getPackageName()
                    + " clock current DisplayMetrics --> " + getResources().getDisplayMetrics().toString()
                    + " rotation: " + mController.getRotation() + " densityChanged " + densityChanged);
            if (densityChanged) {
                // Only a density change rebuilds the view from the bean; other configuration
                // changes only log.
                mController.refreshClockView();
            }
        } else {
            Log.e(TAG, "not init mController" + getClockBean());
        }
    }
}
