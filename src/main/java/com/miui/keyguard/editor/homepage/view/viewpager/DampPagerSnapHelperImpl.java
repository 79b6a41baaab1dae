/*
 * Snap helper for a ViewPager2 that replaces the choice of fling target and the final snap
 * animation. attachToRecyclerView must run first: it keeps the RecyclerView that createScroller
 * reads for its Context and layout manager, and attaches the ScrollHelper to the owning
 * ViewPager2. findTargetSnapPosition checks that there are items and a scrollable axis, then lets
 * ScrollHelper predict the target. The scroller built by createScroller animates the last stretch
 * to the found target over a fixed time with a damping interpolator shared by all scrollers of
 * this helper.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.view.viewpager2.ViewPager2;

/**
 * DampPagerSnapHelperImpl extends ViewPager2.PagerSnapHelperImpl
 */
public class DampPagerSnapHelperImpl extends ViewPager2.PagerSnapHelperImpl {
    /**
     * One cached helper per axis, each rebuilt when the layout manager it wraps changes.
     */
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;
    private ScrollHelper mScrollHelper;
    private RecyclerView mRecyclerViewImpl;

    private static final String TAG = "Keyguard-Editor-DampPagerSnapHelper";

    /**
     * Created on first need and then reused by every scroller this helper makes.
     */
    private Interpolator mFlingInterceptor;

    public DampPagerSnapHelperImpl(@NonNull ViewPager2 viewPager) {
        super(viewPager);
        mScrollHelper = new ScrollHelper();
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView)
            throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // Stored after the base attach so that later scrollers use the same view the base class
        // now snaps.
        this.mRecyclerViewImpl = recyclerView;
        // The helper is attached to the ViewPager2 returned by getViewPager, not to the recycler
        // view passed in.
        mScrollHelper.attachToViewPager2(getViewPager());
    }

    /**
     * Velocities are ignored. Returns -1 for a null layout manager, no items, or an axis-less
     * layout manager; the orientation helper is only checked, not passed on.
     */
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if ((layoutManager != null) && (mScrollHelper != null)) {
            int itemCount = layoutManager.getItemCount();
            if (itemCount <= 0) {
                return -1;
            }
            if (getOrientationHelper(layoutManager) == null) {
                return -1;
            }
            // 预测targetPosition。
            int snapTargetPosition = this.mScrollHelper.predictSnapTargetPosition(layoutManager);
            Log.i(TAG, "findTargetSnapPosition -> snapTargetPosition = " + snapTargetPosition);
            return snapTargetPosition;
        }
        return -1;
    }

    // 创建带阻尼插值器的平滑滚动器，滚动时间不超过100ms
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // Null when the layout manager cannot supply scroll vectors.
        return (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) ? null
                : new LinearSmoothScroller(this.mRecyclerViewImpl.getContext())
        {
            protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action)
            {
                int[] snapDistances = DampPagerSnapHelperImpl.this.calculateDistanceToFinalSnap(DampPagerSnapHelperImpl.this.mRecyclerViewImpl.getLayoutManager(), targetView);
                int dx = snapDistances[0];
                int dy = snapDistances[1];
                // Fixed at 450 ms whatever the distance, so the cap in calculateTimeForScrolling
                // affects only the seeking steps taken before the target view is found.
                int time = 450;
                action.update(dx, dy, time, obtainInterceptor());
            }

            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // Milliseconds per pixel, e.g. at 440 dpi about 0.227 ms, so 1000 px would take
                // about 227 ms before the cap.
                return 100.0F / displayMetrics.densityDpi;
            }

            protected int calculateTimeForScrolling(int dx)
            {
                // The base time grows with distance; capping at 100 keeps each seek step short
                // however far it jumps.
                return Math.min(100, super.calculateTimeForScrolling(dx));
            }

            private Interpolator obtainInterceptor()
            {
                if (DampPagerSnapHelperImpl.this.mFlingInterceptor == null) {
                    DampPagerSnapHelperImpl.this.mFlingInterceptor = new DampInterceptor(0.95F, 0.78F);
                }
                return DampPagerSnapHelperImpl.this.mFlingInterceptor;
            }
        });
    }

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager)
    {
        // Vertical is checked first, so a layout manager that scrolls both ways gets the vertical
        // helper.
        if (layoutManager.canScrollVertically()) {
            return getVerticalHelper(layoutManager);
        }
        if (layoutManager.canScrollHorizontally()) {
            return getHorizontalHelper(layoutManager);
        }
        return null;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager)
    {
        if ((this.mVerticalHelper == null) || (this.mVerticalHelper.getLayoutManager() != layoutManager)) {
            this.mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return this.mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager)
    {
        if ((this.mHorizontalHelper == null) || (this.mHorizontalHelper.getLayoutManager() != layoutManager)) {
            this.mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return this.mHorizontalHelper;
    }

}
