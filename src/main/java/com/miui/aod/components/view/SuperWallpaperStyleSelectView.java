/*
 * Style picker panel for the super wallpaper case. It inflates the shared clock style panel into
 * the given root, hides the description view and removes its container's top margin. Bottom sheet
 * sliding is ignored.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.miui.aod.R;

public class SuperWallpaperStyleSelectView extends BaseStyleSelectView{

    public SuperWallpaperStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup rootView) {
        mLayoutInflater.inflate(R.layout.miui_colck_style_panel, rootView, true);
        View descriptionContainer = mRootView.findViewById(R.id.tv_desc);
        descriptionContainer.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) ((View) descriptionContainer.getParent()).getLayoutParams()).topMargin = 0;
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // do nothing
    }
}
