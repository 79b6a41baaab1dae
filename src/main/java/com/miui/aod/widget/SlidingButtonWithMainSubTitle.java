/*
 * Binds the title, subtitle, row root and slider in onFinishInflate, so init and the other setters
 * need inflation first. The listener given to init or setOnCheckChangeListener is registered on
 * the slider and also kept for the row's own click handler. setChecked rebuilds the root's
 * accessibility description from the state, title and subtitle.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;

import miuix.slidingwidget.widget.SlidingButton;

/**
 * Row with a title, an optional subtitle and a sliding button. While the row is enabled, tapping
 * anywhere on the root view toggles the button.
 */
public class SlidingButtonWithMainSubTitle extends LinearLayout {

    private SlidingButton mSlidingButton;
    private TextView mTitle, mSubTitle;
    private View mRootView;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public SlidingButtonWithMainSubTitle(Context context) {
        this(context, null);
    }

    public SlidingButtonWithMainSubTitle(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SlidingButtonWithMainSubTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRootView = findViewById(R.id.root);
        mTitle = findViewById(miuix.mgl.R.id.title);
        mSubTitle = findViewById(R.id.sub_title);
        mSlidingButton = findViewById(R.id.slider);
        // The row flips the slider itself and then calls the stored listener with the new state.
        mRootView.setOnClickListener(v -> {
            mSlidingButton.setChecked(!mSlidingButton.isChecked());
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(mSlidingButton, mSlidingButton.isChecked());
            }
        });
    }

    /**
     * An empty or null subtitle hides its view; a later call with text sets the text but does not
     * make the view visible again.
     */
    public void init(String title, String subTitle, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mTitle.setText(title);
        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setText(subTitle);
        } else {
            mSubTitle.setVisibility(GONE);
        }
        mSlidingButton.setOnPerformCheckedChangeListener(onCheckedChangeListener);
        // Replaces any listener stored earlier; the same applies in setOnCheckChangeListener.
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mSlidingButton.setOnPerformCheckedChangeListener(onCheckedChangeListener);
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Joins the state string, title, a comma, subtitle and the choose string with no other
     * separators, e.g. state + "Title,Sub" + choose. A hidden subtitle still contributes its text.
     */
    public void initContentdescription() {
        String openChooseStr = getContext().getResources().getString(R.string.select_state);
        String openStateStr =
                getContext().getResources().getString(R.string.select_open_state);
        String closeStateStr =
                getContext().getResources().getString(R.string.select_close_state);

        String stateStr = mSlidingButton.isChecked() ? openStateStr : closeStateStr;
        String contentDescription =
                stateStr +
                mTitle.getText() + "," + mSubTitle.getText() +
                openChooseStr;
        mRootView.setContentDescription(contentDescription);
    }

    public void setChecked(boolean checked) {
        mSlidingButton.setChecked(checked);
        // The description is refreshed only here, so a toggle from a row click leaves the old
        // description in place.
        initContentdescription();
    }

    public boolean getChecked() {
        return mSlidingButton.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The root is disabled with the slider, so a tap on the row no longer toggles it.
        mRootView.setEnabled(enabled);
        // The slider is disabled together with the root, so neither the slider nor the row can
        // toggle the state while the row is disabled.
        mSlidingButton.setEnabled(enabled);
    }
}
