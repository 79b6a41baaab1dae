/*
 * Runs a settings screen that previews how a notification appears on the always-on display and
 * lets the user pick among the styles listed by NotificationStyleManager. Clicks in the select
 * view go to onNotificationAnimationSelect, which shows either the screen-on or the screen-off
 * preview frame, starts or stops the preview animation and stores the choice. A ContentObserver on
 * a system setting feeds changes made elsewhere back into the same preview. The main-thread
 * Handler drives two loops, a per-minute clock refresh and an animation replay; onPause cancels
 * both and onResume starts them again. changeLayout sizes the preview frames and clock to the
 * window's aspect ratio and relaunches the activity when the AOD style has changed.
 */
package com.miui.aod.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.widget.NotificationAnimationSelectView;
import com.miui.aod.util.WindowUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.NotificationAnimationView;
import com.miui.aod.widget.notification.NotificationStyleManager;
import com.miui.keyguard.editor.view.RoundOutlineProvider;

import java.util.TimeZone;

import miuix.appcompat.app.AppCompatActivity;
import miuix.pickerwidget.date.Calendar;

public class NotificationAnimationSelectActivity extends AppCompatActivity {
    private View mAodContent;
    private CustomClockView mClockView;
    /**
     * Read from the system's 12/24-hour setting in onCreate, and only when AOD is enabled; it is
     * passed to every clock refresh.
     */
    protected boolean m24HourFormat;

    private NotificationAnimationView mAnimationView;
    private View mLayoutAodNotificationScreenOff;
    private View mLayoutAodNotificationScreenOn;
    private NotificationAnimationSelectView mAnimationSelectView;
    private StyleInfo mStyleInfo;

    private long mAnimationDuration;
    /**
     * Read only by the animator listener below; nothing in this class assigns it, so it stays
     * false.
     */
    private boolean mPreviewMode;
    private boolean mNeedShowWallpaper = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected LayoutInflater mLayoutInflater;
    protected AODStyleController mPreviewStyleController;

    /**
     * Set just before this screen writes a new style, so that the observer's next callback is
     * taken as the echo of that write and skipped once.
     */
    private boolean fromUser = false;

    private final ContentObserver mContentObserver = new ContentObserver(mHandler) {
        // Handles a change to the watched setting that did not come from this screen: "none" and
        // "screen_on" stop the preview, any other style restarts it, and the list highlight is
        // synced to the stored name in both cases.
        public void onChange(boolean selfChange) {
            if (fromUser) {
                fromUser = false;
            } else {
                String styleName = NotificationStyleManager.getSelectedStyleName(getApplicationContext());
                if ("none".equals(styleName) || "screen_on".equals(styleName)) {
                    stopAnimation();
                } else {
                    scheduleAnimation(styleName);
                }
                mAnimationSelectView.setItemSelected(styleName);
            }
        }
    };

    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        public void onAnimationStart(Animator animation) {
            if (!mPreviewMode) {
                setSystemUIVisible(true);
                mAnimationSelectView.setVisibility(View.VISIBLE);
            }
        }

