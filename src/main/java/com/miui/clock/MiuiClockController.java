/*
 * Turns a ClockBean into a live clock view inside a container the caller supplies.
 * createClockStyleInfo maps the bean's template id, and for some templates the AOD flag of the
 * display type, to a ClockStyleInfo. build then inflates that info's layout, whose root must
 * implement IClockView, and pushes the style, the colour and the time into it. setClockBean keeps
 * the existing view when the new style has the same layout id and rebuilds the view otherwise. The
 * host calls onAttachedToWindow and onDetachedFromWindow to register and drop the time broadcasts;
 * they are posted to the main looper and end in updateTime or updateTimeZone.
 */
package com.miui.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.clock.aesthetics.MiuiAestheticsClockInfo;
import com.miui.clock.aesthetics.MiuiAestheticsSingleClockInfo;
import com.miui.clock.eastern.b.EasternArtBAodInfo;
import com.miui.clock.eastern.b.EasternArtBDataUpperClockInfo;
import com.miui.clock.eastern.b.EasternArtBTimeBelowInfo;
import com.miui.clock.eastern.c.clokcinfo.EasternArtCAodInfo;
import com.miui.clock.eastern.c.clokcinfo.EasternArtCHourInfo;
import com.miui.clock.eastern.c.clokcinfo.EasternArtCMinuteInfo;
import com.miui.clock.eastern.d.EasternArtDAodInfo;
import com.miui.clock.eastern.d.EasternArtDHourInfo;
import com.miui.clock.eastern.d.EasternArtDMinuteInfo;
import com.miui.clock.graffiti.MiuiGraffitiAodClockInfo;
import com.miui.clock.graffiti.MiuiGraffitiClockInfo;
import com.miui.clock.magazine.MiuiMagazineAClockInfo;
import com.miui.clock.magazine.MiuiMagazineBClockInfo;
import com.miui.clock.magazine.MiuiMagazineCClockInfo;
import com.miui.clock.magazine.MiuiMagazineCDateClockInfo;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.MiuiClassicClockInfo;
import com.miui.clock.module.MiuiClassicMaxAodClockInfo;
import com.miui.clock.module.MiuiClassicMaxHourClockInfo;
import com.miui.clock.module.MiuiClassicMaxMinuteClockInfo;
import com.miui.clock.module.MiuiClassicPlusClock2ndInfo;
import com.miui.clock.module.MiuiClassicPlusClockInfo;
import com.miui.clock.module.MiuiClassicPlusSignatureClockInfo;
import com.miui.clock.module.MiuiClassicSignatureClockInfo;
import com.miui.clock.module.MiuiDualClockInfo;
import com.miui.clock.oversize.a.OversizeAHourInfo;
import com.miui.clock.oversize.a.OversizeAMinuteInfo;
import com.miui.clock.oversize.b.OversizeBAodInfo;
import com.miui.clock.oversize.b.OversizeBHourInfo;
import com.miui.clock.oversize.b.OversizeBMinuteInfo;
import com.miui.clock.padexclusive.a.clockinfo.PadExclusiveAClockInfo;
import com.miui.clock.padexclusive.a.clockinfo.PadExclusiveASignatureClockInfo;
import com.miui.clock.padexclusive.b.PadExclusiveBClockInfo;
import com.miui.clock.padexclusive.c.PadExclusiveCHourInfo;
import com.miui.clock.padexclusive.c.PadExclusiveCMinuteInfo;
import com.miui.clock.pets.DepthPetsAodClockInfo;
import com.miui.clock.pets.DepthPetsClockInfo;
import com.miui.clock.pets.DepthPetsSecondaryClockInfo;
import com.miui.clock.rhombus.MiuiRhombusClockBaseInfo;
import com.miui.clock.smartframe.MiuiSmartFrameClockInfo;

