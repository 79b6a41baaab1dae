/*
 * Presents a row of evenly spaced dots that acts as a stepped slider for font weight, with one
 * highlighted dot marking the current step. onLayout computes the dot positions and onDraw paints
 * them. Touch input and accessibility scroll actions move the highlight and report the new step to
 * a FontWeightChangeListener. The index kept inside the view is visual, counted left to right;
 * under a right-to-left locale it is mirrored whenever it is reported out or set from outside, so
 * callers deal in logical steps.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.miui.aod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontWeightAdjustView extends View {
    private int mPointCount = 6;
    /**
     * Visual position of the highlighted dot, from 0 to mPointCount - 1.
     */
    private int mCurrentPointIndex = 1;
    private int mBigPointColor;
    private int mSmallPointColor;
    private int mBigPointCenterColor;
    private float mPointsRadius, mBigPointsRadius;
    private float mPointsY;
    private float mTouchDownX;
    private int mScaledTouchSlop;
    private String mViewText;
    private FontWeightChangeListener mListener;

    /**
     * Holds one x coordinate per dot and is rebuilt in onLayout; drawing and hit testing read
     * mPointCount entries from it, so it must be laid out with the current count.
     */
    private final List mPointsXList = new ArrayList();

    private Paint mPointPaint;

    public String getViewText() {
        return mViewText;
    }

    public void setViewText(String viewText) {
        mViewText = viewText;
    }

    public void setPointCount(int count) {
        // Zero and negative counts are ignored, and the previous count stays.
        if (count > 0) {
            mPointCount = count;
        }
    }

    public FontWeightAdjustView(Context context) {
        super(context);
        init(null, 0);
    }

    public FontWeightAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FontWeightAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        mBigPointColor = getResources().getColor(R.color.big_point_color,null);
        mSmallPointColor = getResources().getColor(R.color.small_point_color,null);
        mBigPointCenterColor = getResources().getColor(R.color.big_point_center_color,null);

        mPointsRadius = getResources().getDimension(R.dimen.aod_change_weight_small_points_radius);
        mBigPointsRadius = getResources().getDimension(R.dimen.aod_change_weight_big_points_radius);

        // Set up the paint for the points
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeWidth(0);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Reporting the SeekBar class lets accessibility services treat the row as a
                // slider, and each of the two scroll actions moves one step.
                info.setClassName("android.widget.SeekBar");
                info.setContentDescription(FontWeightAdjustView.this.getContentDescription() + "," + FontWeightAdjustView.this.getViewText());
                info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
                info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Steps stop at both ends, but the listener is still called and the event still
                // sent when the index did not move, and for any other action as well.
                if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD && mCurrentPointIndex < mPointCount - 1) {
                    mCurrentPointIndex++;
                } else if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD && mCurrentPointIndex > 0) {
                    mCurrentPointIndex--;
                }
                if (mListener != null) {
                    // In RTL with 6 dots, visual index 1 is reported as 4.
                    mListener.onWeightChange(isRtl() ? mPointCount - 1 - mCurrentPointIndex : mCurrentPointIndex);
                }
                host.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                invalidate();
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mPointsY = getHeight() / 2;
        // Dots span the width minus one height, so the end dots sit half a height from each edge.
        // With width 600, height 60 and 6 dots, the spacing is 540 / 5 = 108 and the centers are
        // 30, 138, 246, 354, 462 and 570. The division is integer, so any remainder is dropped.
        float len = mPointCount > 1 ? (getWidth() - getHeight()) / (mPointCount - 1) : 0;
        mPointsXList.clear();
        for (int i = 0; i < mPointCount; i++) {
            mPointsXList.add((float) (getHeight() / 2 + len * i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mPointCount; i++) {
            // The current dot is a large circle with a smaller circle of the center color drawn on
            // top.
            if (i == mCurrentPointIndex) {
                mPointPaint.setColor(mBigPointColor);
                canvas.drawCircle((float) mPointsXList.get(i), mPointsY, mBigPointsRadius, mPointPaint);

                mPointPaint.setColor(mBigPointCenterColor);
                canvas.drawCircle((float) mPointsXList.get(i), mPointsY, mPointsRadius, mPointPaint);
            } else {
                mPointPaint.setColor(mSmallPointColor);
                canvas.drawCircle((float) mPointsXList.get(i), mPointsY, mPointsRadius, mPointPaint);
                // The description percentage is index times 110 over 550, times 100: index 2 gives
                // 220 / 550 = 0.4, so 40.
                int progress = (int) ((mCurrentPointIndex * 110f) / 550f * 100);
                setContentDescription(String.format(Locale.getDefault(), getContext().getString(R.string.aod_change_weight_panel_progress_content_description), progress));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true for ACTION_DOWN is needed to receive the move and up events that
            // follow.
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                findNearestPoint(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves horizontally past the touch slop, the parent is told not
                // to intercept, so a scrolling container does not take over the drag.
                if (Math.abs(event.getX() - mTouchDownX) > mScaledTouchSlop) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                findNearestPoint(event);
                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return false;
    }

    private void findNearestPoint(MotionEvent event) {
        int temIndex = 0;
        float temDis = Integer.MAX_VALUE;
        for (int i = 0; i < mPointCount; i++) {
            float dis = Math.abs(event.getX() - (float) mPointsXList.get(i));
            // The strict comparison keeps the first dot on a tie, so a touch exactly between two
            // dots selects the left one.
            if (dis < temDis) {
                temIndex = i;
                temDis = dis;
            }
        }
        // The listener fires and the view redraws only when the nearest dot differs from the
        // current one.
        if (temIndex != mCurrentPointIndex) {
            mCurrentPointIndex = temIndex;
            if (mListener != null) {
                mListener.onWeightChange(isRtl() ? mPointCount - 1 - mCurrentPointIndex : mCurrentPointIndex);
            }
            invalidate();
        }
    }

    public void setCurrentPointIndex(int index) {
        mCurrentPointIndex = index;
        if (isRtl()) {
            // index is a logical step, and in RTL it is mirrored to a visual position, so 0 with 6
            // dots highlights the rightmost dot.
            mCurrentPointIndex = mPointCount - 1 - index;
        }
        invalidate();
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public void setFontWeightChangeListener(FontWeightChangeListener listener) {
        mListener = listener;
    }

    public interface FontWeightChangeListener {
        void onWeightChange(int index);
    }
}
