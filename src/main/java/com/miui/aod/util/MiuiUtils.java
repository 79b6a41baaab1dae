/*
 * Makes a parent view act as the touch target for a spinner. The spinner's own click handling is
 * switched off. The parent's touch listener shows a press animation and paints bgColor on down,
 * and on release passes the touch point to the spinner. When the spinner is dismissed, or the
 * touch is cancelled, the press is released and the background is reset to color 0.
 */
package com.miui.aod.util;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.Folme;
import miuix.appcompat.widget.Spinner;

public class MiuiUtils {
    public void setSpinnerDisplayLocation(final Spinner spinner, final View spinnerParent,
            final int bgColor) {
        // Without a parent nothing is wired, and the spinner keeps its own click handling.
        if (spinnerParent == null) return;
        spinner.setClickable(false);
        spinner.setLongClickable(false);
        spinner.setContextClickable(false);
        spinner.setOnSpinnerDismissListener(new Spinner.OnSpinnerDismissListener() {
            @Override
            public void onSpinnerDismiss() {
                Folme.useAt(spinnerParent).touch().touchUp();
                spinnerParent.setBackgroundColor(0);
            }
        });
        spinnerParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while the spinner is disabled lets the touch go on without press
                // feedback.
                if (!spinner.isEnabled()) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Folme.useAt(v).touch().setScale(1f).touchDown();
                        spinnerParent.setBackgroundColor(bgColor);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The press state is not cleared here; the dismiss listener resets it once
                        // the spinner closes.
                        spinner.performClick(event.getX(), event.getY());
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        Folme.useAt(v).touch().touchUp();
                        spinnerParent.setBackgroundColor(0);
                        return true;
                    default:
                        return true;
                }

            }
        });
    }
}
