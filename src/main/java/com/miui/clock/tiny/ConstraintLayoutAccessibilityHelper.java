/*
 * Makes a ConstraintLayout helper speak for the views it references, so a screen reader gets one
 * combined item. Before each layout it hides every referenced view from accessibility. When an
 * accessibility event is built, it fills the event with the text of those views instead.
 */
package com.miui.clock.tiny;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Overrides onPopulateAccessibilityEvent to collect the text of the helped views, which are
 * themselves hidden from accessibility.
 */
public class ConstraintLayoutAccessibilityHelper extends ConstraintHelper {
    public ConstraintLayoutAccessibilityHelper(Context context) {
        super(context);
        init();
    }

    public ConstraintLayoutAccessibilityHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ConstraintLayoutAccessibilityHelper(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * The helper itself must be focusable by the screen reader, since the views it groups are
     * hidden from it.
     */
    private void init() {
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setScreenReaderFocusable(true);
    }

    @Override
    public void updatePreLayout(ConstraintLayout container) {
        super.updatePreLayout(container);
        // mIds holds the ids referenced by this ConstraintHelper. Any id with no matching view in
        // the container is skipped.
        int[] virtualViewIds = this.mIds;
        for (int virtualViewId : virtualViewIds) {
            View constraint = container.getViewById(virtualViewId);
            if (constraint != null) {
                // Hiding each referenced view stops the screen reader from reading its text twice:
                // once on the view and again through this helper.
                constraint.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        ViewParent parent = this.getParent();
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout container = (ConstraintLayout) parent;
            // Clearing the text first means the event carries only the referenced views' text, in
            // the order of mIds.
            event.getText().clear();
            int[] helpedViews = mIds;
            for (int viewId : helpedViews) {
                View view = container.getViewById(viewId);
                // Views that are gone or invisible add nothing, so the spoken text follows what is
                // on screen.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.onPopulateAccessibilityEvent(event);
                }
            }
        }
    }
}
