/*
 * Moves an always-on-display clock view through a repeating series of screen positions, one step
 * per call to updatePosition, or tells a live wallpaper where the clock is. A step counter
 * (mAodMoveCurrent) moves up and down between 0 and a mode-specific period, and counter/2 picks a
 * grid cell. updateTranslateStep turns screen height, view size, top margins and the fingerprint
 * icon position into a base offset and a per-row distance. Moves are applied directly or animated
 * with Folme on the main executor. In super wallpaper mode they are instead sent to the wallpaper
 * as a broadcast through a main-looper handler, and the view translation follows 120 ms later. In
 * wallpaper and linkage modes an alarm keeps movement paused via mCanMove.
 */
package com.miui.aod;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.aod.common.BackgroundThread;
import com.miui.aod.doze.SettingsHolder;
import com.miui.aod.flip.FlipLinkageStyleClockView;
import com.miui.aod.flip.FlipLinkageStyleController;
import com.miui.aod.linkagestyle.LinkageStyleClockView;
import com.miui.aod.superwallpaper.SuperWallpaperReceiver;
import com.miui.aod.util.AlarmTimeout;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.LooperExecutor;
import com.miui.aod.util.WindowUtils;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.SuperWallpaperClockView;

import java.lang.ref.WeakReference;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AODUpdatePositionController {
    private static final String TAG = "AODUpdatePositionController";
    private static boolean DEBUG = true;
    private static int SUPER_WALLPAPER_PERIOD = 18;

    /**
     * Picks each new start value from the one saved last time: -1 (nothing saved) gives 19, and
     * 19→37→13→31→19 repeats; getInitValue falls back to 19 for any other key.
     */
    private static final SparseIntArray sInitPositionMap = new SparseIntArray(5);
    /**
     * Remaps the start value when the fingerprint icon is shown, e.g. 19 becomes 25. A key missing
     * here would give SparseIntArray's default of 0.
     */
    private static final SparseIntArray sTranslationMapForFingerprintIcon = new SparseIntArray(5);

    static {
        sInitPositionMap.put(-1, 19);
        sInitPositionMap.put(19, 37);
        sInitPositionMap.put(31, 19);
        sInitPositionMap.put(37, 13);
        sInitPositionMap.put(13, 31);

        sTranslationMapForFingerprintIcon.put(13, 13);
        sTranslationMapForFingerprintIcon.put(19, 25);
        sTranslationMapForFingerprintIcon.put(31, 37);
        sTranslationMapForFingerprintIcon.put(37, 49);
    }

    /**
     * No code here assigns this, so the large-cover counter starts at 0.
     */
    private static int SMART_COVOR_INITINAL_VALUE;

    /**
     * Shared easing for every Folme move started in animateTranslation.
     */
    private final EaseManager.EaseStyle moveEaseStyle = EaseManager.getStyle(0, 750, 0.9f, 0.8f);
    private static int SMART_COVOR_PERIOD = 72;
    /**
     * How long movement stays paused in wallpaper and linkage modes after updateCanMove before the
     * alarm sets mCanMove back to true.
     */
    public static long UPDATE_POSITION_DELAY = 10 * 1000; //10s
    private final Context mContext;
    private final DozeHost mHost;
    private final LooperExecutor mainExecutor;
    /**
     * Acquired before each animated move so the draw can finish; setMaxAcquireTime caps each hold
     * at 800.
     */
    private final WakeLock mDrawWakeLock;
    private ValueAnimator mFreshAnimator;
    //for superwallpaper
    private static final int HANDLER_UPDATE_POSITION = 713;
    /**
     * Main-looper handler. It carries wallpaper offset messages and the delayed translation
     * runnables, and it is cleared in onDetachFromWindow and release.
     */
    private final Handler mHandler;

    /**
     * Added to the top offset in updateTranslateStep and, when the notch is hidden and the
     * fingerprint icon shows, taken off the bottom limit.
     */
    private final int mCutoutHeight; //状态栏高度
    private int mViewHeight;
    private final int mTranslationX;
    /**
     * Vertical pixels per grid row. It starts from a dimension resource and is replaced by
     * updateTranslateStep only when the view leaves room to move.
     */
    private float mTranslationYStep;
    private final boolean mIsDisplayUpdateModeOn;
    private final boolean mSupportChangeInitPosition;
    /**
     * Screen y at which row 0 places the view's top; set by updateTranslateStep.
     */
    private int mTranslationY;
    private Point mScreenSize;
    private int mGxzwIconX;
    private int mGxzwIconY;
    private int mBottomExtraMargin;
    /**
     * Exclusive upper bound of mAodMoveCurrent. Because the grid index is the counter divided by
     * 2, each cell is held for two steps.
     */
    private int mAodMovePeriod;
    private int mTopExtraMargin;
    private int mExtraTranslationY;

    /**
     * True while the counter climbs. The ping-pong modes flip it at either end of the range.
     */
    private boolean mAscSort;
    private int mAodMoveCurrent;
    private boolean mInitAscSort;
    private int mInitPositionValue;
    /**
     * Gate checked by updatePosition and updatePositionForFlip. The alarm sets it back to true
     * after updateCanMove clears it.
     */
    private boolean mCanMove; //in ambient mode


    private View mTargetView;
    private int mViewTop;
    private IAodClock mAodClock;
    private int mMode;
    private boolean mIsGxzwIconShow;
    private AlarmTimeout mAlarmTimeout;

    @IPositionMode
    private static final int PM_MID_COVER = 0; //小封面
    @IPositionMode
    private static final int PM_LARGE_COVER = 1; //大封面

    @IPositionMode
    private static final int PM_SUPER_WALLPAPER = 2; //超级壁纸

    @IPositionMode
    private static final int PM_LINKAGE = 3; //动态壁纸

    @IPositionMode
    private static final int PM_FLIP_LINKAGE = 4; //折叠屏联动样式

    /**
     * Marker annotation for the PM_ mode constants above; mMode always holds one of them.
     */
    public @interface IPositionMode {

    }

    AODUpdatePositionController(Context context, DozeHost host) {
        mContext = context;
        mHost = host;
        mainExecutor = host.mainExecutor;
        mDrawWakeLock = WakeLock.wrap(WakeLock.createDrawInner(context, TAG));
        mDrawWakeLock.setMaxAcquireTime(800);

        // Must run before initParams, because mid-cover mode seeds the counter from
        // mInitPositionValue.
        init();

        mHandler = new WallpaperPositionHandler(this);

        // Read once here, so a later change to the setting does not affect this instance.
        mIsDisplayUpdateModeOn = SettingsHolder.mAodDisplayUpdate == 1;

        mSupportChangeInitPosition = supportWallpaperChangeInitPosition();
        boolean isMiuiSuperWallpaper = Utils.isUsingSuperWallpaperStyle(context);
        boolean isLinkageStyle = Utils.isUsingLinkageStyle(context);

        mTranslationX = context.getResources().getDimensionPixelSize(R.dimen.wallpapaer_offset_item_moving_step);
        mTranslationYStep = context.getResources().getDimensionPixelSize(R.dimen.wallpapaer_offset_item_moving_distance_y);

        mCutoutHeight = DeviceInfo.getStatusBarHeight(context);

        int mode = PM_MID_COVER;
        if (isMiuiSuperWallpaper) {
            mode = PM_SUPER_WALLPAPER;
        } else if (isLinkageStyle) {
            mode = PM_LINKAGE;
            if (FlipLinkageStyleController.INSTANCE.isUsingFlip(context) && FlipLinkageStyleController.INSTANCE.isFlipped()) {
                mode = PM_FLIP_LINKAGE; //flip
            }
        }

        // The alarm does not exist yet, so initParams skips its cancel on this first call.
        initParams(context, mode);

        // Comes after initParams because it may call updateTranslateStep, which reads mScreenSize
        // and the margins set there.
        notifyGxzwIconState(Utils.isShowFingerprintIconQuick(mHost));

        // Overwrites the mAscSort that initParams sets for the flip mode.
        mAscSort = mInitAscSort;


        AlarmManager alarmManager = AODApplication.sysuiContext.getSystemService(AlarmManager.class);
        // When the alarm fires, movement is re-enabled. mHandler is passed so it exists before
        // this line.
        mAlarmTimeout = new AlarmTimeout(alarmManager, () -> mCanMove = true, TAG, mHandler);
        mCanMove = true;
        // Leaves mCanMove true only in the two cover modes; the other modes wait for the alarm.
        updateCanMove();
        Log.i(TAG, "AODUpdatePositionController: mAscSort " + mAscSort + "  " + mMode);
    }

    public void setAodClock(IAodClock aodClock) {
        mAodClock = aodClock;
    }

    public void setCanMove(boolean canMove) {
        mCanMove = canMove;
    }

    /**
     * 超级壁纸，动态壁纸，折叠屏联动样式：暂停移动，直到定时器到期
     */
    public void updateCanMove() {
        if (mMode == PM_SUPER_WALLPAPER || mMode == PM_LINKAGE || mMode == PM_FLIP_LINKAGE) {
            mCanMove = false;
            // Scheduling is posted to the background thread. Until the alarm fires, updatePosition
            // measures the view but does not advance or move it.
            BackgroundThread.post(() -> mAlarmTimeout.schedule(UPDATE_POSITION_DELAY, 1));
        }
    }

    private void init() {
        boolean isShowFingerprintIconQuick = Utils.isShowFingerprintIconQuick(mHost);
        // Also saves the next start value, so each new controller starts at a different point in
        // the cycle.
        mInitPositionValue = getInitValue();
        // Values 31 and 37 start climbing; 13 and 19 start descending. The direction is decided
        // before the fingerprint remap, so 19 remapped to 25 still descends.
        mInitAscSort = mInitPositionValue > 19;
        if (isShowFingerprintIconQuick) {
            int newValue = sTranslationMapForFingerprintIcon.get(mInitPositionValue);
            Log.i(TAG, "instance mInitPositionValue: " + mInitPositionValue + " newValue " + newValue);
            mInitPositionValue = newValue;
        }
        if (!mInitAscSort) {
            //上升中的3 ~ 1 对应 1 ~ 3, 下降中的 3 ~ 1对应 7 ~ 5
            mInitPositionValue = mInitPositionValue + 3;
        }
    }

    /**
     * Resets all per-mode counters and limits. mViewHeight is zeroed so the next updatePosition
     * measures the view again and recomputes the step.
     */
    void initParams(Context context, int mode) {
        mViewHeight = 0;
        mMode = mode;

        mExtraTranslationY = getTranslationY(context);
        mScreenSize = new Point();
        mTopExtraMargin = Utils.dp2Px(40);
        if (mMode == PM_LARGE_COVER) {
            // Large cover moves inside a fixed-height area from resources, not the full display;
            // only the y coordinate is set.
            mScreenSize.set(0, context.getResources().getDimensionPixelSize(R.dimen.super_wallpaper_movable_area_height));
            mAodMovePeriod = SMART_COVOR_PERIOD;
            mAodMoveCurrent = SMART_COVOR_INITINAL_VALUE;
            mBottomExtraMargin = 0;
        } else {
            mScreenSize = DeviceInfo.getDisplaySize();
            if (mMode == PM_MID_COVER) {
                // Mid cover's period is read from a secure setting (default 54), which gives grid
                // indices 0–26, or rows 0–8 with three columns.
                mAodMovePeriod = Settings.Secure.getInt(context.getContentResolver(), "aod_move_period", 54);
                mAodMoveCurrent = mInitPositionValue;
                mBottomExtraMargin = Utils.dp2Px(20);
            } else if (mMode == PM_LINKAGE) {
                mAodMovePeriod = 16;
                mAodMoveCurrent = 8;
                mBottomExtraMargin = 0;
            } else {
                mAodMovePeriod = SUPER_WALLPAPER_PERIOD;
                mAodMoveCurrent = 8;
                mBottomExtraMargin = 0;
            }
        }
        // The cover modes never wait for the alarm, so a pending one is cancelled and movement is
        // allowed at once.
        if (mode != PM_SUPER_WALLPAPER && mode != PM_LINKAGE && mode != PM_FLIP_LINKAGE) {
            mCanMove = true;
            if (mAlarmTimeout != null) {
                mAlarmTimeout.cancel();
            }
        }

        // Flip mode overrides the values set above: the counter starts at 0 and runs within 0–11,
        // so updatePositionForFlip's index stays within 0–5.
        if (mMode == PM_FLIP_LINKAGE) {
            mAodMoveCurrent = 0;
            mAscSort = true;
            mAodMovePeriod = 12;
        }
    }

    private int getTranslationY(Context context) {
        return AODSettings.getClockStyleInfo(context).getTranslationY(context);
    }

    /**
     * Moves the flip clock down the real window in five equal gaps. With force, the mCanMove gate
     * and the zero-height check are skipped; a height of 0 then makes each gap windowHeight/5.
     */
    void updatePositionForFlip(boolean force) {
        if (!mCanMove && !force) {
            return;
        }
        //获取真实分辨率，防止横向
        int windowHeight = WindowUtils.INSTANCE.getWindowSize(mContext).y;
        FlipLinkageStyleClockView clockView = mTargetView.findViewById(R.id.flip_clock);
        mViewHeight = clockView.getRealViewHeight();
        if (mViewHeight == 0 && !force) {
            return;
        }
        // Example: window 2000 and view 500 give 300 per index, so index 5 puts the view's bottom
        // at 2000.
        float moveDistance = (windowHeight - mViewHeight) / 5f;

        if (mAscSort) {
            mAodMoveCurrent++;
        } else {
            mAodMoveCurrent--;
        }
        // Ping-pong: climbing to 12 jumps to 9 and turns downward; falling to -1 jumps to 2 and
        // turns upward. The index therefore runs 0..5..0 without leaving the window.
        if (mAodMoveCurrent >= mAodMovePeriod) {
            mAodMoveCurrent = 9;
            mAscSort = false;
        } else if (mAodMoveCurrent <= -1) {
            mAodMoveCurrent = 2;
            mAscSort = true;
        }
        int part = mAodMoveCurrent / 2;
        float finalTransitionY = part * moveDistance;
        Log.d(TAG, "updatePositionForFlip [mAodMoveCurrent: " + mAodMoveCurrent + ",part: " + part
                + ",finalTransitionY: " + finalTransitionY + "]");
        // Skips the animation when the view already sits at the target.
        if (finalTransitionY == mTargetView.getTranslationY()) {
            return;
        }
        mainExecutor.execute(() -> {
            Folme.clean(mTargetView);
            animateTranslation(mTargetView, 0, finalTransitionY);
        });
    }

    Point getContainerTopAndHeight() {
        // x is the current translated top. y is that top plus the tracked height, so y is a bottom
        // edge rather than a height.
        return new Point((int) mTargetView.getTranslationY(), (int)(mTargetView.getTranslationY() + mViewHeight));
    }

    /**
     * Advances one step and places the view. animation controls whether the counter moves.
     * updatePosition, or a wallpaper or linkage mode, chooses animated over direct placement.
     * showAODNow is used only as the force flag for flip mode.
     */
    void updatePosition(View view, boolean animation, boolean updatePosition, boolean showAODNow) {
        if (mAodClock != null && mAodClock.isUpdatePositionBySelf()) {
            return;
        }
        mTargetView = view;
        if (mMode == PM_FLIP_LINKAGE) {
            updatePositionForFlip(showAODNow);
            return;
        }
        // 如果Display update：完全不处理，在AOD场景中，心跳中断和息屏都不会起作用
        if (!mIsDisplayUpdateModeOn) {
            Log.e(TAG, "updatePosition() blocking on setting value");
            return;
        }

        int translationX;
        float translationY;

        printDeviceInfo();

        //1 update step
        //1.1 get the view top and height.
        if (view.getHeight() != mViewHeight) {
            // The super wallpaper clock reports its content top and bottom, so the height is
            // bottom minus top rather than the root's height.
            View wallpaperRoot = view.findViewById(R.id.super_wallpaper_root);
            if (wallpaperRoot instanceof SuperWallpaperClockView) {
                Point topAndHeight = ((SuperWallpaperClockView) wallpaperRoot).getTopAndBottom();
                mViewTop = topAndHeight.x;
                mViewHeight = topAndHeight.y - mViewTop;

            } else {
                mViewTop = view.getTop();
                mViewHeight = view.getHeight();
            }

            updateTranslateStep();
        }

        if (mMode == PM_LINKAGE) {
            //todo 需要通过父布局完成Margin的更新
            LinkageStyleClockView linkageStyleClockView = view.findViewById(R.id.linkage_clock);
            if (linkageStyleClockView != null) {
                ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                ViewGroup.MarginLayoutParams layoutParams = linkageStyleClockView.getViewMargin(targetParams);
                //避免时间被拉伸，延迟到下一帧
                mTargetView.post(() -> {
                    if (mTargetView == null) {
                        return;
                    }
                    mTargetView.setLayoutParams(layoutParams);
                });

                // The linkage view supplies its own top (x) and height (y) for the translation
                // maths below.
                Point linkageTopAndHeight = linkageStyleClockView.getViewTopAndMargin(
                        mViewTop, mViewHeight,
                        view.getTop(), view.getHeight());

                mViewHeight = linkageTopAndHeight.y;
                mViewTop = linkageTopAndHeight.x;
            }
        }

        // An oversized large-cover view under super wallpaper style is replaced with a fixed top
        // and height before the step is recomputed.
        if (mMode == PM_LARGE_COVER && mViewHeight > 1300 && Utils.isUsingSuperWallpaperStyle(mContext)) {
            //super_wallpaper.
            mViewTop = 0;
            mViewHeight = 563;
            updateTranslateStep();
        }
        // Measurement above still runs while paused, so the step is current when movement resumes.
        if (!mCanMove) {
            //final check before animation
            return;
        }

        //1.2 update the step.
        if (animation) {
            if (mMode == PM_MID_COVER) {
                if (mAscSort) {
                    mAodMoveCurrent++;
                    // Mid cover: climbing to the period goes back 3, e.g. period 54 turns 53→54
                    // into 51 and starts descending.
                    if (mAodMoveCurrent >= mAodMovePeriod) {
                        mAodMoveCurrent -= 3;
                        mAscSort = false;
                    }
                } else {
                    mAodMoveCurrent--;
                    if (mAodMoveCurrent <= -1) {
                        mAodMoveCurrent = 2;
                        mAscSort = true;
                    }
                }
            } else if (mMode != PM_SUPER_WALLPAPER && mMode != PM_LINKAGE) {
                // Large cover moves 6 each step modulo 72, i.e. 3 grid cells. Starting from 0, the
                // column stays 0 and the row (index/6) goes 0,0,1,1…5,5.
                mAodMoveCurrent = (mAodMoveCurrent + 6) % mAodMovePeriod;
            } else {
                if (mAscSort) {
                    mAodMoveCurrent++;
                    if (mAodMoveCurrent >= mAodMovePeriod) {
                        // Super wallpaper and linkage bounce the same way. With linkage's period
                        // of 16, 15→16 becomes 13.
                        mAodMoveCurrent = mAodMovePeriod - 3;
                        mAscSort = false;
                    }
                } else {
                    mAodMoveCurrent--;
                    if (mAodMoveCurrent <= -1) {
                        mAodMoveCurrent = 2;
                        mAscSort = true;
                    }
                }
            }
        }

        int position = mAodMoveCurrent / 2;
        //2 get the position and  set it
        //2.1 get the row and col.
        int x;
        int y;
        // These two modes use a single centred column, so translationX is 0 and the row equals the
        // index.
        if (mMode == PM_SUPER_WALLPAPER || mMode == PM_LINKAGE) {
            x = 1;
            y = position;
        } else {
            x = position % 3;
            int offset = 3;
            if (mMode == PM_LARGE_COVER) {
                offset = 6;
            }
            // Mid cover example: counter 16 gives index 8, column 2 and row 2, so translationX =
            // +mTranslationX.
            y = position / offset;
        }
        Log.d(TAG, "(" + x + ", " + y + ") position: " + (position + 1) + " aodCurrent " + mAodMoveCurrent + " mViewTop:" + mViewTop + " " + ((FrameLayout.LayoutParams)mTargetView.getLayoutParams()).gravity);
        translationX = mTranslationX * (x - 1);

        // mViewTop is subtracted because translation is relative to the view's layout position.
        // The view's top then lands at mTranslationY plus y rows, and row 8 in the non-large modes
        // brings the bottom to the limit used by updateTranslateStep.
        translationY = mTranslationYStep * y - mViewTop + mTranslationY;

        // Folme cleanup runs only when this call is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Folme.clean(mTargetView);
        }
        boolean animate = updatePosition || mMode == PM_SUPER_WALLPAPER || mMode == PM_LINKAGE;

        //2.2 show the view in the final position.
        float viewTranslationY = mTargetView.getTranslationY();
        // A positive gap means the view's bottom would sit below the fingerprint icon's top.
        int gap = calculateGap(mTargetView, viewTranslationY);
        int destGap = calculateGap(mTargetView, translationY);
        Log.d(TAG, "mGxzwIconY: " + mGxzwIconY + ", mIsGxzwIconShow: " + mIsGxzwIconShow + ", targetGap: " + destGap + ", realGap: " + gap);
        if (mIsGxzwIconShow && mGxzwIconY > 0) {
            if (destGap < 0) {
                //view之下没有被指纹icon压住，继续按目标位置移动
                updateTranslation(animate, translationX, translationY);
            } else if (gap > 0) {
                //view已经被压到指纹icon下面一点时，继续按原来位置节奏移动
                mAscSort = false;
                // Lifts the view by the overlap so its bottom meets the icon, and turns the
                // movement upward.
                updateTranslation(animate, translationX, viewTranslationY - gap);
            } else {
                //当还没越过指纹icon时保持位置不动
                mAodMoveCurrent = mAodMoveCurrent - 1;
                mAscSort = false;
            }
        } else {
            updateTranslation(animate, translationX, translationY);
        }
    }

    /**
     * Without animation the translation is set directly on the calling thread. Nothing happens
     * after release has cleared the view.
     */
    public void updateTranslation(boolean animate, int translationX, float translationY) {
        if (mTargetView == null) {
            return;
        }
        if (animate) {
            mainExecutor.execute(() -> animateTranslation(this.mTargetView, translationX, translationY));
        } else {
            mTargetView.setTranslationX(translationX);
            mTargetView.setTranslationY(translationY);
        }
    }

    private void animateTranslation(View view, int translationX, float translationY) {
        // Held while the move runs; super wallpaper mode also acquires it, although there the view
        // only moves later through the handler.
        mDrawWakeLock.acquire("updatePosition");
        if (mMode == PM_SUPER_WALLPAPER) {
            // In super wallpaper mode the wallpaper is told the offset and the view jumps there
            // without a Folme animation.
            scheduleUpdateWallpaperPosition(view, translationX, (int) translationY);
        } else {
            AnimState target = new AnimState("target")
                    .add(ViewProperty.TRANSLATION_X, translationX)
                    .add(ViewProperty.TRANSLATION_Y, translationY);

            Folme.useAt(view)
                    .state()
                    .to(target, new AnimConfig().setEase(moveEaseStyle).addListeners(new TransitionListener() {
                        @Override
                        public void onComplete(Object toTag) {
                            // Tells the host when each animated move completes.
                            mHost.updatePosition();
                        }
                    }));
        }
    }

    /**
     * Called with absolute top and bottom. The step is recomputed only when either value changes.
     */
    void setViewPosition(int top, int bottom) {
        int height = bottom - top;
        if (mViewHeight != height || mViewTop != top) {
            mViewTop = top;
            mViewHeight = height;
            updateTranslateStep();
        }
    }

    private void notifyGxzwIconState(boolean visible) {
        Log.i(TAG, "notifyGxzwIconState: visible " + visible);
        // Repeated notifications with the same state do nothing.
        if (mIsGxzwIconShow != visible) {
            mIsGxzwIconShow = visible;
            // The icon position is fetched only the first time it becomes visible; that path
            // recomputes the step itself.
            if (visible && mGxzwIconY <= 0) {
                updateGxzwIconSize();
            } else {
                updateTranslateStep();
            }
        }
    }

    private void updateGxzwIconSize() {
        mGxzwIconX = 0;
        mGxzwIconY = 0;

        Pair<Integer, Integer> size = Utils.getGxzwIconPosition();
        // A negative y leaves mGxzwIconY at 0, which updateTranslateStep treats as no icon and
        // uses the screen height instead.
        if (size.second < 0) {
            updateTranslateStep();
            return;
        }
        mGxzwIconX = (int) size.first;
        mGxzwIconY = (int) size.second;
        updateTranslateStep();
    }

    private void updateTranslateStep() {
        boolean notchHide = (SettingsHolder.mNotchHide == 1);
        // The lower limit is the icon's top when the icon is shown and known, otherwise the screen
        // (or movable area) height; large cover always ignores the icon.
        int bottom = (mGxzwIconY <= 0 || !mIsGxzwIconShow || mMode == PM_LARGE_COVER) ? mScreenSize.y : mGxzwIconY;
        if (notchHide && mIsGxzwIconShow) {
            bottom = Math.max(0, bottom - mBottomExtraMargin - mCutoutHeight);
        } else {
            bottom = Math.max(0, bottom - mBottomExtraMargin);
        }
        if (mMode == PM_MID_COVER) {
            // Mid cover never goes below 85% of the screen. Example: screen 2400 and a 60 px
            // margin give 2340, which the cap reduces to 2040.
            bottom = Math.min(bottom, (int) (mScreenSize.y * 0.85f));
        }
        mTranslationY = mExtraTranslationY + mCutoutHeight + mTopExtraMargin;
        if (notchHide || mMode == PM_SUPER_WALLPAPER) {
            mTranslationY -= mCutoutHeight;
        }
        // pos is the view's bottom at row 0. The step divides the remaining room into 8 rows (6
        // for large cover), e.g. bottom 2040 and pos 820 give 152.5 px per row. With no room the
        // old step is kept.
        int pos = mTranslationY + mViewHeight;
        if (pos < bottom) {
            int moveCount = mMode == PM_LARGE_COVER? 6 : 8;
            mTranslationYStep = (bottom - pos) / (float)moveCount;
        }

        Log.i(TAG, "updateTranslateStep: mScreenSize.y " + mScreenSize.y
                + " bottom " + bottom + " mTranslationY " + mTranslationY
                + "  mTranslationYStep: " + mTranslationYStep);
    }

    private void printDeviceInfo() {
        if (DEBUG) {
            Log.i(TAG, "printDeviceInfo: "
                    + " mGxzwIconX " + mGxzwIconX + " mGxzwIconY " + mGxzwIconY
                    + " mCutoutHeight " + mCutoutHeight);
        }
    }

    /**
     * Acts only when the host's icon state actually changed. If the newly shown icon overlaps the
     * view, the view is repositioned at once without advancing or animating, unless super
     * wallpaper mode is active while the fingerprint is pressed.
     */
    void onGxzwIconChanged(View view, boolean newVisibility) {
        boolean visible = Utils.isShowFingerprintIconQuick(mHost);
        if (visible != mIsGxzwIconShow) {
            Log.i(TAG, "onGxzwIconChanged: visible " + visible);
            notifyGxzwIconState(visible);
            if (visible) {
                int gap = calculateGap(view, view.getTranslationY());
                Log.d(TAG, "onGxzwIconChanged: gap = " + gap + ", mMode = " + mMode + ", isFingerprintPressed = " + mHost.isFingerprintPressed());
                if (gap > 0 && !(mMode == PM_SUPER_WALLPAPER && mHost.isFingerprintPressed())) {
                    updatePosition(view, false, false, false);
                }
            }
        }
    }

    public int calculateGap(View view, float translationY) {
        int viewBottom;
        if (mMode != PM_SUPER_WALLPAPER) {
            viewBottom = view.getBottom();
        } else {
            // In super wallpaper mode the bottom comes from that child when present, falling back
            // to the root view.
            View contentView = view.findViewById(2131427464);
            viewBottom = contentView != null? contentView.getBottom() : view.getBottom();
        }
        // Gap in pixels between the translated view's bottom and the icon's top. With no icon
        // known, mGxzwIconY is 0 and the gap is just the bottom.
        return viewBottom + (int) translationY - mGxzwIconY;
    }

    private static int getInitValue() {
        // Step position ranges in [-1, 37].
        int lastInitValue = AODSettings.getInt(AODApplication.sInstance, "LAST_INIT_POSITION", -1);
        // Stores the result at once, so the next call moves on to the next value in the cycle.
        int initValue = sInitPositionMap.get(lastInitValue, 19);
        AODSettings.putInt(AODApplication.sInstance, "LAST_INIT_POSITION", initValue);

        Log.i(TAG, "getInitValue: lastInitValue " + lastInitValue + " initValue " + initValue);
        return initValue;
    }

    /**
     * Runs a 300 ms animator that only invalidates the view every frame, forcing redraws after a
     * wallpaper offset change. A running one is cancelled first.
     */
    private void animateFresh(View view) {
        if (mFreshAnimator != null) {
            mFreshAnimator.cancel();
        }
        mFreshAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        mFreshAnimator.addUpdateListener(animation -> view.invalidate());
        mFreshAnimator.start();
    }

    void onDetachFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleUpdateWallpaperPosition(View view, int translationX, int translationY) {
        Log.i(TAG, "scheduleUpdateWallpaperPosition: " + translationX + " " + translationY);
        // Only the latest offset message is kept. The earlier delayed runnables are not removed by
        // this call.
        mHandler.removeMessages(HANDLER_UPDATE_POSITION);
        Message message = mHandler.obtainMessage(HANDLER_UPDATE_POSITION, translationX, translationY,
                view);
        mHandler.sendMessage(message);
        // Apply the translation to the view itself after 120ms
        Runnable runnable = () -> {
            view.setTranslationX(translationX);
            view.setTranslationY(translationY);
        };
        mHandler.postDelayed(runnable, 120);
    }

    /**
     * Holds the controller weakly, so queued messages do not keep it alive; messages arriving
     * after it is collected are dropped.
     */
    private static class WallpaperPositionHandler extends Handler {
        private final WeakReference mRef;

        public WallpaperPositionHandler(AODUpdatePositionController controller) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AODUpdatePositionController controller = (AODUpdatePositionController) mRef.get();
            if (controller == null) {
                return;
            }
            if (msg.what == HANDLER_UPDATE_POSITION) {
                View view = (View) msg.obj;
                controller.setWallpaperPosition(view, msg.arg1, msg.arg2);
                controller.animateFresh(view);
            }
        }
    }

    /**
     * Last y offset sent to the wallpaper; -1 means nothing has been sent yet.
     */
    private int mTargetY = -1;
    private WallpaperManager mWallpaperManager;


    private void setWallpaperPosition(View view, int translationX, int translationY) {
        if (mMode != PM_SUPER_WALLPAPER) {
            return;
        }
        // A repeat of the last offset is not sent again.
        if (mTargetY != -1 && mTargetY == translationY) {
            return;
        }
        mTargetY = translationY;
        try {
            if (mWallpaperManager == null) {
                mWallpaperManager = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
            }
            if (mWallpaperManager != null) {
                boolean usingNormalPositionStrategy = AODSettings.getClockStyleInfo(
                        mContext).usingNormalPositionStrategy();
                // The offset is measured from either half the real screen height or the tracked
                // view top, depending on the clock style's strategy. The same rule is reversed in
                // onSuperWallpaperPositionEvent.
                int viewTop = usingNormalPositionStrategy ? DeviceInfo.getRealSize().y / 2 : mViewTop;
                int offsetY = translationY + viewTop;
                Log.i(TAG, "setWallpaperPosition:"
                        + "offsetY " + offsetY + " targetY:" + translationY);
                // Any exception while querying the wallpaper or sending is only logged.
                sendWallpaperCommand(0, offsetY, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "setWallpaperPosition: " + e.getMessage());
        }
    }

    /**
     * 发送给超级壁纸的广播
     */
    private void sendWallpaperCommand(int command, int offsetY, int showWallpaper) {
        Intent intent = new Intent();
        // With no live wallpaper, nothing is sent; otherwise the broadcast goes only to the
        // wallpaper's package.
        if (mWallpaperManager.getWallpaperInfo() != null) {
            intent.setPackage(mWallpaperManager.getWallpaperInfo().getPackageName());
        } else {
            return;
        }
        final String actionAodOffset = "miui.miwallpaper.action.ACTION_AOD_OFFSET";
        intent.setAction(actionAodOffset);

        // The wallpaper receives the three ints in this order; every call here passes 0 for
        // command and showWallpaper.
        int[] param = {command, offsetY, showWallpaper};
        intent.putExtra("action_aod_offset", param);
        mContext.sendBroadcastAsUser(intent, UserHandleUtils.getUserHandle(UserHandleUtils.USER_CURRENT));
    }

    /**
     * Sticky events are delivered on the main thread. Outside doze they are left in place, so they
     * can be consumed later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onSuperWallpaperPositionEvent(SuperWallpaperReceiver.PositionEvent event) {
        if (mHost == null) {
            return;
        }
        if (!mHost.isDozing()) {
            Log.d(TAG, "it's not dozing, so don't consume the event");
            return;
        }

        boolean usingNormalPositionStrategy = AODSettings.getClockStyleInfo(
                mContext).usingNormalPositionStrategy();

        // Converts the wallpaper's absolute position back into a translation, using the same
        // reference point as setWallpaperPosition.
        int y = usingNormalPositionStrategy ? event.position - DeviceInfo.getRealSize().y / 2
                : event.position - mTargetView.getTop();
        Log.i(TAG, "onSuperWallpaperPositionEvent: " + event.position + "  " + y + " "
                + DeviceInfo.getRealSize().y);

        if (mSupportChangeInitPosition && mMode == PM_SUPER_WALLPAPER) {
            // The wallpaper's side picks the direction and restart point: above the reference
            // starts at counter 5 going up, below at 12 going down; exactly 0 keeps the counter
            // and climbs.
            mAscSort = !(y < 0);
            if (y > 0) {
                mAodMoveCurrent = 12;
            } else if (y < 0){
                mAodMoveCurrent = 5;
            }
            if (mHost.isAodVisible()) {
                mTargetView.setVisibility(View.VISIBLE);
            }
            mTargetView.setTranslationX(0);
            // The view is placed immediately, without animation, at the wallpaper's position.
            mTargetView.setTranslationY(y);
        }
        mHost.resetPendingVisible();
        // Removed once handled, so the same position is not applied twice.
        EventBus.getDefault().removeStickyEvent(event);

    }

    static boolean supportWallpaperChangeInitPosition() {
        boolean isMiuiSuperWallpaper = Utils.isUsingSuperWallpaperStyle(AODApplication.sInstance);
        Log.i(TAG, "supportWallpaperChangeInitPosition: " + isMiuiSuperWallpaper);
        return isMiuiSuperWallpaper;
    }

    /**
     * The alarm, pending handler work and the refresh animator are all stopped, and the view
     * reference is dropped; a later updatePosition must pass a view again.
     */
    public void release() {
        if (mAlarmTimeout != null) {
            mAlarmTimeout.cancel();
            mAlarmTimeout.release();
        }
        if (mTargetView != null) {
            mTargetView = null;
        }
        if (mFreshAnimator != null) {
            mFreshAnimator.removeAllUpdateListeners();
            mFreshAnimator.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only cancels the alarm; mCanMove keeps its current value, so a paused controller stays
     * paused until setCanMove or initParams re-enables it.
     */
    public void cancelAlarm() {
        if (mAlarmTimeout != null) {
            mAlarmTimeout.cancel();
        }
    }

}
