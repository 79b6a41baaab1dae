/*
 * Binds to the home page's horizontal ViewPager2 through a ScrollHelper and registers a
 * ScrollAnimCallback whose owner is this controller, so page selection and fling events from the
 * helper come back here. On a fling the callback calls findTargetSnapPosition. That method finds
 * the child whose center is nearest the center of the horizontal layout space and asks
 * ScrollHelper to predict the snap target from that index. It also records in isOverlayScrolled
 * whether the target differs from that center index. The fields are package-visible because the
 * callback reads and writes them directly.
 */
package com.miui.keyguard.editor.homepage.util;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.homepage.view.viewpager.ScrollHelper;
import com.miui.keyguard.editor.view.viewpager2.ViewPager2;

/**
 * 1.查找中部被选中 view
 * 2.首页顶部图片横滑时，处理横滑的逻辑回调
 */
public class HorizontalScrollAnimController {

    /**
     * lockscreen editor homepage layout manager.
     */
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * lockscreen editor homepage recycler view.
     */
    ViewPager2.RecyclerViewImpl mRecyclerView;

    /**
     * 预测的目标位置是否与中部位置不同
     */
    boolean isOverlayScrolled;

    /**
     * 最后一次选中的图片
     */
    int lastSelectedPosition;

    /**
     * Cached by getHorizontalHelper and rebuilt only when the layout manager it wraps changes.
     */
    private OrientationHelper mHorizontalHelper;

    private ScrollHelper mScrollHelper;

    /**
     * 绑定首页横滑的 ViewPager2，并接收其滚动回调
     * @param viewPager2 横滑的 ViewPager2
     */
    public HorizontalScrollAnimController(@NonNull final ViewPager2 viewPager2) {
        mRecyclerView = viewPager2.getRecyclerViewImpl();
        // Captured once here; onFling later passes this stored instance, not a fresh lookup.
        mLayoutManager = mRecyclerView.getLayoutManager();
        mScrollHelper = new ScrollHelper();
        mScrollHelper.attachToViewPager2(viewPager2);
        final ScrollAnimCallback callback = new ScrollAnimCallback();
        // Owner must be set before registration, because every callback that does work
        // dereferences it.
        callback.owner = this;
        mScrollHelper.setPageScrollCallback(callback);
    }

    /**
     * 查找距中心位置最近的view，并返回position
     * @param layoutManager 布局管理器
     * @param helper OrientationHelper {@link OrientationHelper}
     * @return position
     */
    private int findCenterViewIndex(
            @NonNull final RecyclerView.LayoutManager layoutManager,
            final OrientationHelper helper) {
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        // Center of the usable space, e.g. start padding 20 and total space 1000 give 20 + 500 =
        // 520.
        final int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        int minDistance = Integer.MAX_VALUE;
        View closestView = null;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);

            // 计算每个child view的中心位置与中心位置的距离
            final int childCenter
                    = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;
            // A child starting at 400 with decorated width 300 has center 550, so its distance is
            // 30.
            final int distance = Math.abs(childCenter - center);

            // 将child view中距离中心最近的一个返回
            if (distance < minDistance) {
                minDistance = distance;
                closestView = child;
            }
        }
        return closestView != null ? layoutManager.getPosition(closestView)
                : RecyclerView.NO_POSITION;
    }

    /**
     * 预测吸附的目标位置，并记录是否与中部位置不同
     * @param layoutManager 布局管理器
     * @param velocityX X方向速度
     * @param velocityY Y方向速度
     * @return 返回position
     */
    public int findTargetSnapPosition(
            final RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (layoutManager == null || mScrollHelper == null) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount <= 0) {
            return RecyclerView.NO_POSITION;
        }

        final OrientationHelper orientationHelper = getHorizontalHelper(layoutManager);
        if (orientationHelper == null) {
            return RecyclerView.NO_POSITION;
        }

        // 寻找选中的view的position
        final int closestIndex = findCenterViewIndex(layoutManager, orientationHelper);
        if (closestIndex == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        // 根据移动的距离来预测targetPosition
        final int targetPosition
                = mScrollHelper.predictSnapTargetPosition(closestIndex, layoutManager);

        // Set before returning so that onFling can read it right after this call.
        isOverlayScrolled = closestIndex != targetPosition;
        Log.i("Keyguard-Editor-HorizontalScrollAnimController",
                "pagerSnap"
                + " -> closestIndex: " + closestIndex
                + ", findTargetSnapPosition: " + targetPosition);

        return targetPosition;
    }

    private OrientationHelper getHorizontalHelper(
            @NonNull final RecyclerView.LayoutManager layoutManager) {
        // Compared by identity, so a different layout manager always gets a new helper.
        if (mHorizontalHelper == null
                || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

}
