/*
 * Registers, once per process, a receiver for the app's DELETE_IMAGE_SHARE broadcast, and deletes
 * the image album folder when it arrives.
 */
package com.miui.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.util.FileUtils;

import java.io.File;

public class ImageShareReceiver extends BroadcastReceiver {

    private static volatile boolean sHasRegistered = false;

    public static void registerImageShareReceiver(final Context context) {
        // Double-checked locking on the volatile flag stops a second call from registering another
        // receiver. The application context is used so the registration is not tied to the calling
        // component.
        if (!sHasRegistered) {
            synchronized (ImageShareReceiver.class) {
                if (!sHasRegistered) {
                    final IntentFilter intentFilter = new IntentFilter("com.miui.aod.DELETE_IMAGE_SHARE");
                    final Context applicationContext = context.getApplicationContext();
                    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
                    applicationContext.registerReceiver(new ImageShareReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    sHasRegistered = true;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.miui.aod.DELETE_IMAGE_SHARE".equals(intent.getAction())) {
            try {
                // Any failure while deleting is logged and not rethrown.
                FileUtils.deleteFileAll(new File(ImageSelectorCategoryInfo.ALBUM_PATH));
            } catch (Exception e) {
                Log.e("ImageShareReceiver", "onReceive: ", e);
            }
        }
    }
}
