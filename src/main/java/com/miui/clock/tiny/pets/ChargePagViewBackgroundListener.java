/*
 * Receives the background PAG animation's lifecycle callbacks and writes each to the log, prefixed
 * "background" under the same PetsPagViewBase tag the load listener uses.
 */
package com.miui.clock.tiny.pets;

import android.util.Log;

import org.libpag.PAGImageView;

/**
 * This listener only logs background animation events. None of its callbacks change view state.
 */
class ChargePagViewBackgroundListener implements PAGImageView.PAGImageViewListener {
    public void onAnimationStart(PAGImageView pagImageView) {
        // Filtering the log by this shared tag shows loading results and background playback
        // events together.
        Log.d("PetsPagViewBase", "background onAnimationStart");
    }

    public void onAnimationEnd(PAGImageView pagImageView) {
        Log.d("PetsPagViewBase", "background onAnimationEnd");
    }

    public void onAnimationUpdate(PAGImageView pagImageView) {
        // Only the null case is logged, so normal frame updates stay quiet.
        if (pagImageView == null) {
            Log.d("PetsPagViewBase", "onAnimationUpdate  pagImageView is null");
        }
    }

    public void onAnimationCancel(PAGImageView pagImageView) {
        Log.d("PetsPagViewBase", "background onAnimationCancel");
    }

    public void onAnimationRepeat(PAGImageView pagImageView) {
        Log.d("PetsPagViewBase", "background onAnimationRepeat");
    }
}
