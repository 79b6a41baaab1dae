/*
 * Holds the notification lists for observers and keeps regular and focus notifications apart.
 * Regular lists arrive through postValue and focus lists through postFocusNotificationValue; each
 * publishes to its own LiveData. Both LiveData feed one MediatorLiveData, and this object observes
 * it. onChanged tells the two kinds apart by the runtime class of the list and forwards it to the
 * registered NotificationChangeListener callbacks. Any entry present in both lists is removed from
 * the regular list, so it appears only as a focus notification.
 */
package com.miui.aod.notification;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.miui.aod.AODApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class NotificationViewModel extends ViewModel implements Observer<List<NotificationController.NotificationData>> {
   /**
    * Listeners registered through addCallback. They are notified from onChanged and, while
    * isAodInitDelaying() is true, also directly from postValue.
    */
   private final List callbacks = new ArrayList();
   public final AnimatedNotificationLiveData notificationLiveData = new AnimatedNotificationLiveData();
   public final FocusNotificationLiveData focusNotificationLiveData = new FocusNotificationLiveData();
   /**
    * Takes the latest value from either source, so observers see whichever list changed last and
    * must inspect its class to know which kind it is.
    */
   public final MediatorLiveData notification = new MediatorLiveData();

   public NotificationViewModel() {
      Objects.requireNonNull(this.notification);
      this.notification.addSource(this.notificationLiveData, this.notification::setValue);
      Objects.requireNonNull(this.notification);
      this.notification.addSource(this.focusNotificationLiveData, this.notification::setValue);
      Log.v("NotificationViewModel", "notification view model init finished...");
   }

   /**
    * Strips focus entries from newNotifications in place before publishing, so the caller's list
    * is modified. setValue delivers at once on the main thread, while postValue defers delivery to
    * the main thread from other threads.
    */
   public void postValue(List newNotifications, boolean animate) {
      this.diffNotifications(newNotifications, (List)this.focusNotificationLiveData.getValue());
      if (Looper.myLooper() == Looper.getMainLooper()) {
         this.notificationLiveData.setValue(newNotifications, animate);
      } else {
         this.notificationLiveData.postValue(newNotifications, animate);
      }

      // While init is delaying, listeners are also called directly here, in addition to any
      // delivery through the observer.
      if (NotificationController.getInstance(AODApplication.sysuiContext).isAodInitDelaying()) {
         this.callbacks.forEach((Consumer<NotificationController.NotificationChangeListener>) listener ->
               listener.onUpdate(newNotifications, this.notificationLiveData.needAnimate()));
      }

   }

   public void postFocusNotificationValue(List focusNotifications) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
         // Re-posts itself to the main looper, so the rest of the method always runs on the main
         // thread.
         new Handler(Looper.getMainLooper()).post(() -> this.postFocusNotificationValue(focusNotifications));
         return;
      }

      // If the new focus list overlaps the current regular list, the pruned regular list is
      // republished with its current animate flag. The diff inside postValue then finds nothing
      // more to remove.
      if (this.diffNotifications((List)this.notificationLiveData.getValue(), focusNotifications)) {
         this.postValue((List)this.notificationLiveData.getValue(), this.notificationLiveData.needAnimate());
      }

      if (Looper.myLooper() == Looper.getMainLooper()) {
         this.focusNotificationLiveData.setValue(focusNotifications);
      } else {
         this.focusNotificationLiveData.postValue(focusNotifications);
      }

   }

   // Removes from the regular list every entry that also appears among the focus notifications
   private boolean diffNotifications(List notifications, List focusNotifications) {
      boolean change = false;
      if (notifications != null && !notifications.isEmpty() && focusNotifications != null && !focusNotifications.isEmpty()) {
         Iterator iterator = notifications.iterator();

         while(iterator.hasNext()) {
            NotificationController.NotificationData notificationData = (NotificationController.NotificationData)iterator.next();

            for (NotificationController.NotificationData focusNotificationData : (List<NotificationController.NotificationData>) focusNotifications) {
               // An entry matches only when both package name and key agree; TextUtils.equals
               // treats two nulls as equal.
               if (TextUtils.equals(focusNotificationData.mPackageName, notificationData.mPackageName) && TextUtils.equals(focusNotificationData.mKey, notificationData.mKey)) {
                  // Removing through the iterator avoids a ConcurrentModificationException; the
                  // list must support Iterator.remove.
                  iterator.remove();
                  change = true;
                  break;
               }
            }
         }
      }

      return change;
   }

   public void observe(LifecycleOwner owner) {
      this.notification.observe(owner, this);
   }

   public void removeObserve() {
      this.notification.removeObserver(this);
   }

   public void addCallback(NotificationController.NotificationChangeListener callback) {
      this.callbacks.add(callback);
   }

   public void removeCallback(NotificationController.NotificationChangeListener callback) {
      this.callbacks.remove(callback);
   }

   @Override
   public void onChanged(List notifications) {
      if (this.isFocusNotification(notifications)) {
         this.callbacks.forEach((Consumer<NotificationController.NotificationChangeListener>) listener ->
               listener.onUpdateFocusNotification(notifications));
      } else {
         this.callbacks.forEach((Consumer<NotificationController.NotificationChangeListener>) listener ->
               listener.onUpdate(notifications, this.notificationLiveData.needAnimate()));
      }

   }

   /**
    * Checks only the interfaces declared directly by the list's runtime class. FocusNotification
    * declares FocusInterface and passes, while Notification or a plain ArrayList does not.
    */
   private boolean isFocusNotification(List notifications) {
      Class[] interfaces = notifications.getClass().getInterfaces();

      for (Class clazz : interfaces) {
         if (clazz.getName().equals("com.miui.aod.notification.NotificationViewModel$FocusInterface")) {
            return true;
         }
      }

      return false;
   }

   /**
    * Marker with no methods; isFocusNotification compares only its name.
    */
   public interface FocusInterface {
   }

   public static class FocusNotification extends Notification implements NotificationViewModel.FocusInterface {
   }

   public static class Notification extends ArrayList<NotificationController.NotificationData> {
   }
}