import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the clock view of a ClockBean inside its container: picks the template's ClockStyleInfo
 * for the display type, inflates its layout (whose root is the template's IClockView) and keeps the
 * time current through the time broadcasts while attached.
 */
public class MiuiClockController {
    private static final String TAG = "MiuiClockController";

    private final Context mContext;
    private final ViewGroup mContainer;
    /**
     * Replaced by setClockBean; it may be null, and then build shows nothing.
     */
    private ClockBean mClockBean;
    /**
     * Set only by the constructor, so every style info this controller makes uses the same display
     * type.
     */
    private int mDisplayType;
    /**
     * Non-null whenever mClockView is non-null, since build and setClockBean set both together;
     * setClockBean relies on this when it compares layout ids.
     */
    private ClockStyleInfo mClockStyleInfo;
    private IClockView mClockView;
    private MiuiClockInfoListener mClockInfoListener;
    private TimeUpdateListener mTimeUpdateListener;
    /**
     * Keeps repeated attach calls from registering mTimeReceiver twice, and keeps detach from
     * unregistering a receiver that was never registered.
     */
    private boolean mRegistered;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A time-zone change reads the default zone when the posted task runs; tick and
            // time-set broadcasts only redraw. Both go through mHandler, so the view work runs as
            // its own main-thread message after onReceive returns.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                mHandler.post(() -> updateTimeZone(TimeZone.getDefault().getID()));
            } else {
                mHandler.post(MiuiClockController.this::updateTime);
            }
        }
    };

    public MiuiClockController(Context context, ViewGroup container, ClockBean clockBean, int displayType) {
        mContext = context;
        mContainer = container;
        mClockBean = clockBean;
        mDisplayType = displayType;
    }

    /**
     * The style info of a template for a display type; null for a template this library has no
     * clock for.
     */
    public static ClockStyleInfo createClockStyleInfo(ClockBean bean, int type) {
        // A bean without a template id has no clock, and an id not listed below falls to the
        // default case; both give null.
        String id = bean.getTemplateId();
        if (id == null) {
            return null;
        }
        // Only some templates use this flag, to pick a separate AOD info class. For example,
        // "oversize_b" gives OversizeBAodInfo for an AOD type and OversizeBMinuteInfo otherwise,
        // while "oversize_b_hour" gives OversizeBHourInfo for any type.
        boolean aod = ClockStyleInfo.isAODType(type);
        switch (id) {
            case "classic":
                return new MiuiClassicClockInfo(bean, type);
            case "classic_signature":
                return new MiuiClassicSignatureClockInfo(bean, type);
            case "classic_plus":
                return new MiuiClassicPlusClockInfo(bean, type);
            case "classic_plus_signature":
                return new MiuiClassicPlusSignatureClockInfo(bean, type);
            // Two ids share one info class.
            case "classic_plus_2nd":
            case "classic_plus_style2":
                return new MiuiClassicPlusClock2ndInfo(bean, type);
            case "classic_max":
                return aod ? new MiuiClassicMaxAodClockInfo(bean, type) : new MiuiClassicMaxHourClockInfo(bean, type);
            case "classic_max_minute":
                return new MiuiClassicMaxMinuteClockInfo(bean, type);
            case "magazine_a":
                return new MiuiMagazineAClockInfo(bean, type);
            case "magazine_b":
                return new MiuiMagazineBClockInfo(bean, type);
            case "magazine_c":
                return new MiuiMagazineCClockInfo(bean, type);
            case "magazine_c_date_only":
                return new MiuiMagazineCDateClockInfo(bean, type);
            case "oversize_a":
                return new OversizeAHourInfo(bean, type);
            case "oversize_a_minute":
                return new OversizeAMinuteInfo(bean, type);
            case "oversize_b":
                return aod ? new OversizeBAodInfo(bean, type) : new OversizeBMinuteInfo(bean, type);
            case "oversize_b_hour":
                return new OversizeBHourInfo(bean, type);
            case "eastern_a":
                return aod ? new EasternArtDAodInfo(bean, type) : new EasternArtDHourInfo(bean, type);
            case "eastern_a_minute":
                return new EasternArtDMinuteInfo(bean, type);
            case "eastern_b":
                return aod ? new EasternArtBAodInfo(bean, type) : new EasternArtBTimeBelowInfo(bean, type);
            case "eastern_b_data":
                // Several infos are built from the bean alone; build and setClockBean hand them
                // the display type afterwards through setDisplayType.
                return new EasternArtBDataUpperClockInfo(bean);
            case "eastern_c":
                return aod ? new EasternArtCAodInfo(bean, type) : new EasternArtCHourInfo(bean, type);
            case "eastern_c_minute":
                return new EasternArtCMinuteInfo(bean, type);
            case "graffiti":
                return aod ? new MiuiGraffitiAodClockInfo(bean) : new MiuiGraffitiClockInfo(bean);
            case "aesthetics":
                return aod ? new MiuiAestheticsSingleClockInfo(bean, type) : new MiuiAestheticsClockInfo(bean, type);
            case "pad_exclusive_a":
                return new PadExclusiveAClockInfo(bean, type);
            case "pad_exclusive_a_signature":
                return new PadExclusiveASignatureClockInfo(bean, type);
            case "pad_exclusive_b":
                return new PadExclusiveBClockInfo(bean);
            case "pad_exclusive_c":
                return new PadExclusiveCHourInfo(bean);
            case "pad_exclusive_c_minute":
                return new PadExclusiveCMinuteInfo(bean);
            case "smart_frame":
                return new MiuiSmartFrameClockInfo(bean);
            case "rhombus":
                return new MiuiRhombusClockBaseInfo(bean, type);
            case "depth_pets":
                return aod ? new DepthPetsAodClockInfo(bean, type) : new DepthPetsClockInfo(bean, type);
            case "depth_pets_secondary":
                return new DepthPetsSecondaryClockInfo(bean, type);
            case "dual_clock":
                return new MiuiDualClockInfo(bean);
            default:
                return null;
        }
    }

    public void build() {
        // The old clock is removed and mClockView cleared before anything can fail. A bean with no
        // clock therefore leaves the container empty, and updateTime and the other view calls
        // become no-ops.
        mContainer.removeAllViews();
        mClockView = null;
        mClockStyleInfo = mClockBean == null ? null : createClockStyleInfo(mClockBean, mDisplayType);
        if (mClockStyleInfo == null) {
            Log.e(TAG, "no clock for " + mClockBean);
            return;
        }
        // Needed for the infos whose constructor took no display type.
        mClockStyleInfo.setDisplayType(mDisplayType);
        // Inflated with the container as parent but not attached, so the root gets the container's
        // layout params; it is added only after it has its style info.
        View view = LayoutInflater.from(mContext).inflate(mClockStyleInfo.getLayoutId(), mContainer, false);
        // The layout root must implement IClockView, or this cast throws ClassCastException.
        mClockView = (IClockView) view;
        mClockView.setClockStyleInfo(mClockStyleInfo);
        mContainer.addView(view);
        // Colour and then time are applied once the view is in the container and has its style
        // info; updateTime also notifies the time listener.
        mClockView.updateColor();
        updateTime();
        // The listener hears of every successful build, with isAodDark false; a failed build
        // returns earlier and reports nothing.
        if (mClockInfoListener != null) {
            mClockInfoListener.onClockBeanChange(mClockBean, false);
        }
    }

    public void setClockBean(ClockBean clockBean) {
        ClockBean old = mClockBean;
        mClockBean = clockBean;
        // Built before choosing the path. A null bean or an unknown template gives null here,
        // which sends control to build, where the same lookup fails again and the container is
        // emptied.
        ClockStyleInfo info = clockBean == null ? null : createClockStyleInfo(clockBean, mDisplayType);
        // When the new info reports the same layout id as the current one, the existing views stay
        // and only the style info, colour and time are pushed again; any other layout id rebuilds
        // through build, which creates its own info and discards this one.
        if (mClockView != null && info != null && info.getLayoutId() == mClockStyleInfo.getLayoutId()) {
            // the same layout: the clock keeps its views (the editor holds on to some, such as the
            // signature field) and takes the new style
            info.setDisplayType(mDisplayType);
            mClockStyleInfo = info;
            mClockView.setClockStyleInfo(info);
            mClockView.updateColor();
            updateTime();
            if (mClockInfoListener != null) {
                mClockInfoListener.onClockBeanChange(mClockBean, false);
            }
        } else {
            build();
        }
        // Separate from onClockBeanChange, which fires on every successful apply. This fires only
        // for a non-null bean whose template id or style differs from the previous bean, or when
        // there was no previous bean; it fires even when build found no clock. A bean with the
        // same template and style but other fields changed gets only onClockBeanChange.
        if (mClockInfoListener != null && clockBean != null && (old == null
                || !String.valueOf(old.getTemplateId()).equals(clockBean.getTemplateId()) || old.getStyle() != clockBean.getStyle())) {
            mClockInfoListener.onMiuiClockInfoChange(clockBean, false);
        }
    }

    public ClockBean getClockBean() {
        return mClockBean;
    }

    public ClockStyleInfo getClockStyleInfo() {
        return mClockStyleInfo;
    }

    public IClockView getClockView() {
        return mClockView;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    /**
     * True only for the "dual_clock" template, the one id mapped to MiuiDualClockInfo.
     */
    public boolean isDualClock() {
        return mClockStyleInfo instanceof MiuiDualClockInfo;
    }

    /**
     * Null before a successful build; otherwise whatever the template's view returns for that
     * type.
     */
    public View getIClockView(ClockViewType type) {
        return mClockView == null ? null : mClockView.getIClockView(type);
    }

    /**
     * The time listener is called even when there is no clock view, so hosts still get ticks after
     * a failed build.
     */
    public void updateTime() {
        if (mClockView != null) {
            mClockView.updateTime();
        }
        if (mTimeUpdateListener != null) {
            mTimeUpdateListener.onTimeUpdate();
        }
    }

    public void updateTimeZone(String id) {
        if (mClockView != null) {
            mClockView.updateTimeZone(id);
        }
    }

    public void setMiuiClockInfoListener(MiuiClockInfoListener listener) {
        mClockInfoListener = listener;
    }

    public void setTimeUpdateListener(TimeUpdateListener listener) {
        mTimeUpdateListener = listener;
    }

    /**
     * Time and zone are refreshed on every attach, not only the first, because broadcasts are
     * missed while detached.
     */
    public void onAttachedToWindow() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mTimeReceiver, filter);
            mRegistered = true;
        }
        updateTimeZone(TimeZone.getDefault().getID());
        updateTime();
    }

    public void onDetachedFromWindow() {
        if (mRegistered) {
            // The flag is cleared first, so the next attach registers again even if this
            // unregister fails. unregisterReceiver throws IllegalArgumentException for a receiver
            // the context does not hold; that is logged instead of reaching the view's detach.
            mRegistered = false;
            try {
                mContext.unregisterReceiver(mTimeReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregister", e);
            }
        }
    }

    /**
     * The clock surface every template offers to its hosts (the AOD, the editor, SystemUI).
     */
    public interface IClockView {
        void setClockStyleInfo(ClockStyleInfo info);

        ClockStyleInfo getClockStyleInfo();

        View getIClockView(ClockViewType viewType);

        void updateTime();

        void updateTimeZone(String timeZoneId);

        void updateResidentTimeZone(String timeZoneId);

        String getTimeZone();

        int getNotificationClockBottom();

        void checkNeedRelayoutAfterShown();

        void setTextColorDark(boolean textColorDark);

        void setOwnerInfo(String info);

        void setMagazineInfoVisible(boolean visible);

        void setClockAlpha(float alpha);

        float getClockVisibleHeight();

        float getTopMargin();

        int getClockHeight();

        void updateViewTopMargin(boolean hasNotification);

        TextView getTimeView();

        void setShowLunarCalendar(boolean show);

        void setScaleRatio(float ratio);

        void setBackgroundBlurContainer(View container);

        View getBackgroundBlurContainer();

        /**
         * These empty defaults let a template implement only the colour and effect hooks it uses;
         * the controller calls updateColor after every build and style change.
         */
        default void updateColor() {
        }

        /**
         * Clears without the clearAll flag.
         */
        default void clearColorEffect() {
            clearColorEffect(false);
        }

        default void clearColorEffect(boolean clearAll) {
        }

        default void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        }

        default void setGradientIndex(int index) {
        }

        /**
         * Picks the AOD or the lock-screen gradient of the style info by its display type; with no
         * style info it returns Effect.EMPTY_GRADIENT.
         */
        default float[] getGradientParams() {
            ClockStyleInfo info = getClockStyleInfo();
            if (info == null) {
                return com.miui.clock.module.Effect.EMPTY_GRADIENT;
            }
            return ClockStyleInfo.isAODType(info.getDisplayType()) ? info.getAodGradientParams() : info.getLockGradientParams();
        }

        /**
         * The same parameters as getGradientParams unless a template overrides this.
         */
        default float[] getGradientAnimationParams() {
            return getGradientParams();
        }

        default void updateGradientEffectColor(float[] params) {
        }

        default void updateClockBlendColor(int startColor, int endColor) {
        }

        default void updateClockBlendColor(int color, int secondaryColor, int alpha, int secondaryAlpha) {
        }

        default void updateClockColor(int primaryColor, int secondaryColor) {
        }

        default void onHighTextContrastEnabledChanged(boolean enabled) {
        }

        /**
         * White when no style info is set, otherwise the info's origin magazine colour.
         */
        default int getMagazineColor() {
            ClockStyleInfo info = getClockStyleInfo();
            return info == null ? android.graphics.Color.WHITE : info.getOriginMagazineColor();
        }

        default int getGalleryGravity() {
            return android.view.Gravity.CENTER_HORIZONTAL;
        }

        default void ignoreAccessibilityScale(boolean ignore) {
        }

        default void setCurrentUserId(int userId) {
        }

        default void setWallpaperSupportDepth(boolean wallpaperSupportDepth) {
        }

        default void setEditMode(boolean editMode) {
        }
    }

    /**
     * Called back from build and setClockBean; the shown code always passes isAodDark as false.
     */
    public interface MiuiClockInfoListener {
        void onMiuiClockInfoChange(ClockBean clockBean, boolean isAodDark);

        void onDualClockChange(boolean isDualClock);

        void onClockBeanChange(ClockBean clockBean, boolean isAodDark);
    }

    /**
     * Called after each updateTime, whether that came from a broadcast, an attach, a build or a
     * host.
     */
    public interface TimeUpdateListener {
        void onTimeUpdate();
    }
}
