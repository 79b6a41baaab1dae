/*
 * A dialog of four switches (notification, battery, date and lunar) that loads the saved
 * "big_time" category settings from JSON, shows them, and saves them again whenever a switch
 * changes. The constructor inflates the layout and wires every view. Tapping a row's container
 * flips its switch. Each switch change copies all four switch states into one shared settings
 * object, stores it as JSON, logs an analytics event and refreshes the accessibility descriptions.
 * Because that single parsed object is reused by every listener, each save carries the current
 * value of all four switches.
 */
package com.miui.aod.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.common.StyleInfo;

import miuix.slidingwidget.widget.SlidingButton;

public class AodWidgetDialog extends AlertDialog {
    private SlidingButton mBtnBattery;
    private SlidingButton mBtnDate;
    private SlidingButton mBtnLuna;
    private SlidingButton mBtnNotification;
    /**
     * Each container is the row that screen readers announce and that toggles its switch when
     * tapped; each title supplies the row's spoken label.
     */
    private View aod_widget_battery_container;
    private TextView aod_widget_battery_title;
    private View aod_widget_date_container;
    private TextView aod_widget_date_title;
    private View aod_widget_luna_container;
    private TextView aod_widget_luna_title;
    private View aod_widget_notification_container;
    private TextView aod_widget_notification_title;

