/*
 * Follows the machine's transitions and records whether the new state is a showing one, logging
 * only when that changes; isAmbientMode returns the latest value, false before any transition.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.util.Log;

/**
 * Tracks whether the wallpaper is in ambient mode: it is while the display shows.
 */
public class DozeWallpaperState implements DozeMachine.Part {
    private static final String TAG = "DozeWallpaperState";

    private boolean mIsAmbientMode;

    public DozeWallpaperState(Context context) {
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        boolean ambient = newState.isShowing();
        // Comparing first keeps moves between two showing states, or two hidden ones, from logging
        // again.
        if (ambient != mIsAmbientMode) {
            mIsAmbientMode = ambient;
            Log.i(TAG, "wallpaper ambient mode: " + ambient);
        }
    }

    public boolean isAmbientMode() {
        return mIsAmbientMode;
    }
}
