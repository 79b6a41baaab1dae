/*
 * Pad settings panel for the always-on display: once inflated, it binds its rows, loads each
 * switch from Utils, and wires listeners that write changes back through Utils and report them to
 * AnalyticManager. The main switch gates the other rows through changeSettingState, and switch
 * changes refresh the spoken descriptions through updateContentDescription. In power save mode the
 * main switch and the battery-save switch are kept opposite to each other. Turning the main switch
 * on while inverted colors are active is refused with a dialog that links to accessibility
 * settings.
 */
package com.miui.aod.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.common.BaseActivity;

import miuix.appcompat.app.AlertDialog;
import miuix.slidingwidget.widget.SlidingButton;

public class PadSettingsView extends ConstraintLayout {

    private View mShowSwitcherContainer;
    SlidingButton mShowSwitcher;
    private TextView mShowSwitcherTitle;
    private TextView mShowSwitcherTitleSummary;
    private TextView mShowSwitcherBatterySaveTitle;
    private TextView mBatterSaveSwitcherTitleSummary;
    private TextView mShowModeTitle;
    SlidingButton mShowModeSwitcher;
    private View mShowModeContainer;
    private View mShowBatterySwitcherContainer;
    SlidingButton mBatteryShowSwitcher;
    private View mAodWidgetContainer;
    private TextView mAodWidgetTitle;
    private View mAodDesContainer;
    private TextView mAodDesTitle;
    private TextView mAodDes;

    public PadSettingsView(Context context) {
        this(context, null);
    }

    public PadSettingsView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PadSettingsView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Runs once the XML children exist, so findViewById can resolve them. setListener must come
     * before the last two calls because it also loads each switch's stored checked state, which
     * changeSettingState and updateContentDescription then read.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mShowSwitcherContainer = findViewById(R.id.switcher_show_setting);
        mShowModeContainer = findViewById(R.id.show_mode_setting);
        mShowBatterySwitcherContainer = findViewById(R.id.battery_show_setting);
        mAodWidgetContainer = findViewById(R.id.widget_setting);

        mShowSwitcherTitle = findViewById(R.id.switcher_main_title);
        mShowSwitcherTitleSummary = findViewById(R.id.switcher_sub_title);
        mBatterSaveSwitcherTitleSummary = findViewById(R.id.battery_save_show_sub_title);

        mShowSwitcher = findViewById(R.id.switcher_show);
        mShowModeSwitcher = findViewById(R.id.aod_show_mode_switcher);

        mShowModeTitle = findViewById(R.id.aod_show_mode_title);
        mShowSwitcherBatterySaveTitle = findViewById(R.id.battery_save_show_main_title);
        mAodWidgetTitle = findViewById(R.id.aod_widget_title);
        mBatteryShowSwitcher = findViewById(R.id.battery_show_switcher);
        mAodWidgetContainer = findViewById(R.id.widget_setting);
        mAodDesContainer = findViewById(R.id.aod_show_des);
        mAodDesTitle = findViewById(R.id.aod_show_des_title);
        mAodDes = findViewById(R.id.aod_show_des_subtitle);

        // A null result keeps the layout's own title. Otherwise the stored name is shown, and
        // because this runs before updateContentDescription, the spoken description uses it too.
        String status = Utils.getStringFromSettings("aod_settings_category_name");
        if (status != null) {
            mShowSwitcherTitle.setText(status);
        }

