// Stand-in for the outside UI framework's miuix.androidbasewidget.widget.SeekBar: androidx's AppCompatSeekBar that
// can snap to the middle of its range when the user lets go near it.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBar extends AppCompatSeekBar {

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final float MIDDLE_SNAP_FRACTION = 0.03f;

    private boolean mMiddleEnabled;

    /** While enabled, a drag that ends within 3% of the middle of the range ends on the middle. */
    public void setMiddleEnabled(boolean enabled) {
        mMiddleEnabled = enabled;
    }

    public boolean isMiddleEnabled() {
        return mMiddleEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mMiddleEnabled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int range = getMax() - getMin();
            int middle = getMin() + range / 2;
            if (getProgress() != middle && Math.abs(getProgress() - middle) <= range * MIDDLE_SNAP_FRACTION) {
                setProgress(middle);
            }
        }
        return handled;
    }
}
