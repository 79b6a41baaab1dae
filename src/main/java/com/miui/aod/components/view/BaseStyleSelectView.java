/*
 * Runs a bottom-sheet style picker for an always-on display preview: inflate wires the preview,
 * sheet and panel from a root view, and initStyleInfoSelected then builds the StyleInfo, sets the
 * title, adds a switcher group and renders the clock through the controller. Pre-draw listeners
 * measure the preview's centering offset, the sheet's peek height and the panel height that ends
 * at an anchor view. Switcher toggles write into the StyleInfo and mirror onto the preview, while
 * step-counter state also arrives from live-data observers and freshStatusIfNeeded, coordinated by
 * two pending flags. Call order matters: setPresenter before inflate, and inflate before
 * initStyleInfoSelected.
 */
package com.miui.aod.components.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.LinkageClockCategoryInfo;
import com.miui.aod.category.TextStyleCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.BaseStyleSelectPresenter;
import com.miui.aod.components.StyleSelectContract;
import com.miui.aod.components.widget.WidgetSwitcher;
import com.miui.aod.components.widget.WidgetSwitcherGroup;
import com.miui.aod.other.step.GoalLiveData;
import com.miui.aod.other.step.StepBean;
import com.miui.aod.other.step.StepLiveData;
import com.miui.aod.other.step.StepUtils;
import com.miui.aod.util.GsonUtils;
import com.miui.aod.util.ViewUtilsKt;
import com.miui.aod.widget.HeightLimitedNestedScrollView;
import com.miui.aod.widget.IAodClock;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Optional;

import miuix.animation.Folme;
import miuix.animation.ITouchStyle;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends the sheet callback because inflate registers this object on the panel's
 * BottomSheetBehavior, so onSlide moves the preview while the sheet is dragged.
 */
