/*
 * Card row that inflates a title and a sliding switch into itself and lets a tap anywhere on the
 * container flip the switch. It keeps a spoken description of the title and state on both the
 * container and the switch. The child views are looked up in onFinishInflate, so every other
 * method relies on that having run first.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.aod.R;

import miuix.slidingwidget.widget.SlidingButton;

public class WidgetSwitcher extends FrameLayout {
    private SlidingButton mBtn;
    private View mContainer;
    private TextView mTitle;

    public WidgetSwitcher(Context context) {
        this(context, null);
    }

    public WidgetSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_card_item, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContainer = findViewById(R.id.container);
        mTitle = findViewById(R.id.title);
        mBtn = findViewById(R.id.btn);
        initContentDescrition();

        // Tapping anywhere on the container flips the switch's checked state.
        mContainer.setOnClickListener(v -> mBtn.setChecked(!mBtn.isChecked()));
    }

    public void initContentDescrition() {
        String suffix = getContext().getResources().getString(R.string.transit_state_unselected);
        String checkedPrefix = getContext().getResources().getString(R.string.transit_state_selected);
        String uncheckedPrefix = getContext().getResources().getString(R.string.switch_button_transit_region_label);
        // The text is one of two prefixes chosen by the checked state, then the title, then the
        // suffix. The same string goes on both views, so either one reads the same when focused.
        String contentDescription = (mBtn.isChecked() ? checkedPrefix : uncheckedPrefix) + mTitle.getText() + suffix;
        mContainer.setContentDescription(contentDescription);
        mBtn.setContentDescription(contentDescription);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mBtn.setEnabled(enabled);
        mTitle.setEnabled(enabled);
        // A disabled card dims the title to 60% opacity and disables the switch too.
        mTitle.setAlpha(enabled ? 1f : 0.6f);
    }

    public void setTitle(String title, Drawable icon) {
        // A null or empty title clears the text. A null icon leaves any earlier left drawable in
        // place, and the description is rebuilt to include the new title.
        mTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            mTitle.setCompoundDrawables(icon, null, null, null);
        }
        initContentDescrition();
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        mBtn.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        mBtn.setChecked(checked);
        // The description is rebuilt after the state change so it names the new state.
        initContentDescrition();
    }

    public boolean isChecked() {
        return mBtn.isChecked();
    }
}
