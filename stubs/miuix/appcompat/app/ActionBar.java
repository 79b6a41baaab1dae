// Stand-in for the outside UI framework's miuix.appcompat.app.ActionBar: wraps the activity's androidx ActionBar and
// shows a custom bar view with a start view, an expanded and a collapsed title, and an end view.
package miuix.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import miuix.appcompat.app.strategy.ActionBarConfig;
import miuix.appcompat.app.strategy.ActionBarSpec;
import miuix.appcompat.app.strategy.CommonActionBarStrategy;
import miuix.appcompat.internal.view.ColorTransitionTextView;

public class ActionBar {

    /** A title line of the bar. */
    public static class Title {
        private final ColorTransitionTextView mView;

        Title(ColorTransitionTextView view) {
            mView = view;
        }

        public void setTitle(CharSequence title) {
            mView.setText(title);
        }

        public CharSequence getTitle() {
            return mView.getText();
        }
    }

    private final androidx.appcompat.app.ActionBar mBar;
    private final LinearLayout mBarView;
    private final FrameLayout mStartContainer;
    private final FrameLayout mEndContainer;
    private final ColorTransitionTextView mTitleView;
    private final ColorTransitionTextView mExpandTitleView;
    private final Title mCollapseTitle;
    private final Title mExpandTitle;
    private CommonActionBarStrategy mStrategy;
    private boolean mResizable = true;

    ActionBar(Activity activity, androidx.appcompat.app.ActionBar bar) {
        mBar = bar;
        mBarView = new LinearLayout(activity);
        mBarView.setOrientation(LinearLayout.HORIZONTAL);
        mBarView.setGravity(Gravity.CENTER_VERTICAL);
        mStartContainer = new FrameLayout(activity);
        mEndContainer = new FrameLayout(activity);
        LinearLayout titles = new LinearLayout(activity);
        titles.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new ColorTransitionTextView(activity);
        mTitleView.setId(miuix.appcompat.R.id.action_bar_title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mExpandTitleView = new ColorTransitionTextView(activity);
        mExpandTitleView.setId(miuix.appcompat.R.id.action_bar_title_expand);
        mExpandTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        titles.addView(mTitleView);
        titles.addView(mExpandTitleView);
        mBarView.addView(mStartContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBarView.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mBarView.addView(mEndContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCollapseTitle = new Title(mTitleView);
        mExpandTitle = new Title(mExpandTitleView);
        CharSequence title = activity.getTitle();
        mTitleView.setText(title);
        mExpandTitleView.setText(title);
        mBar.setCustomView(mBarView, new androidx.appcompat.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBar.setDisplayShowCustomEnabled(true);
        mBar.setDisplayShowTitleEnabled(false);
        setExpandState(ActionBarConfig.STATE_COLLAPSE);
    }

    androidx.appcompat.app.ActionBar getSupportActionBar() {
        return mBar;
    }

    public View getActionBarView() {
        return mBarView;
    }

    public Title getExpandTitle() {
        return mExpandTitle;
    }

    public Title getCollapseTitle() {
        return mCollapseTitle;
    }

    public void setTitle(CharSequence title) {
        mCollapseTitle.setTitle(title);
        mExpandTitle.setTitle(title);
    }

    public void setStartView(View view) {
        setChild(mStartContainer, view);
    }

    public void setEndView(View view) {
        setChild(mEndContainer, view);
    }

    private static void setChild(FrameLayout container, View view) {
        container.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mBar.setBackgroundDrawable(drawable);
    }

    public void setActionBarStrategy(CommonActionBarStrategy strategy) {
        mStrategy = strategy;
        if (strategy != null) {
            ActionBarConfig config = strategy.config(this, new ActionBarSpec(
                    mBarView.getResources().getConfiguration().screenWidthDp,
                    mBarView.getResources().getConfiguration().screenHeightDp));
            setExpandState(config.expandState);
            setResizable(config.resizable);
        }
    }

    public CommonActionBarStrategy getActionBarStrategy() {
        return mStrategy;
    }

    public void setExpandState(int state) {
        boolean expanded = state == ActionBarConfig.STATE_EXPAND;
        mExpandTitleView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        mTitleView.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    /** Whether the bar may change between its expanded and collapsed title as the page scrolls. */
    public void setResizable(boolean resizable) {
        mResizable = resizable;
    }

    public boolean isResizable() {
        return mResizable;
    }

    public void show() {
        mBar.show();
    }

    public void hide() {
        mBar.hide();
    }

    public boolean isShowing() {
        return mBar.isShowing();
    }
}
