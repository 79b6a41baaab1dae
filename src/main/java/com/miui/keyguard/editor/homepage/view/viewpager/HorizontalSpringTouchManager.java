/*
 * Detects when a horizontal drag runs past the left or right end of the layout's content and turns
 * that drag into a rubber-band translation of the spring layout. onTouchEventDispatch sees each
 * event first, records the DOWN point and sets the inherited consume flag. Once that flag lets the
 * layout intercept, onTouchEvent moves the layout through the helper and springs it back on UP or
 * CANCEL. A FloorHotspotDelegate, when one exists, is offered every event except a MOVE the spring
 * has claimed.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.miui.keyguard.editor.view.viewpager2.ViewPager2;

public class HorizontalSpringTouchManager extends SpringTouchManager {
    /**
     * Built only if the layout had a child when this manager was constructed; null means
     * onTouchEvent uses the spring logic alone.
     */
    private FloorHotspotDelegate floorHotspotDelegate;
    private int initialX;
    private int initialY;

    /**
     * Edge code passed to the helper: 1 after a drag at the left end, 3 at the right end, 0 after
     * a release.
     */
    private int scrollFromEdge;

    public HorizontalSpringTouchManager(Context context, ViewGroup springLayout) {
        super(context, springLayout);
        if (springLayoutContent != null) {
            this.floorHotspotDelegate = new FloorHotspotDelegate(springLayoutContent);
        }
    }

    /**
     * Runs before the layout dispatches each event, so the flag is already set when the layout's
     * intercept check runs for that same event.
     */
    @Override
    public void onTouchEventDispatch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = (int) ev.getX();
                initialY = (int) ev.getY();
                shouldConsumeTouchEventBySelf = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) (ev.getX() - initialX);
                int dy = (int) (ev.getY() - initialY);

                // With a slop of 8, dx = 20 and dy = 5 count as horizontal; dx = 6 does not.
                boolean isHorizontalScroll = Math.abs(dx) > Math.abs(dy)
                        && Math.abs(dx) > touchSlop;

                boolean onLeftEnd = isLeftEnd(dx);
                boolean onRightEnd = isRightEnd(dx);

                // Once set, the flag stays true for the rest of the gesture even if the finger
                // moves back; only DOWN, UP and CANCEL clear it.
                if ((onLeftEnd || onRightEnd) && isHorizontalScroll) {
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

        // Clearing disallow-intercept undoes any earlier request by a child, so
        // SpringLayout.onInterceptTouchEvent still runs and can take the gesture.
        if (shouldConsumeTouchEventBySelf) {
            springLayout.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floorHotspotDelegate == null) {
            return processTouchEventHorizontal(ev);
        } else {
            boolean touchEventHandled = processTouchEventHorizontal(ev);
            boolean widgetHotspotTouchEventHandled;

            // A MOVE the spring consumed is kept from the delegate; for other events both paths
            // run, and either one claiming the event is enough.
            if (ev.getAction() == MotionEvent.ACTION_MOVE && touchEventHandled) {
                widgetHotspotTouchEventHandled = false;
            } else {
                widgetHotspotTouchEventHandled = floorHotspotDelegate.onTouchEvent(ev);
            }

            return touchEventHandled || widgetHotspotTouchEventHandled;
        }
    }

    private boolean processTouchEventHorizontal(MotionEvent ev) {
        boolean touchEventHandled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Animates back only when the layout was actually displaced; scrollFromEdge is
                // then reset so the next gesture starts without an edge.
                if (springLayout.getTranslationX() != 0) {
                    springLayoutHelper.startSpringBackAnimation(scrollFromEdge);
                }
                scrollFromEdge = 0;
                touchEventHandled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) (ev.getX() - initialX);

                boolean onLeftEnd = isLeftEnd(dx);
                boolean onRightEnd = isRightEnd(dx);

                // When neither end applies, scrollFromEdge keeps its earlier value and the MOVE is
                // reported unhandled.
                if (onLeftEnd) {
                    scrollFromEdge = 1;
                } else if (onRightEnd) {
                    scrollFromEdge = 3;
                }

                boolean shouldSpringScroll = onLeftEnd || onRightEnd;

                if (shouldSpringScroll) {
                    // Example: the content cannot scroll left and dx = 120, so springScrollX(1,
                    // 120) shifts the layout right by a damped amount.
                    springLayoutHelper.springScrollX(scrollFromEdge, dx);
                    touchEventHandled = true;
                } else {
                    touchEventHandled = false;
                }
                break;

            // Returning true here, notably for DOWN, keeps the layout receiving the rest of the
            // gesture.
            default:
                touchEventHandled = true;
                break;
        }
        return touchEventHandled;
    }


    private boolean isLeftEnd(int dx) {
        return !isChildCanScrollHorizontally(-1) && dx > 0;
    }

    private boolean isRightEnd(int dx) {
        return !isChildCanScrollHorizontally(1) && dx < 0;
    }

    /**
     * Assumes springLayoutContent was set at construction; for a ViewPager2 the non-null ViewGroup
     * from getRecyclerViewImpl is asked instead.
     */
    private boolean isChildCanScrollHorizontally(int direction) {
        if (springLayoutContent instanceof ViewPager2) {
            ViewGroup recyclerView = ((ViewPager2) springLayoutContent).getRecyclerViewImpl();
            if (recyclerView != null) {
                return recyclerView.canScrollHorizontally(direction);
            }
        }
        return springLayoutContent.canScrollHorizontally(direction);
    }
}
