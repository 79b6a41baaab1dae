/*
 * Builds the always-on display settings panel from its inflated children and keeps them in step
 * with the values stored through Utils. onFinishInflate looks up every view, attaches the
 * listeners, builds the full-screen style spinner, and then calls updateState to load the stored
 * values into the widgets. The master switch writes the AOD on or off state and, through
 * enableShowMode, enables or disables the dependent rows: the show-mode row, the style spinner and
 * the notification switch. Each listener that changes a value also rebuilds the matching
 * accessibility content description. The host can call updateState again to refresh the panel
 * after the settings change elsewhere.
 */
package com.miui.aod.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.fullaod.FullAodStrategyKt;
import com.miui.aod.util.MiuiUtils;
import com.miui.aod.util.ToastUtils;
import com.miui.aod.widget.AODSettings;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.widget.Spinner;
import miuix.slidingwidget.widget.SlidingButton;

public class SettingsView extends LinearLayout {
    private SlidingButton mBtn;
    private TextView mShowModeTitle;
    private TextView mAodModeTitle;
    private View mShowModeTitleContainer;
    private View mShowModeContainer;
    private TextView mShowMode;
    private Spinner mAodSpinner;
    private TextView mFsAodTitle;
    private View mShowFsAodContainer;
    private SlidingButton mNotificationBtn;
    private TextView mNotificationTitle;
    private View mShowNotificationContainer;
    private ToastUtils mToastUtil;
    private MiuiUtils mMiuiUtils;

