/*
 * Hosts the always-on display content: it builds the clock panel through a style controller,
 * places it through a position controller, and shows notification icons and focus notifications
 * from a notification view model. setDozeHost must run before onInflateComplete or
 * updateClockType, because panel building uses both the host and the position controller.
 * Attaching to the window registers the EventBus subscribers and the notification listener, and
 * detaching removes them. Notification lists reach the listener, are reduced to one entry per
 * package in mNotificationArray, and are then posted to the main thread. There updateIcons
 * compares them with mLastNotificationArray and either binds the icons in place or animates them
 * with Folme. Focus notifications are diffed into the host, and the next layout change may lift
 * the clock above the gxzw icon position.
 */
package com.miui.aod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.FlipLinkageClockCategoryInfo;
import com.miui.aod.category.LinkageClockCategoryInfo;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.flip.FlipLinkageStyleController;
import com.miui.aod.notification.DiffDispatch;
import com.miui.aod.notification.NotificationController;
import com.miui.aod.notification.NotificationMetaData;
import com.miui.aod.notification.NotificationViewModel;
import com.miui.aod.other.step.GoalLiveData;
import com.miui.aod.other.step.StepBean;
import com.miui.aod.other.step.StepLiveData;
import com.miui.aod.other.step.StepUtils;
import com.miui.aod.theme.MamlViewContainer;
import com.miui.aod.util.BitmapUtils;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.utils.CommonUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.IAnimatable;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.IAodView;
import com.miui.aod.widget.NotificationAnimationView;
import com.miui.aod.widget.SuperWallpaperClockView;
import com.miui.aod.widget.notification.NotificationStyleManager;
import com.miui.keyguard.editor.utils.DeviceUtil;
import com.miui.maml.FancyDrawable;
import com.miui.maml.MiAdvancedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also observes StepBean live data, so step updates are forwarded to the container view through
 * onChanged.
 */
public class AODView extends FrameLayout implements Observer<StepBean>, IAodView {
    private static final String TAG = AODView.class.getSimpleName();
    private final Context mContext;
    private AODStyleController mAodStyleController;
    private boolean m24HourFormat;

    /**
     * Elapsed-realtime timestamp taken at construction; scheduleNotificationAnimation ignores
     * notification updates that arrive within 800 ms of it.
     */
    private final long mAodStartTime;

    private AODUpdatePositionController mPositionController;
    /**
     * Time of the last notification animation that started; a new one is refused until 9000 ms
     * have passed since this value.
     */
    private long mLastNotificationAnimTime;
    private boolean mInNotificationAnimProgress = false;
    private boolean mNotificationAnimFirstShow = true;
    private NotificationAnimationView mAnimationView;
    private ViewGroup mNotificationIcons;
    private float mNotificationIconAlpha = 1.0f;
    /**
     * Current notifications after de-duplication, holding at most five packages and no
     * foreground-service entries. A list index is an icon slot index in bindView.
     */
    private final List mNotificationArray = new ArrayList();
    /**
     * Snapshot of mNotificationArray taken after the last general icon update;
     * isNotificationChanged compares against it to decide whether icons need rebinding and which
     * animation branch runs.
     */
    private List mLastNotificationArray = new ArrayList();
    private int mNotificationSize = 0;
    private int mLastNotificationSize = 0;
    private WakeLock mWakeLock;

    /**
     * IAnimatable descendants, collected lazily on first use by the clock panel animation methods
     * and reused until clearClockPanelAnimation is called with hasDetached true.
     */
    private final ArrayList mAnimatedViews = new ArrayList();
    private DozeHost mHost;
    private StyleInfo mStyleInfo;
    private View mTableModeContainer;
    private boolean mOneIconMode = false;

    private boolean mAodClockVisible = true;
    /**
     * Five translation offsets for the centered icon row, indexed by notification count minus one,
     * with any count above four using index 4; iconsTranslationXListFlip holds the same values for
     * the flipped layout.
     */
    List iconsTranslationXList = new ArrayList<>();
    List iconsTranslationXListFlip = new ArrayList<>();
    private NotificationViewModel mNotificationViewModel;
    /**
     * Focus notification list held back when it arrives before maxSize has been computed; the post
     * in onAttachedToWindow replays it once and clears it.
     */
    private List mNotificationList;
    /**
     * Copy of the last raw list passed to onUpdate; transferTask replays it so that overflowing
     * focus notifications can be merged in.
     */
    private List mLastNotifications;
    /**
     * Number of focus notifications that can be shown before the rest overflow into the ordinary
     * icon list; it starts at 3 and is replaced by DiffDispatch.getMaxCount after attach or on
     * updateFocusNotificationMaxSize.
     */
    private int maxSize = 3;
    /**
     * Static, so it is shared by every instance: it is set once maxSize is computed after attach
     * and reset on detach, and until then focus updates are only buffered.
     */
    private static boolean isMaxSizeCounted = false;
    private IAodClock mAodClock;
    private boolean mFocusNotificationChanged = false;
    // 当通知首次通知即为强调通知时，类似于第一次进入亮屏界面时，时钟默认未上移，需要手动更新
    private boolean mFirstAddNotificationWithFocusExist = false;
    /**
     * Set by isNotificationChanged when the new first package was already in the previous list;
     * this is its index there, and -1 otherwise.
     */
    private int mLastNotificationPosition = -1;
    private boolean mIsUpdateForOldNotification = false;
    /**
     * Counts from the latest focus update (ordinary count, focus count, maxSize); the clock-lift
     * bottom estimate and the first-add check read it.
     */
    private NotificationMetaData mNotificationMetaData = null;
    /**
     * Latest focus notification list; onUpdate copies its entries past maxSize into the ordinary
     * list, and scheduleNotificationAnimation falls back to it when there are no ordinary
     * notifications.
     */
    private List mLastFocusNotifications = new ArrayList<>();
    private ImageView mFirstIcon;
    private ImageView mSecondIcon;
    private ImageView mThirdIcon;
    private ImageView mForthIcon;
    private ImageView mMoreNotiIcon;
    private View mMaskForSuperWallpaper;
    /**
     * Running mask fade; kept so that a new fade or releaseResourcesIfNeeded can cancel it.
     */
    private Animator mMaskAnimator;

