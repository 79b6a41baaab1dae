// Stand-in for the outside UI framework's miuix.appcompat.widget.Spinner: an AppCompatSpinner that can be opened from
// a touch point and tells a listener when its popup closes (the window gets its focus back).
package miuix.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class Spinner extends AppCompatSpinner {

    public interface OnSpinnerDismissListener {
        void onSpinnerDismiss();
    }

    private OnSpinnerDismissListener mOnSpinnerDismissListener;
    private boolean mPopupOpen;

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSpinnerDismissListener(OnSpinnerDismissListener listener) {
        mOnSpinnerDismissListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        mPopupOpen = handled;
        return handled;
    }

    /** Opens the popup as a click at (x, y) of a touch would. */
    public boolean performClick(float x, float y) {
        // x and y are ignored in this stub: the popup opens as from a plain performClick, not
        // placed at the touch point as miuix's Spinner places it.
        return performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && mPopupOpen) {
            mPopupOpen = false;
            if (mOnSpinnerDismissListener != null) {
                mOnSpinnerDismissListener.onSpinnerDismiss();
            }
        }
    }
}
