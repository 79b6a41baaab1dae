/*
 * Hosts one always-on-display clock style inside a FrameLayout. update() drops cached widget
 * references, inflates the style's clock layout into the content group, then sets up battery, step
 * and notification widgets, background, label and layout params from the style and a size
 * constant. The StyleInfo and size that update stores are read by the later show* calls. Widgets
 * come either from ViewStubs inflated on first need or from views the clock layout already holds,
 * and stay cached in fields until the next update. While attached, the view receives clock color
 * changes and passes them, along with time ticks and step values, to the current clock;
 * dispatchDraw can add a rounded outline on top of the children.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.FlipLinkageClockCategoryInfo;
import com.miui.aod.category.LinkageClockCategoryInfo;
import com.miui.aod.category.MamlCategoryInfo;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.category.SunCategoryInfo;
import com.miui.aod.category.TextStyleCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.widget.ITimeUpdate;
import com.miui.aod.linkagestyle.LinkageStyleClockView;
import com.miui.aod.notification.DiffDispatch;
import com.miui.aod.notification.NotificationUtils;
import com.miui.aod.other.step.StepBean;
import com.miui.aod.other.step.StepLiveData;
import com.miui.aod.other.step.StepUtils;
import com.miui.aod.other.step.StepWidget;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.theme.MamlViewContainer;
import com.miui.aod.util.ClockColorManager;
import com.miui.aod.util.ImageUtils;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.GradientLinearLayout;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.ILinkageClock;
import com.miui.aod.widget.OnClockColorChangeListener;
import com.miui.keyguard.editor.utils.DeviceUtil;

import java.util.TimeZone;

public class AodContainerView extends FrameLayout implements ITimeUpdate, StepLiveData.IStepComponent, OnClockColorChangeListener {
    /**
     * Size constant from CategoryConstants, set by update and read by every later setup step.
     * SMALL, THUMBNAIL and THUMBNAIL_PROVIDER hide the extra widgets, and REAL triggers the
     * full-screen params for flip linkage clocks.
     */
    public int mSize;
    private LayoutInflater mLayoutInflater;

    /**
     * Style of the last update call; null until update has run, so show* calls that read it need
     * update first.
     */
    public StyleInfo mStyleInfo;

    /**
     * Clock built by inflateView for the current style; it is replaced on every update.
     */
    IAodClock mAodClock;

    /**
     * Group that receives the clock layout; inflateView empties it before each inflation.
     */
    private ViewGroup mClockContent;

    /**
     * Container produced by the battery_step stub; clearWidget resets it so the next lookup finds
     * it again.
     */
    private ViewGroup mBatteryAndStepContainer;

    private StepWidget mStepWidget;

    /**
     * Depending on the path taken, this holds either the notification_container view or the
     * notification_widget view.
     */
    private View mNotificationWidget;

    private View mFocusNotificationWidget;
    private View mBatteryWidget;

    private ViewGroup mAodContent;

    private ImageView mLabelIv;

    public AodContainerView(Context context) {
        super(context);
    }

    public AodContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops the system's forced dark mode from recoloring what this view and its children
        // draw.
        setForceDarkAllowed(false);
        mLayoutInflater = LayoutInflater.from(getContext());

        mAodContent = findViewById(R.id.outer);
        // The content group is found by an id from a separate R class, not from this app's R.
        mClockContent = findViewById(miuix.mgl.R.id.content);
        mLabelIv = findViewById(R.id.label_iv);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers on attach and unregisters on detach, so the shared manager only holds this
        // view while it is in a window.
        ClockColorManager.INSTANCE.registerClockColorChangeListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ClockColorManager.INSTANCE.unregisterClockColorChangeListener(this);
        super.onDetachedFromWindow();
    }


    /**
     * Rebuilds the whole container for one style and size. Cached widget references are dropped
     * first so that nothing from the previous style is reused. Sizes SMALL, THUMBNAIL and THUMBNAIL_PROVIDER show no battery,
     * step or notification widgets and no date lines. Returns the same clock that is stored in
     * mAodClock.
     */
    public IAodClock update(StyleInfo styleInfo, int size) {
        // The widget setup below looks views up only while these fields are null, so clearing them
        // first makes every lookup run against the newly inflated clock.
        clearWidget();
        mSize = size;
        mStyleInfo = styleInfo;
        // Read once and passed both to the clock factory and to the container params, so the two
        // always agree on dual-clock mode.
        boolean isDualClock = AODSettings.isDualClock(getContext());

        IAodClock aodClock = inflateView(isDualClock, styleInfo);
        // The style adjusts this container's own params after the clock is inflated, using the
        // same size and dual-clock flag.
        styleInfo.dealAodContainerLayoutParam(getLayoutParams(), mSize, getContext(), isDualClock);

        if (!(mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL || mSize == CategoryConstants.THUMBNAIL_PROVIDER)) {
            setupBatteryViews(styleInfo);
            setupStepWidget(styleInfo);
            setupNotificationIcons(styleInfo);

            // layout complete 发送事件
            if (mAodClock != null) {
                // Lets the clock react once the battery, step and notification views exist.
                mAodClock.onInflateBatteryComplete();
            }
        } else {
            showBatteryIcon(false);
            showStepWidget(false);
            showNotificationIcon(false);
            // 规格 下 隐藏 date 和 lunar，留一张图片
            hideViewById(mClockContent, R.id.date_text_view);
            hideViewById(mClockContent, R.id.date_text_view_lunar);
        }
        // The lunar line is hidden whenever the style's lunar switch is off, for every size, on
        // top of the size-based hiding above.
        if (!mStyleInfo.isLunarSwitchOn(getContext())) {
            hideViewById(mClockContent, R.id.date_text_view_lunar);
        }

        setBg(styleInfo);

        // Outer content params come first and clock content params second; the style hooks inside
        // each run last, so style-specific values override the gravity computed here.
        updateAodContentLayoutParams(styleInfo);
        updateClockContentLayoutParams(styleInfo);

        // This runs after dealAodContainerLayoutParam, so for a flip linkage clock at size REAL the
        // full-screen params win.
        updateLayoutParams(styleInfo);

        setupLabel();
        // Called last, after widgets, background, label and all layout params are in place.
        aodClock.onInflateComplete();
        return aodClock;
    }

    /**
     * Only sizes SMALL and THUMBNAIL_PROVIDER show a label, and only when the style's label has an entry in
     * sLabelDrawables. Other sizes leave mLabelIv as it was.
     */
    private void setupLabel() {
        if (mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL_PROVIDER) {
            if (!TextUtils.isEmpty(mStyleInfo.getLabel()) && mLabelIv != null
                    && AodDrawables.sLabelDrawables.containsKey(mStyleInfo.getLabel())) {
                int drawableId = AodDrawables.sLabelDrawables.get(mStyleInfo.getLabel());

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLabelIv.getLayoutParams();

                // The label dimensions are scaled by SSMALL_RADIO and truncated by the int cast;
                // for example, a 61 px width with a ratio of 0.5 would give 30.
                layoutParams.width = (int) (getResources().getDimensionPixelSize(R.dimen.aod_clock_label_width)
                        * CategoryConstants.SSMALL_RADIO);
                layoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.aod_clock_label_height)
                        * CategoryConstants.SSMALL_RADIO);

                // The margin is taken unscaled from resources, and the right margin reuses the
                // same value.
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.aod_clock_label_margin);

                layoutParams.rightMargin = layoutParams.topMargin;

                // The previous image is cleared before the new drawable id is handed to
                // ImageUtils.
                mLabelIv.setImageDrawable(null);
                mLabelIv.setVisibility(View.VISIBLE);
                ImageUtils.loadIntoImage(mLabelIv, drawableId);
            } else {
                if (mLabelIv != null) {
                    mLabelIv.setVisibility(View.GONE);
                }
            }
        }
    }

    private IAodClock inflateView(boolean isDualClock, StyleInfo styleInfo) {
        // The previous clock's views are removed before the new clock is created and inflated into
        // the same group.
        mClockContent.removeAllViews();
        styleInfo.dealContentLayoutParams(mClockContent.getLayoutParams(), mSize);
        mAodClock = styleInfo.createAodClock(isDualClock, mSize);
        // The primary clock always uses the device's default zone as it stands at inflation time.
        mAodClock.setTimeZone(TimeZone.getDefault());
        if (isDualClock) {
            // In dual-clock mode the second zone comes from the "resident_timezone" system
            // setting; when that setting is null, setTimeZone2 is not called.
            String timeZoneId = MiuiSettingsUtils.System.getString(getContext().getContentResolver(),
                    "resident_timezone");
            Log.d("AodContainerView", "timeZoneId:" + timeZoneId);
            if (timeZoneId != null) {
                mAodClock.setTimeZone2(TimeZone.getTimeZone(timeZoneId));
            }
        }
        // The clock picks its own layout for the style, and attachToRoot is true, so the inflated
        // views land directly in mClockContent.
        mLayoutInflater.inflate(mAodClock.getLayoutResource(styleInfo), mClockContent, true);
        // bindView has to follow inflation so the clock can find its views, and update runs only
        // after binding.
        mAodClock.bindView(mClockContent);
        mAodClock.update(styleInfo, mSize);
        return mAodClock;
    }

    private void hideViewById(View container, int viewId) {
        // Tolerates a null container and a missing view, so callers can hide ids that a given
        // style's layout lacks.
        if (container == null) {
            return;
        }
        View targetView = container.findViewById(viewId);
        if (targetView != null) {
            targetView.setVisibility(GONE);
        }
    }

    private void updateAodContentLayoutParams(StyleInfo styleInfo) {
        if (mAodContent != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAodContent.getLayoutParams();
            // TOP is combined with the style's horizontal gravity; for example, LEFT gives
            // TOP|LEFT. dealAodContentContainerLayoutParams runs after and may still change it.
            int gravity = Gravity.TOP;
            gravity |= styleInfo.getClockGravity();
            layoutParams.gravity = gravity;
            styleInfo.dealAodContentContainerLayoutParams(layoutParams, mSize);
            mAodContent.setLayoutParams(layoutParams);
        }
    }

    private void updateClockContentLayoutParams(StyleInfo styleInfo) {
        int gravity = styleInfo.getClockGravity();
        // isLeft is true only when the gravity equals LEFT exactly, so a combined value such as
        // LEFT|CENTER_VERTICAL is not treated as left.
        boolean isLeft = gravity == Gravity.LEFT;
        boolean isRtl = DeviceUtil.INSTANCE.isRtl(getContext());
        // Non-zero only for left gravity; it is applied as a right margin and only in RTL, where a
        // left-aligned clock is mirrored to the right.
        int marginRight = getMarginForLayout(isLeft);
        gravity = getGravityForLayout(isLeft, isRtl, gravity);

        if (mClockContent != null) {
            ViewGroup.LayoutParams layoutParams = mClockContent.getLayoutParams();
            // Only LinearLayout and FrameLayout params carry a gravity field; any other params
            // type gets only the style hook below.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                updateForLinearLayout((LinearLayout.LayoutParams) layoutParams, isRtl, gravity, marginRight);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                updateForFrameLayout((FrameLayout.LayoutParams) layoutParams, isRtl, gravity, marginRight);
            }
            styleInfo.dealClockContentContainerLayoutParams(layoutParams, mSize);
            mClockContent.setLayoutParams(layoutParams);

            // The cast requires the content group to be a LinearLayout whenever the style is for
            // AOD notifications.
            if (mStyleInfo != null && mStyleInfo.isForAodNotification()) {
                ((LinearLayout) mClockContent).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Sets child gravity, and sets the right margin only in RTL, leaving the existing margin in
     * LTR.
     */
    private void updateForLinearLayout(LinearLayout.LayoutParams layoutParams, boolean isRtl, int gravity, int marginRight) {
        layoutParams.gravity = gravity;
        if (isRtl) {
            layoutParams.rightMargin = marginRight;
        }
    }

    /**
     * Same rule as updateForLinearLayout, kept separate because FrameLayout.LayoutParams declares
     * its own gravity field.
     */
    private void updateForFrameLayout(FrameLayout.LayoutParams layoutParams, boolean isRtl, int gravity, int marginRight) {
        layoutParams.gravity = gravity;
        if (isRtl) {
            layoutParams.rightMargin = marginRight;
        }
    }

    /**
     * Returns the left content margin for left-gravity clocks and 0 otherwise.
     */
    private int getMarginForLayout(boolean isLeft) {
        if (isLeft) {
            return getResources().getDimensionPixelOffset(R.dimen.aod_content_margin_left);
        } else {
            return 0;
        }
    }

    /**
     * Only a flip linkage clock at size REAL is changed. It fills its parent with zero margins.
     */
    private void updateLayoutParams(StyleInfo styleInfo) {
        if (styleInfo instanceof FlipLinkageClockCategoryInfo) {
            // The cast requires this container's parent to give it FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            if (mSize == CategoryConstants.REAL) {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                int margin = 0;
                params.setMargins(margin, margin, margin, margin);
            }
        }
    }

    @Override
    public void handleUpdateTime(boolean isHour24Style) {
        if (mAodClock != null) {
            // The current 24-hour flag is forwarded to the clock.
            mAodClock.updateTime(isHour24Style);
        }
        // The step count is refreshed from the shared live data on every tick, in addition to live
        // data updates delivered through updateStep.
        updateStep(StepLiveData.getInstance().getValue());
    }

    private void setBg(StyleInfo styleInfo) {
        // The clock gets its color and mask before the style sets this container's background.
        mAodClock.setClockMask(styleInfo.getClockColor(), styleInfo.getClockMask());
        styleInfo.setBg(this, mSize);
    }

    private void inflateBatteryAndStepContainerIfNeeded(StyleInfo styleInfo) {
        // The container exists either from a previous stub inflation or directly in the layout;
        // the stub is inflated only when the lookup fails.
        mBatteryAndStepContainer = findViewById(R.id.battery_step_widget);
        if (mBatteryAndStepContainer == null) {
            ViewStub stub = findViewById(R.id.battery_step_stub);
            // A ViewStub leaves the hierarchy once inflated, so on later calls this lookup returns
            // null and nothing is inflated twice.
            if (stub != null) {
                stub.inflate();
            }
            mBatteryAndStepContainer = findViewById(R.id.battery_step_widget);
            // The battery is hidden only at the moment the container is first created; later calls
            // leave its visibility to the battery setup methods.
            if (!styleInfo.isBatterySwitchOn()) {
                View batteryWidget = findViewById(R.id.battery_widget);
                if (batteryWidget != null) {
                    batteryWidget.setVisibility(GONE);
                }
            }
        }
        if (mBatteryAndStepContainer != null) {
            if (mBatteryAndStepContainer instanceof GradientLinearLayout) {
                // A positive mask id selects an overlay drawable; zero or a negative value removes
                // any overlay.
                if (styleInfo.getBatteryMask() > 0) {
                    Drawable drawable = AodDrawables.getDrawableForMask(getContext(), styleInfo.getBatteryMask());
                    ((GradientLinearLayout) mBatteryAndStepContainer).setGradientOverlayDrawable(drawable);
                } else {
                    ((GradientLinearLayout) mBatteryAndStepContainer).setGradientOverlayDrawable(null);
                }
            }

            MarginLayoutParams layoutParams = (MarginLayoutParams) mBatteryAndStepContainer.getLayoutParams();
            // Horizontal gravity follows the style: LEFT, RIGHT, or centered when the style is
            // neither.
            int gravity = Gravity.CENTER_HORIZONTAL;
            if (styleInfo.isLeftGravity()) {
                gravity = Gravity.LEFT;
            } else if (styleInfo.isRightGravity()) {
                gravity = Gravity.RIGHT;
            }
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).gravity = gravity;
            }
            mBatteryAndStepContainer.setLayoutParams(layoutParams);
        }
    }

    public void showStepWidget(boolean visible) {
        // The widget is hidden when the caller asks for it to be hidden or when StepUtils reports
        // no step support; in both cases nothing is inflated.
        if (!visible || !StepUtils.supportStepComponent()) {
            if (mStepWidget != null) {
                mStepWidget.setVisibility(GONE);
            }
            return;
        }

        inflateStepWidget();
        if (mStepWidget != null) {
            mStepWidget.setVisibility(VISIBLE);
            // The widget is filled at once from the live data's current value, so it does not wait
            // for the next update.
            mStepWidget.updateStep(StepLiveData.getInstance().getValue());
        }
    }

    private void inflateStepWidget() {
        // The shared container is created first because the step stub sits inside it.
        inflateBatteryAndStepContainerIfNeeded(mStyleInfo);
        ViewStub stub = findViewById(R.id.step_stub);
        // mStepWidget is assigned only while the step stub is still in the hierarchy.
        if (stub != null) {
            mStepWidget = (StepWidget) stub.inflate();
        }
    }

    private void setupStepWidget(StyleInfo styleInfo) {
        // Text styles return early, so no step widget is set up or hidden for them here.
        if (styleInfo instanceof TextStyleCategoryInfo) {
            return;
        }
        showStepWidget(styleInfo.isStepComponentSwitchOn());
    }

    public void updateStep(StepBean stepBean) {
        if (mStepWidget != null) {
            mStepWidget.updateStep(stepBean);
        }
    }

    private void setupBatteryViews(StyleInfo styleInfo) {
        ImageView batteryIcon = findViewById(R.id.battery_icon);
        // The tint and color filter on the battery icon drawable are reset before this style is
        // applied.
        if (batteryIcon != null && batteryIcon.getDrawable() != null) {
            DrawableCompat.setTintList(batteryIcon.getDrawable(), null);
            batteryIcon.getDrawable().clearColorFilter();
        }

        boolean isBatterySwitchOn = styleInfo.isBatterySwitchOn();
        boolean needBatteryView = styleInfo.needInflateBattery(getContext());
        // The battery widget is inflated only when both the switch is on and the style asks for an
        // inflated battery.
        if (isBatterySwitchOn && needBatteryView) {
            inflateBattery(styleInfo);
            showBatteryIcon(true);
        } else {
            // For text styles the icon is dimmed to 60 percent alpha and its frame is hidden.
            if (styleInfo instanceof TextStyleCategoryInfo) {
                View batteryIconView = findViewById(R.id.battery_icon);
                if (batteryIconView != null) {
                    batteryIconView.setAlpha(0.6f);
                }
                View batteryFrame = findViewById(R.id.battery_frame);
                if (batteryFrame != null) {
                    batteryFrame.setVisibility(GONE);
                }
            }
            updateBatteryWidget();
            if (mBatteryWidget != null) {
                // Switch on gives VISIBLE; switch off gives INVISIBLE for sun styles, which keeps
                // their layout space, and GONE for every other style.
                int visibility = GONE;
                if (isBatterySwitchOn) {
                    visibility = VISIBLE;
                } else if (mStyleInfo instanceof SunCategoryInfo) {
                    visibility = INVISIBLE;
                }
                mBatteryWidget.setVisibility(visibility);
            }
        }
    }

    public void showBatteryIcon(boolean visible) {
        // Inflation happens only when showing and only if the style needs it; hiding never
        // inflates.
        if (visible && mStyleInfo.needInflateBattery(getContext())) {
            inflateBattery(mStyleInfo);
        }
        updateBatteryWidget();
        if (mBatteryWidget != null) {
            // The visibility rule is the same as in setupBatteryViews, with the caller's flag in
            // place of the switch.
            int visibility = GONE;
            if (visible) {
                visibility = VISIBLE;
            } else if (mStyleInfo instanceof SunCategoryInfo) {
                visibility = INVISIBLE;
            }
            mBatteryWidget.setVisibility(visibility);
        }

        if (mClockContent != null) {
            // A MAML clock view, when present, gets the same battery flag; the cast requires
            // aod_maml to be a MamlViewContainer.
            View styleView = mClockContent.findViewById(R.id.aod_maml);
            if (styleView != null) {
                ((MamlViewContainer) styleView).setBatteryEnable(visible);
            }
        }
    }

    private void inflateBattery(StyleInfo styleInfo) {
        // MAML styles return before any battery widget is looked up or inflated.
        if (styleInfo instanceof MamlCategoryInfo) {
            return;
        }
        updateBatteryWidget();
        if (mBatteryWidget == null) {
            inflateBatteryAndStepContainerIfNeeded(styleInfo);
            // inflateBatteryAndStepContainerIfNeeded has just set the container that this lookup
            // reads.
            mBatteryWidget = mBatteryAndStepContainer.findViewById(R.id.battery_widget);
        }
    }

    private void updateBatteryWidget() {
        if (mBatteryWidget == null) {
            // Non-flip linkage clocks take the battery view from their LinkageStyleClockView,
            // which requires clock_content_view to have that type.
            if (mStyleInfo instanceof LinkageClockCategoryInfo &&
                    !(mStyleInfo instanceof FlipLinkageClockCategoryInfo)) {
                mBatteryWidget = ((LinkageStyleClockView) findViewById(R.id.clock_content_view)).getSmartFrameBatterView();
            }
        }
        // Any style without that view falls back to the battery_widget id anywhere in the tree.
        if (mBatteryWidget == null) {
            mBatteryWidget = findViewById(R.id.battery_widget);
        }
    }

    public void showNotificationIcon(boolean isVisible) {
        if (mClockContent != null) {
            // A MAML clock view gets the notification flag directly.
            View styleView = mClockContent.findViewById(R.id.aod_maml);
            if (styleView != null) {
                ((MamlViewContainer) styleView).setNotificationEnable(isVisible);
            }
        }
        inflateNotificationIconsIfNeeded();
        // Setup applies the style's switch; the caller's flag then overrides the resulting
        // visibility.
        setupNotificationIcons(mStyleInfo);
        if (mNotificationWidget != null) {
            mNotificationWidget.setVisibility(isVisible ? VISIBLE : GONE);
        } else {
            mNotificationWidget = findViewById(R.id.notification_widget);
            if (mNotificationWidget != null) {
                mNotificationWidget.setVisibility(GONE);
            }
        }
        // The focus notification view is always hidden here, whatever the flag.
        mFocusNotificationWidget = findViewById(R.id.focus_notification_widget);
        if (mFocusNotificationWidget != null) {
            mFocusNotificationWidget.setVisibility(GONE);
        }
    }

    private void inflateNotificationIconsIfNeeded() {
        boolean needInflate = mStyleInfo.needInflateNotification();
        // When the style does not need inflation, the notification views come from the clock
        // layout itself, with notification_container preferred over notification_widget.
        if (!needInflate) {
            mNotificationWidget = mClockContent.findViewById(R.id.notification_container);
            mFocusNotificationWidget = mClockContent.findViewById(R.id.focus_notification_widget);
            if (mNotificationWidget == null) {
                mNotificationWidget = mClockContent.findViewById(R.id.notification_widget);
            }
            return;
        }
        // Otherwise an existing widget in the clock content is used first, then the stub's
        // container, then any notification_container in the tree once the stub is gone.
        mNotificationWidget = mClockContent.findViewById(R.id.notification_widget);
        if (mNotificationWidget == null) {
            ViewStub stub = findViewById(R.id.notification_stub);
            if (stub != null) {
                View notificationContainer = stub.inflate();
                mNotificationWidget = notificationContainer.findViewById(R.id.notification_container);
            } else {
                mNotificationWidget = findViewById(R.id.notification_container);
            }
        }
        mFocusNotificationWidget = mClockContent.findViewById(R.id.focus_notification_widget);
        // The focus animation is set up only outside the AOD process; the cast requires the focus
        // view to be a LinearLayout.
        if (!Utils.isAodProcess()) {
            if (mFocusNotificationWidget != null) {
                DiffDispatch.initAnimation((LinearLayout) mFocusNotificationWidget);
            }
        }
    }

    private void setupNotificationIcons(StyleInfo styleInfo) {
        boolean isSwitchOn = styleInfo.isNotificationSwitchOn();
        inflateNotificationIconsIfNeeded();
        if (isSwitchOn) {
            if (mNotificationWidget == null) {
                return;
            }
            mNotificationWidget.setVisibility(VISIBLE);
            if (!styleInfo.dealNotificationWidgetLayoutParams()) {
                if (mNotificationWidget.getLayoutParams() instanceof LinearLayout.LayoutParams && !(styleInfo instanceof LinkageClockCategoryInfo)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNotificationWidget.getLayoutParams();
                    // An existing non-zero top margin, or any margin on a smart cover style, is
                    // kept; a zero margin on other styles takes the style's top margin.
                    layoutParams.topMargin = styleInfo instanceof SmartCoverStyleInfo || layoutParams.topMargin != 0
                            ? layoutParams.topMargin
                            : styleInfo.getTopMargin(getContext());
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                    ViewParent parent = mNotificationWidget.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup parentViewGroup = (ViewGroup) parent;
                        // The parent's top padding is reused for all four sides, and the aligned
                        // side is zeroed; for example, a top padding of 12 with left gravity gives
                        // (0, 12, 12, 12) and START.
                        int paddings = parentViewGroup.getPaddingTop();
                        int gravity;
                        if (styleInfo.isLeftGravity()) {
                            parentViewGroup.setPadding(0, paddings, paddings, paddings);
                            gravity = Gravity.START;
                        } else if (styleInfo.isRightGravity()) {
                            parentViewGroup.setPadding(paddings, paddings, 0, paddings);
                            gravity = Gravity.END;
                        } else {
                            parentViewGroup.setPadding(paddings, paddings, paddings, paddings);
                            gravity = Gravity.CENTER;
                        }
                        layoutParams.gravity = gravity;
                        // The parent's own gravity matches the child's, so both the widget and its
                        // parent move to the same side.
                        if (parentViewGroup.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams parentLp = (LinearLayout.LayoutParams) parentViewGroup.getLayoutParams();
                            parentLp.gravity = gravity;
                            parentViewGroup.setLayoutParams(parentLp);
                        }
                    }
                    mNotificationWidget.setLayoutParams(layoutParams);
                }

                // The FrameLayout branch keeps each side's own padding and zeroes only the side
                // the widget is aligned to.
                if (mNotificationWidget.getLayoutParams() instanceof FrameLayout.LayoutParams && !(styleInfo instanceof LinkageClockCategoryInfo)) {
                    ViewParent parent = mNotificationWidget.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup parentViewGroup = (ViewGroup) parent;
                        int paddingLeft = parentViewGroup.getPaddingLeft();
                        int paddingRight = parentViewGroup.getPaddingRight();
                        int paddingTop = parentViewGroup.getPaddingTop();
                        int paddingBottom = parentViewGroup.getPaddingBottom();
                        int gravity = Gravity.CENTER;
                        if (styleInfo.isLeftGravity()) {
                            parentViewGroup.setPadding(0, paddingTop, paddingRight, paddingBottom);
                            gravity = Gravity.START;
                        } else if (styleInfo.isRightGravity()) {
                            parentViewGroup.setPadding(paddingLeft, paddingTop, 0, paddingBottom);
                            gravity = Gravity.END;
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mNotificationWidget.getLayoutParams();
                        layoutParams.gravity = gravity;
                        mNotificationWidget.setLayoutParams(layoutParams);

                        if (parentViewGroup.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams parentLp = (LinearLayout.LayoutParams) parentViewGroup.getLayoutParams();
                            parentLp.gravity = gravity;
                            parentViewGroup.setLayoutParams(parentLp);
                        }
                    }
                }
            }
            // Sizes SMALL, REAL and THUMBNAIL skip the per-app icons.
            if (!(mSize == CategoryConstants.REAL || mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL)) {
                // In one-icon mode only the call view is made visible, without a drawable being
                // set for it.
                if (AODSettings.notificationOneIconMode(mStyleInfo)) {
                    (mNotificationWidget.findViewById(R.id.call)).setVisibility(VISIBLE);
                } else {
                    // Each icon is looked up by package; when the app is missing,
                    // setNotificationIconDrawable hides that icon instead of leaving it empty.
                    setNotificationIconDrawable(
                            (ImageView) mNotificationWidget.findViewById(R.id.call), NotificationUtils.getAppIconByPackageName(getContext(),
                                    "com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer"));
                    setNotificationIconDrawable(
                            (ImageView) mNotificationWidget.findViewById(R.id.messages),
                            NotificationUtils.getAppIconByPackageName(getContext(),
                                    "com.android.mms", ""));
                    setNotificationIconDrawable(
                            (ImageView) mNotificationWidget.findViewById(R.id.email),
                            NotificationUtils.getAppIconByPackageName(getContext(),
                                    NotificationUtils.MAIL_ICON_PKG, ""));
                    (mNotificationWidget.findViewById(R.id.wechat)).setVisibility(GONE);
                    (mNotificationWidget.findViewById(R.id.qq)).setVisibility(GONE);
                }
            }
        } else {
            // With the switch off, both the notification and focus views are hidden, and the
            // notification view is looked up if it has not been cached.
            if (mNotificationWidget != null) {
                mNotificationWidget.setVisibility(GONE);
            } else {
                mNotificationWidget = findViewById(R.id.notification_widget);
                if (mNotificationWidget != null) {
                    mNotificationWidget.setVisibility(GONE);
                }
            }
            if (mFocusNotificationWidget != null) {
                mFocusNotificationWidget.setVisibility(GONE);
            }

        }
    }

    private void setNotificationIconDrawable(ImageView iconView, Drawable drawable) {
        // A null view is ignored, and a null drawable hides the view.
        if (iconView == null) {
            return;
        }
        if (drawable != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void showDateAndTime(boolean isShow) {
        // Only text styles react. Both views are looked up without null checks, and the clock is
        // updated again so it redraws with the new visibility.
        if (mStyleInfo instanceof TextStyleCategoryInfo) {
            findViewById(R.id.textstyle_time_panel).setVisibility(isShow ? View.VISIBLE : View.GONE);
            findViewById(R.id.date_text_view).setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (mAodClock != null && mStyleInfo != null) {
                mAodClock.update(mStyleInfo, mSize);
            }
        }
    }

    public void showLunarTime(boolean isShow) {
        View lunarTimeView = findViewById(R.id.date_text_view_lunar);
        if (lunarTimeView != null) {
            lunarTimeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (mAodClock != null) {
                // The time text is refreshed using the system 24-hour setting.
                mAodClock.updateTime(DateFormat.is24HourFormat(getContext()));
            }
        }

        if (mClockContent != null) {
            View styleView = mClockContent.findViewById(R.id.aod_maml);
            if (styleView != null) {
                ((MamlViewContainer) styleView).setLunarCalenderEnable(isShow);
            }
        }
    }

    /**
     * mFocusNotificationWidget and mLabelIv are kept; the focus view is looked up again during
     * notification setup.
     */
    private void clearWidget() {
        mBatteryAndStepContainer = null;
        mBatteryWidget = null;
        mStepWidget = null;
        mNotificationWidget = null;
    }

    private boolean mNeedDrawEdge;

    /**
     * 设置是否需要绘制边缘
     *
     * @param needDrawEdge 是否需要设置边缘
     */
    public void setNeedDrawEdge(boolean needDrawEdge) {
        mNeedDrawEdge = needDrawEdge;
        // invalidate makes dispatchDraw run again, so the outline appears or disappears.
        invalidate();
    }

    /**
     * Initialized while the constructor runs, from the context's resources; the same radius is
     * used for both corner axes.
     */
    private final float sCornerRadius = getResources().getDimensionPixelSize(R.dimen.aod_clock_round_radius);
    private final RectF mRectF = new RectF();
    private Paint mPaint;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The outline is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);

        if (!mNeedDrawEdge) {
            return;
        }

        // The paint is created on the first outline draw and then reused.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.parseColor("#2effffff"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth((float) Utils.getImageShowStrokeWidth());
        }

        float strokeWidth = mPaint.getStrokeWidth();

        Rect clipBounds = canvas.getClipBounds();
        // The rectangle is inset by half the stroke width because a stroke is centered on its
        // path; for example, a stroke of 4 in clip bounds 0..100 gives 2..98, so the whole stroke
        // stays inside.
        mRectF.set(clipBounds.left + strokeWidth / 2, clipBounds.top + strokeWidth / 2, clipBounds.right - strokeWidth / 2,
                clipBounds.bottom - strokeWidth / 2);

        canvas.drawRoundRect(mRectF, sCornerRadius, sCornerRadius, mPaint);
    }

    public void releaseDrawable() {
        // The clock releases its own drawables, and the dandelion background image, if present, is
        // cleared.
        if (mAodClock != null) {
            mAodClock.releaseDrawable();
        }
        ImageView dandelionView = findViewById(R.id.dandelion_bg_img);
        if (dandelionView != null) {
            dandelionView.setImageBitmap(null);
            dandelionView.setImageDrawable(null);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setClockViewVisible(boolean isVisible) {
        // Only linkage clocks support this; any other clock ignores the call.
        if (mAodClock instanceof ILinkageClock) {
            ((ILinkageClock) mAodClock).setClockViewVisible(isVisible);
        }
    }

    @Override
    public void updateClockColor(int clockColor) {
        // Color changes reach the clock only when it implements the listener itself.
        if (mAodClock != null && mAodClock instanceof OnClockColorChangeListener) {
            ((OnClockColorChangeListener) mAodClock).updateClockColor(clockColor);
        }
    }

    private int getGravityForLayout(boolean isLeft, boolean isRtl, int gravity) {
        // In RTL a left clock becomes CENTER_VERTICAL|RIGHT, in LTR it becomes
        // CENTER_VERTICAL|LEFT, and any non-left gravity is returned unchanged.
        if (isRtl) {
            return isLeft ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : gravity;
        } else {
            return isLeft ? Gravity.CENTER_VERTICAL | Gravity.LEFT : gravity;
        }
    }
}
