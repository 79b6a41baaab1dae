/*
 * Shows a title and a list of background images, and the chosen image's name is written into
 * mStyleInfo as the clock background before the preview is refreshed. The list comes from
 * ScopeInfoManager for the selected category, filtered by the style's background cluster. The
 * title id comes from miuix.mgl.R, while the layout and list ids come from com.miui.aod.R.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.widget.ImageSelectView;
import com.miui.aod.util.AodUtils;
import com.miui.aod.widget.ScopeInfoManager;

import java.util.List;

import miuix.mgl.R;

public class DescriptionAndImageStyleSelectView extends BaseStyleSelectView {
    private static final String TAG = "DescriptionAndImageStyleSelectView";
    private ImageSelectView mBackgroundSelectView;
    private TextView mTitle;

    public DescriptionAndImageStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup container) {
        mLayoutInflater.inflate(com.miui.aod.R.layout.description_and_image_panel_content, container, true);
        mBackgroundSelectView = mRootView.findViewById(com.miui.aod.R.id.background_select_view);
        mBackgroundSelectView.setOnItemClickListener(this::onBackgroundSelect);
        mTitle = mRootView.findViewById(R.id.title);
    }

    private void onBackgroundSelect(int index, DrawableData select) {
        // Re-clicking the current background is ignored, so the preview is not rebuilt.
        if (!TextUtils.equals(mStyleInfo.getClockBgName(), select.mName)) {
            Log.i(TAG, "onBackgroundSelect: " + select.mName);
            mStyleInfo.setClockBgName(select.mName);
            updateStyleInfoForPreview();
        }
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo styleInfo) {
        if (mBackgroundSelectView != null) {
            List<DrawableData> categoryList =
                    ScopeInfoManager.getDrawableListByCateName(mCateNameSelected);
            List<DrawableData> imageCateList =
                    AodUtils.getClusterData(categoryList, styleInfo.getBgCluster());
            mBackgroundSelectView.setDrawableData(imageCateList);

            // An empty list hides only the title; the list still receives the empty data.
            if (imageCateList == null || imageCateList.size() == 0) {
                mTitle.setVisibility(View.GONE);
            }

            // No match yields -1 here, unlike the color lookup in ClockStyleSelectView, which
            // falls back to 0.
            int selection = findDrawableById(imageCateList, styleInfo.getClockBgName());
            mBackgroundSelectView.setItemSelected(selection);
            mBackgroundSelectView.smoothScrollToPosition(mBackgroundSelectView.getSelection());
        }
    }

    private int findDrawableById(List<DrawableData> list, String id) {
        if (list == null) {
            // A null list and a missing name both return -1.
            return -1;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            DrawableData iData = list.get(i);
            if (iData.mName.equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
