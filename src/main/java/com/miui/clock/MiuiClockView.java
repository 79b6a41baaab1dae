/*
 * A frame view that owns a MiuiClockController and keeps the host's settings (listeners, blur
 * container, accessibility scale, edit mode, load callback) in fields, so they survive rebuilds.
 * Each init replaces the controller, builds the clock into this view, replays the stored settings
 * and, when attached, starts the new controller's time updates. Window attach and detach are
 * forwarded to the current controller, and mAttached tells init whether to start that controller
 * at once. The static readAppliedClockBean turns the secure setting into a ClockBean.
 */
package com.miui.clock;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;

import java.util.Map;

/**
 * The clock the display and the editor place in their layouts: init builds, through a
 * MiuiClockController, the view of a ClockBean's template for a display type, and the view keeps
 * it current while attached.
 */
public class MiuiClockView extends FrameLayout {
    private static final String TAG = "MiuiClockView";
    /** Secure setting where the editor stores the applied lock-screen template as JSON. */
    public static final String TEMPLATE_SETTING = "constant_template_editor_info";

    /**
     * Controllers inflate with this context, while init(displayType, editor) reads the setting
     * through getContext().
     */
    private Context mContext;
    private MiuiClockController mController;
    private MiuiClockController.MiuiClockInfoListener mClockInfoListener;
    private MiuiClockController.TimeUpdateListener mTimeUpdateListener;
    private Runnable mLoadListener;
    private View mBackgroundBlurContainer;
    /**
     * Mirrors window attachment, so a controller made by init while attached can be started at
     * once.
     */
    private boolean mAttached;
    /**
     * Chooses the display type when setClockBean has to call init, and is passed to every new
     * clock view.
     */
    private boolean mEditor;
    private boolean mIgnoreAccessibilityScale;

    public MiuiClockView(Context context) {
        this(context, null);
    }

    public MiuiClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /** Inflates later clocks with this context (e.g. one with the screenshot's configuration). */
    public void setContext(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Builds the clock of the template the editor applied (Secure constant_template_editor_info,
     * lockscreenInfo.clockInfo); the classic clock when none is stored.
     */
    public MiuiClockView init(int displayType, boolean editor) {
        return init(readAppliedClockBean(getContext()), displayType, editor);
    }

    public MiuiClockView init(ClockBean clockBean, boolean editor) {
        return init(clockBean, editor ? ClockStyleInfo.TYPE_PREVIEW : ClockStyleInfo.TYPE_LOCK_SCREEN, editor);
    }

    public MiuiClockView init(ClockBean clockBean, int displayType, boolean editor) {
        mEditor = editor;
        // The old controller's receiver is unregistered before that controller is dropped;
        // otherwise it would stay registered.
        if (mController != null && mAttached) {
            mController.onDetachedFromWindow();
        }
        mController = new MiuiClockController(mContext, this, clockBean, displayType);
        mController.setMiuiClockInfoListener(mClockInfoListener);
        mController.setTimeUpdateListener(mTimeUpdateListener);
        // build fills this view. With an unknown template it leaves the view empty, and
        // getClockView returns null.
        mController.build();
        applyViewSettings();
        if (mAttached) {
            mController.onAttachedToWindow();
        }
        // The load listener runs after every init, including one that built no clock view.
        if (mLoadListener != null) {
            mLoadListener.run();
        }
        return this;
    }

    /**
     * Replays the stored settings on a fresh clock view. The blur container is passed only when
     * one is stored and the accessibility flag only when it is true; edit mode is always passed.
     */
    private void applyViewSettings() {
        MiuiClockController.IClockView view = mController.getClockView();
        if (view == null) {
            return;
        }
        if (mBackgroundBlurContainer != null) {
            view.setBackgroundBlurContainer(mBackgroundBlurContainer);
        }
        if (mIgnoreAccessibilityScale) {
            view.ignoreAccessibilityScale(true);
        }
        view.setEditMode(mEditor);
    }

    /** The bean of the applied template; a classic clock when there is none or it can't be read. */
    public static ClockBean readAppliedClockBean(Context context) {
        String json = Settings.Secure.getString(context.getContentResolver(), TEMPLATE_SETTING);
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                // Accepts both a root holding lockscreenInfo.clockInfo and a root holding
                // clockInfo directly.
                JsonElement lockscreen = root.has("lockscreenInfo") ? root.get("lockscreenInfo") : root;
                // A lockscreenInfo that is not an object makes getAsJsonObject throw, which is
                // caught below. A missing clockInfo is null and falls through to the default.
                JsonElement clockInfo = lockscreen.getAsJsonObject().get("clockInfo");
                if (clockInfo != null && clockInfo.isJsonObject()) {
                    ClockBean bean = new Gson().fromJson(clockInfo, ClockBean.class);
                    // A bean without a template id is rejected, since createClockStyleInfo would
                    // return null for it.
                    if (bean != null && bean.getTemplateId() != null) {
                        return bean;
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "bad template json", e);
            }
        }
        // The classic clock as a fresh device shows it: the date and week (line 1) over the time (line 2).
        ClockBean classic = new ClockBean("classic");
        classic.setClassicLine1(100);
        classic.setClassicLine2(300);
        return classic;
    }

