// Stand-in for the outside UI framework's miuix.visual.check.BorderLayout: a FrameLayout that draws a border (the
// theme's accent color) while its check box is checked and dims a little while it is pressed.
package miuix.visual.check;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BorderLayout extends FrameLayout {

    private final GradientDrawable mBorder = new GradientDrawable();
    private boolean mChecked;

    public BorderLayout(Context context) {
        this(context, null);
    }

    public BorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, 0xFF0D84FF);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        mBorder.setColor(0);
        mBorder.setStroke(Math.round(2 * density), accent);
        mBorder.setCornerRadius(12 * density);
    }

    public void onChecked(boolean checked) {
        mChecked = checked;
        setForeground(checked ? mBorder : null);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void onVisualCheckBoxTouchEvent(VisualCheckBox checkBox, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.8f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
            default:
                break;
        }
    }
}
