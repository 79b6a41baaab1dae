// Stand-in for the outside UI framework's miuix.slidingwidget.widget.SlidingButton: an on/off switch, androidx's
// SwitchCompat, that also tells a listener when the user (tap or drag) changes it.
package miuix.slidingwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.SwitchCompat;

public class SlidingButton extends SwitchCompat {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnCheckedChangeListener mOnPerformCheckedChangeListener;

    /** Called when the user turns the switch, not when the code sets it. */
    public void setOnPerformCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean before = isChecked();
        boolean handled = super.performClick();
        notifyPerformChange(before);
        return handled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean before = isChecked();
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            notifyPerformChange(before);
        }
        return handled;
    }

    private void notifyPerformChange(boolean before) {
        if (isChecked() != before && mOnPerformCheckedChangeListener != null) {
            mOnPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
    }
}