        public void onAnimationEnd(Animator animation) {
            if (mPreviewMode) {
                setSystemUIVisible(false);
                mAnimationSelectView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Replays a non-repeating animation and queues itself again duration + 3000 ms later, e.g. a
     * 2000 ms animation replays every 5000 ms. When startAnimation returns false the loop ends.
     */
    private final Runnable mAnimationTask = new Runnable() {
        @Override
        public void run() {
            String styleName = NotificationStyleManager.getSelectedStyleName(getApplicationContext());
            if (startAnimation(styleName, false)) {
                mHandler.postDelayed(this, mAnimationDuration + 3000);
            }
        }
    };

    /**
     * Consumes an ACTION_UP only when the gesture lasted over 100 ms and moved more than 20 px on
     * either axis. For example, a 150 ms press from (0,0) to (25,5) is consumed, while a 50 ms tap
     * is not. DOWN always returns false so the view still receives the down event.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        private float mDownX;
        private float mDownY;
        private long mCurrentMS;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mCurrentMS = System.currentTimeMillis();
                    return false;

                case MotionEvent.ACTION_UP:
                    long totalTime = System.currentTimeMillis() - mCurrentMS;
                    float moveX = event.getX() - mDownX;
                    float moveY = event.getY() - mDownY;
                    return totalTime > 100 && (Math.abs(moveX) > 20 || Math.abs(moveY) > 20);
            }
            return false;
        }
    };

    /**
     * Refreshes the preview clock, then queues itself again a minute later;
     * updateTimeAndScheduleRefresh starts this loop and onPause ends it.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mPreviewStyleController.handleUpdateTime(m24HourFormat);
            mHandler.postDelayed(this, 60000L);
        }
    };

    /**
     * Updates the clock at once, then aligns the first repeat with the clock. At 12:00:45.300 the
     * delay is (60-45)*1000 + (1000-300) = 15700 ms, so the repeat runs at 12:01:01.000 and then
     * every 60000 ms.
     */
    private void updateTimeAndScheduleRefresh() {
        mPreviewStyleController.handleUpdateTime(m24HourFormat);
        Calendar calendar = new Calendar(TimeZone.getDefault());
        int millis = (60 - calendar.get(Calendar.SECOND)) * 1000 + (1000 - calendar.get(Calendar.MILLISECOND));
        mHandler.postDelayed(mUpdateRunnable, millis);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Computed before super.onCreate; onResume and onPause use it to fade or reset the
        // wallpaper mask.
        mNeedShowWallpaper = Utils.isUsingSuperWallpaperStyle(getApplicationContext()) && Utils.isAodEnable(getApplicationContext());
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window is set up before setContentView: it lays out behind the status bar and
        // display cutout, and the status bar is transparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        window.setStatusBarColor(0x00000000);
        setContentView(R.layout.aod_notification_animation_activity);

        mLayoutAodNotificationScreenOff = findViewById(R.id.layout_aod_notification_screen_off);
        mLayoutAodNotificationScreenOn = findViewById(R.id.layout_aod_notification_screen_on);
        mClockView = findViewById(R.id.clock_panel);
        mAodContent = findViewById(R.id.aod_content);
        mAnimationView = findViewById(R.id.aod_notification_animation);
        mAnimationView.setOutlineProvider(new RoundOutlineProvider(Utils.dp2Px(20)));
        mAodContent.setOnTouchListener(mOnTouchListener);

        View aodContent = mAodContent;
        // The preview style controller exists only when AOD is enabled. Otherwise
        // mPreviewStyleController stays null, and onResume and changeLayout check for that.
        if (Utils.isAodEnable(getApplicationContext())) {
            aodContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            m24HourFormat = DateFormat.is24HourFormat(getApplicationContext());
            mLayoutInflater = LayoutInflater.from(getApplicationContext());
            mPreviewStyleController = new AODStyleController(CategoryConstants.SMALL);
            mPreviewStyleController.setForAodNotification(true);
            if (mNeedShowWallpaper) {
                ViewGroup.LayoutParams layoutParams = aodContent.getLayoutParams();
                // The cast assumes aod_content sits in a parent whose layout params carry margins;
                // the top margin is dropped so the content reaches the top edge when the wallpaper
                // shows.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = 0;
            }
            mPreviewStyleController.inflateView(aodContent);
        } else {
            aodContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        mAnimationSelectView = findViewById(R.id.aod_notification_animation_select_view);
        mAnimationSelectView.setOnItemClickListener(this::onNotificationAnimationSelect);
        mAnimationSelectView.setDrawableData(NotificationStyleManager.getStyleList());

        // This observer stays registered for the activity's whole life and is removed in
        // onDestroy.
        Uri uri = Settings.System.getUriFor("wakeup_for_keyguard_notification");
        getContentResolver().registerContentObserver(uri, false, mContentObserver);

        String name = NotificationStyleManager.getSelectedStyleName(getApplicationContext());
        // Picks the initial frame from the stored style before any click: the screen-on frame for
        // "screen_on", otherwise the screen-off frame.
        setStyleScreenOn("screen_on".equals(name));

        // A snapshot of the AOD style when the activity was created; changeLayout compares the
        // current style against it to decide on a relaunch.
        mStyleInfo = AODStyleController.getStyleInfo(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAodContent.getLayoutParams();
        // Only these two style names move the AOD content; any other name keeps the gravity from
        // the layout file.
        switch (mStyleInfo.getName()) {
            case "linear_timetext": {
                layoutParams.gravity = Gravity.TOP | mStyleInfo.getClockGravity();
                break;
            }
            case "smart_cover": {
                // 智能盖
                layoutParams.gravity = Gravity.END | Gravity.TOP;
            }
        }

        UserHandleUtils.refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout();
    }

    private void changeLayout() {
        StyleInfo styleInfo = AODStyleController.getStyleInfo(getApplicationContext());
        // A null or different style name means the inflated preview is out of date, so a fresh
        // instance is launched and this one finishes. The rest of this method still runs on this
        // instance.
        if (null == styleInfo.getName() || !styleInfo.getName().equals(mStyleInfo.getName())) {
            startActivity(new Intent(this, NotificationAnimationSelectActivity.class));
            finish();
        }

        // The window's width and height give both the width budget and the "w:h" ratio; a
        // 1080x2400 window gives "1080:2400", so each frame keeps the window's shape at
        // layoutWidth.
        int width = WindowUtils.INSTANCE.getWindowSize(this).x;
        int height = WindowUtils.INSTANCE.getWindowSize(this).y;

        int layoutWidth;

        int topPadding = getResources().getDimensionPixelSize(R.dimen.notification_animation_clock_top_padding);
        int startPadding = getResources().getDimensionPixelSize(R.dimen.notification_animation_margin_start);

        if (Utils.isFoldDevice() && Utils.inLargeScreen(this)) {
            Configuration configuration = getResources().getConfiguration();
            mLayoutAodNotificationScreenOn.setBackgroundResource(R.drawable.aod_settings_notification_bg_large_screen);
            // In landscape this second call replaces the background set just above.
            if (configuration != null && Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
                mLayoutAodNotificationScreenOn.setBackgroundResource(R.drawable.aod_settings_notification_bg_large_screen_portrait);
            }
            layoutWidth = getResources().getDimensionPixelSize(R.dimen.notification_animation_horizontal_margin);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topPadding = getResources().getDimensionPixelSize(R.dimen.notification_animation_clock_top_padding_large_screen);
                startPadding = getResources().getDimensionPixelSize(R.dimen.notification_animation_margin_start_large_screen);
            } else {
                topPadding = getResources().getDimensionPixelSize(R.dimen.notification_animation_clock_top_padding_large_screen_landscape);
                startPadding = getResources().getDimensionPixelSize(R.dimen.notification_animation_margin_start_large_screen_landscape);
            }
        } else {
            mLayoutAodNotificationScreenOn.setBackgroundResource(R.drawable.aod_settings_notification_bg);
            // On other screens the frames fill the window minus margin and padding on both sides,
            // e.g. 1080 - 2*40 - 2*24 = 952 px.
            layoutWidth = width - getResources().getDimensionPixelSize(R.dimen.settings_cover_padding_margin_start) * 2 - getResources().getDimensionPixelSize(R.dimen.notification_animation_horizontal_padding) * 2;
        }

        String dimensionRatio = width + ":" + height;
        // Both frames receive the same width and ratio, so switching between screen-on and
        // screen-off does not change the preview's size.
        ConstraintLayout.LayoutParams screenOnBackgroundParams = (ConstraintLayout.LayoutParams) mLayoutAodNotificationScreenOn.getLayoutParams();
        if (screenOnBackgroundParams != null) {
            screenOnBackgroundParams.width = layoutWidth;
            screenOnBackgroundParams.dimensionRatio = dimensionRatio;
        }
        mLayoutAodNotificationScreenOn.setLayoutParams(screenOnBackgroundParams);
        ConstraintLayout.LayoutParams aodBackgroundParams = (ConstraintLayout.LayoutParams) mLayoutAodNotificationScreenOff.getLayoutParams();
        if (aodBackgroundParams != null) {
            aodBackgroundParams.width = layoutWidth;
            aodBackgroundParams.dimensionRatio = dimensionRatio;
        }
        mLayoutAodNotificationScreenOff.setLayoutParams(aodBackgroundParams);

        // Only the "Linkage" style re-inflates the preview content when the layout changes.
        if (mStyleInfo != null && "Linkage".equals(mStyleInfo.getName())) {
            if (null != mPreviewStyleController) {
                mPreviewStyleController.inflateView(mAodContent);
            }
        }

        LinearLayout.LayoutParams clockParam = (LinearLayout.LayoutParams) mClockView.getLayoutParams();
        clockParam.topMargin = topPadding;
        clockParam.setMarginStart(startPadding);
        // The clock spans the frame minus the start margin on both sides, e.g. 952 - 2*32 = 888
        // px; on large fold screens the large-screen margin is used instead.
        clockParam.width = aodBackgroundParams.width - getResources().getDimensionPixelSize(R.dimen.notification_animation_margin_start) * 2;
        if (Utils.isFoldDevice() && Utils.inLargeScreen(this)) {
            clockParam.width = aodBackgroundParams.width - getResources().getDimensionPixelSize(R.dimen.notification_animation_margin_start_large_screen) * 2;
        }
        mClockView.setLayoutParams(clockParam);
        mClockView.changeLayout();
    }

    /**
     * Sorts the picked item into three cases and stores status 0 for "none", 1 for "screen_on" and
     * 2 for any animated style. Only animated styles start the preview loop.
     */
    private void onNotificationAnimationSelect(int position, DrawableData data) {
        if ("none".equals(data.mName)) {
            setStyleScreenOn(false);
            stopAnimation();
            Utils.putKeyguardNotificationStatus(getApplicationContext(), 0);
        } else if ("screen_on".equals(data.mName)) {
            setStyleScreenOn(true);
            stopAnimation();
            Utils.putKeyguardNotificationStatus(getApplicationContext(), 1);
        } else {
            setStyleScreenOn(false);
            scheduleAnimation(data.mName);
            Utils.putKeyguardNotificationStatus(getApplicationContext(), 2);
        }
        // The flag must be set before the style name is written, so that the observer sees it when
        // it handles the resulting change.
        fromUser = true;
        NotificationStyleManager.setSelectedStyleName(getApplicationContext(), data.mName);
    }

    /**
     * Exactly one of the two preview frames is visible at a time.
     */
    private void setStyleScreenOn(boolean isOn) {
        if (isOn) {
            mLayoutAodNotificationScreenOn.setVisibility(View.VISIBLE);
            mLayoutAodNotificationScreenOff.setVisibility(View.GONE);
        } else {
            mLayoutAodNotificationScreenOn.setVisibility(View.GONE);
            mLayoutAodNotificationScreenOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any running animation first, so a new style never overlaps the old one. Returns false
     * when the view is null or the style has no drawer, and mAnimationTask stops requeuing on
     * false.
     */
    private boolean startAnimation(String styleName, boolean isRepeatMode) {
        if (mAnimationView != null) {
            stopAnimation();
            NotificationAnimationView.AnimationDrawer animationDrawer = NotificationStyleManager.createAnimationDrawer(getApplicationContext(), styleName);
            if (animationDrawer != null) {
                // The drawer's duration sets the replay period used by mAnimationTask.
                mAnimationDuration = animationDrawer.getDuration();
                animationDrawer.setRepeatMode(isRepeatMode);
                mAnimationView.setAnimationDrawer(animationDrawer);
                mAnimationView.startAnimation();
                return true;
            }
        }
        return false;
    }

    private void scheduleAnimation(String styleName) {
        // Clears any queued replay so that only one replay loop is running.
        mHandler.removeCallbacks(mAnimationTask);
        // "red_wave" runs once in repeat mode and skips the replay task; every other style is
        // replayed through mAnimationTask.
        if ("red_wave".equals(styleName)) {
            startAnimation(styleName, true);
        } else {
            mHandler.post(mAnimationTask);
        }
    }

    private void stopAnimation() {
        mHandler.removeCallbacks(mAnimationTask);
        if (mAnimationView != null) {
            mAnimationView.stopAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the multi-window helper returns true, the rest of resume is skipped.
        if (Utils.reStartActivityMultiWindow(this)) {
            return;
        }
        if (mNeedShowWallpaper) {
            enterOrExitSuperPreview(true);
        }
        if (mPreviewStyleController != null) {
            updateTimeAndScheduleRefresh();
        }
        String styleName = NotificationStyleManager.getSelectedStyleName(getApplicationContext());
        // Animated styles restart here because onPause stopped them; "none" and "screen_on" stay
        // still.
        if (!"none".equals(styleName) && !"screen_on".equals(styleName)) {
            scheduleAnimation(styleName);
        }
        mAnimationSelectView.setItemSelected(styleName);
        // The layout is recomputed on every resume, so a window or style change made while paused
        // is picked up.
        changeLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every queued callback and message on this handler, which ends both
        // the clock loop and the replay loop.
        mHandler.removeCallbacksAndMessages(null);
        if (mNeedShowWallpaper) {
            enterOrExitSuperPreview(false);
        }
        stopAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAnimationSelectView != null) {
            mAnimationSelectView.onDestroyView();
        }
        if (mClockView != null) {
            // The clock view's own updates are stopped and the reference dropped before the
            // observer is unregistered.
            mClockView.stopUpdateTime();
            mClockView = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void setSystemUIVisible(boolean isVisible) {
        if (isVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // Hides the status and navigation bars in sticky immersive mode; the visible case
            // restores the same flags that onCreate set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void enterOrExitSuperPreview(boolean enter) {
        View mask = findViewById(R.id.mask);
        if (enter) {
            // Entering fades the mask to transparent over 1200 ms after a 600 ms delay; leaving
            // makes it opaque at once so the next entry starts from full alpha.
            mask.animate().alpha(0.0F).setDuration(1200L).setStartDelay(600L).start();
        } else {
            mask.setAlpha(1.0F);
        }
    }

}
