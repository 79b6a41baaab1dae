/*
 * Runs the settings panel for clocks that offer a pure color and a background image. It inflates
 * both pickers, preselects the entries that match the current style, and on each new pick writes
 * the chosen name into the style info and rebuilds the preview through updateStyleInfoForPreview.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.widget.ColorSelectView;
import com.miui.aod.components.widget.ImageSelectView;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.util.AodUtils;

import java.util.List;

public class PureColorAndImageStyleSelectView extends BaseStyleSelectView {
    private static final String TAG = "PureColorAndImageStyleS";

    private ColorSelectView mColorSelectView;
    private ImageSelectView mBackgroundSelectView;
    private TextView mBgSelectTitleTv;

    public PureColorAndImageStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup container) {
        mLayoutInflater.inflate(R.layout.pure_color_and_image_panel_content, container, true);
        mColorSelectView = mRootView.findViewById(R.id.clock_color_select);
        mColorSelectView.setOnItemClickListener(this::onColorSelect);

        mBackgroundSelectView = mRootView.findViewById(R.id.imageselect_bg_image_select);
        mBackgroundSelectView.setOnItemClickListener(this::onBackgroundSelect);

        mBgSelectTitleTv = mRootView.findViewById(R.id.bg_image_select_title);
    }

    private void onColorSelect(int position, DrawableData drawableData) {
        String originColorName = mStyleInfo.getColorName();
        // An empty name, or a re-pick of the current color, leaves the preview as it is.
        if (TextUtils.isEmpty(drawableData.mName) || drawableData.mName.equals(originColorName)) {
            return;
        }

        Log.i(TAG, "onColorSelect: " + drawableData.mName);
        mStyleInfo.setColorName(drawableData.mName);

        this.updateStyleInfoForPreview();
    }

    private void onBackgroundSelect(int position, DrawableData drawableData) {
        // Backgrounds are compared by resource id, but the name is what gets stored.
        if (mStyleInfo.getClockBgResID() == drawableData.mResId) {
            return;
        }

        Log.i(TAG, "onBackgroundSelect: " + drawableData.mName);
        mStyleInfo.setClockBgName(drawableData.mName);

        this.updateStyleInfoForPreview();
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo styleInfo) {
        // Init ColorSelectView
        if (mColorSelectView != null) {
            List<DrawableData> list = AodDrawables.getPureDrawables();
            mColorSelectView.setDrawableData(list);

            int colorItemCurrent = findDrawableById(list, styleInfo.getColorName());
            // An unknown color name gives -1, which is clamped to 0, so the first color is
            // selected.
            mColorSelectView.setItemSelected(Math.max(colorItemCurrent, 0));
            mColorSelectView.smoothScrollToPosition(mColorSelectView.getSelection());
        }

        // Init BackgroundSelectView
        if (mBackgroundSelectView != null) {
            List<DrawableData> rawDrawables = AodDrawables.getDrawableListByCateName(mCateNameSelected);
            List<DrawableData> sublist = AodUtils.getClusterData(rawDrawables, styleInfo.getBgCluster());
            mBackgroundSelectView.setDrawableData(sublist);
            // An empty cluster hides only the title here; the picker itself stays visible.
            if (sublist == null || sublist.size() == 0) {
                mBgSelectTitleTv.setVisibility(View.GONE);
            }

            int bgItemCurrent = findDrawableById(sublist, styleInfo.getClockBgName());
            mBackgroundSelectView.setItemSelected(bgItemCurrent);
            mBackgroundSelectView.smoothScrollToPosition(mBackgroundSelectView.getSelection());
        }
    }

    /**
     * Linear search on mName that returns the first match, or -1 for a null list, no match or a
     * null id.
     */
    private int findDrawableById(List<DrawableData> drawableDataList, String id) {
        if (drawableDataList == null) return -1;

        int size = drawableDataList.size();
        for (int i = 0; i < size; i++) {
            if (drawableDataList.get(i).mName.equals(id)) {
                return i;
            }
        }

        return -1;
    }
}