    public AodWidgetDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // This runs from the constructor, before the dialog is created or shown, so the window
        // feature can still be requested here.
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // A window feature must be requested before content is installed, so this comes ahead
            // of setView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.aod_widget_layout, null);
        setView(view);
        initView(view);
    }

    private void initView(final View view) {
        view.findViewById(R.id.aod_widget_cancel).setOnClickListener(v -> dismiss());
        ((ImageView) view.findViewById(R.id.aod_widget_back)).setOnClickListener(v -> dismiss());
        aod_widget_notification_container = view.findViewById(R.id.aod_widget_notification_container);
        aod_widget_battery_container = view.findViewById(R.id.aod_widget_battery_container);
        aod_widget_date_container = view.findViewById(R.id.aod_widget_date_container);
        aod_widget_luna_container = view.findViewById(R.id.aod_widget_luna_container);
        aod_widget_notification_title = view.findViewById(R.id.aod_widget_notification_title);
        aod_widget_battery_title = view.findViewById(R.id.aod_widget_battery_title);
        aod_widget_date_title = view.findViewById(R.id.aod_widget_date_title);
        aod_widget_luna_title = view.findViewById(R.id.aod_widget_luna_title);
        mBtnNotification = view.findViewById(R.id.btn_notification);
        mBtnBattery = view.findViewById(R.id.btn_battery);
        mBtnDate = view.findViewById(R.id.btn_date);
        mBtnLuna = view.findViewById(R.id.btn_luna);
        // The switches are announced through their containers instead
        mBtnNotification.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnBattery.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnDate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnLuna.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        final String json = Utils.getAodUsingCategoryParam(getContext(), "big_time");
        Gson gson = new Gson();
        // Gson returns null when the stored string is null, which is the case handled just below.
        final BigTimeCategoryInfo bigTimeCategoryInfo = gson.fromJson(json, BigTimeCategoryInfo.class);
        // With no saved settings, every switch starts off and the lunar row keeps its layout
        // visibility. Later toggles then update only the display and analytics, because
        // setStyleInfo ignores a null object.
        if (bigTimeCategoryInfo == null) {
            mBtnNotification.setChecked(false);
            mBtnBattery.setChecked(false);
            mBtnDate.setChecked(false);
            mBtnLuna.setChecked(false);
        } else {
            mBtnNotification.setChecked(bigTimeCategoryInfo.isNotificationSwitchOn());
            mBtnBattery.setChecked(bigTimeCategoryInfo.isBatterySwitchOn());
            mBtnDate.setChecked(bigTimeCategoryInfo.isDateAndTimeSwitchOn());
            mBtnLuna.setChecked(bigTimeCategoryInfo.isLunarSwitchOn(getContext()));
            // The lunar row appears only when the settings report lunar time as supported;
            // otherwise it is GONE.
            aod_widget_luna_container.setVisibility(bigTimeCategoryInfo.supportLunarTime(getContext()) ? View.VISIBLE : View.GONE);
        }
        // setChecked fires the switch's change listener, so tapping a row and tapping its switch
        // go through the same save path.
        aod_widget_notification_container.setOnClickListener(v -> mBtnNotification.setChecked(!mBtnNotification.isChecked()));
        aod_widget_battery_container.setOnClickListener(v -> mBtnBattery.setChecked(!mBtnBattery.isChecked()));
        aod_widget_date_container.setOnClickListener(v -> mBtnDate.setChecked(!mBtnDate.isChecked()));
        aod_widget_luna_container.setOnClickListener(v -> mBtnLuna.setChecked(!mBtnLuna.isChecked()));
        // The listeners are attached only after the initial setChecked calls, so loading the saved
        // state neither writes it back nor logs analytics events.
        mBtnNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setStyleInfo(bigTimeCategoryInfo);
            AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch("aod_notification_status", isChecked);
            updateContentDescription(view, getContext());
        });
        mBtnBattery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setStyleInfo(bigTimeCategoryInfo);
            AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch("aod_energy_status", isChecked);
            updateContentDescription(view, getContext());
        });
        mBtnDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setStyleInfo(bigTimeCategoryInfo);
            AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch("aod_date_status", isChecked);
            updateContentDescription(view, getContext());
        });
        mBtnLuna.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setStyleInfo(bigTimeCategoryInfo);
            AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch("lunar_calendar_status", isChecked);
            updateContentDescription(view, getContext());
        });
        // This first call sets the descriptions for the loaded state before any switch has
        // changed.
        updateContentDescription(view, getContext());
    }

    /**
     * The argument is cast to BigTimeCategoryInfo, so only that type may be passed in. All four
     * switch states are written every time, not just the one that changed.
     */
    private void setStyleInfo(StyleInfo styleInfo) {
        if (styleInfo != null) {
            BigTimeCategoryInfo bigTimeCategoryInfo = (BigTimeCategoryInfo) styleInfo;
            bigTimeCategoryInfo.switchOnNotificationIcon(mBtnNotification.isChecked());
            bigTimeCategoryInfo.switchOnBatteryIcon(mBtnBattery.isChecked());
            bigTimeCategoryInfo.switchOnDateAndTime(mBtnDate.isChecked());
            bigTimeCategoryInfo.setLunarSwitchOn(mBtnLuna.isChecked());
            final Gson gson = new Gson();
            final String detailJson = gson.toJson(bigTimeCategoryInfo);
            // The category name is recorded as in use first, and then its detail JSON is stored
            // under the same "big_time" key.
            Utils.setAodUsingCategoryName(getContext(), "big_time");
            Utils.setAodUsingCategory(getContext(), "big_time", detailJson);
        }
    }

    /**
     * Each description is the row title, a comma, and the localized on or off string; for example,
     * a checked battery switch gives the battery title followed by ",", then the on string. Only
     * the notification switch also gets its own description, even though all four switches are
     * hidden from accessibility.
     */
    private void updateContentDescription(final View view, Context context) {
        final String switchOnState = context.getResources().getString(R.string.aod_switch_on_state);
        final String switchOffState = context.getResources().getString(R.string.aod_switch_off_state);
        String notificationState = mBtnNotification.isChecked() ? switchOnState : switchOffState;
        aod_widget_notification_container.setContentDescription(aod_widget_notification_title.getText() + "," + notificationState);
        mBtnNotification.setContentDescription(aod_widget_notification_title.getText() + "," + notificationState);
        String batteryState = mBtnBattery.isChecked() ? switchOnState : switchOffState;
        aod_widget_battery_container.setContentDescription(aod_widget_battery_title.getText().toString() + "," + batteryState);
        String dateState = mBtnDate.isChecked() ? switchOnState : switchOffState;
        aod_widget_date_container.setContentDescription(aod_widget_date_title.getText() + "," + dateState);
        String lunaState = mBtnLuna.isChecked() ? switchOnState : switchOffState;
        aod_widget_luna_container.setContentDescription(aod_widget_luna_title.getText().toString() + "," + lunaState);
    }
}
