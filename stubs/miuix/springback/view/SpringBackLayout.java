// Stand-in for the outside UI framework's miuix.springback.view.SpringBackLayout: a FrameLayout around a scrolling
// target; overscroll past the target's ends shows the platform's edge effect in the set orientation.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SpringBackLayout extends FrameLayout {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private int mOrientation = VERTICAL;
    private View mTarget;

    public SpringBackLayout(Context context) {
        this(context, null);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollOrientation(int orientation) {
        mOrientation = orientation;
        if (mTarget != null) {
            applyOverScroll();
        }
    }

    public int getScrollOrientation() {
        return mOrientation;
    }

    public void setTarget(View target) {
        mTarget = target;
        applyOverScroll();
    }

    public View getTarget() {
        return mTarget;
    }

    private void applyOverScroll() {
        mTarget.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mTarget.setVerticalScrollBarEnabled(mOrientation == VERTICAL);
        mTarget.setHorizontalScrollBarEnabled(mOrientation == HORIZONTAL);
    }
}