    public SettingsView(Context context) {
        this(context, null);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBtn = findViewById(R.id.btn);
        mShowModeTitle = findViewById(R.id.show_mode_title);
        mAodModeTitle = findViewById(R.id.tv_ambient_show_mode_title);

        // The flip-device title is shown only on flip devices, which also get extra top padding
        // taken from a dimension resource; on other devices it is removed from layout.
        TextView miuiTitle = findViewById(R.id.tv_ambient_show_mode_title_flip);

        if (Utils.isFlipDevice()) {
            miuiTitle.setVisibility(View.VISIBLE);
            setPadding(0, getContext().getResources().
                    getDimensionPixelSize(R.dimen.setting_view_padding_flip), 0, 0);
        } else {
            miuiTitle.setVisibility(View.GONE);
        }

        // A title string stored in settings replaces the layout's title text; when none is stored
        // (null), the text from the layout stays.
        String aodTitle = Utils.getStringFromSettings("ambient_display_screen_title");
        if (aodTitle != null) {
            mAodModeTitle.setText(aodTitle);
        }

        mShowModeTitleContainer = findViewById(R.id.show_mode_title_container);
        // Tapping anywhere on the row flips the switch, so the whole row acts as the control; the
        // row also records the new state as user-set and rebuilds the spoken description, since
        // the switch's own listener does neither.
        mShowModeTitleContainer.setOnClickListener(v -> {
            mBtn.setChecked(!mBtn.isChecked());
            Utils.setAodModeUserSet(getContext(), mBtn.isChecked());
            updateShowModeTitleContentDescription();
        });

        mShowModeContainer = findViewById(R.id.show_mode_container);
        // Must run after mShowModeContainer is looked up, because changeShowStyle sets that view's
        // background.
        changeShowStyle();
        Utils.setLineSpacing(SettingsView.class.getSimpleName(), this,
                findViewById(R.id.show_mode));
        // enableShowMode is posted rather than called directly, so the dependent rows change after
        // the current event finishes. Turning the switch on goes through isDisplayReversion: when
        // color inversion is active, AOD is not enabled and the switch is reset. Turning it off
        // always disables AOD and updates the touch mode.
        mBtn.setOnCheckedChangeListener((button, isChecked) -> {
            mBtn.post(() -> enableShowMode(isChecked));
            if (isChecked) {
                if (!isDisplayReversion()) {
                    Utils.setAodEnable(getContext(), true);
                    Utils.updateTouchMode(getContext(), false, true);
                }
            } else {
                Utils.setAodEnable(getContext(), false);
                Utils.updateTouchMode(getContext(), false, true);
            }
        });

        mBtn.setOnPerformCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (!isDisplayReversion()) {
                    // 用户手动点击打开息屏显示时，将息屏显示状态设置为“用户自行设置”
                    Utils.setAodModeUserSet(getContext(), true);
                }
            } else {
                // 用户手动点击关闭息屏显示时，将息屏显示状态设置为“非用户自行设置”
                Utils.setAodModeUserSet(getContext(), false);
            }

        });


        mShowMode = findViewById(R.id.show_mode);
        mShowModeContainer.setOnClickListener(v -> {
            AodShowModeSettingActivity.start(getContext());
        });
        // Empties the class name and state description and marks the node as not checkable, so
        // accessibility services read only the checked or unchecked string set here and not the
        // widget's default switch wording.
        mBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("");
                info.setStateDescription("");
                info.setCheckable(false);
                boolean checked = mBtn.isChecked();
                info.setContentDescription(getResources().getString(checked ? R.string.aod_sliding_button_checked : R.string.aod_sliding_button_unchecked));
            }
        });

        mShowFsAodContainer = findViewById(R.id.show_fs_aod_container);

        // 只支持全天候息屏才有下面通知按钮
        mShowNotificationContainer = findViewById(R.id.show_notification_container);
        // This lambda reads mNotificationBtn only when the row is clicked, by which time the field
        // has been assigned a few lines below.
        mShowNotificationContainer.setOnClickListener(v -> {
            mNotificationBtn.setChecked(!mNotificationBtn.isChecked());
            updateShowNotificationContentDescription();
        });
        mNotificationBtn = findViewById(R.id.btn_notification);
        // The switch's state is written straight to storage, with no further checks.
        mNotificationBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.setFullAodNotificationEnable(getContext(), isChecked);
        });
        mNotificationTitle = findViewById(R.id.tv_show_notification_title);
        // Must run after mShowFsAodContainer is looked up, because the method returns early when
        // that view is null. It must also run before updateState, which expects mAodSpinner and
        // mFsAodTitle to be set.
        udpateFsAodStyleDropView();
        updateState();
        updateAodSpinnerContentDescription();
        updateShowNotificationContentDescription();
    }

    /**
     * Returns true when color inversion is enabled. In that case it also unchecks the switch and
     * shows a dialog; OK opens the accessibility settings screen with extra_tab_position set to 1,
     * and Cancel only closes the dialog. When inversion is off, nothing happens and false is
     * returned.
     */
    private boolean isDisplayReversion() {
        boolean isInvertColor = Utils.isInvertColorsEnable(getContext());
        if (isInvertColor) {
            mBtn.setChecked(false);
            AlertDialog.Builder cleanSpaceDialog = new AlertDialog.Builder(getContext());
            cleanSpaceDialog.setMessage(R.string.aod_invert_color_already_open_dialog_msg);
            cleanSpaceDialog.setNegativeButton(R.string.cancel, null);
            cleanSpaceDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
                Intent colorCorrectionIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                colorCorrectionIntent.putExtra("extra_tab_position", 1);
                getContext().startActivity(colorCorrectionIntent);
            });
            AlertDialog cleanSpaceDialogShow = cleanSpaceDialog.create();
            cleanSpaceDialogShow.show();
        }
        return isInvertColor;
    }

    private String getBtnType() {
        return getResources().getString(R.string.aod_sliding_button);
    }

    private String getBtnState(boolean isChecked) {
        String btnString = getResources().getString(R.string.aod_sliding_button_checked);
        String btnStringNot = getResources().getString(R.string.aod_sliding_button_unchecked);
        return !isChecked ? btnStringNot : btnString;
    }

    /**
     * The state, title and type strings are joined with no separator, in that order.
     */
    private void updateShowModeTitleContentDescription() {
        String state = getBtnState(mBtn.isChecked());
        String title = mAodModeTitle.getText().toString();
        String type = getBtnType();
        mShowModeTitleContainer.setContentDescription(state + title + type);
    }

    /**
     * Joins the row title and the current show-mode tip with a comma, for example "title,tip".
     */
    private void updateShowModeContentDescription() {
        mShowModeContainer.setContentDescription(mShowModeTitle.getText().toString() + "," + mShowMode.getText());
    }

    private void updateAodSpinnerContentDescription() {
        // Skipped when the layout has no spinner; otherwise it joins the title and the selected
        // item's text with a comma.
        if (mAodSpinner != null) {
            mShowFsAodContainer.setContentDescription(mFsAodTitle.getText().toString() + "," + mAodSpinner.getSelectedItem());
        }
    }

    private void updateShowNotificationContentDescription() {
        if (mShowNotificationContainer != null) {
            String state = getBtnState(mNotificationBtn.isChecked());
            String title = mNotificationTitle.getText().toString();
            String type = getBtnType();
            mShowNotificationContainer.setContentDescription(state + title + type);
        }
    }

    private void updateShowModeState() {
        mShowMode.setText(SettingsProvider.getShowModeTip(getContext()));
        updateShowModeContentDescription();
    }

    private void updateSpinnerState() {
        // Re-selects only when the spinner's position differs from the stored style.
        // onItemSelected calls back into this method, so the check keeps that call from selecting
        // the same item again.
        if (mAodSpinner != null && mAodSpinner.getSelectedItemPosition() != Utils.getFsAodStyle(getContext())) {
            mAodSpinner.setSelection(Utils.getFsAodStyle(getContext()));
        }

        if (mShowNotificationContainer != null) {
            // The notification row is visible only when the device supports full-screen AOD and
            // the stored style is 1. For example, style 0 hides the row; the switch is still
            // loaded from storage either way.
            mShowNotificationContainer.setVisibility(
                    Utils.isSupportFsAod() && Utils.getFsAodStyle(getContext()) == 1 ?
                            VISIBLE : GONE);
            mNotificationBtn.setChecked(
                    Utils.isFullAodNotificationEnable(getContext()));
        }
    }

    /**
     * Loads the switch from the stored AOD state first, because the description, enableShowMode
     * and the later rows all read mBtn.isChecked().
     */
    public void updateState() {
        mBtn.setChecked(Utils.isAodEnable(getContext()));
        updateShowModeTitleContentDescription();
        enableShowMode(mBtn.isChecked());
        updateSpinnerState();
        updateShowModeState();
    }

    /**
     * The spinner and its title also require full AOD support. With the switch on but no support,
     * the container stays enabled while the spinner does not, so a tap on the container shows the
     * toast instead of opening the spinner.
     */
    private void enableShowMode(boolean enabled) {
        final boolean isFullAodSupport = Utils.isFullAodSupport(getContext());
        mShowModeContainer.setEnabled(enabled);
        mShowModeTitle.setEnabled(enabled);
        mShowMode.setEnabled(enabled);
        mShowFsAodContainer.setEnabled(enabled);
        if (mFsAodTitle != null && mAodSpinner != null) {
            mFsAodTitle.setEnabled(enabled && isFullAodSupport);
            mAodSpinner.setEnabled(enabled && isFullAodSupport);
        }
        // The null checks cover this method being called before the notification views are looked
        // up.
        if (mNotificationTitle != null && mNotificationBtn != null) {
            mNotificationTitle.setEnabled(enabled);
            mNotificationBtn.setEnabled(enabled);
            mShowNotificationContainer.setEnabled(enabled);
        }
    }

    /**
     * Looks up the spinner views and returns early if the context, the spinner or its container is
     * missing; on devices without full-screen AOD it only hides the container.
     */
    private void udpateFsAodStyleDropView() {
        final Context context = getContext();
        mAodSpinner = findViewById(R.id.show_fs_aod_spiner);
        mFsAodTitle = findViewById(R.id.show_fs_aod_title);
        if (context == null || mAodSpinner == null || mShowFsAodContainer == null) {
            return;
        }
        if (mMiuiUtils == null) {
            mMiuiUtils = new MiuiUtils();
        }
        if (Utils.isSupportFsAod()) {
            mShowFsAodContainer.setVisibility(VISIBLE);
            ArrayAdapter<CharSequence> adapter =
                    new ArrayAdapter<>(context, R.layout.preference_fs_aod_spinner, android.R.id.text1);
            adapter.setDropDownViewResource(R.layout.preference_fs_aod_dropdown_item);
            // Item order matters: the selected position is saved as the style value, so motion is
            // style 0 and creative is style 1.
            adapter.add(context.getString(R.string.motion_aod));
            adapter.add(context.getString(R.string.creative_aod));
            mAodSpinner.setAdapter(adapter);
            mAodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Utils.setFsAodStyle(context, position);
                    // O2S机型上全天候息屏与锁屏同风格时，切换样式需重置显示模式
                    if (AODSettings.isO2SDevice()) {
                            if (Utils.isFsAodSameToLock(context)) {
                                int displayMode = Utils.getDisplayMode(context);
                                // Only display modes 1 and 2 are reset to 0; any other mode is
                                // kept.
                                if (displayMode == 2 || displayMode == 1) {
                                    Utils.setDisplayMode(context, 0);
                                }
                            }
                    }
                    // Refreshes everything that depends on the style: the notification row, the
                    // spinner description, the show-mode background and the show-mode tip.
                    updateSpinnerState();
                    updateAodSpinnerContentDescription();
                    changeShowStyle();
                    updateShowModeState();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The spinner starts at the stored style, so the list position and the stored value
            // agree from the first draw.
            mAodSpinner.setSelection(Utils.getFsAodStyle(context));
            mMiuiUtils.setSpinnerDisplayLocation(mAodSpinner, mShowFsAodContainer,
                    ContextCompat.getColor(getContext(), R.color.aod_text_view_color));

            mShowFsAodContainer.setOnClickListener(view -> {
                // When the master switch is on but full AOD is not supported, a toast explains the
                // reason. In every other case the click is passed on to open the spinner.
                if (mBtn.isChecked() && !Utils.isFullAodSupport(context)) {
                    if (mToastUtil == null) {
                        mToastUtil = new ToastUtils();
                    }
                    mToastUtil.showToast(context, FullAodStrategyKt.getToastReason(getContext()),
                            Toast.LENGTH_SHORT);
                } else {
                    mAodSpinner.performClick();
                }
            });
        } else {
            mShowFsAodContainer.setVisibility(GONE);
        }
    }

    private void changeShowStyle() {
        // Uses the same condition as the notification row's visibility: the top-item background is
        // used when that row sits below, and the single-item background is used otherwise.
        if (Utils.isSupportFsAod() && Utils.getFsAodStyle(getContext()) == 1) {
            mShowModeContainer.setBackgroundResource(R.drawable.aod_setting_item_top_bg);
        } else {
            mShowModeContainer.setBackgroundResource(R.drawable.aod_setting_item_bg);
        }
    }
}
