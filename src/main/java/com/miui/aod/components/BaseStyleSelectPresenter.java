/*
 * Connects a style selection view to an Android lifecycle and applies the chosen AOD style. The
 * constructor reads the category and JSON parameter from the intent and registers itself with the
 * view; initViewInfo then hands both to the view, which returns the clock. On resume, a
 * main-thread runnable is timed to the next minute boundary and then repeats each minute to
 * refresh the view's time; pause or destroy cancels it. Applying posts an ApplyTask to the
 * background thread, which writes settings, broadcasts the change and then tries to enable AOD.
 */
package com.miui.aod.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.LinkageClockCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.components.view.BaseStyleSelectView;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.linkagestyle.LinkageStyleClockView;
import com.miui.aod.settings.RouterActivity;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.IAodClock;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class BaseStyleSelectPresenter implements StyleSelectContract.StyleSelectPresenter<BaseStyleSelectView> {
    private static final String TAG = "BaseStyleSelectPresenter";
    /**
     * Intent extra keys; the presenter factory fills in category and param before this constructor
     * reads them.
     */
    public static final String KEY_CATE = "category";
    public static final String KEY_PARAMETER = "param";
    public static final String KEY_SOURCE_TYPE = "sourceType";
    protected Context mContext;
    protected BaseStyleSelectView mStyleSelectView;
    /**
     * Main-looper handler that runs mUpdateRunnable; onDestroy clears everything posted to it.
     */
    protected Handler mHandler;
    protected String mSelectStyleParameter;
    protected String mCategory;
    private ApplyTask mApplyTask;
    private IAodClock mIAodClock;

    public BaseStyleSelectPresenter(Context context, BaseStyleSelectView view, Intent intent) {
        mContext = context;
        mStyleSelectView = view;
        mHandler = new Handler(Looper.getMainLooper());
        mSelectStyleParameter = intent.getStringExtra(KEY_PARAMETER);
        mCategory = intent.getStringExtra(KEY_CATE);
        mStyleSelectView.setPresenter(this);
    }

    @Override
    public BaseStyleSelectView getView() {
        return mStyleSelectView;
    }

    @Override
    public void applyStyleParameter(String param) {
        // The task gets the application context and plain values, not a reference to this
        // presenter.
        mApplyTask = new ApplyTask(mContext.getApplicationContext(), mCategory, param, needApplyBtn());
        BackgroundThread.getHandler().post(mApplyTask);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // False here, so creation only sets the lunar row's visibility and never rebuilds the
        // preview.
        updateLinkeageViewAndLunar(false);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Removing first stops a repeated resume from starting a second update chain.
        mHandler.removeCallbacks(mUpdateRunnable);
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = new Calendar(timeZone);
        // With the second at 45 and the millisecond at 300, delay = 15 * 1000 + 700 = 15700 ms.
        int delay = (60 - calendar.get(Calendar.SECOND)) * 1000 + (1000 - calendar.get(Calendar.MILLISECOND));
        mHandler.postDelayed(mUpdateRunnable, delay);
        mStyleSelectView.freshStatusIfNeeded();
        updateLinkeageViewAndLunar(true);
    }

    /**
     * Acts only when the selected style is a linkage clock and its clock view is found by id;
     * otherwise nothing changes. With refresh true and a changed clock, the preview is rebuilt and
     * the view is looked up again, so the lunar check uses the rebuilt one. The lunar row is shown
     * only when the setting supports lunar dates and the clock allows lunar time.
     */
    private void updateLinkeageViewAndLunar(Boolean refresh) {
        if (mStyleSelectView != null && mStyleSelectView.getStyleInfo() instanceof LinkageClockCategoryInfo) {
            LinkageStyleClockView linkageClockView = (LinkageStyleClockView) mStyleSelectView.getAodContainerContainerView().findViewById(R.id.clock_content_view);
            if (linkageClockView != null) {
                if (linkageClockView.getMClockIsChange() && refresh) {
                    mStyleSelectView.updateStyleInfoForPreview();
                    linkageClockView = (LinkageStyleClockView) mStyleSelectView.getAodContainerContainerView().findViewById(R.id.clock_content_view);
                }
                if (AODSettings.supportShowLunarDate(mContext) && linkageClockView != null && !linkageClockView.notSupportLunarTime()) {
                    mStyleSelectView.setLunarSlingVisibility(View.VISIBLE);
                } else {
                    mStyleSelectView.setLunarSlingVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Only the minute timer stops; an ApplyTask already posted still runs on the background
        // thread.
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // A null token removes every pending callback and message on this handler, not just the
        // timer.
        mHandler.removeCallbacksAndMessages(null);
        if (mStyleSelectView != null) {
            mStyleSelectView.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mStyleSelectView != null) {
            mStyleSelectView.onSaveInstanceState(outState);
        }
    }

    /**
     * Must run after construction for getIAodClock to return a clock; the saved state is passed
     * straight to the view.
     */
    public void initViewInfo(Bundle savedInstanceState) {
        if (mStyleSelectView != null) {
            mIAodClock = mStyleSelectView.initStyleInfoSelected(mCategory, mSelectStyleParameter, savedInstanceState);
        }
    }

    public static final class ApplyStyleEvent {

    }

    /**
     * After its aligned first run, it refreshes the time and reposts itself every 60 s. It stops
     * rescheduling once the view is null.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            BaseStyleSelectView styleSelectView = mStyleSelectView;
            if (styleSelectView == null) {
                return;
            }
            styleSelectView.updateTime();
            mHandler.postDelayed(mUpdateRunnable, 1000 * 60L);
        }
    };

    /**
     * Static and built from plain values, so it holds no reference to the presenter.
     */
    private static class ApplyTask implements Runnable {
        private final Context mContext;
        private final String mParam;
        private final String mCate;
        private final boolean mNeedBtn;

        ApplyTask(Context context, String cate, String param, boolean needApplyBtn) {
            mContext = context;
            mParam = param;
            mCate = cate;
            mNeedBtn = needApplyBtn;
        }

        @Override
        public void run() {
            Utils.setAodUsingCategory(mContext, mCate, mParam);
            // super_wallpaper skips the state writes and history. Linkage sets state 1 with no
            // history entry. Any other category sets state 2 and is recorded; for example, cate
            // "Clock" gets state 2 plus a history row.
            if (!"super_wallpaper".equals(mCate)) {
                Utils.setUsingSuperWallpaperStyleState(mContext, false);
                if ("Linkage".equals(mCate)) {
                    Utils.setAodUsingStyleState(mContext, 1);
                } else {
                    Utils.setAodUsingStyleState(mContext, 2);
                    HistoryProviderHelper.getInstance(mContext).insert(mCate, mParam);
                }
            }
            // The broadcast and the enable are posted as separate tasks, the enable 500 ms later,
            // so both run after the writes above.
            BackgroundThread.getHandler().post(() -> ThemeUtils.notifyWithBroadcast(mContext));
            BackgroundThread.getHandler().postDelayed(
                    () -> RouterActivity.tryToEnableAod(mContext, "BaseStyleSelectPresenter"), 500);
            // The toast shows only for presenters with an apply button and only if AOD is already
            // enabled now, which is checked before the delayed enable runs.
            if (mNeedBtn && Utils.isAodEnable(mContext)) {
                Utils.showSuccessToast(mContext);
            }
        }
    }

    @Override
    public String getStyleCategory() {
        return mCategory;
    }


    /**
     * Subclasses that apply without a button override this; the value also decides the success
     * toast.
     */
    public boolean needApplyBtn() {
        return true;
    }

    /**
     * Null until initViewInfo or setIAodClock supplies a clock.
     */
    public IAodClock getIAodClock() {
        return mIAodClock;
    }

    public void setIAodClock(IAodClock iAodClock) {
        this.mIAodClock = iAodClock;
    }
}
