/*
 * Builds an analog clock face from four stacked image layers and takes their images from one of
 * three sources in init, in this order: frame-animation info, a theme bean's files, or built-in
 * resources. update then plays an animated panel's frames through a main-looper Handler, one post
 * per frame, until the last frame stays on the panel. setTime turns the hands. init sets
 * mFrameInfo, which update, the frame runnable and frameCount all read, so init must run before
 * update.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.aod.category.ClockPanelCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.resource.ClockStylePool;
import com.miui.aod.theme.beans.ClockStyleBean;
import com.miui.aod.theme.utils.ThemeUtils;

import java.io.File;

/**
 * Analog clock face: a panel image, an hour hand, a minute hand and a centre dot stacked on one
 * another; the hands turn about the centre. A static panel takes its images from the panel name
 * (ClockStylePool) or from the theme's files; an animated panel (FrameAnimationManager) plays its
 * frames once when it is shown and then keeps the last frame as its panel.
 */
public class ClockPanelView extends FrameLayout {

    /** Hand and dot images of the static panels (the first built-in panel's set). */
    private static final int STATIC_HOUR_HAND = 2131231900;
    private static final int STATIC_MINUTE_HAND = 2131231905;
    private static final int STATIC_CENTER_DOT = 2131231894;

    public ImageView mPanel;
    public ImageView mHourHand;
    public ImageView mMinuteHand;
    public ImageView mCenterDot;