public abstract class BaseStyleSelectView extends BottomSheetBehavior.BottomSheetCallback implements
        StyleSelectContract.StyleSelectView<BaseStyleSelectPresenter> {
    private BaseStyleSelectPresenter mSelectPresenter;
    private final AODStyleController mPreviewStyleController;
    AodContainerView mPreview;
    ViewGroup mAodContainerContainer;
    private View mPanelContainer;
    private View mHeadBottomDivider;
    protected ViewGroup mRootView;
    TextView mTitleTv;
    Button mApplyButton;
    private WidgetSwitcherGroup mSlidingViews;
    private HeightLimitedNestedScrollView mSelectContainerView;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    String mCateNameSelected;
    boolean mPreviewMode;

    /**
     * Default used until the first pre-draw in inflate measures the real offset; onSlide scales it
     * by how far the sheet is collapsed.
     */
    private int mTranslation = 1000;
    private BottomSheetBehavior<?> mBottomSheetBehavior;
    private View mBackIcon;
    protected boolean m24HourFormat;
    private boolean mSupportLunarTime;
    private final Gson mGson = new Gson();
    /**
     * Anchor settings come from initAnchorView and are read by the panel-height pre-draw listener,
     * so they must be set before that listener first runs.
     */
    private int mAnchorViewId = View.NO_ID;
    private int mAnchorOffset;
    private int mAnchorMode = ANCHOR_MID;
    /**
     * Measured panel height, 0 until the anchor pre-draw succeeds; setSelectContainerViewHeight
     * never goes below it.
     */
    private int initSelectViewHeight = 0;
    /**
     * Set together when the user is sent to install or set up step tracking; the first makes
     * freshStatusIfNeeded reload step data, the second lets the step observer switch the component
     * on once data is active.
     */
    private boolean mPendingFreshStepData;
    private boolean mPendingStateOfStepComponentToSet;
    protected StyleInfo mStyleInfo;

    public BaseStyleSelectView(@NonNull Context context) {
        mContext = context;
        // Read once at construction, so a clock-format change while this view lives is not picked
        // up.
        m24HourFormat = DateFormat.is24HourFormat(mContext);
        mLayoutInflater = LayoutInflater.from(context);
        mPreviewStyleController = new AODStyleController(CategoryConstants.LARGE);
    }

    protected abstract void inflateStyleSelectPanelView(ViewGroup container);

    /**
     * Hook for subclasses to adjust the preview; inflate ignores the returned value.
     */
    protected boolean initPreviewView(ViewGroup previewView) {
        return false;
    }

    @Override
    public BaseStyleSelectPresenter getPresenter() {
        return mSelectPresenter;
    }

    @Override
    public void setPresenter(BaseStyleSelectPresenter presenter) {
        mSelectPresenter = presenter;
    }

    @Override
    public void updateTime() {
        mPreviewStyleController.handleUpdateTime(m24HourFormat);
    }

    /**
     * Returns null when the layout has no aod_container, and refreshes the time right after
     * inflating so the new clock is not blank.
     */
    private IAodClock updateAODStyle(StyleInfo styleInfo) {
        IAodClock aodClock = null;

        if (mPreview != null) {
            aodClock = mPreviewStyleController.inflateView(mPreview, styleInfo);
            mPreviewStyleController.handleUpdateTime(m24HourFormat);
        }
        return aodClock;
    }


    protected void initStyleInfoSelectedInner(StyleInfo actualStyleInfo) {

    }

    public final void inflate(@NonNull final ViewGroup rootView) {
        mRootView = rootView;
        mPreview = mRootView.findViewById(R.id.aod_container);

        // Centers the preview vertically in its parent when the sheet is collapsed, e.g. parent
        // 2000, preview height 800, top 200 gives (2000 - 800) / 2 - 200 = 400. The listener stays
        // until all three values are positive.
        ViewUtilsKt.doOnMiuiPreDraw(mPreview, (listener) -> {
            int top = mPreview.getTop();
            int height = mPreview.getHeight();
            int parentHeight = ((View) mPreview.getParent()).getHeight();

            if (parentHeight > 0 && height > 0 && top > 0) {
                mTranslation = (parentHeight - height) / 2 - top;
                listener.removeListener();
            }
            return true;
        });

        // Limit the select panel height so that it ends at the anchor view
        ViewUtilsKt.doOnMiuiPreDraw(mPreview, (listener) -> {
            View anchorView = mRootView.findViewById(mAnchorViewId);
            if (anchorView == null) {
                return true;
            }
            int base = 0;

            boolean callChildView = true;
            // Walks up until the parent is the scroll view's single child, adding each level's
            // top; only the anchor itself gets the mode padding. Example: anchor top 120, height
            // 40, MID, no margin inside a group at top 300, child topMargin 16 gives 140 + 300 +
            // 16 = 456.
            while (anchorView.getParent().getParent() != mSelectContainerView) {
                base += anchorView.getTop() + (callChildView ? getViewSelfAnchorPadding(anchorView) : 0)
                        + getAnchorTopMargin(anchorView);
                callChildView = false;
                anchorView = (View) anchorView.getParent();
            }

            base += anchorView.getTop() + (callChildView ? getViewSelfAnchorPadding(anchorView) : 0);
            base += ((ViewGroup.MarginLayoutParams)mSelectContainerView.getChildAt(0).getLayoutParams()).topMargin;
            initSelectViewHeight = base;
            mSelectContainerView.setMaxHeight(base);
            mSelectContainerView.requestLayout();
            listener.removeListener();
            // Returning false cancels this frame so the layout with the new max height is drawn
            // instead.
            return false;
        });
        initPreviewView(mPreview);

        mAodContainerContainer = mRootView.findViewById(R.id.aod_container_container);
        // Swipes are consumed by the touch listener, so only taps reach the click listener that
        // toggles preview mode.
        mAodContainerContainer.setOnTouchListener(mOnTouchListener);
        mAodContainerContainer.setOnClickListener(v -> showPreviewMode(!mPreviewMode));

        mPanelContainer = mRootView.findViewById(R.id.preview_mode_panel_container);
        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the preview behind.
        mPanelContainer.setOnClickListener(view -> {
        });
        mHeadBottomDivider = mRootView.findViewById(R.id.head_bottom_divider);
        mBottomSheetBehavior = BottomSheetBehavior.from(mPanelContainer);
        mBottomSheetBehavior.addBottomSheetCallback(this);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        mTitleTv = mRootView.findViewById(R.id.title_tv);
        mApplyButton = mRootView.findViewById(R.id.apply);
        // Requires setPresenter to have been called before inflate.
        if (!mSelectPresenter.needApplyBtn()) {
            mApplyButton.setVisibility(View.GONE);
        } else {
            mApplyButton.setVisibility(View.VISIBLE);
            Folme.useAt(mApplyButton).touch().setAlpha(0.5f, ITouchStyle.TouchType.DOWN).
                    setScale(1f, ITouchStyle.TouchType.DOWN).handleTouchOf(mApplyButton);
            mApplyButton.setOnClickListener(v -> applyStyle());
        }
        mBackIcon = mRootView.findViewById(R.id.back_icon);

        // The collapsed sheet shows the header down to the divider; waits until the divider has a
        // positive top.
        ViewUtilsKt.doOnMiuiPreDraw(mHeadBottomDivider, (listener) -> {
            int divideTop = mHeadBottomDivider.getTop();
            if (divideTop > 0) {
                mBottomSheetBehavior.setPeekHeight(divideTop);
                listener.removeListener();
            }
            return true;
        });

        mSelectContainerView = rootView.findViewById(R.id.style_select_panel);
        // Subclasses fill the scroll view, whose first child must be a LinearLayout because
        // configSelectView and the anchor pass cast it.
        inflateStyleSelectPanelView(mSelectContainerView);
    }

    protected void resetSelectContainerViewHeight() {
        if (mSelectContainerView == null) {
            return;
        }
        mSelectContainerView.setMaxHeight(initSelectViewHeight);
    }

    protected void setSelectContainerViewHeight(int needHeight) {
        if (mSelectContainerView == null) {
            return;
        }
        // Only grows the panel, e.g. needHeight 300 with a measured 456 keeps 456, while 600 gives
        // 600.
        int finalHeight = Math.max(needHeight, initSelectViewHeight);
        mSelectContainerView.setMaxHeight(finalHeight);
    }
    /**
     * Window Y of the panel, or 0 before inflate.
     */
    protected int getSelectContainerViewTopLocation() {
        if (mSelectContainerView == null) {
            return 0;
        }
        final int[] location = new int[2];
        mSelectContainerView.getLocationInWindow(location);
        return location[1];
    }
    public View getAodContainerContainerView() {
        return mAodContainerContainer;
    }

    /**
     * Source-only marker for initAnchorView's mode argument, limited to the three constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ANCHOR_MODE {}
    final static int ANCHOR_TOP = 0;
    final static int ANCHOR_MID = 1;
    final static int ANCHOR_BOTTOM = 2;

    private int getViewSelfAnchorPadding(View anchorView) {
        // Offset plus a part of the anchor's height chosen by mode, e.g. height 40 and offset 8
        // give 8 for TOP, 28 for MID and 48 for BOTTOM.
        return mAnchorOffset + (mAnchorMode == ANCHOR_TOP ? 0 :
                mAnchorMode == ANCHOR_MID ? anchorView.getHeight() / 2 : anchorView.getHeight());
    }

    private int getAnchorTopMargin(View anchorView) {
        // Only margin-aware layout params carry a top margin; any other kind contributes 0.
        if (anchorView.getLayoutParams() instanceof  ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) (anchorView.getLayoutParams())).topMargin;
        }

        return 0;
    }

    void initAnchorView(int anchorViewId, @ANCHOR_MODE int anchorMode, int offset) {
        mAnchorViewId = anchorViewId;
        mAnchorMode = anchorMode;
        mAnchorOffset = offset;
    }

    public void applyStyle() {
        // Hands the current StyleInfo to the presenter as JSON, then announces the apply to
        // EventBus subscribers.
        mSelectPresenter.applyStyleParameter(mGson.toJson(mStyleInfo));
        EventBus.getDefault().post(new BaseStyleSelectPresenter.ApplyStyleEvent());
    }

    /**
     * Visibility of the panel is not set here; mAnimatorListener shows it when a fade-in starts
     * and hides it when a fade-out ends.
     */
    public void showPreviewMode(boolean previewMode) {
        mBackIcon.setVisibility(previewMode ? View.INVISIBLE : View.VISIBLE);
        mPanelContainer.clearAnimation();
        mPreviewMode = previewMode;
        if (!previewMode) {
            mPanelContainer.animate().alpha(1f).setDuration(300L).setListener(mAnimatorListener).start();
        } else {
            mPanelContainer.animate().alpha(0f).setDuration(300L).setListener(mAnimatorListener).start();
        }
    }
    protected void onPreViewTranslateY(float translationY) {

    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // slideOffset 1 (expanded) gives 0 and 0 (collapsed) gives mTranslation, e.g. 0.5 with 400
        // gives 200. Linkage clocks keep their position, but subclasses still receive the value.
        int translationY = (int) ((1f - slideOffset) * mTranslation);
        if (!(mPreview.mStyleInfo instanceof LinkageClockCategoryInfo)) {
            mPreview.setTranslationY(translationY);
        }
        onPreViewTranslateY(translationY);
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
    }

    @Override
    public final IAodClock initStyleInfoSelected(String categoryName, String key, Bundle savedInstanceState) {
        mCateNameSelected = categoryName;

        // Built from the given key first; a saved copy replaces it only if it parses and belongs
        // to the same category.
        mStyleInfo = CategoryFactory.createStyleInfo(mContext, mCateNameSelected, key);
        if (savedInstanceState != null) {
            String restoreCate = savedInstanceState.getString(KEY_STYLE_INFO);
            if (!TextUtils.isEmpty(restoreCate)) {
                // The saved JSON string is passed to the factory in the key position.
                StyleInfo info = CategoryFactory.createStyleInfo(mContext, mCateNameSelected, restoreCate);
                if (info != null && info.getName().equals(mCateNameSelected)) {
                    mStyleInfo = info;
                }
            }
        }

        String title = mStyleInfo.getFullTitle();
        int titleResId = mStyleInfo.getTitleResId();
        // Title falls back from the full title to the resource title, and to the generic preview
        // string when both are empty or there is no apply button.
        if (TextUtils.isEmpty(title) && titleResId > 0) {
            title = mContext.getResources().getString(titleResId);
        }

        if (TextUtils.isEmpty(title) || !mSelectPresenter.needApplyBtn()) {
            mTitleTv.setText(mContext.getString(R.string.preview));
        } else {
            mTitleTv.setText(title);
        }

        View aodContainer = mRootView.findViewById(R.id.aod_container_container);
        int previewTopPaddingResId = mStyleInfo.getPreviewTopPaddingResId();
        // Sets only the top padding and clears the other three sides; a non-positive id leaves
        // padding unchanged.
        if (previewTopPaddingResId > 0) {
            aodContainer.setPadding(0, mRootView.getResources().getDimensionPixelSize(previewTopPaddingResId), 0, 0);
        }

        initStyleInfoSelectedInner(mStyleInfo);
        configSelectView();
        if (StepUtils.supportStepComponent() && mStyleInfo.supportStepComponent()) {
            // The context is cast to LifecycleOwner, so this view must be built with a
            // lifecycle-aware context or a ClassCastException follows.
            GoalLiveData.getInstance().observe((LifecycleOwner) mContext, bean -> Optional.ofNullable(mSlidingViews).ifPresent(WidgetSwitcherGroup::updateStepDescState));
            StepLiveData.getInstance().observe((LifecycleOwner) mContext, bean -> {
                if (mSlidingViews != null) {
                    // Inactive data always turns the component off; active data turns it on only
                    // after an install or setup flow set the pending flag, and the flag is cleared
                    // so this happens once.
                    if (!StepUtils.stepActive(bean)) {
                        mStyleInfo.switchOnStepComponent(false);
                        mSlidingViews.update(mStyleInfo);
                    } else if (mPendingStateOfStepComponentToSet) {
                        mStyleInfo.switchOnStepComponent(true);
                        mSlidingViews.update(mStyleInfo);
                        mPendingStateOfStepComponentToSet = false;
                    }
                    mPreview.updateStep(bean);
                }
            });
        }
        return updateStyleInfoForPreview();
    }
    /**
     * Re-renders the preview from the current StyleInfo and passes the resulting clock, possibly
     * null, to the presenter.
     */
    @Deprecated
    public IAodClock updateStyleInfoForPreview() {
        IAodClock iAodClock = updateAODStyle(mStyleInfo);
        mSelectPresenter.setIAodClock(iAodClock);
        return iAodClock;
    }

    private void configSelectView() {
        // Adds the switcher group only when the style supports at least one switch, and only once,
        // so later calls return early.
        if (mStyleInfo.supportBatteryIcon() || mStyleInfo.supportNotificationIcon()
                || mStyleInfo.supportDateAndTime() || mStyleInfo.supportStepComponent()
                || mStyleInfo.supportLunarTime(mContext)) {
            if (mSlidingViews != null) {
                return;
            }
            mSupportLunarTime = mStyleInfo.supportLunarTime(mContext);
            LinearLayout container = (LinearLayout) mSelectContainerView.getChildAt(0);
            mSlidingViews = (WidgetSwitcherGroup) LayoutInflater.from(mContext).
                    inflate(R.layout.sliding_clock_panel, container, false);
            container.addView(mSlidingViews);
            mSlidingViews.enableByStyleInfo(mStyleInfo);
            mSlidingViews.update(mStyleInfo);
            // Switcher types: 1 date and time, 2 battery, 3 notification, 4 step, 5 lunar
            mSlidingViews.setCheckChangeListener((type, checked) -> {
                // Each toggle updates the saved style and the live preview together so both stay
                // in step.
                if (type == 2) {
                    mStyleInfo.switchOnBatteryIcon(checked);
                    mPreview.showBatteryIcon(checked);
                } else if (type == 3) {
                    mStyleInfo.switchOnNotificationIcon(checked);
                    mPreview.showNotificationIcon(checked);
                } else if (type == 1) {
                    mStyleInfo.switchOnDateAndTime(checked);
                    mPreview.showDateAndTime(checked);
                } else if (type == 5) {
                    mStyleInfo.setLunarSwitchOn(checked);
                    mPreview.showLunarTime(checked);
                } else if (type == 4) {
                    mStyleInfo.switchOnStepComponent(checked);
                    mPreview.showStepWidget(checked);
                    if (checked) {
                        // Missing health provider or invalid step path leads to an install prompt;
                        // otherwise inactive data leads to a setup prompt. Confirming sets both
                        // pending flags, declining turns the switch back off on the UI thread.
                        if (!(StepUtils.isHealthProviderExist(mContext) && StepUtils.isStepPathValid(mContext))) {
                            StepUtils.dealWithEnableStepComponent(mContext, () -> {
                                StepUtils.startToInstall(mContext);
                                mPendingFreshStepData = true;
                                mPendingStateOfStepComponentToSet = true;
                            }, () -> mPreview.post(() -> {
                                mStyleInfo.switchOnStepComponent(false);
                                Optional.ofNullable(mSlidingViews).ifPresent(widgetSwitcherGroup -> widgetSwitcherGroup.update(mStyleInfo));
                            }));
                        } else {
                            StepBean curData = StepLiveData.getInstance().getValue();
                            if (!StepUtils.stepActive(curData)) {
                                StepUtils.dealWithActiveComponent(mContext, () -> {
                                    StepUtils.startSetupUri(mContext, curData);
                                    mPendingFreshStepData = true;
                                    mPendingStateOfStepComponentToSet = true;
                                }, () -> mPreview.post(() -> {
                                    mStyleInfo.switchOnStepComponent(false);
                                    Optional.ofNullable(mSlidingViews).ifPresent(widgetSwitcherGroup -> widgetSwitcherGroup.update(mStyleInfo));
                                }));
                            }
                        }
                        // Posted so the newly shown step widget is measured, then scrolls by the
                        // last switcher's height plus margins, or to the bottom if the group is
                        // empty.
                        mSelectContainerView.post(() -> {
                            View curView = mSlidingViews.getChildAt(mSlidingViews.getChildCount() - 1);
                            if (curView != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) curView.getLayoutParams();
                                mSelectContainerView.scrollBy(0, curView.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
                            } else {
                                mSelectContainerView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
                // Text styles are re-rendered when a switch is turned on.
                if (checked && mStyleInfo != null && mStyleInfo instanceof TextStyleCategoryInfo) {
                    updateStyleInfoForPreview();
                }
            });
        }
    }

    /**
     * Creates the switcher group first if needed, then toggles the lunar switcher (type 5) and its
     * inner controls.
     */
    void enableLunarSlingBtn(boolean enable) {
        configSelectView();
        if (mSlidingViews != null) {
            WidgetSwitcher widget = mSlidingViews.getWidgetSwitcher(5);
            if (widget != null) {
                widget.setEnabled(enable);
                widget.findViewById(R.id.switcher).setClickable(enable);
                widget.findViewById(R.id.icon).setClickable(enable);
            }
        }
    }

    /**
     * Creates the switcher group first if needed; nothing changes when the style has no lunar
     * switcher.
     */
    public void setLunarSlingVisibility(int visibility) {
        configSelectView();
        if (mSlidingViews != null) {
            FrameLayout widget = mSlidingViews.getWidgetSwitcher(5);
            if (widget != null) {
                widget.setVisibility(visibility);
            }
        }
    }

    @Override
    public StyleInfo getStyleInfo() {
        return mStyleInfo;
    }

    /**
     * Shows the panel as a fade-in starts and hides it once a fade-out ends, posting
     * PreviewStateEvent so other screens follow the preview state.
     */
    private final Animator.AnimatorListener mAnimatorListener
            = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (!mPreviewMode) {
                mPanelContainer.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new PreviewStateEvent(false));
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mPreviewMode) {
                mPanelContainer.setVisibility(View.GONE);
                EventBus.getDefault().post(new PreviewStateEvent(true));
            }
        }
    };
    /**
     * A swipe is a gesture over 100 ms moving more than 20 px on either axis. Positive Y (finger
     * moved down, e.g. 100 to 150) collapses the sheet, or exits if already collapsed; otherwise
     * the panel is restored and expanded. Swipes return true so no click fires.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        private long mCurrentMS;
        private float mDownX;
        private float mDownY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mCurrentMS = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long durationMS = System.currentTimeMillis() - mCurrentMS;
                    float distanceX = event.getX() - mDownX;
                    float distanceY = event.getY() - mDownY;
                    boolean up = distanceY > 0;
                    if (durationMS > 100L && (Math.abs(distanceX) > 20 || Math.abs(distanceY) > 20)) {
                        if (up) {
                            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                EventBus.getDefault().post(new ExitSelectViewEvent());
                            }
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            showPreviewMode(false);
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public void freshStatusIfNeeded() {
        if (mPendingFreshStepData) {
            GoalLiveData.getInstance().freshData();
            StepLiveData.getInstance().freshData();
            mPendingFreshStepData = false;
        } else {
            boolean supportStepComponent = StepUtils.stepActive(StepLiveData.getInstance().getValue());
            if (!supportStepComponent) {
                mStyleInfo.switchOnStepComponent(false);
                if (mSlidingViews != null) {
                    mSlidingViews.setCheckedByType(4, mStyleInfo.isStepComponentSwitchOn());
                }
            }
            boolean supportLunarTime = mStyleInfo.supportLunarTime(mContext);
            if (supportLunarTime != mSupportLunarTime) {
                mSupportLunarTime = supportLunarTime;
                if (mSlidingViews != null) {
                    mSlidingViews.inflateWidget(5);
                    if (mStyleInfo.isLunarSwitchOn(mContext)) {
                        mSlidingViews.setCheckedByType(5, true);
                    }
                }
                setLunarSlingVisibility(mSupportLunarTime ? View.VISIBLE : View.GONE);
                updateStyleInfoForPreview();
            }
        }
    }

    /**
     * Cancels the panel fade so its listener does not change visibility or post events after
     * teardown.
     */
    public void onDestroy() {
        if (mPanelContainer != null) {
            mPanelContainer.clearAnimation();
            mPanelContainer.animate().cancel();
        }
    }

    /**
     * Bundle key shared by onSaveInstanceState and the restore step in initStyleInfoSelected.
     */
    public static final String KEY_STYLE_INFO = "key_style_info";

    /**
     * Saves the edited style as JSON so initStyleInfoSelected can restore it after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mStyleInfo != null) {
            outState.putString(KEY_STYLE_INFO, GsonUtils.toJson(mStyleInfo));
        }
    }

    /**
     * Posted when a downward swipe lands on a sheet that is already collapsed.
     */
    public static class ExitSelectViewEvent {
    }

    /**
     * Carries true once the panel has faded out and false when it starts fading back in.
     */
    public static class PreviewStateEvent {
        public final boolean mIsPreview;

        PreviewStateEvent(boolean isPreview) {
            mIsPreview = isPreview;
        }
    }
}
