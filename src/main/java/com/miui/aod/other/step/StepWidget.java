/*
 * Shows the step count as a centered row holding an animated icon and a text label, both hidden
 * until a step record is active. updateStep measures the text first, then picks the "done" or
 * "doing" frame animation by whether the goal is reached, sizes it to the text height and
 * schedules its start. The start runs one second later on the view's handler, under a draw wake
 * lock whose maximum hold time follows the animation's total length. Both animations are built on
 * first use and reused.
 */
package com.miui.aod.other.step;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.miui.aod.R;
import com.miui.aod.aodannotation.FrameResBinder;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.ReflectUtil;
import com.miui.aod.util.wakelock.WakeLock;

import java.lang.reflect.InvocationTargetException;

public class StepWidget extends LinearLayout {
    private static final String TAG = "StepWidget";
    private final ImageView mImageView;
    private final TextView mTextView;
    /**
     * Frame resource ids for the in-progress animation; createDrawable iterates over this array,
     * so it must be filled before the first active step arrives.
     */
    int[] RES_ARRAYS_DOING;
    int[] RES_ARRAYS_DONE;
    /**
     * Built on first request by createDrawable and then reused for every later update.
     */
    private AnimationDrawable mDoneDrawable;
    private AnimationDrawable mDoingDrawable;
    /**
     * The drawable the delayed runnable starts; set to null when the step is inactive, so a
     * pending runnable does nothing.
     */
    private Drawable mCurDrawable;
    private final WakeLock mDrawWakeLock = WakeLock.wrap(WakeLock.createDrawInner(getContext(), TAG));
    private final Runnable animationRunnable = () -> {
        if (mCurDrawable != null) {
            try {
                // Keep the device awake for the whole animation plus a small margin.
                long duration = (Long) ReflectUtil.callObjectMethod2(mCurDrawable, long.class, "getTotalDuration", new Class[0]);
                mDrawWakeLock.setMaxAcquireTime(duration + 100);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // If reflection fails, the lock is still acquired, only without the duration-based
                // limit.
                Log.d(TAG, "getDuration error: ", e);
            }
            mDrawWakeLock.acquire(TAG);
            ((AnimationDrawable) mCurDrawable).start();
        }
    };

    public StepWidget(Context context) {
        this(context, null);
    }

    public StepWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClipChildren(false);

        mImageView = new ImageView(context);
        addView(mImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mImageView.setVisibility(GONE);
        // The 1.5x scale draws the icon past its own bounds, which is why clipping is turned off
        // on this layout and, later, on its ancestors.
        mImageView.setScaleX(1.5f);
        mImageView.setScaleY(1.5f);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mTextView = new AppCompatTextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.aod_middle_txt_size));
        mTextView.setTextColor(0xffffffff);
        mTextView.setIncludeFontPadding(false);
        addView(mTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextView.setVisibility(GONE);

        FrameResBinder.bind(this);
    }

    public void updateStep(StepBean stepBean) {
        if (StepUtils.stepActive(stepBean)) {
            mTextView.setText(stepBean.content + stepBean.unit);
            // Measuring with an AT_MOST screen-width spec on both axes gives the text height
            // before layout, so the icon can be sized to match the text.
            mTextView.measure(View.MeasureSpec.makeMeasureSpec(DeviceInfo.getRealSize().x, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(DeviceInfo.getRealSize().x, View.MeasureSpec.AT_MOST));
            int textHeight = mTextView.getMeasuredHeight();
            mTextView.setVisibility(VISIBLE);
            AnimationDrawable drawable = getAnimationDrawable(StepUtils.hasAchieveTarget(stepBean, GoalLiveData.getInstance().getValue()));
            // A zero intrinsic height is skipped because updateImageSize divides by it.
            if (drawable != null && drawable.getIntrinsicHeight() > 0) {
                setClipChildrenInParent();
                updateImageSize(mImageView, drawable, textHeight);
                mImageView.setImageDrawable(drawable);
                mImageView.setVisibility(VISIBLE);
                mCurDrawable = drawable;
                startAnimation();
            }
        } else {
            mCurDrawable = null;
            mTextView.setVisibility(GONE);
            mImageView.setImageDrawable(null);
            mImageView.setVisibility(GONE);
        }

    }

    /**
     * Keeps the drawable's aspect ratio at the given height: a 60x40 drawable with a 30 px text
     * height gives ratio 1.5, width 45 and height 30. The existing layout params object is changed
     * in place.
     */
    private static void updateImageSize(ImageView imageView, Drawable drawable, int height) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float ratio = intrinsicWidth * 1.0f / intrinsicHeight;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (int) (ratio * height);
        layoutParams.height = height;
    }

    private AnimationDrawable getAnimationDrawable(boolean hasAchieveTarget) {
        AnimationDrawable drawable;
        if (hasAchieveTarget) {
            drawable = mDoneDrawable;
            if (drawable == null) {
                drawable = createDrawable(true);
            }
        } else {
            drawable = mDoingDrawable;
            if (drawable == null) {
                drawable = createDrawable(false);
            }
        }
        return drawable;
    }

    public void startAnimation() {
        if (mCurDrawable instanceof AnimationDrawable) {
            // Removing a pending post first keeps repeated updates from starting the animation
            // twice.
            removeCallbacks(animationRunnable);
            postDelayed(animationRunnable, 1000);
        }
    }

    private AnimationDrawable createDrawable(boolean done) {
        AnimationDrawable drawable = new AnimationDrawable();
        int[] arrays = done ? RES_ARRAYS_DONE : RES_ARRAYS_DOING;
        for (int res : arrays) {
            // Each frame lasts 2 * 1000 / 60 = 33 ms after integer division, so 30 frames run
            // about 990 ms.
            drawable.addFrame(ResourcesCompat.getDrawable(getResources(), res, null), 2 * 1000 / 60);
        }
        // One-shot: the animation plays once and stays on its last frame.
        drawable.setOneShot(true);
        if (!done) {
            mDoingDrawable = drawable;
        } else {
            mDoneDrawable = drawable;
        }

        return drawable;
    }

    /**
     * Walks every ancestor up to the root and turns off padding and child clipping, so the
     * enlarged icon is not cut off anywhere up the hierarchy.
     */
    private void setClipChildrenInParent() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.setClipToPadding(false);
                viewGroup.setClipChildren(false);
            }
            parent = parent.getParent();
        }
    }
}
