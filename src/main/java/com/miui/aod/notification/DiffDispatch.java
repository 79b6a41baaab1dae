/*
 * Lays out focus-notification views on the always-on display and animates their arrival. diff
 * detaches the focus container, sets its gravity, refills it with the views carried by
 * FocusNotificationData entries (capped by the metadata's max size), reattaches it as the parent's
 * first child, then slides the icon container and fades and scales the focus container in.
 * getMaxCount decides how many focus notifications fit for a clock style, and initAnimation
 * installs LayoutTransitions on a container and its parent. The ease curves are shared statics
 * built once in the static block.
 */
package com.miui.aod.notification;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.aod.AODView;
import com.miui.aod.DozeHost;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.category.FlipLinkageClockCategoryInfo;
import com.miui.aod.category.LinkageClockCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.util.WindowUtils;
import com.miui.keyguard.editor.utils.DeviceUtil;

import java.util.List;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public final class DiffDispatch {
    private static final String TAG = DiffDispatch.class.getSimpleName();
    /**
     * Shared by every animation started here; set once in the static block and not changed
     * afterwards.
     */
    private static EaseManager.EaseStyle moveEaseStyle;
    private static EaseManager.EaseStyle showEase;
    private static EaseManager.EaseStyle scaleEase;

    static {
        moveEaseStyle = EaseManager.getStyle(0, 750f, 1f, 0.35f);
        showEase = EaseManager.getStyle(-2, 0.9f, 0.3f);
        scaleEase = EaseManager.getStyle(-2, 0.75f, 0.3f);
    }

    public static void initAnimation(LinearLayout v) {
        Log.v(TAG, "initAnimation: ");

        LayoutTransition transition = new LayoutTransition();
        // The cast throws ClassCastException unless v sits directly inside a LinearLayout.
        LinearLayout parent = (LinearLayout) v.getParent();
        LayoutTransition parentTransition = new LayoutTransition();
        // Changing children of the parent slide from translationY 300 to 0, with change animations
        // staggered 30 ms apart.
        parentTransition.setAnimator(LayoutTransition.CHANGING, ObjectAnimator.ofFloat(null
                , "translationY", 300f, 0f));
        parentTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 30);
        parentTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 30);
        parent.setLayoutTransition(parentTransition);

        // Children appearing in v slide down from -300 to 0; disappearing ones use 300 to 0.
        transition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null,
                "translationY", -300f, 0f));
        transition.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(null,
                "translationY", 300f, 0f));
        transition.setStagger(LayoutTransition.CHANGE_APPEARING, 30);
        transition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 30);

        v.setLayoutTransition(transition);
    }

    // drops all information from previous one
    public static void diff(List<NotificationController.NotificationData> view, DozeHost host,
                            int gravity, NotificationMetaData metaData) {
        Log.d(TAG, "metaData = " + metaData);
        // The host's focus container and its parent must both be LinearLayouts; with no container
        // the method returns without touching the icon container.
        LinearLayout focusContainer = (LinearLayout) host.findFocusNotificationContainer();
        if (focusContainer == null) {
            return;
        }
        // Kept at alpha 0 while it is rebuilt, so nothing shows until
        // showFocusNotificationAlphaAnimation fades it in.
        focusContainer.setAlpha(0f);
        LinearLayout aodParent = (LinearLayout) focusContainer.getParent();
        aodParent.removeView(focusContainer);

        // Keeps only the horizontal bits. In RTL the swap compares the full gravity value, so only
        // exactly LEFT or exactly RIGHT is mirrored.
        int g = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (DeviceUtil.INSTANCE.isRtl(focusContainer.getContext())) {
            if (gravity == Gravity.LEFT) {
                g = Gravity.RIGHT;
            } else if (gravity == Gravity.RIGHT) {
                g = Gravity.LEFT;
            }
        }
        updateGravity(focusContainer, aodParent, g);
        focusContainer.removeAllViews();

        Context context = focusContainer.getContext();
        int p = metaData.getMaxSize();
        metaData.getNotificationSize();
        int focusSize = metaData.getFocusNotificationSize();

        // With more focus notifications than the limit only the first p list entries are added: p
        // = 1 and focusSize = 3 adds view.get(0) alone. Otherwise the whole list is added. Every
        // entry must be a FocusNotificationData or the cast throws.
        if (focusSize > p) {
            for (int i = 0; i < p; i++) {
                FocusNotificationData focusNotificationData = (FocusNotificationData) view.get(i);
                focusContainer.addView(focusNotificationData.mView);
                // Runs after addView so the child already holds this container's LinearLayout
                // params, which are then edited in place.
                initLayoutParams(focusNotificationData, context, gravity);
            }
        } else {
            view.forEach(notificationData -> {
                FocusNotificationData data = (FocusNotificationData) notificationData;
                View ve = data.mView;
                focusContainer.addView(ve);
                initLayoutParams(data, context, gravity);
            });
        }

        // Index 0 puts the focus container above the parent's other children again.
        aodParent.addView(focusContainer, 0);

        // One focus row takes height + padding pixels: icon size plus the bottom margin set in
        // initLayoutParams.
        int height = context.getResources().getDimensionPixelSize(R.dimen.notification_icon_size);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.notification_icon_padding);
        ViewGroup notificationContainer = host.findNotificationContainer();
        if (notificationContainer != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) notificationContainer.getLayoutParams();
            // topMargin is cleared only when at least one focus view was added; otherwise the
            // existing margin stays.
            if (focusContainer.getChildCount() > 0) {
                lp.topMargin = 0;
            }
            notificationContainer.setLayoutParams(lp);
            // The icons start one row higher per shown focus notification and move down to 0;
            // height 40, padding 8 and two shown rows start them at -96.
            iconsTranslationAnimation(notificationContainer, 0f, -(height + padding)
                    * Math.min(focusSize, p));
        }
        showFocusNotificationAlphaAnimation(focusContainer);
        Log.d(TAG, "diff finished ...");
    }

    /**
     * Container and parent get the same gravity so the children and the container line up on one
     * side.
     */
    private static void updateGravity(LinearLayout focusContainer, LinearLayout aodParent, int gravity) {
        focusContainer.setGravity(gravity);
        aodParent.setGravity(gravity);
    }

    /**
     * Each child wraps its content and gets the icon padding as its bottom margin, which sets the
     * row pitch used in diff.
     */
    private static void initLayoutParams(FocusNotificationData childView, Context context, int gravity) {
        LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) childView.mView.getLayoutParams();
        vlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vlp.bottomMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.notification_icon_padding);
    }

    /**
     * Returns 0 without bottom_left_space or for BigTime, and 1 for FlipLinkage and any unlisted
     * style. For LinkageClock it returns the rows that fit below the extra-info container, clamped
     * to 1..3. The instanceof checks run in this order.
     */
    public static int getMaxCount(AODView aodView, StyleInfo alarmCategoryInfo) {
        View leftBottomSpace = aodView.findViewById(R.id.bottom_left_space);
        if (leftBottomSpace == null) {
            return 0;
        }
        if (alarmCategoryInfo instanceof FlipLinkageClockCategoryInfo) {
            return 1;
        } else if (alarmCategoryInfo instanceof BigTimeCategoryInfo) {
            return 0;
        } else if (alarmCategoryInfo instanceof LinkageClockCategoryInfo) {
            Point point = WindowUtils.INSTANCE.getWindowSize(aodView.getContext());
            Context context = leftBottomSpace.getContext();
            ViewGroup extraInfoContainer = leftBottomSpace.findViewById(R.id.extra_info_container);
            int height =
                    context.getResources().getDimensionPixelSize(R.dimen.notification_icon_size);
            int padding =
                    context.getResources().getDimensionPixelSize(R.dimen.notification_icon_padding);
            float clockTranslation = aodView.getHost().getClockTranslation();
            // The bottom limit defaults to the window height. With an under-display fingerprint
            // sensor and fingerprint unlock possible, the icon's y replaces it so rows stay above
            // the icon. A negative y is ignored.
            int bottomPosition = point.y;
            if (Utils.isGxzwSensor() && Utils.isUnlockWithFingerprintPossible(context
                    , aodView.getHost())) {
                Pair<Integer, Integer> lockIconPos = Utils.getGxzwIconPosition();
                if (lockIconPos.second >= 0) {
                    bottomPosition = lockIconPos.second;
                }
            }
            // Space is measured from the top of bottom_left_space. Window 2400, space top 1600,
            // icon y 2000, clock translation 100 and extra-info bottom 200 give min(800, 300) -
            // 200 = 100 pixels.
            int bottomHeight = Math.min(point.y - leftBottomSpace.getTop()
                    , (int) (bottomPosition - leftBottomSpace.getTop() - clockTranslation)) - extraInfoContainer.getBottom();
            // Integer division gives whole rows, 100 / 48 = 2. A zero or negative height still
            // yields 1, and the result never exceeds 3.
            int max = Math.max(bottomHeight / (height + padding), 1);
            return Math.min(3, max);
        } else {
            return 1;
        }
    }

    /**
     * Fades alpha from 0 to 1 after a 150 ms delay; onBegin starts the scale animation, so fade
     * and scale run together.
     */
    private static void showFocusNotificationAlphaAnimation(View v) {
        Folme.useAt(v).state().setTo(ViewProperty.ALPHA, 0f)
                .to(ViewProperty.ALPHA, 1f, new AnimConfig().setEase(showEase)
                        .addListeners(new TransitionListener() {
                            @Override
                            public void onBegin(Object toTag) {
                                if (v != null) {
                                    showFocusNotificationScaleAnimation(v);
                                }
                            }
                        })
                        .setDelay(150));
    }

    private static void showFocusNotificationScaleAnimation(View v) {
        // Scale jumps to 0.8 on both axes, then eases back to 1.
        Folme.useAt(v).state()
                .setTo(ViewProperty.SCALE_X, 0.8f, ViewProperty.SCALE_Y, 0.8f)
                .to(ViewProperty.SCALE_X, 1f, ViewProperty.SCALE_Y, 1f,
                        new AnimConfig().setEase(scaleEase)
                );
    }

    /**
     * Arguments are (to, from): the view jumps to from, then eases to to.
     */
    private static void iconsTranslationAnimation(View v, float to, float from) {
        Folme.useAt(v).state()
                .setTo(ViewProperty.TRANSLATION_Y, from)
                .to(ViewProperty.TRANSLATION_Y, to, new AnimConfig()
                        .setEase(moveEaseStyle));
    }
}
