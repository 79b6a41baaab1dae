/*
 * Shows every AOD style category as a two-column grid of small live clock previews, highlights the
 * category in use and opens a selection screen for a tapped one. Each grid cell builds its own
 * small controller, and the current 12/24-hour format is shared with the cells through
 * m24HourFormat. A handler tick refreshes the time once a minute, its first run aligned just past
 * the next minute boundary. The in-use name is cached in mSelectCateName; an OK result from the
 * selection screen clears it so onResume re-reads it after a short delay and redraws the
 * highlight.
 */
package com.miui.aod.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.resource.DrawableCache;

import java.util.TimeZone;

import miuix.appcompat.app.AppCompatActivity;
import miuix.pickerwidget.date.Calendar;

public class AODStyleCategoryActivity extends AppCompatActivity {
    private LayoutInflater mInflater;
    private AODStyleController mAodStyleController;

    private Handler mHandler;
    private Runnable mUpdateRunnable;
    private ImageAdapter mImageAdapter;

    /**
     * Set by update and read by the minute tick and by every getView call.
     */
    private boolean  m24HourFormat;
    /**
     * An empty value means the in-use category is unknown, so no cell is highlighted and onResume
     * schedules a re-read.
     */
    private String mSelectCateName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AodStyleCategoriesActivity.updateActivityTitle(this);

        mInflater = getLayoutInflater();
        mAodStyleController = new AODStyleController(CategoryConstants.LARGE);
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = new Calendar(timeZone);
        // miuix Calendar fields: 21 is the second, 22 the millisecond
        int seconds = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        Window window = getWindow();
        // Translucent bars are cleared and bar backgrounds enabled so the colours set below take
        // effect while content is laid out under the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.BLACK);

        WindowManager.LayoutParams wp = window.getAttributes();
        //noinspection deprecation
        wp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(wp);
        setContentView(R.layout.aod_style_list);
        findViewById(R.id.back_btn).setOnClickListener(view -> finish());
        mSelectCateName = Utils.getAodUsingCategoryName(getBaseContext());
        GridView gridView = findViewById(R.id.aod_style_list);
        gridView.setNumColumns(2);
        int aodDrawableItemWidth = getResources().getDimensionPixelSize(R.dimen.item_drawable_width);
        int spacing = gridView.getVerticalSpacing();
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        // Two item widths plus one spacing gap; with items of 300 px and a spacing of 20 px the
        // grid is 620 px wide.
        layoutParams.width = spacing + 2 * aodDrawableItemWidth;
        gridView.setLayoutParams(layoutParams);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The StyleInfo comes from the view tag set in getView, since getItem returns null.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> startAODStyleCategoryActivity((StyleInfo) view.getTag()));

        mImageAdapter = new ImageAdapter();
        gridView.setAdapter(mImageAdapter);
        // update does not use mHandler, so it is safe to call before the handler is created below.
        update();
        mHandler = new Handler();
        mUpdateRunnable = () -> {
            mAodStyleController.handleUpdateTime(m24HourFormat);
            mImageAdapter.notifyDataSetChanged();
            // Reposts itself every minute until onDestroy removes it.
            mHandler.postDelayed(mUpdateRunnable, DateUtils.MINUTE_IN_MILLIS);
        };
        // Waits until one second past the next minute; at 12:00:15.400 the delay is (1000 - 400) +
        // 45 * 1000 = 45600 ms, firing at 12:01:01.000.
        mHandler.postDelayed(mUpdateRunnable, (1000 - millis + (60 - seconds) * 1000));
    }

    private final Runnable mUpdateAodSelectionTask = this::updateAODStyleSelected;


    @Override
    public void onResume() {
        super.onResume();
        // update also re-reads the 24-hour setting, which may have changed while another screen
        // was shown.
        update();
        // Delay update the select indicator of grid adapter
        if (TextUtils.isEmpty(mSelectCateName)) {
            // The name is empty only when onActivityResult cleared it or none was in use, so only
            // then is it re-read after 300 ms.
            mHandler.postDelayed(mUpdateAodSelectionTask, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending re-reads are dropped so none runs while the activity is paused.
        mHandler.removeCallbacks(mUpdateAodSelectionTask);
    }

    private void update() {
        m24HourFormat = DateFormat.is24HourFormat(this);
        mAodStyleController.handleUpdateTime(m24HourFormat);
        mImageAdapter.notifyDataSetChanged();
    }

    private void updateAODStyleSelected() {
        String selecation = Utils.getAodUsingCategoryName(getBaseContext());
        // Redraws only when the cache is empty or differs; if the new value is also empty, the
        // next onResume schedules another re-read.
        if (TextUtils.isEmpty(mSelectCateName) || !mSelectCateName.equals(selecation)) {
            mImageAdapter.notifyDataSetChanged();
            mSelectCateName = selecation;
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CategoryFactory.getAodCategoryCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemLayout = convertView;
            if (convertView == null) {
                itemLayout = mInflater.inflate(R.layout.aod_style_category_layout, parent, false);
            }
            // A new small controller is built for every call, so a recycled view is refilled with
            // this position's style and the current time format.
            AODStyleController animController = new AODStyleController(CategoryConstants.SMALL);
            String category = CategoryFactory.getAodCategoryName(position);
            StyleInfo styleInfo = AODStyleController.getStyleInfo(itemLayout.getContext(), category);
            animController.inflateView(itemLayout, styleInfo);
            animController.handleUpdateTime(m24HourFormat);
            int foregroundId;
            // Only the cell whose category equals the cached in-use name gets the white frame; all
            // others get the transparent one.
            if (!TextUtils.isEmpty(mSelectCateName) && mSelectCateName.equals(category)) {
                foregroundId = R.drawable.aod_grid_drawable_white;
            } else {
                foregroundId = R.drawable.aod_grid_drawable_transparent;
            }
            itemLayout.setForeground(DrawableCache.getInstance(getApplicationContext()).getDrawable(foregroundId));
            // The tag carries the StyleInfo to the item click listener.
            itemLayout.setTag(styleInfo);
            return itemLayout;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the minute tick needs removing here, as onPause already removed the selection task.
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    private void startAODStyleCategoryActivity(StyleInfo styleInfo) {
        Gson gson = new Gson();
        Intent intent = new Intent(this, AodStyleSelectActivity.class);
        intent.putExtra("category", styleInfo.getName());
        // The whole StyleInfo travels as a JSON string under "param", next to its name under
        // "category".
        intent.putExtra("param", gson.toJson(styleInfo));
        startActivityForResult(intent, 0x1212);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1212 is the request code used in startAODStyleCategoryActivity.
        if (requestCode == 0x1212 && resultCode == RESULT_OK) {
            // onActivityResult runs before onResume, so clearing the name here makes onResume
            // schedule the delayed re-read.
            mSelectCateName = "";
        }
    }
}