        setListener();
        changeSettingState();
        updateContentDescription();
    }

    /**
     * Tapping a row container toggles its switch, which fires that switch's listener just as a
     * direct tap would. Each initial checked state is set before its listener is attached, so
     * loading stored values neither writes them back nor sends analytics.
     */
    private void setListener() {
        mShowSwitcherContainer.setOnClickListener((v) -> {
            mShowSwitcher.setChecked(!mShowSwitcher.isChecked());
        });
        mShowModeContainer.setOnClickListener((v) -> {
            mShowModeSwitcher.setChecked(!mShowModeSwitcher.isChecked());
        });
        mShowBatterySwitcherContainer.setOnClickListener((v) -> {
            mBatteryShowSwitcher.setChecked(!mBatteryShowSwitcher.isChecked());
        });
        mShowSwitcher.setChecked(Utils.isAodEnable(getContext()));
        mShowSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Enabling is refused while inverted colors are on. The setChecked(false) below fires
            // this listener again with false, which stores AOD as disabled and refreshes the rows;
            // this outer call then only shows the dialog and returns.
            if (isChecked && Utils.isInvertColorsEnable(getContext())) {
                // inverted colors are on: reset state and offer the accessibility settings
                mShowSwitcher.setChecked(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.aod_inverted_dialog_message);
                builder.setNegativeButton(R.string.dialog_cancel, null);
                builder.setPositiveButton(R.string.miuix_appcompat_settings,
                        (dialog, which) -> {
                            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                            intent.putExtra("extra_tab_position", 1);
                            getContext().startActivity(intent);
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
            // In power save mode the battery-save switch takes the opposite value. Its listener
            // then sets this switch to the value it already holds, which changes nothing, so the
            // chain stops. For example, turning this on sets the battery switch off, which stores
            // false for the power-save disable permission.
            if (Utils.isPowerSaveMode(getContext())) {
                // check automatically switch state while power save mode
                mBatteryShowSwitcher.setChecked(!isChecked);
            }
            // AOD must be stored before changeSettingState runs, because that method reads the
            // stored value rather than this switch.
            Utils.setAodEnable(getContext(), isChecked);
            changeSettingState();
            updateContentDescription();
            AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch("aod_on_status",
                    isChecked);
        });
        // set aod state by user
        mShowSwitcher.setOnPerformCheckedChangeListener((buttonView, isChecked) -> {
            // Turning on marks the mode as user set only when inverted colors are off, since the
            // change listener reverts that case. Turning off always clears the mark.
            if (isChecked) {
                if (!Utils.isInvertColorsEnable(getContext())) {
                    Utils.setAodModeUserSet(getContext(), true);
                }
            } else {
                Utils.setAodModeUserSet(getContext(), false);
            }
        });

        // Only a stored style of 2 loads as checked, and unchecking writes 3, so this switch only
        // ever writes those two values.
        mShowModeSwitcher.setChecked(Utils.getShowStyle(getContext()) == 2);
        mShowModeSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Utils.setShowStyle(getContext(), 2);
            } else {
                Utils.setShowStyle(getContext(), 3);
            }
            updateContentDescription();
            AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch(
                    "charging_aod_off", isChecked);
        });

        mBatteryShowSwitcher.setChecked(Utils.disableAodInPowerSaveModePermitted(getContext()));
        mBatteryShowSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In power save mode the main switch takes the opposite value. Its listener then
                // sets this switch to the value it already has, which ends the chain.
                if (Utils.isPowerSaveMode(getContext())) {
                    // check automatically switch state while power save mode
                    mShowSwitcher.setChecked(!isChecked);
                }
                Utils.setDisableAodInPowerSaveModePermitted(getContext(), isChecked);
                updateContentDescription();
                AnalyticManager.getInstance(getContext()).trackPadAodModeStateSwitch(
                        "batterysaver_aod_off", isChecked);
            }
        });

        // Opens the widget page only when the view sits directly in a BaseActivity that is neither
        // finishing nor destroyed; any other context ignores the tap. While changeSettingState has
        // the row disabled, the framework does not deliver the click.
        mAodWidgetContainer.setOnClickListener((v) -> {
            if (getContext() instanceof BaseActivity) {
                final BaseActivity activity = (BaseActivity) getContext();
                if ((!activity.isFinishing() && !activity.isDestroyed())) {
                    startActivity(activity);
                }
            }
        });
    }


    private void startActivity(BaseActivity activity) {
        Intent intent = new Intent(activity, AodWidgetComponentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The mode, battery-save and widget rows, with their switches and titles, are enabled only
     * while AOD is stored as enabled. The main switch row and the description row are left as they
     * are.
     */
    private void changeSettingState() {
        boolean enable = Utils.isAodEnable(getContext());
        mShowModeContainer.setEnabled(enable);
        mShowModeSwitcher.setEnabled(enable);
        mShowBatterySwitcherContainer.setEnabled(enable);
        mBatteryShowSwitcher.setEnabled(enable);
        mAodWidgetContainer.setEnabled(enable);
        mShowModeTitle.setEnabled(enable);
        mShowSwitcherBatterySaveTitle.setEnabled(enable);
        mAodWidgetTitle.setEnabled(enable);
    }

    /**
     * Each row's description is its texts joined by commas, followed by the localized on or off
     * word for its switch, e.g. title, summary, on for the main row. The widget and description
     * rows have no switch, so they read only their texts.
     */
    private void updateContentDescription() {
        String switch_on = getResources().getString(R.string.aod_switch_on);
        String switch_off = getResources().getString(R.string.aod_switch_off);

        String cdStr = mShowSwitcher.isChecked() ? switch_on : switch_off;
        mShowSwitcherContainer.setContentDescription(mShowSwitcherTitle.getText() + "," +
                mShowSwitcherTitleSummary.getText() + "," + cdStr);

        cdStr = mShowModeSwitcher.isChecked() ? switch_on : switch_off;
        mShowModeContainer.setContentDescription(mShowModeTitle.getText().toString() + "," + cdStr);

        cdStr = mBatteryShowSwitcher.isChecked() ? switch_on : switch_off;
        mShowBatterySwitcherContainer.setContentDescription(
                mShowSwitcherBatterySaveTitle.getText() + "," + mBatterSaveSwitcherTitleSummary.getText() + ","
                        + cdStr);
        mAodWidgetContainer.setContentDescription(mAodWidgetTitle.getText());

        mAodDesContainer.setContentDescription(mAodDesTitle.getText().toString() + "," + mAodDes.getText().toString());
    }
}
