/*
 * ViewPager2 that acts as a nested scrolling parent: it accepts every nested scroll and, in
 * vertical orientation, consumes part of each pre-scroll so the child moves less as the drag
 * grows. totalDy sums dy across a gesture and is reset when the nested scroll stops. The damping
 * follows f(r) = r³/3 − r² + r, with r as the accumulated distance over the real screen height
 * capped at 1, scaled by 0.4; past one screen height the whole dy is consumed.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;

import com.miui.keyguard.editor.homepage.util.CrossListViewUtil;
import com.miui.keyguard.editor.view.viewpager2.ViewPager2;

public class DampViewPager2 extends ViewPager2 implements NestedScrollingParent3 {
    public static boolean isSliding;
    /**
     * Y方向滑动的总距离
     */
    private int totalDy;

    /**
     * X方向滑动的总距离
     */
    private int totalDx;

    /* 滑动比例为0.4 */
    private static final float SCROLL_VALUE = 0.4f;

    /**
     * Cached by requireScreenHeight; 0 means it has not been read yet.
     */
    private int screenHeight;

    public DampViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public DampViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        totalDy = 0;
        totalDx = 0;
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Accepting every axis and type means this view receives all nested pre-scroll calls from
        // its children.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(
            @NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // 竖直方向
        if (getOrientation() == 1) {
            // Orientation 1 is vertical; in horizontal orientation nothing is consumed here.
            onNestedPreScrollVertically(target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The untyped overload goes to the base class, so damping applies only through the typed
        // call.
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(
            View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public void onNestedScroll(
            View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type, int[] consumed) {
    }

    @Override
    public void onStopNestedScroll(View child, int type) {
        // Clearing the sum makes each new gesture start its damping from zero.
        totalDy = 0;
    }

    private void onNestedPreScrollVertically(View target, int dx, int dy, int[] consumed, int type) {
        if (dy == 0) {
            return;
        }
        totalDy += dy;
        // Horizontal movement is never consumed here.
        consumed[0] = 0;

        // 累计滑动超过一屏高度时，不再施加阻尼
        if (Math.abs(totalDy) >= requireScreenHeight()) {
            // Consuming the full dy leaves nothing for the child once the drag exceeds one screen
            // height.
            consumed[1] = dy;
        } else {
            final float dragRate = calculateTargetOffsetVertically(dy, totalDy);
            final float mutableDy = dy - dragRate;
            // Example with screen height 2000, totalDy 500, dy 20: r = 0.25, f = 0.1927, times
            // 2000 and 0.4 gives 154.2, per pixel 0.308, times 20 gives 6.17, so 13 is consumed
            // after truncation.
            consumed[1] = (int) mutableDy;
        }
    }

    private float calculateTargetOffsetVertically(int dragged, int total) {
        float targetOffset =
                calculateAfterFrictionValueVertically(total, requireScreenHeight()) * SCROLL_VALUE;
        // Converts the damped offset for the whole drag into a per-pixel rate applied to this
        // step.
        return targetOffset / total * dragged;
    }

    private float calculateAfterFrictionValueVertically(int move, int screenHeight) {
        //设定拖拽距离为0
        float afterFrictionValue = 0;
        //标记move的正负值
        int sign = move > 0 ? 1 : -1;
        //取move值的绝对值
        float absMove = Math.abs(move) * 1.0f;
        //计算ratio
        float ratio = absMove / screenHeight;

        // Capping r at 1 makes f reach its maximum of 1/3 at one screen height.
        ratio = Math.min(ratio, 1.0f);
        float ratioSquare = ratio * ratio;
        // The slope of this curve is (1 − r)², so each extra pixel counts for less and reaches
        // zero at r = 1.
        afterFrictionValue = sign * (ratioSquare * ratio / 3.0f - ratioSquare + ratio) * screenHeight;
        return afterFrictionValue;
    }

    private int requireScreenHeight() {
        if (screenHeight == 0) {
            // Uses the real display height's y value, read once and cached.
            screenHeight = CrossListViewUtil.INSTANCE.requireDisplayRealSize(getContext()).y;
        }
        return screenHeight;
    }
}
