/*
 * Builds the clock part of the style picker, with a list of clock layouts, a list of colors and a
 * switch that makes the color follow the time of day. Each control writes its choice into the
 * shared mStyleInfo and then calls updateStyleInfoForPreview. inflateStyleSelectPanelView must run
 * first, because it looks up the views that initStyleInfoSelectedInner, updateTime and the click
 * handlers use. initStyleInfoSelectedInner then fills both lists for the given style info, marks
 * the entries that match it and restores the switch. A clock choice arrives as JSON, which Gson
 * parses into the class of the current style info before its fields are copied across.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miui.aod.R;
import com.miui.aod.category.ClockPanelCategoryInfo;
import com.miui.aod.category.LinearTimeCategoryInfo;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.widget.ClockPanelSelectView;
import com.miui.aod.components.widget.ColorSelectView;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.util.AodUtils;
import com.miui.aod.widget.SlidingButtonWithMainSubTitle;
import com.miui.aod.widget.SunSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClockStyleSelectView extends BaseStyleSelectView {
    private ClockPanelSelectView mClockPanelSelectView;
    private ColorSelectView mColorSelectView;
    private SlidingButtonWithMainSubTitle mChangeColorAlongTimeSb;
    private TextView mColorTitle;
    private ViewGroup mContainerView;
    /**
     * One parser, reused by onClockSelected and compareStyleParameter for every clock item's JSON.
     */
    private final Gson mGson = new Gson();
    private TextView mPanelTitleTv;

    public ClockStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Passes the tick on so the clock previews in the list show the current time;
        // mClockPanelSelectView is only set once the panel has been inflated.
        mClockPanelSelectView.updateTime();
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup container) {
        mLayoutInflater.inflate(R.layout.clock_style_select_panel, container, true);
        // The layout is attached to container, so child 0 is the inflated root only when container
        // held no views before this call.
        mContainerView = (ViewGroup) container.getChildAt(0);
        mClockPanelSelectView = mRootView.findViewById(R.id.clock_panel_select_view);
        mClockPanelSelectView.setOnItemClickListener(this::onClockSelected);
        mColorSelectView = mRootView.findViewById(R.id.color_select_view);
        mColorTitle = mRootView.findViewById(R.id.color_title);
        mColorSelectView.setOnItemClickListener(this::onColorSelect);
        mPanelTitleTv = mRootView.findViewById(R.id.panel_title);
        mChangeColorAlongTimeSb = mRootView.findViewById(R.id.change_color_along_time_sb);
        mChangeColorAlongTimeSb.init(mContext.getResources().getString(R.string.change_color_along_time_summary),
                mContext.getResources().getString(R.string.change_color_along_time),
                new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChangeColorAlongTimeSb.initContentdescription();
                mStyleInfo.setChangeColorAlongTime(isChecked);
                SunSelector.updateSunRiseTime(container.getContext());
                // mStyleInfo already holds the new flag, so the posted work rebuilds the preview
                // and dims or restores the color list after the current message has finished.
                mChangeColorAlongTimeSb.post(() -> {
                    updateStyleInfoForPreview();
                    updateColorSelectorState(isChecked);
                });
            }
        });
        mChangeColorAlongTimeSb.initContentdescription();
    }

    /**
     * A click with the panel already in use returns early, so the preview is not rebuilt and no
     * color is reapplied.
     */
    public void onClockSelected(int index, String name, String json ) {
        if (mStyleInfo instanceof ClockPanelCategoryInfo) {
            ClockPanelCategoryInfo oldInfo = (ClockPanelCategoryInfo) mStyleInfo;
            ClockPanelCategoryInfo newInfo = mGson.fromJson(json, ClockPanelCategoryInfo.class);
            if (TextUtils.equals(oldInfo.getPanel(), newInfo.getPanel())) {
                // The same panel has been selected, do nothing.
                return;
            }
            ((ClockPanelCategoryInfo) mStyleInfo).setPanel(newInfo.getPanel());
        } else if (mStyleInfo instanceof LinearTimeCategoryInfo) {
            LinearTimeCategoryInfo oldInfo = (LinearTimeCategoryInfo) mStyleInfo;
            LinearTimeCategoryInfo newInfo = mGson.fromJson(json, LinearTimeCategoryInfo.class);
            // Both layout flags are copied whenever either one differs. For example, old
            // (vertical=false, left=true) and new (false, false) take the second branch, which
            // copies both values.
            if (oldInfo.isVertical() != newInfo.isVertical()) {
                oldInfo.setVertical(newInfo.isVertical());
                oldInfo.setLeftGravity(newInfo.isLeftGravity());
            } else if (oldInfo.isLeftGravity() != newInfo.isLeftGravity()) {
                oldInfo.setLeftGravity(newInfo.isLeftGravity());
                oldInfo.setVertical(newInfo.isVertical());
            } else {
                // The same panel has been selected, do nothing.
                return;
            }
        } else if (mStyleInfo instanceof SmartCoverStyleInfo){
            // Smart cover styles are copied with no equality check, so every click rebuilds the
            // preview.
            SmartCoverStyleInfo newInfo = mGson.fromJson(json, SmartCoverStyleInfo.class);
            ((SmartCoverStyleInfo) mStyleInfo).setStyle(newInfo.getStyle());
        } else {
            // Any other style info type ignores clock clicks.
            return;
        }
        updateStyleInfoForPreview();

        // Re-marks the stored color without scrolling. If that color is not in the list, index 0
        // is chosen and applied as the default.
        if (mColorSelectView.getData() != null && mColorSelectView.getData().size() > 0) {
            updateColorSelectState(mColorSelectView.getData(), mStyleInfo, false);
        }
    }

    private void updateColorSelectorState(boolean isChecked) {
        if (isChecked) {
            // While the color follows the time, the list is drawn at 40% alpha and stops accepting
            // input.
            mColorSelectView.setAlpha(0.4f);
            mColorSelectView.setEnabled(false);
        } else {
            mColorSelectView.setAlpha(1.0f);
            mColorSelectView.setEnabled(true);
        }
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo styleInfo) {
        if (styleInfo instanceof LinearTimeCategoryInfo || styleInfo instanceof SmartCoverStyleInfo) {
            if (mColorSelectView != null) {
                mColorTitle.setVisibility(View.VISIBLE);
                mColorSelectView.setVisibility(View.VISIBLE);
                // For these two types, aod_pure_color_1 is put ahead of the gradients, so it
                // becomes the index-0 default.
                List<DrawableData> colorList = new ArrayList<>();
                DrawableData defaultColor = AodDrawables.getDrawableDataByName("aod_pure_color_1");
                colorList.add(defaultColor);
                colorList.addAll(AodDrawables.getGradientDrawables());
                mColorSelectView.setDrawableData(colorList);
                styleInfo.setColorName(styleInfo.getColorName());
                updateColorSelectState(colorList, styleInfo);
            }
        } else if (styleInfo instanceof ClockPanelCategoryInfo) {
            if (mColorSelectView != null) {
                mColorTitle.setVisibility(View.VISIBLE);
                mColorSelectView.setVisibility(View.VISIBLE);
                List<DrawableData> colorList = new ArrayList<>();
                // Clock panels list gradients first and pure colors after them, so here the
                // default at index 0 is the first gradient.
                colorList.addAll(AodDrawables.getGradientDrawables());
                colorList.addAll(AodDrawables.getPureDrawables());
                mColorSelectView.setDrawableData(colorList);
                styleInfo.setColorName(styleInfo.getColorName());
                updateColorSelectState(colorList, styleInfo);
            }
        }

        // The preset's style parameters are filtered by the background cluster. Each remaining
        // string is the JSON of one clock item.
        if (mClockPanelSelectView != null && styleInfo.getPresetStyle() != null) {
            String[] styles = styleInfo.getPresetStyle().mStyleParameters;
            if (styles != null) {
                ArrayList<String> cateData = new ArrayList<>(styles.length);
                Collections.addAll(cateData, styles);
                List<String> clockResList = AodUtils.getClusterData(cateData, styleInfo.getBgCluster());
                // With no items, the title and list are hidden and the container's top margin is
                // set to zero, so no gap is left above the colors.
                if (clockResList == null || clockResList.size() == 0) {
                    mPanelTitleTv.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) mContainerView.getLayoutParams();
                    params.topMargin = 0;
                    mClockPanelSelectView.setVisibility(View.GONE);
                } else {
                    mPanelTitleTv.setText(mContext.getString(styleInfo.getPresetStyle().mTitleResId));
                    mClockPanelSelectView.setDate(mCateNameSelected, clockResList);

                    // The matching item is both marked and scrolled into view.
                    int selection = findClockStyleByStyleInfo(clockResList, styleInfo);
                    mClockPanelSelectView.setItemSelected(selection);
                    mClockPanelSelectView.smoothScrollToPosition(selection);
                }
            }
        }
        // Hiding the switch does not change it: its checked state is still loaded from mStyleInfo
        // below.
        if (!styleInfo.supportChangeColorAlongTime()) {
            mRootView.findViewById(R.id.change_color_along_time_sb).setVisibility(View.GONE);
        }
        mChangeColorAlongTimeSb.setChecked(mStyleInfo.isChangeColorAlongTime());
        // After the checked state is applied, the color list's enabled state and mStyleInfo's flag
        // are set from what the switch reports.
        mChangeColorAlongTimeSb.post(() -> {
            updateColorSelectorState(mChangeColorAlongTimeSb.getChecked());
            mStyleInfo.setChangeColorAlongTime(mChangeColorAlongTimeSb.getChecked());
        });
    }

    private void updateColorSelectState(List<DrawableData> colorList, StyleInfo styleInfo) {
        updateColorSelectState(colorList, styleInfo, true);
    }

    /**
     * Scrolling is skipped when this is called from a clock click, so the color list keeps its
     * position.
     */
    private void updateColorSelectState(List<DrawableData> colorList, StyleInfo styleInfo,
                                        boolean needScroll) {
        int selection = findDrawableById(colorList, styleInfo.getColorName());
        mColorSelectView.setItemSelected(selection);
        if (needScroll) {
            mColorSelectView.smoothScrollToPosition(mColorSelectView.getSelection());
        }
        // No match also yields 0, so the first color is applied as the default.
        if (selection == 0) {
            // onColorSelect changes nothing when entry 0 already holds the stored name, so this
            // only takes effect for a real mismatch.
            onColorSelect(0, colorList.get(0));
        }
    }

    private void onColorSelect(int index, DrawableData select) {
        // Nothing happens when the clicked name is empty or equals the stored color, so the
        // preview is not rebuilt needlessly.
        String oldColor = mStyleInfo.getColorName();
        if (!TextUtils.isEmpty(select.mName) && !select.mName.equals(oldColor)) {
            mStyleInfo.setColorName(select.mName);
            if (mStyleInfo instanceof ClockPanelCategoryInfo) {
                ((ClockPanelCategoryInfo)mStyleInfo).setSecondaryColor(
                        AodDrawables.sSecondaryDrawableList.get(index).mName);
            }
            updateStyleInfoForPreview();
        }
    }

    private int findClockStyleByStyleInfo(List<String> clockResList, StyleInfo styleInfo) {
        if (clockResList == null) {
            return 0;
        }
        // The loop has no break, so the last match wins. For example, matches at 1 and 3 give 3,
        // and no match gives 0.
        int selection = 0;
        int count = clockResList.size();
        for (int i = 0; i < count; i++) {
            if (compareStyleParameter(clockResList.get(i), styleInfo)) {
                selection = i;
            }
        }
        return selection;
    }

    private boolean compareStyleParameter(String json, StyleInfo styleInfo) {
        // Parses the item into the runtime class of styleInfo so that the preset comparison is
        // made between objects of the same type.
        StyleInfo clockStyle = mGson.fromJson(json, styleInfo.getClass());
        return clockStyle.compareToForPresetStyle(styleInfo);
    }

    private int findDrawableById(List<DrawableData> list, String id) {
        if (list == null) {
            return 0;
        }
        // An old-style color name is first mapped to its current name. If the mapping is empty,
        // the original id is kept.
        String newName = AodDrawables.translateColorNameFromOldVersion(id);
        if (!TextUtils.isEmpty(newName)) {
            id = newName;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            DrawableData iData = list.get(i);
            if (iData.mName.equals(id)) {
                return i;
            }
        }
        // Both a null list and a missing name return 0, which updateColorSelectState treats as the
        // default color.
        return 0;
    }
}
