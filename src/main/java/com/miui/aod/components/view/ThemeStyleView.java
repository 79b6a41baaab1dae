/*
 * Style picker panel that shows a theme's localized name and, when one exists, its description.
 * Inflation hides the description, zeroes its container's top margin and keeps references to both.
 * initStyleInfoSelectedInner later reveals them, so it relies on inflateStyleSelectPanelView
 * having set those two fields first.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.util.DeviceInfo;

public class ThemeStyleView extends BaseStyleSelectView{

    private View mDescriptionContainer;
    private TextView mDescription;

    public ThemeStyleView(Context context) {
        super(context);
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo info){
        super.initStyleInfoSelectedInner(info);
        // Without a theme bean, the title set by the base class and the hidden description are
        // left unchanged.
        if(info.getThemeBean() != null){
            String description = info.getThemeBean().getLocalizedThemeDescription();
            if(!TextUtils.isEmpty(description)){
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDescriptionContainer.getLayoutParams();
                // The 30dp top margin is restored only when there is description text; otherwise
                // the zero margin set at inflation stays.
                params.topMargin = DeviceInfo.dp2Px(30);
                mDescription.setVisibility(View.VISIBLE);
                mDescription.setText(description);
            }
            mTitleTv.setText(info.getThemeBean().getLocalizedThemeName());
        }
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup rootView) {
        mLayoutInflater.inflate(R.layout.miui_colck_style_panel, rootView, true);
        mDescription = mRootView.findViewById(R.id.tv_desc);
        mDescription.setVisibility(View.GONE);
        mDescriptionContainer = (View) mDescription.getParent();
        ((ViewGroup.MarginLayoutParams) mDescriptionContainer.getLayoutParams()).topMargin = 0;
    }

}
