/*
 * Forwards ScrollHelper page callbacks to a HorizontalScrollAnimController. Page selection stores
 * the position in the owner. A fling asks the owner for the predicted snap target and stops unless
 * that target differs from the centered item. It then looks up view holders for the target and the
 * last selected position and only logs when either is not a BaseItemViewHolder. Scroll-offset and
 * state callbacks do nothing.
 */
package com.miui.keyguard.editor.homepage.util;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder;
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollCallback;

/**
 * 用于处理HorizontalScrollAnim相关的回调
 */
class ScrollAnimCallback implements ScrollCallback {
    /**
     * Assigned by the controller's constructor before the callback is registered; a null owner
     * would throw in onPageSelectChanged and onFling.
     */
    HorizontalScrollAnimController owner;

    @Override
    public void onPageScrolled(
            int position, int positionOffset, int positionOffsetPixels) {
        // unused.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // unused.
    }

    @Override
    public void onPageSelectChanged(int selectedPosition) {
        // Kept so a later fling can look up the holder of the previously selected page.
        owner.lastSelectedPosition = selectedPosition;
    }

    @Override
    public void onFling(int velocityX, int velocityY) {
        if (owner.mRecyclerView == null) {
            Log.e("Keyguard-Editor-HorizontalScrollAnimController",
                    "onFling failed: mRecyclerView = null");
            return;
        }
        if (owner.mLayoutManager == null) {
            Log.e("Keyguard-Editor-HorizontalScrollAnimController",
                    "onFling failed: mLayoutManager = null");
            return;
        }
        try {
            // Besides returning the target, this call updates owner.isOverlayScrolled, which is
            // read on the next step.
            final int targetSnapPosition = owner.findTargetSnapPosition(
                    owner.mLayoutManager, velocityX, velocityY);

            // 目标位置与中部位置相同时，不再处理
            if (!owner.isOverlayScrolled) {
                Log.e("Keyguard-Editor-HorizontalScrollAnimController",
                        "onFling skipped: is not overlay scroll.");
                return;
            }

            // 检查findViewHolderForAdapterPosition返回值是否BaseItemViewHolder, 否则打印报错日志
            final RecyclerView.ViewHolder holder =
                    owner.mRecyclerView.findViewHolderForAdapterPosition(targetSnapPosition);
            // The lookup yields null when no attached holder matches, e.g. when the target is
            // NO_POSITION or off screen, so that case is logged as well.
            if (!(holder instanceof BaseItemViewHolder)) {
                Log.e("Keyguard-Editor-HorizontalScrollAnimController",
                        "onFling failed: no ViewHolder found "
                        + "with targetSnapPosition: " + targetSnapPosition);
            }

            // The field starts at 0 before any selection, so this test skips only negative
            // positions.
            if (owner.lastSelectedPosition >= 0) {
                final RecyclerView.ViewHolder holderLast =
                        owner.mRecyclerView.findViewHolderForAdapterPosition(
                                owner.lastSelectedPosition);
                if (!(holderLast instanceof BaseItemViewHolder)) {
                    Log.e("Keyguard-Editor-HorizontalScrollAnimController",
                            "onFling failed: no ViewHolder found "
                            + "with lastSelectedPosition: " + owner.lastSelectedPosition);
                }
            }
        } catch (Exception e) {
            // Any exception from prediction or lookup is logged here and not rethrown to the
            // scroll machinery.
            Log.e("Keyguard-Editor-HorizontalScrollAnimController",
                    "onFling failed", e);
        }
    }
}
