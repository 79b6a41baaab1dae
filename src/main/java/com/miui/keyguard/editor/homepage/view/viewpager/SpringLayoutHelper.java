/*
 * Moves a target view by a damped offset during an edge drag and animates it back to zero with
 * Folme afterwards, reporting each position to an optional SpringScrollListener. The edge code
 * picks the axis: 1 and 3 act on translation X, any other value on translation Y. springScrollX or
 * springScrollY set the translation directly on each move; startSpringBackAnimation then eases it
 * to zero, resets it and fires onSpringBackComplete.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.miui.keyguard.editor.homepage.util.CrossListViewUtil;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public class SpringLayoutHelper {
    private final Context context;
    private final View targetView;
    
    private SpringScrollListener springScrollListener;

    /**
     * Cached display height in pixels; 0 means it has not been read yet.
     */
    private int screenHeight;

    public SpringLayoutHelper(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;
    }

    public void setSpringScrollListener(SpringScrollListener springScrollListener) {
        this.springScrollListener = springScrollListener;
    }

    public void startSpringBackAnimation(int whichEdge) {
        Folme.clean(targetView);

        AnimState animEndState = new AnimState().add(getTranslateProperty(whichEdge), 0.0);
        AnimConfig[] animConfigs = new AnimConfig[]{
            new AnimConfig()
                .setSpecial(
                    getTranslateProperty(whichEdge),
                    EaseManager.getStyle(-2, 0.95f, 0.45f))
                .addListeners(new TransitionListener() {
                    @Override
                    public void onUpdate(Object toTag, Collection<UpdateInfo> update) {
                        // Reports the animated translation value itself, in the same pixel units
                        // the drag callbacks pass, so listeners see one continuous series.
                        UpdateInfo info = UpdateInfo.findByName(update,
                            getTranslateProperty(whichEdge).getName());
                        if (info != null) {
                            float progress = info.getFloatValue();

                            callbackSpringScrolled(whichEdge, progress);
                        }
                    }

                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);

                        completeSpringBack();
                    }

                    @Override
                    public void onCancel(Object toTag) {
                        super.onCancel(toTag);

                        completeSpringBack();
                    }

                    // Shared by completion and cancellation: the translation is forced to exactly
                    // 0 and the listener hears that the spring-back ended either way.
                    private void completeSpringBack() {
                        Folme.clean(targetView);
                        resetTargetViewTranslate(whichEdge);

                        callbackSpringBackComplete(whichEdge);
                    }
                })
        };
        
        Folme.useAt(targetView).state().to(animEndState, animConfigs);
    }

    // Edges 1 (left) and 3 (right) move horizontally, the others vertically.
    private void resetTargetViewTranslate(int whichEdge) {
        if (whichEdge == 1 || whichEdge == 3) {
            targetView.setTranslationX(0);
        } else {
            targetView.setTranslationY(0);
        }
    }

    private ViewProperty getTranslateProperty(int whichEdge) {
        if (whichEdge == 1 || whichEdge == 3) {
            return ViewProperty.TRANSLATION_X;
        } else {
            return ViewProperty.TRANSLATION_Y;
        }
    }

    /**
     * Sets the translation absolutely from the total drag, not step by step; a zero offset, from
     * dx = 0 or an unknown screen height, leaves the view and listener untouched.
     */
    public void springScrollX(int whichEdge, int dx) {
        float offset = calculateScrollableOffset(dx);
        if (offset != 0) {
            targetView.setTranslationX(offset);

            callbackSpringScrolled(whichEdge, offset);
        }
    }

    public void springScrollY(int whichEdge, int dy) {
        float offset = calculateScrollableOffset(dy);
        if (offset != 0) {
            targetView.setTranslationY(offset);

            callbackSpringScrolled(whichEdge, offset);
        }
    }

    /**
     * The display height scales the curve for both axes; the 0.4 factor then shrinks the damped
     * distance.
     */
    private float calculateScrollableOffset(int value) {
        float friction = calculateFriction(value, getScreenHeight());
        return friction * 0.4f;
    }

    private int getScreenHeight() {
        if (screenHeight == 0) {
            Point screenSize = CrossListViewUtil.INSTANCE.requireDisplayRealSize(context);
            screenHeight = screenSize.y;
        }
        return screenHeight;
    }

    /**
     * Maps |distance|/deviceScale, clamped to 1, through f^3/3 - f^2 + f, whose slope (1 - f)^2
     * falls to 0, so the offset grows ever more slowly and stops at deviceScale/3. Example with
     * deviceScale = 2000 and distance = 500: f = 0.25 gives 0.1927, times 2000 is about 385.4, and
     * calculateScrollableOffset returns about 154.2; any distance of 2000 or more gives 666.7,
     * then 266.7.
     */
    private float calculateFriction(int distance, int deviceScale) {
        if (deviceScale <= 0) return 0f;
        
        // Zero counts as positive; the sign is reapplied at the end because the curve works on the
        // magnitude.
        int direction = (distance >= 0) ? 1 : -1;

        float f = Math.abs(distance) * 1.f / deviceScale;
        f = Math.min(f, 1.0f);
        f = (f * f * f / 3 - f * f + f);

        return f * deviceScale * direction;
    }
    
    private void callbackSpringScrolled(int whichEdge, float offset) {
        if (springScrollListener != null) {
            springScrollListener.onSpringScrolled(whichEdge, offset);
        }
    }

    private void callbackSpringBackComplete(int whichEdge) {
        if (springScrollListener != null) {
            springScrollListener.onSpringBackComplete(whichEdge);
        }
    }
}
