/*
 * A ViewGroup whose only child is a RecyclerViewImpl laid out inside its padding, paged by a
 * PageLayoutManager and a snap helper. The recycler's scroll listener drives everything else.
 * dispatchScrolled computes a fractional page position from the first visible page's offset,
 * reports it to the callbacks and applies the page transformer. onRecyclerScrollStateChanged
 * reports state changes and updates currentItem from the snap view. setCurrentItem also sets
 * currentItem right away. userInputEnabled and canScroll are combined into the recycler's
 * inputEnabled, so either one can lock touches.
 */
package com.miui.keyguard.editor.view.viewpager2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's pager: pages of a RecyclerView (its first child) that snap one at a time, with
 * page callbacks and page transformers as in androidx ViewPager2. Unlike that one it can be
 * subclassed, takes another snap helper, can be locked, and tells listeners of flings.
 */
public class ViewPager2 extends ViewGroup {
    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    /**
     * -1 leaves the extra layout space to LinearLayoutManager's default.
     */
    public static final int OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        void transformPage(@NonNull View page, float position);
    }

    /**
     * Told of a fling before the recycler view handles it.
     */
    public interface OnPreFlingListener {
        void onPreFling(int velocityX, int velocityY);
    }

    /**
     * The pages' recycler view. Besides one fling listener it takes any number, and it ignores
     * touches while the pager is locked.
     */
    public static class RecyclerViewImpl extends RecyclerView {
        /**
         * RecyclerView holds only one OnFlingListener, and the snap helper takes it, so extra
         * listeners are kept in these lists.
         */
        private final List<OnPreFlingListener> preFlingListeners = new ArrayList<>();
        private final List<OnFlingListener> flingListeners = new ArrayList<>();
        boolean inputEnabled = true;

        public RecyclerViewImpl(@NonNull Context context) {
            super(context);
        }

        public void addPreFlingListener(@NonNull OnPreFlingListener listener) {
            preFlingListeners.add(listener);
        }

        public void removePreFlingListener(@NonNull OnPreFlingListener listener) {
            preFlingListeners.remove(listener);
        }

        public void addFlingListener(@NonNull OnFlingListener listener) {
            flingListeners.add(listener);
        }

        public void removeFlingListener(@NonNull OnFlingListener listener) {
            flingListeners.remove(listener);
        }

        /**
         * All pre-fling listeners are told first. Fling listeners are then asked in order, and the
         * first to return true consumes the fling. Otherwise RecyclerView's own fling runs, which
         * also asks the snap helper.
         */
        @Override
        public boolean fling(int velocityX, int velocityY) {
            // Copied so a listener may unregister itself during the loop.
            for (OnPreFlingListener listener : new ArrayList<>(preFlingListeners)) {
                listener.onPreFling(velocityX, velocityY);
            }
            for (OnFlingListener listener : new ArrayList<>(flingListeners)) {
                if (listener.onFling(velocityX, velocityY)) {
                    return true;
                }
            }
            return super.fling(velocityX, velocityY);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            // While locked, the recycler neither intercepts nor handles touches, so they go to
            // other views.
            return inputEnabled && super.onInterceptTouchEvent(e);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return inputEnabled && super.onTouchEvent(e);
        }
    }

    /**
     * The snap helper that pages; subclasses change how a fling chooses its page.
     */
    public static class PagerSnapHelperImpl extends PagerSnapHelper {
        private final ViewPager2 viewPager;

        public PagerSnapHelperImpl(@NonNull ViewPager2 viewPager) {
            this.viewPager = viewPager;
        }

        @NonNull
        public ViewPager2 getViewPager() {
            return viewPager;
        }
    }

    /**
     * Not static, so it can read offscreenPageLimit.
     */
    private class PageLayoutManager extends LinearLayoutManager {
        PageLayoutManager(Context context) {
            super(context);
        }

        @Override
        protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
            if (offscreenPageLimit == OFFSCREEN_PAGE_LIMIT_DEFAULT) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace);
                return;
            }
            // For a 1080-pixel page and limit 1, 1080 extra pixels are laid out on each side,
            // which is one neighbour page each way; limit 0 gives no extra space.
            int pageSize = pageSize();
            extraLayoutSpace[0] = pageSize * offscreenPageLimit;
            extraLayoutSpace[1] = pageSize * offscreenPageLimit;
        }
    }

    private final RecyclerViewImpl recyclerView;
    private final PageLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private PageTransformer pageTransformer;
    private int scrollState = SCROLL_STATE_IDLE;
    private int currentItem = 0;
    private int offscreenPageLimit = OFFSCREEN_PAGE_LIMIT_DEFAULT;
    private boolean userInputEnabled = true;
    private boolean canScroll = true;

    public ViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerViewImpl(context);
        // Given a fresh id, so the recycler can be told apart from other views in the hierarchy.
        recyclerView.setId(View.generateViewId());
        layoutManager = new PageLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        snapHelper = new PagerSnapHelperImpl(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                onRecyclerScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                dispatchScrolled();
            }
        });
        // Every page is forced to fill the recycler each time it attaches, whatever its item
        // layout asks for; the params are only reset when they differ.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp.width != LayoutParams.MATCH_PARENT || lp.height != LayoutParams.MATCH_PARENT) {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(lp);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        // Attached at index 0 without requesting a layout.
        attachViewToParent(recyclerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public RecyclerViewImpl getRecyclerViewImpl() {
        return recyclerView;
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    /**
     * currentItem is reset to 0 without calling onPageSelected.
     */
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        currentItem = 0;
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = limit;
        // The new limit takes effect on the next layout pass.
        recyclerView.requestLayout();
    }

    public int getOrientation() {
        return layoutManager.getOrientation();
    }

    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
        // Touches are on only when both flags are true; enabling user input while canScroll is
        // false keeps the pager locked.
        recyclerView.inputEnabled = userInputEnabled && canScroll;
    }

    /**
     * Locks or unlocks the pages against the user's touches.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
        recyclerView.inputEnabled = userInputEnabled && canScroll;
    }

    /**
     * Replaces the snap helper that pages.
     */
    public void setPagerSnapHelper(@NonNull PagerSnapHelperImpl helper) {
        // The old helper is detached first, because attaching a SnapHelper to a RecyclerView that
        // already has a fling listener throws.
        snapHelper.attachToRecyclerView(null);
        snapHelper = helper;
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Forgets a scroll in progress, so the next gesture starts from the current page.
     */
    public void resetScrollEventTarget() {
        recyclerView.stopScroll();
        // stopScroll usually reports IDLE through the scroll listener, which already updates
        // scrollState, so this check keeps callbacks from hearing IDLE twice.
        if (scrollState != SCROLL_STATE_IDLE) {
            scrollState = SCROLL_STATE_IDLE;
            for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                callback.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    public void registerOnPageChangeCallback(@NonNull OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(@NonNull OnPageChangeCallback callback) {
        callbacks.remove(callback);
    }

    public void setPageTransformer(@Nullable PageTransformer transformer) {
        pageTransformer = transformer;
        requestTransform();
    }

    /**
     * Applies the page transformer to the pages at their present positions.
     */
    public void requestTransform() {
        if (pageTransformer == null) {
            return;
        }
        // Positions are relative to the current fractional position: at 1.25, page 1 gets -0.25
        // and page 2 gets 0.75.
        float position = currentPositionFloat();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int adapterPosition = layoutManager.getPosition(child);
            pageTransformer.transformPage(child, adapterPosition - position);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // The single-argument form always scrolls smoothly.
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        // The item is clamped to the adapter range: with 4 items, 10 becomes 3 and -1 becomes 0.
        int target = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(target);
        } else {
            recyclerView.scrollToPosition(target);
            // Posted rather than run now, because scrollToPosition only requests a layout and the
            // children are still at their old places; smooth scrolls are transformed through
            // onScrolled instead.
            post(this::requestTransform);
        }
        // For a smooth scroll, onPageSelected fires before the scroll ends, and the later snap
        // check sees the same item and does not repeat it.
        if (target != currentItem) {
            currentItem = target;
            for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                callback.onPageSelected(target);
            }
        }
    }

    /**
     * The inner size without padding; it is 0 before the first layout.
     */
    private int pageSize() {
        return layoutManager.getOrientation() == ORIENTATION_HORIZONTAL
                ? recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()
                : recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
    }

    /**
     * For a horizontal left-to-right pager with 1000-pixel pages, if page 2 is first visible with
     * its left at -250, the result is 2 - (-250 / 1000) = 2.25.
     */
    private float currentPositionFloat() {
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            // Falls back to currentItem when no page is laid out, and to the first page when the
            // sizes are unknown.
            return currentItem;
        }
        View view = layoutManager.findViewByPosition(first);
        int size = pageSize();
        if (view == null || size <= 0) {
            return first;
        }
        int start;
        if (layoutManager.getOrientation() == ORIENTATION_HORIZONTAL) {
            start = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? size - view.getRight() : view.getLeft();
        } else {
            start = view.getTop();
        }
        return first - (float) start / size;
    }

    private void dispatchScrolled() {
        float position = currentPositionFloat();
        int page = (int) Math.floor(position);
        float offset = position - page;
        // A position of 2.25 with 1000-pixel pages reports page 2, offset 0.25 and 250 pixels.
        int pixels = (int) (offset * pageSize());
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageScrolled(page, offset, pixels);
        }
        requestTransform();
    }

    private void onRecyclerScrollStateChanged(int newState) {
        if (newState != scrollState) {
            scrollState = newState;
            for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                callback.onPageScrollStateChanged(newState);
            }
        }
        // The page is chosen once a fling is settling and again at rest, using the view nearest
        // the snap point.
        if (newState == SCROLL_STATE_SETTLING || newState == SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(layoutManager);
            int target = snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
            if (target != RecyclerView.NO_POSITION && target != currentItem) {
                currentItem = target;
                for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPageSelected(target);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is subtracted here and in onLayout alike, so the measured and laid-out sizes
        // agree.
        measureChild(recyclerView, widthMeasureSpec, heightMeasureSpec);
        int width = Math.max(recyclerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(recyclerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        recyclerView.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        // New bounds move the pages, so the transformer is applied again.
        if (changed) {
            requestTransform();
        }
    }
}