    /**
     * Null for static panels. Past their null checks, update, the runnable and frameCount all
     * assume it is set.
     */
    private FrameAnimationManager.FrameAnimationInfo mFrameInfo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Index of the next frame to show; update resets it to 0.
     */
    private int mFrameIndex;
    /**
     * Each run shows one frame and posts itself again after 1000/fps ms, so 25 fps gives 40 ms. An
     * fps of 0 or below counts as 1, which gives 1000 ms. Once the index reaches the frame count
     * it stops posting, and the last frame stays on the panel.
     */
    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFrameInfo == null || mFrameIndex >= frameCount()) {
                return;
            }
            setFrame(mFrameIndex++);
            mHandler.postDelayed(this, 1000L / Math.max(1, mFrameInfo.mFps));
        }
    };

    public ClockPanelView(Context context) {
        this(context, null);
    }

    public ClockPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout draws children in the order they are added, so the panel sits at the bottom,
        // the hands above it and the centre dot on top.
        mPanel = addLayer(context);
        mHourHand = addLayer(context);
        mMinuteHand = addLayer(context);
        mCenterDot = addLayer(context);
    }

    /**
     * Every layer is a GradientImageView, so it can take an overlay. Each layer fills the view,
     * and FIT_CENTER scales the image to fit while keeping its aspect, so images of the same size
     * share one centre.
     */
    private ImageView addLayer(Context context) {
        ImageView view = new GradientImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Chooses the images for the style; size and dual only matter to the layout around it. */
    public void init(int size, boolean isDual, StyleInfo styleInfo) {
        // Cancels a running animation first, so frames of the previous style can't land on the
        // panel after the new images are set below.
        mHandler.removeCallbacks(mFrameRunnable);
        mFrameInfo = FrameAnimationManager.createFrameAnimationInfoFromStyleInfo(getContext(), styleInfo);
        if (mFrameInfo != null) {
            // File-based frame info loads the panel, hands and dot from paths; otherwise they come
            // from resource ids. Either way the method returns here, so theme and built-in images
            // are never mixed in.
            if (mFrameInfo.resourceFromFile()) {
                mPanel.setImageDrawable(Drawable.createFromPath(mFrameInfo.mResFilePathBg));
                mHourHand.setImageDrawable(Drawable.createFromPath(mFrameInfo.getResFileNameHour()));
                mMinuteHand.setImageDrawable(Drawable.createFromPath(mFrameInfo.getResFileNameMin()));
                mCenterDot.setImageDrawable(Drawable.createFromPath(mFrameInfo.getResFileNameDot()));
            } else {
                mPanel.setImageResource(mFrameInfo.mResIdBg);
                mHourHand.setImageResource(mFrameInfo.mResIdHour);
                mMinuteHand.setImageResource(mFrameInfo.mResIdMin);
                mCenterDot.setImageResource(mFrameInfo.mResIdDot);
            }
            return;
        }
        // Second source: a theme bean, present only for ClockPanelCategoryInfo styles. Its images
        // are read from the theme root, then the theme's directory, then drawable.
        ClockStyleBean bean = styleInfo instanceof ClockPanelCategoryInfo
                ? ((ClockPanelCategoryInfo) styleInfo).getThemeBean() : null;
        if (bean != null) {
            String dir = ThemeUtils.getRootDir(getContext()) + File.separator + bean.mThemeDirName
                    + File.separator + "drawable" + File.separator;
            mPanel.setImageDrawable(Drawable.createFromPath(dir + bean.mPanelImg));
            mHourHand.setImageDrawable(Drawable.createFromPath(dir + bean.mHourHandImg));
            mMinuteHand.setImageDrawable(Drawable.createFromPath(dir + bean.mMinHandImg));
            mCenterDot.setImageDrawable(Drawable.createFromPath(dir + bean.mPanelCenterImg));
            return;
        }
        // Last source: a built-in panel chosen by name. The name is null when the style isn't a
        // ClockPanelCategoryInfo, and the hands and dot are always the fixed static set.
        String panel = styleInfo instanceof ClockPanelCategoryInfo
                ? ((ClockPanelCategoryInfo) styleInfo).getPanelORDefault() : null;
        mPanel.setImageResource(ClockStylePool.getClockPanelBgByStyleName(panel));
        mHourHand.setImageResource(STATIC_HOUR_HAND);
        mMinuteHand.setImageResource(STATIC_MINUTE_HAND);
        mCenterDot.setImageResource(STATIC_CENTER_DOT);
    }

    /** Starts the frame animation of an animated panel from its first frame. */
    public void update(StyleInfo styleInfo, int size) {
        // Does nothing for static panels or when the frame list is null or empty. Removing pending
        // posts before posting keeps a single chain of frames; without it, a second call would run
        // two chains and step through the frames twice as fast.
        if (mFrameInfo != null && frameCount() > 0) {
            mFrameIndex = 0;
            mHandler.removeCallbacks(mFrameRunnable);
            mHandler.post(mFrameRunnable);
        }
    }

    /** True when the panel is a frame animation rather than a static image. */
    public boolean isAnimClock() {
        return mFrameInfo != null;
    }

    /** Turns the hands: the hour hand 30 degrees an hour plus half a degree a minute. */
    public void setTime(int hours, int minutes) {
        // Rotation turns about the view's pivot, its centre by default. Example: 15:30 gives 3*30
        // + 30*0.5 = 105 degrees for the hour hand and 30*6 = 180 for the minute hand.
        mHourHand.setRotation((hours % 12) * 30f + minutes * 0.5f);
        mMinuteHand.setRotation(minutes * 6f);
    }

    private int frameCount() {
        // Counts the file paths or the resource ids, following the same choice as init; a null
        // list counts as 0 frames.
        if (mFrameInfo.resourceFromFile()) {
            return mFrameInfo.mResFilePathArrays == null ? 0 : mFrameInfo.mResFilePathArrays.length;
        }
        return mFrameInfo.mResIdArrays == null ? 0 : mFrameInfo.mResIdArrays.length;
    }

    /**
     * Only the panel layer changes per frame. The index is always below frameCount because the
     * runnable checks it first.
     */
    private void setFrame(int index) {
        if (mFrameInfo.resourceFromFile()) {
            mPanel.setImageDrawable(Drawable.createFromPath(mFrameInfo.mResFilePathArrays[index]));
        } else {
            mPanel.setImageResource(mFrameInfo.mResIdArrays[index]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain when the view leaves the window; otherwise the main-looper Handler would
        // keep posting frames for a detached view.
        mHandler.removeCallbacks(mFrameRunnable);
    }
}
