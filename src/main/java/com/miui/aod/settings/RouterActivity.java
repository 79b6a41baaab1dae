/*
 * Routes AOD settings entry points. onCreate reads the intent_target extra and then opens the
 * style list or the style selection page, asks the user to enable AOD first, or handles a
 * custom-image deep link, and then finishes. tryEnableAodAndThenExecuteRouter shows the enabling
 * dialog and runs a RouterEvent after it closes; an event returns true only when it has shown a
 * further dialog that will finish the activity. Because onPause finishes the activity, it never
 * stays behind the page it opens. tryToEnableAod lets other code start the enabling flow.
 */
package com.miui.aod.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.WindowManager;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.superwallpaper.SuperWallpaperReceiver;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;
import miuix.pickerwidget.date.Calendar;

public class RouterActivity extends AppCompatActivity {

    private static final String TAG = "RouterActivity";
    /**
     * Caller-supplied page_source extra, possibly null, forwarded to whichever page this activity
     * opens.
     */
    private String mPageSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AodStyleCategoriesActivity.updateActivityTitle(this);

        final Intent intent = getIntent();
        if (intent != null) {
            mPageSource = intent.getStringExtra("page_source");
            Log.i(TAG, "onCreate: pageSource " + mPageSource);

            // A missing or unknown target falls through to the deep-link branch, which finishes in
            // every case.
            String target = intent.getStringExtra("intent_target");
            if ("style_list".equals(target)) {
                toAodStyleList();
                finish();
            } else if ("style_select".equals(target)) {
                // If AOD is already on, the selection page opens at once. Otherwise the event runs
                // after the enabling dialog closes and checks the setting again, so a cancelled or
                // refused dialog opens nothing. The event returns false, so the activity finishes
                // afterwards.
                if (Utils.isAodEnable(this)) {
                    toAodStyleSelect();
                    finish();
                } else {
                    tryEnableAodAndThenExecuteRouter(new RouterEvent() {
                        @Override
                        public boolean executeRouter() {
                            if (Utils.isAodEnable(RouterActivity.this)) {
                                SuperWallpaperReceiver.dealWithIntentForSuperWallpaperIfNeeded(intent);
                                toAodStyleSelect();
                            }
                            return false;
                        }
                    });
                }
            } else if ("try_enable_aod".equals(target)) {
                // AOD may be enabled yet still held off by the schedule. In that case a second
                // dialog appears, and returning true keeps the activity alive for it.
                tryEnableAodAndThenExecuteRouter(new RouterEvent() {
                    @Override
                    public boolean executeRouter() {
                        if (Utils.isAodEnable(RouterActivity.this)) {
                            return showScheduleModeDialogIfNeeded(RouterActivity.this);
                        }
                        return false;
                    }
                });
            } else {
                // Acts only on a VIEW intent whose host is com.miui.aod and whose path is
                // /style_select/custom_image. It opens style selection with an image style built
                // from the path query parameter; any other data is ignored.
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    Uri data = getIntent().getData();
                    if (data != null) {
                        String hostName = data.getHost();
                        if ("com.miui.aod".equals(hostName)) {
                            String path = data.getPath();
                            if ("/style_select/custom_image".equals(path)) {
                                AodStyleSelectActivity.start(this,
                                        ImageSelectorCategoryInfo.createStyleInfo(data.getQueryParameter("path")),
                                        mPageSource);
                            }
                        }
                    }
                }
                finish();
            }
        } else {
            // no intent, exit
            finish();
        }
    }

    /**
     * A null event just finishes. With AOD already on, the result is RESULT_OK and the event runs
     * at once. Otherwise the dialog decides, and the event runs from its dismiss listener
     * whichever button closed it. Finishing is skipped when the event returned true or the
     * activity is already finishing, which avoids a second finish after Cancel.
     */
    private void tryEnableAodAndThenExecuteRouter(RouterEvent event) {
        if (event == null) {
            finish();
            return;
        }
        if (Utils.isAodEnable(getApplicationContext())) {
            setResult(RESULT_OK);
            if (!event.executeRouter() && !isFinishing()) {
                finish();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AodSettingsDialogTheme);
        boolean inverted = Utils.isInvertColorsEnable(this);
        builder.setNegativeButton(R.string.dialog_cancel, (dialogInterface, i) -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // With inverted colors on, AOD is not enabled here. The positive button only opens
        // accessibility settings, and leaving for that screen triggers onPause, which finishes
        // this activity.
        if (inverted) {
            builder.setMessage(R.string.aod_inverted_dialog_message);
            builder.setPositiveButton(R.string.miuix_appcompat_settings, (dialogInterface, i) -> {
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                intent.putExtra("extra_tab_position", 1);
                startActivity(intent);
            });
        } else {
            builder.setMessage(R.string.aod_open_dialog_message);
            // Enabling also marks the mode as user set, matching what the pad settings switch
            // records for a manual change.
            builder.setPositiveButton(R.string.aod_open_confirm, (dialogInterface, i) -> {
                Utils.setAodEnable(getApplicationContext(), true);
                Utils.setAodModeUserSet(getApplicationContext(), true);
                setResult(RESULT_OK);
                Utils.showSuccessToast(RouterActivity.this);
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dialogInterface -> {
            if (!event.executeRouter() && !isFinishing()) {
                finish();
            }
        });
        dialog.show();
    }

    private void toAodStyleSelect() {
        Intent intent = new Intent(RouterActivity.this, AodStyleSelectActivity.class);
        intent.putExtra("page_source", mPageSource);
        startActivity(intent);
    }

    private void toAodStyleList() {
        Intent intent = new Intent(RouterActivity.this, AodStyleCategoriesActivity.class);
        intent.putExtra("page_source", mPageSource);
        startActivity(intent);
    }

    /**
     * Finishing on every pause means any page opened from here replaces this activity rather than
     * returning to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * The default false tells the caller to finish the activity. An override returns true only
     * when it has taken over finishing.
     */
    private interface RouterEvent {
        default boolean executeRouter() {
            return false;
        }
    }

    // Builds the "start-end" time range message of the scheduled show mode
    private static String createScheduledDialogMsg(Context context) {
        final Calendar calendar = new Calendar();
        final String format;
        // The time pattern follows the device's 24-hour setting.
        if (DateFormat.is24HourFormat(context)) {
            format = context.getResources().getString(R.string.hour_minute_24_12);
        } else {
            format = context.getResources().getString(R.string.hour_minute_12);
        }
        long startTimeMills = Utils.getAodStartTime(context);
        long endTimeMills = Utils.getAodEndTime(context);
        // Stored times are split from milliseconds into whole hours and leftover minutes. For
        // example, 27000000 gives 7 hours and 30 minutes.
        calendar.set(Calendar.HOUR, (int) (startTimeMills / 3600000));
        calendar.set(Calendar.MINUTE, (int) ((startTimeMills % 3600000) / 60000));
        String startStr = calendar.format(context, format);
        calendar.set(Calendar.HOUR, (int) (endTimeMills / 3600000));
        calendar.set(Calendar.MINUTE, (int) ((endTimeMills % 3600000) / 60000));
        String endStr = calendar.format(context, format);
        return context.getResources().getString(R.string.aod_show_before_time_tip, startStr + "-" + endStr);
    }

    /**
     * Returns true after showing the schedule dialog, whose dismiss listener finishes the
     * activity, so the caller must not finish it. Otherwise it finishes itself and returns false,
     * and the caller's isFinishing check skips a second finish.
     */
    private boolean showScheduleModeDialogIfNeeded(Context context) {
        if (Utils.aodDisabledForScheduleMode(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setNegativeButton(R.string.action_cancel, (dialogInterface, i) -> {
                finish();
            });
            builder.setMessage(createScheduledDialogMsg(context));
            builder.setPositiveButton(R.string.miuix_settings, (dialogInterface, i) -> {
                final Intent intent = new Intent(this, AodShowModeSettingActivity.class);
                startActivity(intent);
            });
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(dialogInterface -> {
                finish();
            });
            // Showing is skipped if the activity is already finishing, and a window token error is
            // logged instead of crashing.
            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                Log.wtf(TAG, "The Activity finished cause show dialog error", e);
            }
            return true;
        }

        finish();
        return false;
    }

    /**
     * Returns without doing anything when AOD is on and not held off by the schedule; otherwise it
     * starts the try_enable_aod route. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * the activity, and CLEAR_TASK starts it in a cleared task.
     */
    public static void tryToEnableAod(Context context, String pageSource) {
        if (Utils.isAodEnable(context) && !Utils.aodDisabledForScheduleMode(context)) {
            // already enabled and not blocked by the schedule mode
            return;
        }
        final Intent intent = new Intent(context, RouterActivity.class);
        intent.putExtra("intent_target", "try_enable_aod");
        intent.putExtra("page_source", pageSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
