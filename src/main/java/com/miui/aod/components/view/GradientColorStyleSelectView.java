/*
 * Builds the gradient color panel of the style editor, with a color strip that holds one pure
 * color followed by the gradient drawables, and a switch for changing color along with time.
 * initStyleInfoSelectedInner takes the shared StyleInfo, fills the strip and selects the saved
 * color. Picks and switch toggles then write into that StyleInfo and refresh the preview. While
 * the switch is on, the strip is dimmed and disabled.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.widget.ColorSelectView;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.widget.SunSelector;

import java.util.ArrayList;
import java.util.List;

import miuix.slidingwidget.widget.SlidingButton;

public class GradientColorStyleSelectView extends BaseStyleSelectView {

    private StyleInfo mStyleInfo;
    private ColorSelectView mColorSelectView;
    private SlidingButton mChangeColorAlongTimeSb;

    public GradientColorStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void inflateStyleSelectPanelView(final ViewGroup parent) {
        mLayoutInflater.inflate(R.layout.gradient_color_style_select_view, parent, true);
        ((TextView)mRootView.findViewById(R.id.text_color_styles)).setText(R.string.color_style_gradient);
        mColorSelectView = mRootView.findViewById(R.id.color_text_select_view);
        mColorSelectView.setOnItemClickListener(this::onColorSelect);
        mChangeColorAlongTimeSb = mRootView.findViewById(R.id.change_color_along_time_sb);
        // The flag is stored before the sunrise time is refreshed and the preview rebuilt, and
        // only then is the strip locked or unlocked.
        mChangeColorAlongTimeSb.setOnPerformCheckedChangeListener((buttonView, isChecked) -> {
            mStyleInfo.setChangeColorAlongTime(isChecked);
            SunSelector.updateSunRiseTime(parent.getContext());
            updateStyleInfoForPreview();
            updateColorSelectorState(isChecked);
        });
    }

    private void onColorSelect(int pos, DrawableData data) {
        String curColor = mStyleInfo.getColorName();
        // Empty names and re-picking the current color return early, so the StyleInfo and preview
        // are left untouched.
        if (TextUtils.isEmpty(data.mName) || data.mName.equals(curColor)) {
            return;
        }
        mStyleInfo.setColorName(data.mName);
        updateStyleInfoForPreview();
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo styleInfo) {
        mStyleInfo = styleInfo;
        if (mColorSelectView != null) {
            List<DrawableData> data = new ArrayList<>();
            data.add(AodDrawables.getDrawableDataByName("aod_pure_color_1"));
            data.addAll(AodDrawables.getGradientDrawables());
            mColorSelectView.setDrawableData(data);
            // A saved name that is unknown or absent falls back to index 0, the pure-color entry.
            int selectIndex = findDrawableById(data, mStyleInfo.getColorName());
            mColorSelectView.setItemSelected(selectIndex);
            mColorSelectView.smoothScrollToPosition(mColorSelectView.getSelection());
            // Index 0 goes through onColorSelect so that a fallback gets written into the
            // StyleInfo; if the saved name already equals that entry, nothing changes.
            if (selectIndex == 0) {
                onColorSelect(0, data.get(0));
            }
        }
        mChangeColorAlongTimeSb.setChecked(mStyleInfo.isChangeColorAlongTime());
        updateColorSelectorState(mStyleInfo.isChangeColorAlongTime());
    }

    /**
     * When color-along-time is on, enabled is true and the strip is locked at 40% opacity.
     */
    private void updateColorSelectorState(boolean enabled) {
        if (enabled) {
            mColorSelectView.setAlpha(0.4f);
            mColorSelectView.setEnabled(false);
        } else {
            mColorSelectView.setAlpha(1);
            mColorSelectView.setEnabled(true);
        }
    }

    private int findDrawableById(List<DrawableData> drawableData, String colorId) {
        if (drawableData == null) {
            return 0;
        }
        // Old-style names are mapped to current ones; an empty result keeps the given id.
        final String updateColorId = AodDrawables.translateColorNameFromOldVersion(colorId);
        if (!TextUtils.isEmpty(updateColorId)) {
            colorId = updateColorId;
        }
        int size = drawableData.size();
        for (int pos = 0; pos < size; ++pos) {
            if (drawableData.get(pos).mName.equals(colorId)) {
                return pos;
            }
        }
        return 0;
    }
}
