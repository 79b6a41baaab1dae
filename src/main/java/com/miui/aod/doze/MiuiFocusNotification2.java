/*
 * Keeps the list of focus notifications shown on the doze screen, built from focus-view requests
 * and published through the NotificationViewModel. transitionTo must reach INITIALIZED before any
 * other method runs, because that is the only place mNotificationViewModel is set, and every other
 * method posts to it. viewsSet mirrors the keys held in views, so a repeated add can drop the
 * earlier entry and a remove only acts on known keys. FINISH empties both collections, while
 * preDestroyForChange and rebindForChange swap the posted value between an unfilled list and the
 * kept one.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.miui.aod.DozeLifecycleOwner;
import com.miui.aod.notification.FocusNotificationData;
import com.miui.aod.notification.NotificationController;
import com.miui.aod.notification.NotificationUtils;
import com.miui.aod.notification.NotificationViewModel;

import java.util.HashSet;
import java.util.Set;

public class MiuiFocusNotification2 implements DozeMachine.Part, MiuiSystemUiCallback {

    /**
     * Entries currently shown, re-sorted newest first after every handled request before being
     * posted.
     */
    private final NotificationViewModel.FocusNotification views;
    /**
     * Never filled here; posted in place of views so no focus notifications are shown during a
     * change.
     */
    private final NotificationViewModel.FocusNotification nullViews;
    private final Context mContext;
    private NotificationViewModel mNotificationViewModel;
    /**
     * Keys of the entries added to views, checked to decide whether an add must first drop an old
     * entry and whether a remove applies.
     */
    private final Set viewsSet;

    public MiuiFocusNotification2(Context context) {
        views = new NotificationViewModel.FocusNotification();
        nullViews = new NotificationViewModel.FocusNotification();
        viewsSet = new HashSet();
        mContext = context;
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        switch (newState) {
            case INITIALIZED:
                // Uses the doze lifecycle owner as scope, so every part asking that owner gets the
                // same view model instance.
                mNotificationViewModel = new ViewModelProvider(DozeLifecycleOwner.getInstance()).get(NotificationViewModel.class);
                break;
            case FINISH:
                views.clear();
                viewsSet.clear();
                break;
        }
    }

    @Override
    public void preDestroyForChange() {
        // Fails if called before transitionTo(INITIALIZED), since mNotificationViewModel is still
        // null then.
        mNotificationViewModel.postFocusNotificationValue(nullViews);
    }

    @Override
    public void rebindForChange() {
        mNotificationViewModel.postFocusNotificationValue(views);
    }

    @Override
    public boolean onRequestFocusView(int displayState, View view, Bundle bundle) {
        // Bit 0x800 marks requests that carry a focus notification view
        boolean isFocusIsland = (displayState & 0x800) != 0;
        if (isFocusIsland) {
            boolean add = bundle.getBoolean("add", false);
            boolean remove = bundle.getBoolean("remove", false);
            String packageName = bundle.getString("packageName");
            String className = bundle.getString("className");
            String key = bundle.getString("key");
            long postTime = bundle.getLong("postTime", -1);
            Log.d("MiuiFocusNotification2", "onRequestFocusView: , add = " + add + ", remove = " + remove + ", packageName = " + packageName + ", className = " + className + ", key = " + key + ", postTime = " + postTime);
            // All five values are required; if any is missing the request is refused with false
            // and the list is left unchanged.
            if (packageName != null && postTime != -1 && className != null && view != null && key != null) {
                if (add) {
                    // A key already present gets a matching entry built from the same fields and
                    // removed first, so the new post replaces the old one.
                    if (viewsSet.contains(key)) {
                        NotificationController.NotificationData message = new FocusNotificationData(packageName, view);
                        message.mClassName = className;
                        message.mPostTime = postTime;
                        message.mKey = key;
                        views.remove(message);
                    }
                    NotificationController.NotificationData message = new FocusNotificationData(packageName, view);
                    message.mClassName = className;
                    message.mPostTime = postTime;
                    message.mKey = key;
                    message.mIconDrawable = NotificationUtils.getAppIconByPackageName(mContext, message.mPackageName, className);
                    viewsSet.add(key);
                    views.add(message);
                } else if (remove && viewsSet.contains(key)) {
                    NotificationController.NotificationData message = new FocusNotificationData(packageName, view);
                    message.mClassName = className;
                    message.mPostTime = postTime;
                    message.mKey = key;
                    viewsSet.remove(key);
                    views.remove(message);
                }
                // Descending post time, for example entries posted at 100 and 200 end up ordered
                // 200, 100.
                views.sort((o1, o2) -> Long.compare(o2.mPostTime, o1.mPostTime));
                mNotificationViewModel.postFocusNotificationValue(views);
                return true;
            }
            return false;
        }
        // Requests without bit 0x800 fall back to the default Part handling.
        return DozeMachine.Part.super.onRequestFocusView(displayState, view, bundle);
    }

    interface Ids {

    }

    /**
     * Groups the three arguments of a focus-view request into one object.
     */
    public static class FocusNotificationWarp {
        int bits;
        View view;
        Bundle bundle;

        public FocusNotificationWarp(int bits, View view, Bundle bundle) {
            this.bits = bits;
            this.view = view;
            this.bundle = bundle;
        }
    }
}
