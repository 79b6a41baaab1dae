/*
 * Shows four on/off switches (notification, battery, date, lunar) for the big_time display style
 * and keeps them in step with that style's stored settings. initView reads the stored JSON through
 * Utils, parses it with Gson into a BigTimeCategoryInfo and seeds each switch. Every later toggle,
 * whether it comes from the switch or from its row, goes through setStyleInfo, which writes all
 * four states back as JSON and marks big_time as the style in use. Each toggle also logs an
 * analytics event and rebuilds the rows' spoken descriptions. initBg runs after layout on each
 * resume and configuration change; it clears the backgrounds of the views above the root and makes
 * taps there close the screen.
 */
package com.miui.aod.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.common.StyleInfo;

import miuix.appcompat.app.AppCompatActivity;
import miuix.slidingwidget.widget.SlidingButton;

public class AodWidgetComponentActivity extends AppCompatActivity {
    /**
     * Each of the four settings has a row container, a title whose text feeds the row's
     * description, and a switch.
     */
    private View mAodWidgetNotificationContainer;
    private TextView mAodWidgetNotificationTitle;
    private View mAodWidgetBatteryContainer;
    private TextView mAodWidgetBatteryTitle;
    private View mAodWidgetDateContainer;
    private TextView mAodWidgetDateTitle;
    private View mAodWidgetLunaContainer;
    private TextView mAodWidgetLunaTitle;

    private SlidingButton mBtnNotification;
    private SlidingButton mBtnBattery;
    private SlidingButton mBtnDate;
    private SlidingButton mBtnLuna;
    /**
     * Starting point for the parent walk in initBg; it is null until onCreate has set the content
     * view, which initBg checks for.
     */
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden only if one exists, because getAppCompatActionBar may return
        // null.
        if (getAppCompatActionBar() != null) {
            getAppCompatActionBar().hide();
        }