    public AODView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Force dark is turned off so the system cannot recolor the black panel and clock colors.
        setForceDarkAllowed(false);
        mNotificationSize = 0;
        // The start time and the wake lock are set up once per view. The translation tables are
        // filled here from dimension resources, so they are ready before the first icon update.
        mAodStartTime = SystemClock.elapsedRealtime();
        mWakeLock = WakeLock.wrap(WakeLock.createDrawInner(context, TAG));
        setIconsTranslationXList();

    }

    /**
     * Creates a new position controller bound to this host each time, so any earlier controller,
     * and its EventBus registration, is no longer used by this view.
     */
    public void setDozeHost(DozeHost host) {
        mHost = host;
        mPositionController = new AODUpdatePositionController(mContext, mHost);
    }

    public DozeHost getHost() {
        return mHost;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mHost != null) {
            mHost.onConfigurationChanged(newConfig);
        }
    }

    public AODUpdatePositionController getPositionController() {
        return mPositionController;
    }

    /**
     * Returns an empty map until both the container and the position controller exist. With a
     * flipped flip layout, "top" and "bottom" come from the controller's point (x and y).
     * Otherwise only "top" is given, as the container's translationY minus the host clock
     * translation, both truncated to int; for example, 300.7 and 120.2 give 300 - 120 = 180.
     */
    public Map<String, Object> getContainerTopAndHeight() {
        Map<String, Object> data = new HashMap<>();
        if (mTableModeContainer == null || mPositionController == null) {
            return data;
        }
        if (FlipLinkageStyleController.INSTANCE.isUsingFlip(mContext) && FlipLinkageStyleController.INSTANCE.isFlipped()) {
            Point point = mPositionController.getContainerTopAndHeight();
            data.put("top", point.x);
            data.put("bottom", point.y);
        } else {
            int container = (int) mTableModeContainer.getTranslationY();
            data.put("top", container - (int) mHost.getClockTranslation());
        }
        return data;
    }

    /**
     * First setup after inflation: builds the panel, refreshes time and icons without moving the
     * container, then reapplies the stored clock visibility.
     */
    public void onInflateComplete() {
        makeNormalPanel();
        handleUpdateView(false, false, true);
        setClockViewVisible(mAodClockVisible);
    }

    public void setNotificationAnimFirstShow(boolean set) {
        mNotificationAnimFirstShow = set;
    }

    /**
     * Rebuilds the panel for a new clock style, places the container again without smoothing, then
     * refreshes time and icons and redraws.
     */
    public void updateClockType() {
        makeNormalPanel();
        mPositionController.updatePosition(mTableModeContainer, false, false, true);
        handleUpdateView(false, false, true);
        invalidate();
    }

    private void makeNormalPanel() {
        // A fresh style controller is created on every build, so state held by the previous
        // controller is not carried over.
        mAodStyleController = new AODStyleController(CategoryConstants.REAL);

        mStyleInfo = AODStyleController.getStyleInfo(getContext());
        // Serializing the style info to JSON is only for the log and runs on the background
        // handler, keeping it off the UI thread.
        BackgroundThread.getHandler().post(() -> {
            Log.d(TAG, "makeNormalPanel mStyleInfo:" + new Gson().toJson(mStyleInfo) + "; UserHandleUtils.USER_CURRENT="
                    + UserHandleUtils.USER_CURRENT + "; Utils.isAodProcess()=" + Utils.isAodProcess());
        });

        // In one-icon mode, updateIcons binds only the first slot and skips the row layout.
        mOneIconMode = AODSettings.notificationOneIconMode(mStyleInfo);

        // Panel type is chosen in order: 1 for smart-cover style info, 2 for super-wallpaper
        // style, 0 when no linkage style is used, otherwise it stays 3. A flip linkage style info
        // then overrides any of these with 4.
        int panelType = 3;
        if (mStyleInfo instanceof SmartCoverStyleInfo) {
            panelType = 1;
        } else if (Utils.isUsingSuperWallpaperStyle(mContext)) {
            panelType = 2;
        } else if (!Utils.isUsingLinkageStyle(mContext)) {
            panelType = 0;
        }
        if (mStyleInfo instanceof FlipLinkageClockCategoryInfo) {
            panelType = 4;
        }
        mPositionController.initParams(getContext(), panelType);

        m24HourFormat = CommonUtils.is24HourFormat(mContext, UserHandleUtils.USER_CURRENT);
        mTableModeContainer = findViewById(R.id.table_container);
        // Super-wallpaper panels (other than smart cover) keep the wallpaper and get their layout
        // bounds from onLayoutChangeEvent. The other panels paint black, hide the wallpaper and
        // listen to container layout changes, except type 4, which gets no layout listener.
        if (!Utils.isUsingSuperWallpaperStyle(getContext()) || panelType == 1) {
            if (panelType != 4) {
                mTableModeContainer.addOnLayoutChangeListener(mOnLayoutChangeListener);
            }
            mHost.disableShowWallpaper();
            setBackgroundColor(Color.BLACK);
        }

        // The clock view is inflated into the container and handed to the position controller,
        // which needs it to compute positions.
        mAodClock = mAodStyleController.inflateView(mTableModeContainer, mStyleInfo);
        mPositionController.setAodClock(mAodClock);
        // Icon views are looked up only when notifications are switched on. Otherwise the icon
        // fields keep their earlier values, which are null on the first build, and updateIcons
        // never runs for them.
        if (needShowNotification()) {
            mNotificationIcons = findViewById(R.id.notification_icons);
            if (mNotificationIcons != null) {
                mNotificationIconAlpha = mNotificationIcons.getAlpha();
            }
            mFirstIcon = findViewById(R.id.first_notify);
            mSecondIcon = findViewById(R.id.second_notify);
            mThirdIcon = findViewById(R.id.third_notify);
            mForthIcon = findViewById(R.id.forth_notify);
            mMoreNotiIcon = findViewById(R.id.notifyMore);
        }
        mAnimationView = findViewById(R.id.notification_animation_view);

        // When the step component is supported and enabled, goal and step observers are registered
        // and the step data is polled every 600000 ms, which is ten minutes.
        if (StepUtils.supportStepComponent() && mStyleInfo.isStepComponentSwitchOn()) {
            GoalLiveData.getInstance().registerObserver();
            StepLiveData.getInstance().observe(DozeLifecycleOwner.getInstance(), this);
            StepLiveData.getInstance().registerObserver();
            StepLiveData.getInstance().startPolling("StepLiveData", 600000L);
        }

        mHost.printMemInfo();
        // Clock visibility is reapplied because the style controller was just replaced and does
        // not know the stored value.
        updateClockViewVisible();
        Log.w(TAG, "isLowMemDevice: " + DeviceInfo.isLowMemDevice());
    }

    private boolean needShowNotification() {
        return mStyleInfo.isNotificationSwitchOn();
    }

    /**
     * Optionally moves the container (smooth or not), always refreshes the time, and refreshes
     * icons without forcing when asked.
     */
    public void handleUpdateView(boolean updatePosition, boolean smooth, boolean needUpdateIcons) {
        if (updatePosition) {
            mPositionController.updatePosition(mTableModeContainer, true, smooth, false);
        }
        handleUpdateTime();

        if (needUpdateIcons) {
            handleUpdateIcons(false);
        }
    }

    /**
     * Periodic nudge that lets the clock move its own layout position, with both flags set to
     * true.
     */
    public void onUpdatePositionTimer() {
        if (mAodClock != null) {
            mAodClock.updateLayoutPosition(true, true);
        }
    }

    /**
     * Stops layout callbacks and the notification animation and lets the clock clean up before the
     * style is swapped. It expects mTableModeContainer to have been set by makeNormalPanel.
     */
    public void preDestroyForChange() {
        mTableModeContainer.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        stopNotificationAnim();
        if (mAodClock != null) {
            mAodClock.preDestroyForChange();
        }
    }

    public void stopNotificationAnim() {
        if (mAnimationView != null) {
            mAnimationView.stopAnimation();
        }
    }

    public void setSunImage(int resId) {
        mAodStyleController.setSunImage(resId, this);
    }

    @Override
    public void bindNotificationIconView(ImageView icon, int idx) {
        bindView(icon, idx);
    }

    /**
     * Fills one icon slot from mNotificationArray[idx]. A null view does nothing, and an
     * out-of-range index or a missing drawable hides the slot. A 1000 ms wake lock is taken so
     * that the redraw can finish. In one-icon mode the slot is only made visible here and its
     * image is not set.
     */
    private void bindView(ImageView icon, int idx) {
        if (icon == null) {
            return;
        }
        if (idx >= 0 && idx < mNotificationArray.size()) {
            final NotificationController.NotificationData data =
                    (NotificationController.NotificationData) mNotificationArray.get(idx);
            final Drawable drawable = data.mIconDrawable;
            if (drawable != null) {
                mWakeLock.setMaxAcquireTime(1000L);
                mWakeLock.acquire("NotificationIcon");
                icon.setVisibility(View.VISIBLE);
                if (!mOneIconMode) {
                    // Animated drawables are resumed before they are attached so they start
                    // drawing.
                    onMamlResume(drawable);
                    try {
                        icon.setImageDrawable(drawable);
                    } catch (IllegalArgumentException exception) {
                        Log.e(TAG, "bindView: " + exception);
                        try {
                            icon.setImageDrawable(null);
                            final Bitmap bitmap = BitmapUtils.getBitmapFromDrawable(data.mIconDrawable);
                            if (bitmap != null) {
                                icon.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "bindView: " + e);
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "bindView: ", e);
                    }
                }
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public List<NotificationController.NotificationData> getNotificationDatas() {
        return mNotificationArray;
    }

    /**
     * mNotificationSize is refreshed first because isNotificationChanged and the translation math
     * read it. When nothing changed the method returns early, and every later path starts from a
     * row with all slots hidden.
     */
    private void updateIcons(boolean force) {
        mNotificationSize = mNotificationArray.size();
        Log.d(TAG, "updateIcons, mNotificationSize: " + mNotificationSize + ", mLastNotificationSize: "
                + mLastNotificationSize);
        if (!isNotificationChanged(force)) {
            Log.d(TAG, "no need update icons");
            return;
        }

        // All five slots are hidden first, so any slot that is not rebound below stays hidden.
        fallbackDefaultIcon();
        if (mOneIconMode) {
            bindView(mFirstIcon, 0);
            return;
        }

        // A live-wallpaper container refreshes its own icons, and the rows below are skipped.
        MamlViewContainer mamlViewContainer = findViewById(R.id.maml);
        if (mamlViewContainer != null) {
            // 如果是动态壁纸，默认走原有图标更新逻辑
            mamlViewContainer.fresh();
            return;
        }

        // The style controller can handle icons itself; when it does, the general path and the
        // snapshot update are skipped.
        if (mAodStyleController.handleUpdateNotificationIcons(this)) {
            Log.d(TAG, "BigTime update Icons");
            return;
        }

        if (mFirstIcon == null) {
            Log.d(TAG, "icons is null");
            return;
        }

        handleGeneralUpdateIcons();

        // Only the general path stores the snapshot, so the early returns above leave
        // mLastNotificationArray and mLastNotificationSize as they were.
        mLastNotificationArray.clear();
        mLastNotificationArray.addAll(mNotificationArray);
        mLastNotificationSize = mLastNotificationArray.size();
    }

    /**
     * Picks the translation table and the entry offset for the normal or flipped layout. The sign
     * is -1 for right-to-left text but is forced to 1 when flipped. Icons animate from the start
     * position to the target only when the panel is fully shown; otherwise they jump straight to
     * the target.
     */
    private void handleGeneralUpdateIcons() {
        boolean usingFlip = FlipLinkageStyleController.INSTANCE.isUsingFlip(mContext);
        boolean isFlipped = usingFlip && FlipLinkageStyleController.INSTANCE.isFlipped();
        int reverse = DeviceUtil.INSTANCE.isRtl(getContext()) ? -1 : 1;
        List translationXList = iconsTranslationXList;
        float enterPosition = getResources().getDimensionPixelOffset(R.dimen.first_notify_pos_enter_center);
        if (isFlipped) {
            enterPosition = getResources().getDimensionPixelOffset(R.dimen.first_notify_pos_center_flip);
            translationXList = iconsTranslationXListFlip;
        }

        if (isFlipped) {
            reverse = 1;
        }
        float targetTranslation = calculateTargetIconTranslationX(reverse, translationXList);
        float initTranslation = calculateInitIconTranslationX(reverse, enterPosition, translationXList);
        if (isNeedLinkageIconAnimation()) {
            doIconsUpdateAnimation(initTranslation, targetTranslation);
        } else {
            doIconsUpdate(targetTranslation);
        }
    }

    private void fallbackDefaultIcon() {
        if (mFirstIcon != null) {
            mFirstIcon.setVisibility(View.INVISIBLE);
        }
        if (mSecondIcon != null) {
            mSecondIcon.setVisibility(View.INVISIBLE);
        }
        if (mThirdIcon != null) {
            mThirdIcon.setVisibility(View.INVISIBLE);
        }
        if (mForthIcon != null) {
            mForthIcon.setVisibility(View.INVISIBLE);
        }
        if (mMoreNotiIcon != null) {
            mMoreNotiIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs from the constructor and fills both tables from the same three dimension resources as
     * the public updateIconsTranslationXList.
     */
    private void setIconsTranslationXList() {
        float iconWidth = getResources().getDimensionPixelOffset(R.dimen.item_sub_width);
        float enterPos = getResources().getDimensionPixelOffset(R.dimen.first_notify_pos_enter_center);
        float enterPosFlip = getResources().getDimensionPixelOffset(R.dimen.first_notify_pos_center_flip);
        updateIconsTranslationXList(iconWidth, enterPos);
        updateIconsTranslationXListFlip(iconWidth, enterPosFlip);
    }

    public void updateIconsTranslationXList() {
        float iconWidth = getResources().getDimensionPixelOffset(R.dimen.item_sub_width);
        float enterPos = getResources().getDimensionPixelOffset(R.dimen.first_notify_pos_enter_center);
        float enterPosFlip = getResources().getDimensionPixelOffset(R.dimen.first_notify_pos_center_flip);
        updateIconsTranslationXList(iconWidth, enterPos);
        updateIconsTranslationXListFlip(iconWidth, enterPosFlip);
    }

    /**
     * Builds the five offsets from icon width w and entry position e: 2e+2w, e+2.3w, e+w, e-0.5w
     * and 0. For example, w=40 and e=20 give 120, 112, 60, 0 and 0, so one icon sits furthest out
     * and five or more sit at 0.
     */
    public void updateIconsTranslationXList(float iconWidth, float enterPos) {
        iconsTranslationXList.clear();
        iconsTranslationXList.add(enterPos * 2 + iconWidth * 2.0f);
        iconsTranslationXList.add(enterPos + iconWidth * 2.3f);
        iconsTranslationXList.add(enterPos + iconWidth * 1.0f);
        iconsTranslationXList.add(enterPos - iconWidth * 0.5f);
        iconsTranslationXList.add(0.0f);
    }

    /**
     * Same formula as the normal table, filled from the flipped entry position.
     */
    public void updateIconsTranslationXListFlip(float iconWidth, float enterPos) {
        iconsTranslationXListFlip.clear();
        iconsTranslationXListFlip.add(enterPos * 2 + iconWidth * 2.0f);
        iconsTranslationXListFlip.add(enterPos + iconWidth * 2.3f);
        iconsTranslationXListFlip.add(enterPos + iconWidth * 1.0f);
        iconsTranslationXListFlip.add(enterPos - iconWidth * 0.5f);
        iconsTranslationXListFlip.add(0.0f);
    }

    /**
     * Start or left gravity and end or right gravity give 0. For a centered clock, a count of 0
     * gives 0, counts 1 to 4 use entry count-1, and more than four use entry 4. The result is
     * multiplied by flooValue; with the table above, two icons and flooValue -1 give -112.
     */
    public float calculateTargetIconTranslationX(int flooValue, List iconsTranslationXList) {
        float targetIconsTranslationX = 0;
        if (isLeftGravity(mAodStyleController) || isRightGravity(mAodStyleController)) {
            targetIconsTranslationX = 0f;
        } else {
            if (mNotificationSize > 0) {
                if (mNotificationSize > 4) {
                    targetIconsTranslationX =
                            (Float) iconsTranslationXList.get(4);
                } else {
                    targetIconsTranslationX =
                            (Float) iconsTranslationXList.get(mNotificationSize - 1);
                }
            }
        }
        return targetIconsTranslationX * flooValue;
    }

    /**
     * Start position for the slide. Left gravity starts at -(entry position + icon width) and
     * right gravity at +(that distance). Centered rows with no previous icons start at their
     * target, so they do not move. Otherwise the row starts at the previous count's offset minus
     * the distance, capped at index 4. With e=20, w=40 (distance 60) and one previous icon, that
     * is 120 - 60 = 60.
     */
    public float calculateInitIconTranslationX(int flooValue, float enterPosition, List iconsTranslationXList) {
        float iconWidth = getResources().getDimensionPixelOffset(R.dimen.item_sub_width);
        float distance = enterPosition + iconWidth;
        float initIconsTranslationX = 0;
        if (isLeftGravity(mAodStyleController)) {
            initIconsTranslationX = -distance;
        } else if (isRightGravity(mAodStyleController)) {
            initIconsTranslationX = distance;
        } else {
            if (mLastNotificationSize == 0) {  // 没有图标的初始位置等于最终位置
                if (mNotificationSize > 0) {
                    if (mNotificationSize > 4) {
                        initIconsTranslationX =
                                (Float) iconsTranslationXList.get(4);
                    } else {
                        initIconsTranslationX =
                                (Float) iconsTranslationXList.get(mNotificationSize - 1);
                    }
                }
            } else {
                if (mLastNotificationSize < 5) {
                    initIconsTranslationX =
                            (Float) iconsTranslationXList.get(mLastNotificationSize - 1)
                                    - distance;
                } else {
                    initIconsTranslationX =
                            (Float) iconsTranslationXList.get(4) - distance;
                }
            }
        }

        return initIconsTranslationX * flooValue;
    }

    /**
     * 图标个数更新的时候，需要将最新的图标显示出来并出现过渡动画，其他图标则出现位移动画
     */
    public void doIconsUpdateAnimation(float initIconsTranslationX, float targetIconsTranslationX) {
        // 布局方向为center的时候正序显示
        boolean isReverseIconsDisplayOrder;
        // Centered or left-gravity rows bind notifications forward from the first slot. Any other
        // gravity binds them in reverse, starting from the "more" slot, and the four local views
        // are then chosen to match that order.
        if (mAodStyleController.getClockGravity() == Gravity.CENTER
                || isLeftGravity(mAodStyleController)) {
            bindView(mFirstIcon, 0);
            bindView(mSecondIcon, 1);
            bindView(mThirdIcon, 2);
            bindView(mForthIcon, 3);
            isReverseIconsDisplayOrder = false;
        } else {
            bindView(mMoreNotiIcon, 0);
            bindView(mForthIcon, 1);
            bindView(mThirdIcon, 2);
            bindView(mSecondIcon, 3);
            isReverseIconsDisplayOrder = true;
        }

        final ImageView first = isReverseIconsDisplayOrder ? mMoreNotiIcon : mFirstIcon;
        final ImageView second = isReverseIconsDisplayOrder ? mForthIcon : mSecondIcon;
        final ImageView third = isReverseIconsDisplayOrder ? mSecondIcon : mForthIcon;
        final ImageView forth = isReverseIconsDisplayOrder ? mFirstIcon : mMoreNotiIcon;
        // One notification only fades in the first view at its target. Two also slide the second
        // view. Three also slide mThirdIcon, but when the first package was reused this happens
        // only if it was at position 2 before. Every other count goes to updatePartIcons.
        switch (mNotificationSize) {
            case 1:
                doIconsUpdateAnimationForFirstIcon(targetIconsTranslationX, first);
                break;
            case 2:
                doIconsUpdateAnimationForFirstIcon(targetIconsTranslationX, first);
                linkageIconTranslationAnimation(second, targetIconsTranslationX, initIconsTranslationX);
                break;
            case 3:
                doIconsUpdateAnimationForFirstIcon(targetIconsTranslationX, first);
                linkageIconTranslationAnimation(second, targetIconsTranslationX, initIconsTranslationX);
                if (mIsUpdateForOldNotification) {
                    if (mLastNotificationPosition == 2) {
                        linkageIconTranslationAnimation(mThirdIcon, targetIconsTranslationX, initIconsTranslationX);
                    }
                } else {
                    linkageIconTranslationAnimation(mThirdIcon, targetIconsTranslationX, initIconsTranslationX);
                }
                break;
            default:
                updatePartIcons(targetIconsTranslationX, initIconsTranslationX, first, second,
                        third, forth);
                break;
        }
    }

    /**
     * Puts the view at its target at once and fades and scales it in, so the newest icon appears
     * in place instead of sliding.
     */
    public void doIconsUpdateAnimationForFirstIcon(float targetIconsTranslationX, View view) {
        view.setTranslationX(targetIconsTranslationX);
        linkageIconAlphaAnimation(view);
    }

    /**
     * Handles four or more icons. The first view fades in at its target and the second slides. For
     * a reused package, slot three slides only if the package was at position 2 or later, and
     * mThird also slides if it was at 3 or later. For new notifications both always slide. Above
     * four, the overflow view is shown and fades in only for a new notification.
     */
    public void updatePartIcons(float targetIconsTranslationX, float initIconsTranslationX,
                                View mFirst, View mSecond, View mThird, View mForth) {
        doIconsUpdateAnimationForFirstIcon(targetIconsTranslationX, mFirst);
        linkageIconTranslationAnimation(mSecond, targetIconsTranslationX, initIconsTranslationX);
        if (mIsUpdateForOldNotification) {
            if (mLastNotificationPosition == 2) {
                linkageIconTranslationAnimation(mThirdIcon, targetIconsTranslationX, initIconsTranslationX);
            } else if (mLastNotificationPosition >= 3) {
                linkageIconTranslationAnimation(mThirdIcon, targetIconsTranslationX, initIconsTranslationX);
                linkageIconTranslationAnimation(mThird, targetIconsTranslationX, initIconsTranslationX);
            }
        } else {
            linkageIconTranslationAnimation(mThirdIcon, targetIconsTranslationX, initIconsTranslationX);
            linkageIconTranslationAnimation(mThird, targetIconsTranslationX, initIconsTranslationX);
        }

        if (mNotificationSize > 4 && mForth != null) {
            mForth.setVisibility(View.VISIBLE);
            if (!mIsUpdateForOldNotification) {
                linkageIconAlphaAnimation(mForth);
            }
        }
    }

    /**
     * 图标个数并未变化或者无需做过渡动画init过渡位置等于移动的目标位置，此时第一个图标等直接移动到targetTranslationX位置
     */
    public void doIconsUpdate(float targetTranslationX) {
        // Places icons without animation. A gravity that is not exactly Gravity.CENTER and has
        // neither a left or start nor a right or end horizontal part leaves the icons as they are.
        if (mAodStyleController.getClockGravity() == Gravity.CENTER) {
            doIconsUpdateCenterGravity(targetTranslationX);
        } else if (isLeftGravity(mAodStyleController)) {
            doIconsUpdateLeftGravity();
        } else if (isRightGravity(mAodStyleController)) {
            doIconsUpdateRightGravity();
        }
    }

    /**
     * Binds the four slots in order and moves up to four of them to the shared target offset, then
     * shows the "more" icon only when there are more than four notifications.
     */
    private void doIconsUpdateCenterGravity(float targetTranslationX) {
        ImageView[] iconArrays = {mFirstIcon, mSecondIcon, mThirdIcon, mForthIcon};
        for (int i = 0; i < iconArrays.length; i++) {
            bindView(iconArrays[i], i);
        }
        // Capping at 4 keeps the index within the four-element array when five notifications are
        // present.
        int size = Math.min(mNotificationSize, 4);
        for (int i = 0; i < size; i++) {
            safelySetIconTranslationX(iconArrays[i], targetTranslationX);
        }
        if (mMoreNotiIcon != null) {
            mMoreNotiIcon.setVisibility(mNotificationArray.size() <= 4
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void safelySetIconTranslationX(ImageView icon, float iconTranslationX) {
        if (icon != null) {
            icon.setTranslationX(iconTranslationX);
        } else {
            Log.w(TAG, "icon is null");
        }
    }

    /**
     * Left gravity uses no offset; it binds forward and shows the "more" icon only for five
     * notifications. The call expects mMoreNotiIcon to exist.
     */
    private void doIconsUpdateLeftGravity() {
        bindView(mFirstIcon, 0);
        bindView(mSecondIcon, 1);
        bindView(mThirdIcon, 2);
        bindView(mForthIcon, 3);
        mMoreNotiIcon.setVisibility(mNotificationArray.size() <= 4
                ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Right gravity binds in reverse from the "more" slot, so mFirstIcon, as the outermost slot,
     * takes the "more" image and is shown only for five notifications.
     */
    private void doIconsUpdateRightGravity() {
        bindView(mMoreNotiIcon, 0);
        bindView(mForthIcon, 1);
        bindView(mThirdIcon, 2);
        bindView(mSecondIcon, 3);
        mFirstIcon.setVisibility(mNotificationArray.size() <= 4
                ? View.INVISIBLE : View.VISIBLE);
        mFirstIcon.setImageResource(R.drawable.ic_aod_new_gif_more);
    }

    /**
     * Runs only on the main thread and returns silently on any other thread; callers off the main
     * thread go through updateNotificationList, which posts here.
     */
    public void handleUpdateIcons(boolean force) {
        if (!Looper.getMainLooper().isCurrentThread()) {
            return;
        }
        if (mStyleInfo != null && needShowNotification()) {
            updateIcons(force);
        } else {
            Log.d(TAG, "no need show icons");
        }
    }

    /**
     * Wallpaper styles that ask for it get an "action_minute_update" command first, and a failure
     * there is only logged. The clock then redraws in the stored 12- or 24-hour format.
     */
    private void handleUpdateTime() {
        if (mStyleInfo.needSendUpdateTimeCommand()) {
            try {
                WallpaperManager wpm = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
                wpm.sendWallpaperCommand(getWindowToken(), "action_minute_update", 0, 0, 0, null);
            } catch (Exception e) {
                Log.e(TAG, "action_minute_update error :" + e.getMessage());
            }
        }
        mAodStyleController.handleUpdateTime(m24HourFormat);
        Log.v(TAG, "AOD Time Updated ...");
    }

    @Override
    protected void onAttachedToWindow() {
        // Both this view and the position controller subscribe to EventBus, and both are
        // unregistered again on detach.
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(mPositionController);
        // maxSize is measured in a posted runnable, when the view is attached and can be measured.
        // It then sets the shared flag and replays any focus list that arrived earlier, once.
        post(new Runnable() {
            @Override
            public void run() {
                maxSize = DiffDispatch.getMaxCount(AODView.this, mStyleInfo);
                isMaxSizeCounted = true;
                if (mNotificationList != null) {
                    mNotificationChangeListener.onUpdateFocusNotification(mNotificationList);
                    mNotificationList = null;
                }
            }
        });
        // The notification controller is started with the system UI context, and the listener is
        // added to the view model last, so updates only arrive after the EventBus registration.
        NotificationController.getInstance(AODApplication.sysuiContext).initUpdate();
        mNotificationViewModel = new ViewModelProvider(DozeLifecycleOwner.getInstance()).get(NotificationViewModel.class);
        mNotificationViewModel.addCallback(mNotificationChangeListener);
    }

    /**
     * Clears the host's notification-animate flag and tells it that the state changed; it runs
     * when an animation drawer ends.
     */
    final Runnable mAnimateInvisible = () -> {
        mHost.setNotificationAnimate(false);
        mHost.fireAnimateState();
    };

    /**
     * Flip linkage styles never animate. Any running animation is stopped, and a drawer for the
     * selected notification style is created; when none exists nothing plays. The host is told the
     * animation started before it begins, and the end listener resets that state.
     */
    private void showAnimate(String notificationPkg) {
        Log.v(TAG, "showAnimate pkg:" + notificationPkg);
        if (mStyleInfo instanceof FlipLinkageClockCategoryInfo) {
            return;
        }
        if (mAnimationView != null) {
            mAnimationView.stopAnimation();
            NotificationAnimationView.AnimationDrawer drawer = NotificationStyleManager.createAnimationDrawer(
                    getContext(), NotificationStyleManager.getSelectedStyleName(getContext()));
            if (drawer != null) {
                mHost.setNotificationAnimate(true);
                mHost.fireAnimateState();
                drawer.setAnimationListener(mAnimationListener);
                mAnimationView.setAnimationDrawer(drawer);
                mAnimationView.startAnimation();
            }
        }
    }

    private final NotificationAnimationView.AnimationDrawer.AnimationStateListener mAnimationListener =
            new NotificationAnimationView.AnimationDrawer.AnimationStateListener() {
                @Override
                public void onAnimationEnd() {
                    mAnimateInvisible.run();
                }
            };

    private final NotificationController.NotificationChangeListener mNotificationChangeListener =
            new NotificationController.NotificationChangeListener() {
        // Listener state: notificationSize is the size of the merged list, and
        // focusNotificationSize is the latest focus count, which decides whether onUpdate merges
        // overflow entries.
        private int notificationSize = 0;
        private int focusNotificationSize = 0;
        private final Set focusNotificationSet = new HashSet();

        // Replays the last raw list without animation, so that focus entries past maxSize are
        // merged into the ordinary icons.
        private final Runnable transferTask = new Runnable() {
            @Override
            public void run() {
                mNotificationChangeListener.onUpdate(mLastNotifications, false);
            }
        };

        // A null list is treated as empty. When the focus count exceeds maxSize, focus entries
        // from index maxSize on are copied as new NotificationData objects, prepended, and the
        // whole list is sorted by NotificationData's own ordering.
        @Override
        public void onUpdate(List list, boolean needAnimate) {
            if (list == null) {
                list = new ArrayList();
                mLastNotifications = new ArrayList<>();
            } else {
                mLastNotifications = new ArrayList<>(list);
            }
            Log.v(TAG, "onUpdate: " + list.size() + ", needAnimate: " + needAnimate);
            if (focusNotificationSize > maxSize) {
                List overflowNotifications = new ArrayList();
                if (mLastFocusNotifications != null) {
                    for (int i = maxSize; i < mLastFocusNotifications.size(); i++) {
                        NotificationController.NotificationData data =
                                (NotificationController.NotificationData) mLastFocusNotifications.get(i);
                        NotificationController.NotificationData newData =
                                new NotificationController.NotificationData(data.mPackageName, data.mTitle,
                                        data.mIconDrawable, data.mPostTime);
                        overflowNotifications.add(newData);
                    }
                }
                list.addAll(0, overflowNotifications);
                Collections.sort(list);
            }
            notificationSize = list.size();
            // De-duplication keeps the first entry of each package, skips foreground services, and
            // stops after five packages. For example, A, A, B, a foreground service, C, D, E, F
            // keeps A, B, C, D, E.
            mNotificationArray.clear();
            if (!list.isEmpty()) {
                Set pkgSet = new HashSet();
                for (NotificationController.NotificationData data :
                        (List<NotificationController.NotificationData>) list) {
                    if ((data.isForegroundService()) || pkgSet.contains(data.mPackageName)
                            || pkgSet.size() >= 5) {
                        continue;
                    }
                    mNotificationArray.add(data);
                    pkgSet.add(data.mPackageName);
                }
            }
            // The animation decision is posted so that it runs on the main thread after the new
            // array is in place.
            post(() -> {
                if (needAnimate) {
                    if (!mNotificationArray.isEmpty() || !mLastFocusNotifications.isEmpty()) {
                        scheduleNotificationAnimation();
                    }
                }
            });

            // Wallpaper styles that ask for it receive up to four icons as bitmaps keyed "icon_0"
            // to "icon_3", together with the full array size; errors are only logged.
            if (mStyleInfo.needSendNotificationCommand()) {
                try {
                    WallpaperManager wallpaperManager = (WallpaperManager)
                            mContext.getSystemService(Context.WALLPAPER_SERVICE);
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < Math.min(mNotificationArray.size(), 4); i++) {
                        bundle.putParcelable("icon_" + i, BitmapUtils.getBitmapFromDrawable(
                                ((NotificationController.NotificationData) mNotificationArray.get(i)).mIconDrawable));
                    }
                    wallpaperManager.sendWallpaperCommand(getWindowToken(), "action_notification",
                            mNotificationArray.size(), 0, 0, bundle);
                } catch (Exception e) {
                    Log.e(TAG, "action_notification error :" + e.getMessage());
                }
            }
            // The icon refresh is posted instead of called directly, because this callback may not
            // run on the main thread and handleUpdateIcons would then do nothing.
            updateNotificationList();
            Log.v(TAG, "onUpdate: finished");
        }

        // Before maxSize is counted the list is only buffered. Afterwards the package set holds
        // the overflowing packages when the focus count exceeds maxSize, or every package
        // otherwise. Linkage styles take their gravity from the style controller, other styles
        // from the style info.
        @Override
        public void onUpdateFocusNotification(List list) {
            if (isMaxSizeCounted) {
                List tmpList = new ArrayList(list);
                focusNotificationSize = tmpList.size();
                focusNotificationSet.clear();
                Log.d(TAG, "onUpdateFocusNotification: maxSize = " + maxSize + "; size = " + tmpList.size());
                if (maxSize < focusNotificationSize) {
                    for (int i = maxSize; i < focusNotificationSize; i++) {
                        NotificationController.NotificationData data =
                                (NotificationController.NotificationData) tmpList.get(i);
                        focusNotificationSet.add(data.mPackageName);
                    }
                } else {
                    tmpList.forEach((Consumer<NotificationController.NotificationData>) data -> {
                        focusNotificationSet.add(data.mPackageName);
                    });
                }
                int gravity = mStyleInfo.getClockGravity();
                if (mStyleInfo instanceof LinkageClockCategoryInfo && mAodStyleController != null) {
                    gravity = mAodStyleController.getClockGravity();
                }
                NotificationMetaData notificationMetaData =
                        new NotificationMetaData(notificationSize, focusNotificationSize, maxSize);
                mNotificationMetaData = notificationMetaData;
                // With notifications on, a 1000 ms wake lock covers the diff into the host, and
                // the flag makes the next layout change run the clock-lift check.
                if (mStyleInfo.isNotificationSwitchOn()) {
                    mWakeLock.setMaxAcquireTime(1000L);
                    mWakeLock.acquire("UpdateFocusNotification");
                    DiffDispatch.diff(tmpList, mHost, gravity, notificationMetaData);
                    mFocusNotificationChanged = true;
                }
                mLastFocusNotifications = tmpList;
                // Overflow triggers a replay of the ordinary list 300 ms later. Removing the
                // pending task first means that quick repeated focus updates cause only one
                // replay.
                if (focusNotificationSize > maxSize) {
                    // 如果强调通知超出数上限，则重新顶替后更新通知
                    Log.d(TAG, "onUpdateFocusNotification: re-update the notification ...");
                    removeCallbacks(transferTask);
                    postDelayed(transferTask, 300L);
                }
                Log.v(TAG, "onUpdateFocusNotification: finished");
            } else {
                mNotificationList = new ArrayList(list);
            }
        }
    };

    /**
     * Ease styles for the icon fade and scale and for the clock lift.
     */
    EaseManager.EaseStyle showEase = EaseManager.getStyle(-2, 0.9f, 0.3f);
    EaseManager.EaseStyle scaleEase = EaseManager.getStyle(-2, 0.75f, 0.3f);
    private final EaseManager.EaseStyle moveEaseStyle = EaseManager.getStyle(0, 750.0f, 1.0f, 0.35f);

    /**
     * Sets alpha to 0 and fades to 1 after a 50 ms delay. The scale-in starts when the fade
     * begins, so both play together.
     */
    private void linkageIconAlphaAnimation(View icon) {
        if (icon == null) {
            return;
        }
        AnimConfig alphaAnim = new AnimConfig().setEase(showEase).addListeners(new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                linkageIconScaleAnimation(icon);
            }
        }).setDelay(50);
        Folme.useAt(icon).state().setTo(ViewProperty.ALPHA, 0f).to(ViewProperty.ALPHA, 1f, alphaAnim);
    }

    /**
     * Scales the icon from 0.8 to 1 on both axes.
     */
    private void linkageIconScaleAnimation(View icon) {
        if (icon == null) {
            return;
        }
        AnimConfig scaleAnim = new AnimConfig().setEase(scaleEase);
        Folme.useAt(icon).state().setTo(ViewProperty.SCALE_X, 0.8f, ViewProperty.SCALE_Y, 0.8f).to(ViewProperty.SCALE_X, 1f, ViewProperty.SCALE_Y, 1f, scaleAnim);
    }

    /**
     * Jumps the icon to the initial offset and then slides it to the target.
     */
    private void linkageIconTranslationAnimation(View icon, float targetIconsTranslationX,
                                                 float initTranslationX) {
        if (icon == null) {
            return;
        }
        AnimConfig translationAnim = new AnimConfig().setEase(showEase);
        Folme.useAt(icon).state().setTo(ViewProperty.TRANSLATION_X, initTranslationX).to(ViewProperty.TRANSLATION_X, targetIconsTranslationX, translationAnim);
        Log.d(TAG, "linkageIconTranslationAnimation, initial: " + initTranslationX + ", target: "
                + targetIconsTranslationX + ", view: " + icon);
    }

    /**
     * Refuses to animate within 800 ms of creation, when there is nothing to show, when animations
     * are disabled or power saving is on, or within 9000 ms of the last animation. Only a start
     * that passes every check moves the timestamp.
     */
    private void scheduleNotificationAnimation() {
        if (SystemClock.elapsedRealtime() - mAodStartTime < 800L) {
            Log.i(TAG, "scheduleNotificationAnimation: notification update when AOD start");
            return;
        }

        if (mNotificationArray.isEmpty() && mLastFocusNotifications.isEmpty()) {
            return;
        }

        if (!Utils.isAodAnimateEnable(mContext) || Utils.isPowerSaveMode(mContext)) {
            return;
        }

        if (SystemClock.elapsedRealtime() - mLastNotificationAnimTime < 9000L) {
            Log.i(TAG, "scheduleNotificationAnimation: notification with same package name in short time");
            return;
        }
        mLastNotificationAnimTime = SystemClock.elapsedRealtime();

        setVisibility(View.VISIBLE);
        // The package comes from the first ordinary notification, or from the first focus
        // notification when there are none. The non-empty check is repeated because the lists may
        // change before the post runs.
        post(() -> {
            if (!mNotificationArray.isEmpty() || !mLastFocusNotifications.isEmpty()) {
                showAnimate(((NotificationController.NotificationData) (mNotificationArray.isEmpty()
                        ? mLastFocusNotifications : mNotificationArray).get(0)).mPackageName);
            }
        });
    }

    private void updateNotificationList() {
        post(() -> handleUpdateIcons(false));
    }

    /**
     * Resets the shared flag so the next attach measures maxSize again. It also removes the
     * EventBus registrations and the listener, clears the host's animation flag, and stops the
     * step observation.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isMaxSizeCounted = false;
        EventBus.getDefault().unregister(this);
        mHost.setNotificationAnimate(false);
        mNotificationViewModel.removeCallback(mNotificationChangeListener);
        if (mAnimationView != null) {
            mAnimationView.stopAnimation();
        }
        if (mPositionController != null) {
            EventBus.getDefault().unregister(mPositionController);
            mPositionController.onDetachFromWindow();
        }
        StepLiveData.getInstance().removeObserver(this);
    }

    /**
     * Cancels the mask fade, releases the live-wallpaper container, stops the position controller,
     * and lets the style controller free its resources. Every part is skipped when it does not
     * exist.
     */
    public void releaseResourcesIfNeeded() {
        if (mMaskAnimator != null) {
            mMaskAnimator.cancel();
            mMaskAnimator = null;
        }
        MamlViewContainer mamlViewContainer = findViewById(R.id.maml);
        if (mamlViewContainer != null) {
            mamlViewContainer.release();
        }
        if (mPositionController != null) {
            mPositionController.release();
            EventBus.getDefault().unregister(mPositionController);
            mPositionController.setCanMove(false);
        }
        if (mAodStyleController != null) {
            mAodStyleController.releaseResources();
        }
    }

    /**
     * Collects IAnimatable views only on the first call. Passing hasDetached true empties the
     * cache, so the next call scans the tree again.
     */
    public void clearClockPanelAnimation(boolean hasDetached) {
        if (mAnimatedViews.size() == 0) {
            collectAnimatedView(this, mAnimatedViews);
        }
        for (IAnimatable view : (ArrayList<IAnimatable>) mAnimatedViews) {
            view.clearAnimationView();
        }
        if (hasDetached) {
            mAnimatedViews.clear();
        }
    }

    /**
     * Uses the same lazily collected views and starts each one with the given listener.
     */
    public void startClockPanelAnimation(AnimatorListenerAdapter listenerAdapter) {
        if (mAnimatedViews.size() == 0) {
            collectAnimatedView(this, mAnimatedViews);
        }
        for (IAnimatable view : (ArrayList<IAnimatable>) mAnimatedViews) {
            view.startAnimation(listenerAdapter);
        }
    }

    /**
     * Counts as changed when any edge moved, not only the top or bottom.
     */
    private final OnLayoutChangeListener mOnLayoutChangeListener = (View v, int left, int top,
                                                                    int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
        onAodContentLayoutChange(top, bottom, top != oldTop || bottom != oldBottom
                || left != oldLeft || right != oldRight);
    };

    /**
     * EventBus delivers this on the main thread for super-wallpaper clocks, and every event is
     * treated as a change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLayoutChangeEvent(SuperWallpaperClockView.LayoutChangeEvent event) {
        Log.i(TAG, "onLayoutChangeEvent: " + event.mTop + "  " + event.mBottom);
        onAodContentLayoutChange(event.mTop, event.mBottom, true);
    }

    /**
     * With no pending focus change or first-add flag, this only repositions: unchanged layouts are
     * ignored, and a positive height also updates the stored bounds. With a flag set, the clock
     * may be lifted above the gxzw icon. Both flags are cleared at the end whatever happened.
     */
    private void onAodContentLayoutChange(int top, int bottom, boolean layoutChanged) {
        Log.d(TAG, "onAodContentLayoutChange: top=" + top + ", bottom=" + bottom + ", changed=" + layoutChanged
                + ", mFocusNotificationChanged=" + mFocusNotificationChanged
                + ", mFirstAddNotificationWithFocusExist=" + mFirstAddNotificationWithFocusExist);
        if (!mFocusNotificationChanged && !mFirstAddNotificationWithFocusExist) {
            if (!layoutChanged) {
                return;
            }
            if (bottom - top > 0) {
                mPositionController.setViewPosition(top, bottom);
            }
            mPositionController.updatePosition(mTableModeContainer, false, false, false);
            return;
        }
        if (Utils.isGxzwSensor() && Utils.isUnlockWithFingerprintPossible(mContext, mHost)) {
            float translationY = mTableModeContainer.getTranslationY();
            int gxzwIconY = Utils.getGxzwIconPosition().second;
            // gap is how far the content bottom, moved by the container's translation, lies below
            // the icon's y position. Without a layout change, the bottom is estimated in window
            // coordinates instead, so no translation is added.
            int gap = (int) translationY + bottom - gxzwIconY;
            if (!layoutChanged) {
                bottom = getBottomWithFocusNotificationShowed(mFirstAddNotificationWithFocusExist);
                gap = bottom - gxzwIconY;
            }
            Log.d(TAG, "hasUpdatePositionForFocusNotification, gap: " + gap
                    + ", translationY: " + translationY + ", bottom: " + bottom
                    + ", gxzwIconY=" + gxzwIconY);
            // A positive gap moves the container up by gap plus clock_translation_y. For example,
            // translationY 0, bottom 1800, icon y 1700 and clock_translation_y 30 give gap 100 and
            // a target of -130. The host recomputes positions when the move completes.
            if (gap > 0) {
                // 内容底部低于指纹图标时，上移时钟
                int clockTranslationY = mContext.getResources().getDimensionPixelSize(
                        R.dimen.clock_translation_y);
                AnimConfig config = new AnimConfig().setEase(moveEaseStyle)
                        .addListeners(new TransitionListener() {
                            @Override
                            public void onComplete(Object toTag) {
                                mHost.updatePosition();
                            }
                        });
                mHost.getService().getRequestDoze().onRequestClockHide();
                mHost.setClockViewVisible(true);
                final float pos = translationY - (clockTranslationY + gap);
                Folme.useAt(mTableModeContainer).state().to(ViewProperty.TRANSLATION_Y, pos, config);
            }
        }
        mFocusNotificationChanged = false;
        mFirstAddNotificationWithFocusExist = false;
    }

    /**
     * Estimates the content bottom once focus notifications are shown. A missing metadata object
     * is replaced by zeros. The extra height is 0 when there are no ordinary notifications, focus
     * fits within maxSize and it is not a first add. Otherwise it is (item height +
     * clock_translation_y) times min(focus count, maxSize); for example, (100 + 30) × 2 = 260.
     */
    private int getBottomWithFocusNotificationShowed(boolean firstAddNotificationWithFocusExist) {
        if (mNotificationMetaData == null) {
            mNotificationMetaData = new NotificationMetaData(0, 0, 0);
        }
        int notificationSize = mNotificationMetaData.getNotificationSize();
        int focusNotificationSize = mNotificationMetaData.getFocusNotificationSize();
        int maxSize = mNotificationMetaData.getMaxSize();
        Log.d(TAG, "getBottomWithFocusNotificationShowed: notificationSize=" + notificationSize
                + ", focusNotificationSize=" + focusNotificationSize + ", maxSize=" + maxSize
                + ", firstAddNotificationWithFocusExist=" + firstAddNotificationWithFocusExist);
        int plusBottom;
        if ((notificationSize <= 0 && focusNotificationSize <= maxSize)
                && !firstAddNotificationWithFocusExist) {
            plusBottom = 0;
        } else {
            plusBottom = (mContext.getResources().getDimensionPixelSize(
                    R.dimen.aod_focus_notification_item_height) + mContext.getResources()
                    .getDimensionPixelSize(R.dimen.clock_translation_y))
                    * Math.min(focusNotificationSize, maxSize);
        }
        // The base is the bottom, in window coordinates, of the lowest visible leaf view in the
        // container, and the result is 0 when there is none.
        View lowestVisibleView = Utils.findLowestVisibleLeafView((ViewGroup) mTableModeContainer);
        if (lowestVisibleView == null) {
            Log.w(TAG, "getBottomWithFocusNotificationShowed: lowestVisibleView is null, return 0");
            return 0;
        }
        int[] location = new int[2];
        lowestVisibleView.getLocationInWindow(location);
        int bottom = plusBottom + location[1] + lowestVisibleView.getHeight();
        Log.d(TAG, "getBottomWithFocusNotificationShowed: realBottom=" + bottom);
        return bottom;
    }

    /**
     * Depth-first search that also descends into IAnimatable view groups, so nested animatable
     * views are collected as well.
     */
    private void collectAnimatedView(ViewGroup parent, ArrayList list) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof IAnimatable) {
                list.add(child);
            }
            if (child instanceof ViewGroup) {
                collectAnimatedView((ViewGroup) child, list);
            }
        }
    }

    /**
     * Lets the position controller move the container when the gxzw icon is shown or hidden.
     */
    public void onGxzwIconChanged(boolean isGxzwVisible) {
        if (mPositionController != null) {
            mPositionController.onGxzwIconChanged(mTableModeContainer, isGxzwVisible);
        }
    }

    /**
     * Inflates the mask stub only once, and makes the mask fully opaque again on every call.
     */
    public void initMaskView() {
        if (mMaskForSuperWallpaper == null) {
            ViewStub viewStub = findViewById(R.id.mask_stub);
            if (viewStub != null) {
                mMaskForSuperWallpaper = viewStub.inflate();
            }
        }
        if (mMaskForSuperWallpaper != null) {
            mMaskForSuperWallpaper.setAlpha(1f);
        }
    }

    /**
     * Cancels any running fade, then fades the mask from 1 to 0 over 600 ms after a 300 ms delay.
     * The set is kept so that releaseResourcesIfNeeded can cancel it.
     */
    public void startMaskAnimation() {
        Log.w(TAG, "startMaskAnimation: ");
        if (mMaskForSuperWallpaper != null) {
            if (mMaskAnimator != null) {
                mMaskAnimator.cancel();
            }
            ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(600);
            fadeAnimator.setInterpolator(EaseManager.getInterpolator(new EaseManager.InterpolateEaseStyle(15)));
            fadeAnimator.setStartDelay(300);
            fadeAnimator.addUpdateListener(animation -> {
                if (mMaskForSuperWallpaper != null) {
                    mMaskForSuperWallpaper.setAlpha((float) animation.getAnimatedValue());
                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(fadeAnimator);
            animatorSet.start();
            mMaskAnimator = animatorSet;
        }
    }

    /**
     * Forwards step data only when the container is an AodContainerView.
     */
    @Override
    public void onChanged(StepBean stepBean) {
        if (mTableModeContainer instanceof AodContainerView) {
            ((AodContainerView) mTableModeContainer).updateStep(stepBean);
        }
    }

    /**
     * Resumes animated content (advanced views and fancy drawables) before it is shown; other
     * objects are ignored.
     */
    public void onMamlResume(Object view) {
        if (view instanceof MiAdvancedView) {
            ((MiAdvancedView) view).onResume();
        } else if (view instanceof FancyDrawable) {
            ((FancyDrawable) view).onResume();
        }
    }

    /**
     * Forwards to the controller only on a real change. updateClockViewVisible reapplies the
     * stored value unconditionally after a controller is rebuilt.
     */
    public void setClockViewVisible(boolean visible) {
        if (mAodClockVisible != visible) {
            mAodStyleController.setClockViewVisible(visible);
            mAodClockVisible = visible;
        }
    }

    public void updateClockViewVisible() {
        mAodStyleController.setClockViewVisible(mAodClockVisible);
    }

    public void updateClockColor() {
        if (mAodStyleController != null) {
            mAodStyleController.updateClockColor();
        }
    }

    public void updateClockOrientation() {
        if (mAodStyleController != null) {
            mAodStyleController.updateClockOrientation();
        }
    }

    /**
     * Measures maxSize again for the current style, for example after the layout changed.
     */
    public void updateFocusNotificationMaxSize() {
        maxSize = DiffDispatch.getMaxCount(this, mStyleInfo);
    }

    /**
     * Icons animate only while the panel is fully shown; otherwise updates are applied in place.
     */
    public boolean isNeedLinkageIconAnimation() {
        if (isAodShown()) {
            return true;
        } else {
            Log.d(TAG, "AODView is not shown, no animation");
            return false;
        }
    }

    /**
     * Clears the reused-package markers on every call. Both lists empty returns false even when
     * forced, and a forced call otherwise returns true. When both lists are non-empty, a size
     * change is a change. When the first package changed, it is still a change, and if that
     * package was within the previous first five its old index is recorded.
     */
    public boolean isNotificationChanged(boolean forceChange) {
        mIsUpdateForOldNotification = false;
        mLastNotificationPosition = -1;
        if (mNotificationArray.isEmpty() && mLastNotificationArray.isEmpty()) {
            return false;
        }
        if (forceChange) {
            return true;
        }
        if (!mNotificationArray.isEmpty() && !mLastNotificationArray.isEmpty()) {
            if (mNotificationArray.size() != mLastNotificationArray.size()) {
                return true;
            }
            // 新通知第一个不属于，上一次的通知第一个，且新通知在上一次的5个中，执行动画
            String firstNotifyPkgName =
                    ((NotificationController.NotificationData) mNotificationArray.get(0)).mPackageName;
            if (!firstNotifyPkgName.equals(((NotificationController.NotificationData)
                    mLastNotificationArray.get(0)).mPackageName)) {
                for (int i = 0; i < mLastNotificationArray.size(); i++) {
                    if (firstNotifyPkgName.equals(((NotificationController.NotificationData)
                            mLastNotificationArray.get(i)).mPackageName) && i < 5) {
                        mLastNotificationPosition = i;
                        mIsUpdateForOldNotification = true;
                        Log.d(TAG, "isNotificationChanged, mLastNotificationPosition: "
                                + mLastNotificationPosition);
                        break;
                    }
                }
                return true;
            }
            // Same size and same first package: the lists count as changed only if some position
            // now holds a different package.
            for (int i = 0; i < mNotificationArray.size(); i++) {
                NotificationController.NotificationData data =
                        (NotificationController.NotificationData) mNotificationArray.get(i);
                NotificationController.NotificationData lastData =
                        (NotificationController.NotificationData) mLastNotificationArray.get(i);
                if (!TextUtils.equals(data.mPackageName, lastData.mPackageName)) {
                    return true;
                }
            }
            return false;
        } else {
            // When exactly one side is empty the result is always true. Going from none to one
            // with focus notifications already shown marks a first add, so the next layout change
            // lifts the clock. The mark applies when focus fits and there are ordinary
            // notifications, or when focus overflows and there are none.
            if (mLastNotificationArray.isEmpty() && mNotificationArray.size() == 1) {
                if (mNotificationMetaData == null) {
                    return true;
                }

                int focusNotificationSize = mNotificationMetaData.getFocusNotificationSize();
                int maxSize = mNotificationMetaData.getMaxSize();
                int notificationSize = mNotificationSize;

                if (mNotificationMetaData.getFocusNotificationSize() > 0 && isAodShown()
                        && ((focusNotificationSize <= maxSize && notificationSize > 0)
                        || (focusNotificationSize > maxSize && notificationSize <= 0))) {
                    Log.d(TAG, "updateIcons: set mFirstAddNotificationWithFocusExist true");
                    mFirstAddNotificationWithFocusExist = true;
                }
            }
            return true;
        }
    }

    /**
     * Needs the container to be visible with alpha exactly 1, so a panel that is fading counts as
     * not shown.
     */
    public boolean isAodShown() {
        return mTableModeContainer != null && mTableModeContainer.getVisibility() == View.VISIBLE && mTableModeContainer.getAlpha() == 1f;
    }

    /**
     * Masks out the vertical bits, so a combination such as TOP with LEFT still counts as left; a
     * null controller gives false.
     */
    public boolean isLeftGravity(AODStyleController aodStyleController) {
        if (aodStyleController == null) {
            return false;
        }
        int gravity = aodStyleController.getClockGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.START || gravity == Gravity.LEFT;
    }

    /**
     * Same masking as isLeftGravity, matching the end or right horizontal values.
     */
    public boolean isRightGravity(AODStyleController aodStyleController) {
        if (aodStyleController == null) {
            return false;
        }
        int gravity = aodStyleController.getClockGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.END || gravity == Gravity.RIGHT;
    }
}
