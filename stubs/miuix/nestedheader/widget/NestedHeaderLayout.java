// Stand-in for the outside UI framework's miuix.nestedheader.widget.NestedHeaderLayout: a vertical layout whose first
// child is a header that can be shown or hidden above the content.
package miuix.nestedheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NestedHeaderLayout extends LinearLayout {

    private boolean mHeaderViewVisible = true;

    public NestedHeaderLayout(Context context) {
        this(context, null);
    }

    public NestedHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setHeaderViewVisible(boolean visible) {
        mHeaderViewVisible = visible;
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isHeaderViewVisible() {
        return mHeaderViewVisible;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setHeaderViewVisible(mHeaderViewVisible);
    }
}