        setContentView(R.layout.aod_widget_component_layout);
        mRootView = findViewById(R.id.root_view);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Backgrounds are cleared again on each resume and, below, on each configuration change,
        // not just once after creation.
        initBg();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initBg();
    }

    private void initView() {
        findViewById(R.id.iv_cancel).setOnClickListener(view -> finish());

        mAodWidgetNotificationContainer = findViewById(R.id.aod_widget_notification_container);
        mAodWidgetBatteryContainer = findViewById(R.id.aod_widget_battery_container);
        mAodWidgetDateContainer = findViewById(R.id.aod_widget_date_container);
        mAodWidgetLunaContainer = findViewById(R.id.aod_widget_luna_container);

        mAodWidgetNotificationTitle = findViewById(R.id.aod_widget_notification_title);
        mAodWidgetBatteryTitle = findViewById(R.id.aod_widget_battery_title);
        mAodWidgetDateTitle = findViewById(R.id.aod_widget_date_title);
        mAodWidgetLunaTitle = findViewById(R.id.aod_widget_luna_title);

        mBtnNotification = findViewById(R.id.btn_notification);
        mBtnBattery = findViewById(R.id.btn_battery);
        mBtnDate = findViewById(R.id.btn_date);
        mBtnLuna = findViewById(R.id.btn_luna);

        // The switches are hidden from accessibility services, so focus lands on the row
        // container, whose description carries both the title and the state.
        mBtnNotification.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnBattery.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnDate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnLuna.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Reads the stored big_time settings as JSON; Gson returns null for null or empty input,
        // and the branch below then turns every switch off.
        String info = Utils.getAodUsingCategoryParam(this, "big_time");
        BigTimeCategoryInfo categoryInfo = new Gson().fromJson(info, BigTimeCategoryInfo.class);

        // These setChecked calls run before any listener is attached, so restoring the saved state
        // neither writes it back nor sends analytics. When parsing gives null, the lunar row keeps
        // the visibility its layout gives it.
        if (categoryInfo == null) {
            mBtnNotification.setChecked(false);
            mBtnBattery.setChecked(false);
            mBtnDate.setChecked(false);
            mBtnLuna.setChecked(false);
        } else {
            mBtnNotification.setChecked(categoryInfo.isNotificationSwitchOn());
            mBtnBattery.setChecked(categoryInfo.isBatterySwitchOn());
            mBtnDate.setChecked(categoryInfo.isDateAndTimeSwitchOn());
            mBtnLuna.setChecked(categoryInfo.isLunarSwitchOn(this));
            // The lunar row is shown only when the style reports lunar time as supported for this
            // context.
            mAodWidgetLunaContainer.setVisibility(categoryInfo.supportLunarTime(this) ? View.VISIBLE : View.GONE);
        }

        // Tapping anywhere on a row flips its switch; setChecked then fires that switch's
        // checked-change listener, so row taps and direct switch use are saved the same way.
        mAodWidgetNotificationContainer.setOnClickListener(view -> mBtnNotification.setChecked(!mBtnNotification.isChecked()));
        mAodWidgetBatteryContainer.setOnClickListener(view -> mBtnBattery.setChecked(!mBtnBattery.isChecked()));
        mAodWidgetDateContainer.setOnClickListener(view -> mBtnDate.setChecked(!mBtnDate.isChecked()));
        mAodWidgetLunaContainer.setOnClickListener(view -> mBtnLuna.setChecked(!mBtnLuna.isChecked()));

        // Each listener saves all four current switch states, not just this one, logs this
        // switch's new state under its own key, and rebuilds every row's description. With a null
        // categoryInfo, setStyleInfo returns at once, so the change shows on screen only.
        mBtnNotification.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            setStyleInfo(categoryInfo);
            AnalyticManager.getInstance(this).trackPadAodModeStateSwitch("aod_notification_status", isChecked);
            updateContentDescription(this);
        }));
        mBtnBattery.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            setStyleInfo(categoryInfo);
            AnalyticManager.getInstance(this).trackPadAodModeStateSwitch("aod_energy_status", isChecked);
            updateContentDescription(this);
        }));
        mBtnDate.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            setStyleInfo(categoryInfo);
            AnalyticManager.getInstance(this).trackPadAodModeStateSwitch("aod_date_status", isChecked);
            updateContentDescription(this);
        }));
        mBtnLuna.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            setStyleInfo(categoryInfo);
            AnalyticManager.getInstance(this).trackPadAodModeStateSwitch("lunar_calendar_status", isChecked);
            updateContentDescription(this);
        }));
        // Sets the initial descriptions, since no listener has fired yet.
        updateContentDescription(this);
    }

    /**
     * Copies the four switch states into the parsed info object, which all four listeners share
     * and which therefore holds the latest values. It then names big_time as the category in use
     * before storing the JSON under it. The cast needs a BigTimeCategoryInfo, which is what
     * initView passes.
     */
    private void setStyleInfo(StyleInfo currentInfo) {
        if (currentInfo == null) {
            return;
        }
        BigTimeCategoryInfo categoryInfo = (BigTimeCategoryInfo) currentInfo;
        categoryInfo.switchOnNotificationIcon(mBtnNotification.isChecked());
        categoryInfo.switchOnBatteryIcon(mBtnBattery.isChecked());
        categoryInfo.switchOnDateAndTime(mBtnDate.isChecked());
        categoryInfo.setLunarSwitchOn(mBtnLuna.isChecked());

        Gson gson = new Gson();
        String json = gson.toJson(categoryInfo);
        Utils.setAodUsingCategoryName(this, "big_time");
        Utils.setAodUsingCategory(this, "big_time", json);
    }

    /**
     * Each description is the row's title text, a comma, then the switch_on or switch_off string;
     * a row titled Battery with its switch off gives "Battery," followed by the switch_off text.
     * The notification switch receives the same text as its row.
     */
    private void updateContentDescription(Context context) {
        String descOn = context.getResources().getString(R.string.switch_on);
        String descOff = context.getResources().getString(R.string.switch_off);
        String descNotification = mBtnNotification.isChecked() ? descOn : descOff;
        mAodWidgetNotificationContainer.setContentDescription(mAodWidgetNotificationTitle.getText() + "," + descNotification);
        mBtnNotification.setContentDescription(mAodWidgetNotificationTitle.getText() + "," + descNotification);

        String descBattery = mBtnBattery.isChecked() ? descOn : descOff;
        mAodWidgetBatteryContainer.setContentDescription(mAodWidgetBatteryTitle.getText().toString() + "," + descBattery);

        String descDate = mBtnDate.isChecked() ? descOn : descOff;
        mAodWidgetDateContainer.setContentDescription(mAodWidgetDateTitle.getText() + "," + descDate);

        String descLuna = mBtnLuna.isChecked() ? descOn : descOff;
        mAodWidgetLunaContainer.setContentDescription(mAodWidgetLunaTitle.getText().toString() + "," + descLuna);
    }

    /**
     * Posted so it runs after the pending layout pass, once the root is attached and its parent
     * chain exists. It walks up three levels from root_view and clears each ancestor's background.
     * Taps that reach the nearest ancestor close the screen, and in desktop mode that ancestor's
     * cleared background is then overwritten with a fixed color.
     */
    private void initBg() {
        if (mRootView != null) {
            mRootView.post(() -> {
                View rootView = getParent(mRootView);
                View activityContainer = getParent(rootView);
                View frameLayout = getParent(activityContainer);

                setTransparent(rootView);
                setTransparent(activityContainer);
                setTransparent(frameLayout);

                if (rootView != null) {
                    rootView.setOnClickListener(v -> finish());
                    if (Utils.isMiuiDeskTopMode(this)) {
                        rootView.setBackgroundColor(Color.parseColor("#B3000000"));
                    }
                }
            });
        }
    }

    /**
     * Null-tolerant step up the hierarchy: one missing level makes every later step and every
     * setTransparent call a no-op.
     */
    private View getParent(View view) {
        if (view != null) {
            return (View) view.getParent();
        }
        return null;
    }

    private void setTransparent(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
