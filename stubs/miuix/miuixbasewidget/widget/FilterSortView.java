// Stand-in for the outside UI framework's miuix.miuixbasewidget.widget.FilterSortView: a row of tabs of which one is
// the filtered (selected) one; each tab shows its text in a TextView with id android.R.id.text1.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FilterSortView extends LinearLayout {

    public static class TabView extends FrameLayout {
        private final TextView mTextView;

        public TabView(Context context) {
            this(context, null);
        }

        /** From a layout: the tab's text is its android:text. */
        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mTextView = new TextView(context);
            mTextView.setId(android.R.id.text1);
            mTextView.setGravity(Gravity.CENTER);
            addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
                mTextView.setText(a.getText(0));
                a.recycle();
            }
        }

        public void setText(CharSequence text) {
            mTextView.setText(text);
        }

        public CharSequence getText() {
            return mTextView.getText();
        }
    }

    private int mFilteredTab = -1;

    public FilterSortView(Context context) {
        this(context, null);
    }

    public FilterSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public TabView addTab(CharSequence text) {
        TabView tab = new TabView(getContext());
        tab.setText(text);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return tab;
    }

    public void setFilteredTab(int index) {
        mFilteredTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setFilteredTab(TabView tab) {
        setFilteredTab(indexOfChild(tab));
    }

    public int getFilteredTab() {
        return mFilteredTab;
    }
}
