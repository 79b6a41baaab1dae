// Stand-in for the outside UI framework's miuix.bottomsheet.BottomSheetBehavior: the height state of a bottom sheet
// (3 expanded, 4 collapsed, 5 hidden, 6 half expanded) applied to its sheet view.
package miuix.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

/**
 * After attach, sets the sheet's layout height: match parent when forced full, half the display
 * height in pixels when half expanded with a fixed ratio, else wrap content. Skip flags turn
 * collapsed or half-expanded requests into expanded. Hidden makes the view gone and runs the
 * attached callback.
 */
public class BottomSheetBehavior<V extends View> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    private V mSheet;
    private int mState = STATE_COLLAPSED;
    private boolean mForceFullHeight;
    private boolean mFixedHeightRatioEnabled = true;
    private boolean mSkipCollapsed;
    private boolean mSkipHalfExpanded;
    private Runnable mOnHidden;

    void attach(V sheet, Runnable onHidden) {
        mSheet = sheet;
        mOnHidden = onHidden;
        apply();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (state == STATE_COLLAPSED && mSkipCollapsed) {
            state = STATE_EXPANDED;
        } else if (state == STATE_HALF_EXPANDED && mSkipHalfExpanded) {
            state = STATE_EXPANDED;
        }
        mState = state;
        apply();
        if (state == STATE_HIDDEN && mOnHidden != null) {
            mOnHidden.run();
        }
    }

    public boolean isForceFullHeight() {
        return mForceFullHeight;
    }

    public void setForceFullHeight(boolean forceFullHeight) {
        mForceFullHeight = forceFullHeight;
        apply();
    }

    public boolean isFixedHeightRatioEnabled() {
        return mFixedHeightRatioEnabled;
    }

    public void setFixedHeightRatioEnabled(boolean enabled) {
        mFixedHeightRatioEnabled = enabled;
        apply();
    }

    public boolean isSkipCollapsed() {
        return mSkipCollapsed;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        mSkipCollapsed = skipCollapsed;
    }

    public boolean isSkipHalfExpanded() {
        return mSkipHalfExpanded;
    }

    public void setSkipHalfExpanded(boolean skipHalfExpanded) {
        mSkipHalfExpanded = skipHalfExpanded;
    }

    private void apply() {
        if (mSheet == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mSheet.getLayoutParams();
        if (lp == null) {
            return;
        }
        int screenHeight = mSheet.getResources().getDisplayMetrics().heightPixels;
        if (mForceFullHeight) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (mState == STATE_HALF_EXPANDED && mFixedHeightRatioEnabled) {
            lp.height = screenHeight / 2;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mSheet.setLayoutParams(lp);
        mSheet.setVisibility(mState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
