/*
 * Vertical counterpart of the horizontal spring manager, without a hotspot delegate: dragging past
 * either vertical end of the content translates the host layout on Y and springs it back on
 * release. onTouchEventDispatch decides interception from raw screen coordinates; onTouchEvent
 * moves or releases the layout and claims every event.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.miui.keyguard.editor.view.viewpager2.ViewPager2;

public class VerticalSpringTouchManager extends SpringTouchManager {

    private int initialX;
    private int initialY;

    /**
     * Edge code for the helper: 2 from isBottomEnd, 4 from isTopEnd, 0 after a release.
     */
    private int scrollFromEdge;

    public VerticalSpringTouchManager(Context context, ViewGroup springLayout) {
        super(context, springLayout);
    }

    @Override
    public void onTouchEventDispatch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates do not shift when this layout's own translation changes,
                // so offsets stay measured from a fixed origin.
                initialX = (int) ev.getRawX();
                initialY = (int) ev.getRawY();
                shouldConsumeTouchEventBySelf = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) (ev.getRawX() - initialX);
                int dy = (int) (ev.getRawY() - initialY);

                // Stricter than the horizontal test, because sideways drift must also stay under
                // the slop: with a slop of 8, dy = 30 and dx = 5 qualify, dx = 10 does not.
                boolean isVerticalScroll = Math.abs(dy) > Math.abs(dx)
                        && Math.abs(dy) > touchSlop
                        && Math.abs(dx) < touchSlop;

                boolean onBottomEnd = isBottomEnd(dy);
                boolean onTopEnd = isTopEnd(dy);

                if ((onBottomEnd || onTopEnd) && isVerticalScroll) {
                    shouldConsumeTouchEventBySelf = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                shouldConsumeTouchEventBySelf = false;
                break;

            case MotionEvent.ACTION_UP:
                shouldConsumeTouchEventBySelf = false;
                break;
        }

        // Clears any child's disallow request so the layout's intercept check can claim the
        // gesture.
        if (shouldConsumeTouchEventBySelf) {
            springLayout.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * True when the finger moves down (dy > 0) and the content cannot scroll toward negative y.
     */
    private boolean isBottomEnd(int dy) {
        return !isChildCanScrollVertically(-1) && dy > 0;
    }

    private boolean isTopEnd(int dy) {
        return !isChildCanScrollVertically(1) && dy < 0;
    }

    private boolean isChildCanScrollVertically(int direction) {
        if (springLayoutContent instanceof ViewPager2) {
            ViewGroup recyclerView = ((ViewPager2) springLayoutContent).getRecyclerViewImpl();
            if (recyclerView != null) {
                return recyclerView.canScrollVertically(direction);
            }
        }
        return springLayoutContent.canScrollVertically(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return processTouchEventVertically(ev);
    }

    private boolean processTouchEventVertically(MotionEvent ev) {
        // Never changes, so every event is reported handled and the layout keeps the whole gesture
        // once it owns it.
        boolean touchEventHandled = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (springLayout.getTranslationY() != 0) {
                    springLayoutHelper.startSpringBackAnimation(scrollFromEdge);
                }
                scrollFromEdge = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                int dy = (int) (ev.getRawY() - initialY);

                boolean onBottomEnd = isBottomEnd(dy);
                boolean onTopEnd = isTopEnd(dy);

                // When neither edge applies, scrollFromEdge keeps its previous value and no
                // translation is set.
                if (onBottomEnd) {
                    scrollFromEdge = 2;
                } else if (onTopEnd) {
                    scrollFromEdge = 4;
                }

                boolean shouldSpringScroll = onBottomEnd || onTopEnd;

                if (shouldSpringScroll) {
                    springLayoutHelper.springScrollY(scrollFromEdge, dy);
                }
                break;
        }
        return touchEventHandled;
    }
}
