/*
 * Gives the wrapped content, typically a ViewPager2, a horizontal rubber-band drag when it cannot
 * scroll any further. onTouchEventDispatch records the down point and the edge the content is at,
 * and marks the gesture for self-handling once a horizontal move beyond touch slop pulls past an
 * edge. onTouchEvent runs processTouchEventHorizontal, which drives
 * springLayoutHelper.springScrollX with a corrected overscroll and starts a spring back on up or
 * cancel. It also forwards events to the content through FloorHotspotForSettingsDelegate, except
 * moves the spring handled. With enableTouch off, touches are ignored and interception is
 * reported.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.keyguard.editor.view.viewpager2.ViewPager2;

public class HorizontalSpringTouchForSettingsManager extends SpringTouchManager {
    private int initialX;
    private int initialY;
    /**
     * Edge code handed to the spring helper: 0 none, 1 left, 3 right.
     */
    private int scrollFromEdge;
    private boolean enableTouch = true;
    /**
     * Overscroll at the first boundary move, subtracted later so the spring starts from 0.
     */
    private int firstBoundaryDiffX = 0;
    private boolean isFirstBoundaryMove = true;
    /**
     * True once the gesture counts as starting at an edge; cleared on up or cancel.
     */
    boolean startedFromEdge = false;
    private FloorHotspotForSettingsDelegate floorHotspotDelegate;
    public HorizontalSpringTouchForSettingsManager(@NonNull Context context, @Nullable ViewGroup viewGroup) {
        super(context, viewGroup);
        if(springLayoutContent!=null) {
            // Without content no delegate exists and onTouchEvent uses only the horizontal spring.
            floorHotspotDelegate = new FloorHotspotForSettingsDelegate(springLayoutContent);
        }
    }

    public void setEnableTouch(boolean enableTouch){
        this.enableTouch = enableTouch;
    }

    public boolean getEnableTouch(){
        return enableTouch;
    }

    @Override
    public void onTouchEventDispatch(MotionEvent event){

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL :
                shouldConsumeTouchEventBySelf = false;
                break;
            case MotionEvent.ACTION_UP :
                shouldConsumeTouchEventBySelf = false;
                break;
            case MotionEvent.ACTION_DOWN :
                initialX = (int) event.getX();
                initialY = (int) event.getY();
                boolean canLeftScroll = isChildCanScrollHorizontally(-1);
                boolean canRightScroll = isChildCanScrollHorizontally(1);
                // 边缘: 0 无, 1 左, 3 右
                scrollFromEdge = 0;
                if (!canLeftScroll) {
                    scrollFromEdge = 1;
                } else if (!canRightScroll) {
                    scrollFromEdge = 3;
                }
                // True when the content cannot scroll in at least one direction at the down point.
                startedFromEdge = canLeftScroll && canRightScroll ? false : true;

                shouldConsumeTouchEventBySelf = false;
                break;
            case MotionEvent.ACTION_MOVE :
                // 越界时,判断是否拦截事件
                int downX = initialX;
                int downY = initialY;
                // Adding the current translation lets a layout that is already displaced keep its
                // offset in the test.
                int moveX = (int) (event.getX() - downX + springLayout.getTranslationX());
                int moveY = (int) (event.getY() - downY);
                boolean horizontalScrollLess
                        = Math.abs(moveX) > Math.abs(moveY) && Math.abs(moveX) > touchSlop;
                // Leaves the flag unchanged unless the move pulls past an edge and is mostly
                // horizontal beyond slop.
                if (!(isLeftEnd(moveX) || isRightEnd(moveX)) || !horizontalScrollLess) {
                    break;
                }
                shouldConsumeTouchEventBySelf = true;
                break;
        }

        // 需要自身处理时，允许父布局拦截事件
        if (shouldConsumeTouchEventBySelf && springLayout != null) {
            springLayout.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 未启用触摸时不处理
        if (!enableTouch) {
            return false;
        }

        // 没有子View代理时，只处理横向滑动
        if(floorHotspotDelegate == null) {
            return processTouchEventHorizontal(event);
        }

        // The spring runs first so its result decides whether the content also gets the event.
        boolean isParentMoved = processTouchEventHorizontal(event);
        boolean isChildMoved = false;

        // Non-move actions go to the content as well, keeping its down, up and cancel sequence
        // whole.
        if (!(event.getAction() == MotionEvent.ACTION_MOVE && isParentMoved)) {
            isChildMoved = floorHotspotDelegate.onTouchEvent(event);
        }

        return isParentMoved || isChildMoved;
    }

    // 除了跟随手指滑动,越界要额外处理
    private boolean processTouchEventHorizontal(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                isFirstBoundaryMove = true;
                startedFromEdge = false;
                // A spring back is started only when the layout is displaced.
                if (springLayout.getTranslationX() != 0) {
                    springLayoutHelper.startSpringBackAnimation(scrollFromEdge);
                }
                scrollFromEdge = 0;
                break;
            case MotionEvent.ACTION_MOVE :
                int downX = initialX;
                int moveX = (int) (event.getX() - downX + springLayout.getTranslationX());
                boolean isLeftEnd = isLeftEnd(moveX);
                boolean isRightEnd = isRightEnd(moveX);
                if (isLeftEnd) {
                    scrollFromEdge = 1;
                } else if (isRightEnd) {
                    scrollFromEdge = 3;
                }
                if (!isLeftEnd && !isRightEnd) {
                    // In-bounds moves return false so the content receives them; every other
                    // action returns true.
                    return false;
                }
                // 越界部分 滚轮拦截, 需要修正一下起点和偏移
                int itemWidth = getItemWidth();
                // Example: item width 800, a drag begun mid-list reaches the left end with moveX
                // 900, so moveX becomes 100 and initialX shifts by 800, dropping the distance the
                // list scrolled.
                if (!startedFromEdge && moveX > itemWidth && isLeftEnd) {
                    moveX -= itemWidth;
                    initialX += itemWidth;
                    startedFromEdge = true;
                } else if (!startedFromEdge && moveX < -itemWidth && isRightEnd) {
                    moveX += itemWidth;
                    initialX -= itemWidth;
                    startedFromEdge = true;
                }
                // 修正下边界滑动起点
                if (isFirstBoundaryMove ) {
                    // Example: the first boundary move has moveX 30, so a later moveX of 50
                    // springs by 20.
                    firstBoundaryDiffX = moveX;
                    isFirstBoundaryMove = false;
                }
                moveX -= firstBoundaryDiffX;
                springLayoutHelper.springScrollX(scrollFromEdge, moveX);
                break;
        }
        return true;
    }

    // 是否需要回弹到原始位置
    public boolean shouldSpringBack() {
        // Any nonzero horizontal translation counts as displaced.
        return springLayout.getTranslationX() != 0 ? true : false;
    }

    /**
     * 判断左边是否已经到底
     * @param offset : 偏移值,正为向右滑动;负为向左滑动
     * @return : 是否出现左边界滑动
     */
    private boolean isLeftEnd(int offset) {
        return !isChildCanScrollHorizontally(-1) && offset > 0;
    }

    /**
     * 判断右边是否已经到底
     * @param offset : 偏移值,正为向右滑动;负为向左滑动
     * @return : 是否出现右边界滑动
     */
    private boolean isRightEnd(int offset) {
        return !isChildCanScrollHorizontally(1) && offset < 0;
    }

    /**
     * 判断子view是否还可以横向滑动
     * @param direction 滑动方向
     * @return 是否还可滑动
     */
    private boolean isChildCanScrollHorizontally(int direction) {
        View firstChild = springLayoutContent;
        if (firstChild instanceof ViewPager2) {
            // For a ViewPager2 the inner RecyclerView is asked, since it does the scrolling.
            ViewGroup viewPager2Impl = ((ViewPager2) firstChild).getRecyclerViewImpl();
            if (viewPager2Impl != null) {
                return viewPager2Impl.canScrollHorizontally(direction);
            }
        }

        return firstChild.canScrollHorizontally(direction);
    }

    /**
     * 获取item宽度，无法获取时取内容宽度的0.8倍
     */
    private int getItemWidth() {
        if (springLayoutContent instanceof  ViewPager2) {
            ViewPager2 viewPager2 = (ViewPager2) springLayoutContent;
            if (viewPager2. getChildCount() > 0) {
                // 取item的宽度,因为宽度可能有padding,这里就不再直接获取 指定参数了
                return viewPager2.getChildAt(0).getWidth();
            }
        }
        // Fallback example: content 1000 wide gives 800.
        return (int)  (springLayoutContent.getWidth() * 0.8f);
    }

    public boolean isInterceptTouchEvent(){
        if(!enableTouch){
            // Disabled touch reports interception without asking the base class.
            return true;
        }
        return super.isInterceptTouchEvent();
    }
}
