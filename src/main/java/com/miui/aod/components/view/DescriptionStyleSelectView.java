/*
 * Shows a fixed description text in place of selectable options, with nothing written to the style
 * info.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.aod.R;

public class DescriptionStyleSelectView extends BaseStyleSelectView {
    public DescriptionStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup container) {
        mLayoutInflater.inflate(R.layout.description_style_select_panel, container, true);
        TextView descriptionTv = mRootView.findViewById(R.id.description);
        // The text is set in code from R.string.description_style_select_description after the
        // layout is inflated.
        descriptionTv.setText(R.string.description_style_select_description);
    }
}