    public void setClockBean(ClockBean clockBean) {
        // Before any init there is no controller. init then uses the stored editor flag, so the
        // display type is preview in edit mode and lock screen otherwise.
        if (mController == null) {
            init(clockBean, mEditor);
            return;
        }
        mController.setClockBean(clockBean);
        // The controller may have rebuilt the clock view, so the stored settings are replayed on
        // it.
        applyViewSettings();
        if (mLoadListener != null) {
            mLoadListener.run();
        }
    }

    public ClockBean getClockBean() {
        return mController == null ? null : mController.getClockBean();
    }

    public ClockStyleInfo getClockStyleInfo() {
        return mController == null ? null : mController.getClockStyleInfo();
    }

    public MiuiClockController.IClockView getClockView() {
        return mController == null ? null : mController.getClockView();
    }

    public boolean isDualClock() {
        return mController != null && mController.isDualClock();
    }

    public View getIClockView(ClockViewType type) {
        return mController == null ? null : mController.getIClockView(type);
    }

    public void updateTime() {
        if (mController != null) {
            mController.updateTime();
        }
    }

    /**
     * 0 while no clock view is built.
     */
    public int getClockHeight() {
        MiuiClockController.IClockView view = getClockView();
        return view == null ? 0 : view.getClockHeight();
    }

    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette) {
        // Callers without depth information get false.
        setClockPalette(choosePaletteType, textDark, palette, false);
    }

    public float getTopMargin() {
        MiuiClockController.IClockView view = getClockView();
        return view == null ? 0 : view.getTopMargin();
    }

    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.setClockPalette(choosePaletteType, textDark, palette, wallpaperSupportDepth);
        }
    }

    public void setBackgroundBlurContainer(View container) {
        // Stored so that clocks built by later inits or rebuilds get it too.
        mBackgroundBlurContainer = container;
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.setBackgroundBlurContainer(container);
        }
    }

    public View getBackgroundBlurContainer() {
        return mBackgroundBlurContainer;
    }

    public void setTextColorDark(boolean dark) {
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.setTextColorDark(dark);
        }
    }

    /** The info rows (date and the like) are the clock view's text: they take the same dark flag. */
    public void setInfoTextColorDark(boolean dark) {
        setTextColorDark(dark);
    }

    public void setScaleRatio(float ratio) {
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.setScaleRatio(ratio);
        }
    }

    public void setGradientIndex(int index) {
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.setGradientIndex(index);
        }
    }

    public void ignoreAccessibilityScale(boolean ignore) {
        mIgnoreAccessibilityScale = ignore;
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.ignoreAccessibilityScale(ignore);
        }
    }

    public void setEditMode(boolean editMode) {
        mEditor = editMode;
        MiuiClockController.IClockView view = getClockView();
        if (view != null) {
            view.setEditMode(editMode);
        }
    }

    public void setMiuiClockInfoListener(MiuiClockController.MiuiClockInfoListener listener) {
        mClockInfoListener = listener;
        if (mController != null) {
            mController.setMiuiClockInfoListener(listener);
        }
    }

    public void setTimeUpdateListener(MiuiClockController.TimeUpdateListener listener) {
        mTimeUpdateListener = listener;
        if (mController != null) {
            mController.setTimeUpdateListener(listener);
        }
    }

    /** Runs once the clock view is built, at once when it already is. */
    public void setLoadListener(Runnable listener) {
        // Stored for later inits, and also run now when a clock already exists, so a listener set
        // after init still fires once.
        mLoadListener = listener;
        if (listener != null && getClockView() != null) {
            listener.run();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before forwarding, so an init that runs later knows to start its controller.
        mAttached = true;
        if (mController != null) {
            mController.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        if (mController != null) {
            mController.onDetachedFromWindow();
        }
    }
}
