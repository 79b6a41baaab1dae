/*
 * Declares what a crop page must supply: touch handling, mirroring, quarter turns and angle
 * tuning, while restore, onChanged and changeRotationState default to doing nothing.
 */
package com.miui.aod.components.view;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

/**
 * Base of the crop page: touches, mirror, quarter turns and the tuning angle arrive here and go to the
 * page's hooks.
 */
public abstract class AbstractCropFragment extends Fragment {

    public abstract boolean doTouchEvent(MotionEvent event);

    /**
     * Returns the page to the picture as it was handed in.
     */
    public void restore() {
    }

    /**
     * The mirror and turn hooks are protected, so only the page and its subclasses call them;
     * tuning start and finish are public.
     */
    protected abstract void onDoMirror();

    protected abstract void onDoRotate();

    public abstract void prepareTuning();

    public abstract void finishTuning();

    protected abstract void onTurning(float angle);

    /**
     * The crop changed (drag, pinch, mirror, turn).
     */
    protected void onChanged() {
    }

    /**
     * Tuning the angle started (true) or ended (false).
     */
    protected void changeRotationState(boolean rotating) {
    }
}
