/*
 * Static helpers for step features backed by the health content provider. They check whether the
 * provider exists, register observers on its paths, and query its simple steps row and step goal
 * into StepBean and GoalBean. They also open the bean's privacy-grant intent or an app-store page,
 * and show confirmation dialogs. Query and launch helpers log failures and return null, false or
 * nothing rather than throw.
 */
package com.miui.aod.other.step;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.miui.aod.R;

import java.net.URISyntaxException;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;

public class StepUtils {

    /**
     * Acquiring and closing a provider client checks that the authority resolves; any exception
     * counts as absent.
     */
    public static boolean isHealthProviderExist(Context context) {
        try {
            ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient("com.mi.health.provider.main");
            boolean result = contentProviderClient != null;
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            return result;
        } catch (Exception ex) {
            Log.e("StepUtils", "isHealthProviderExist: ", ex);
            return false;
        }
    }


    /**
     * Treats the simple steps path as valid when the provider reports a MIME type for it.
     */
    public static boolean isStepPathValid(Context context) {
        String path = "com.mi.health.provider.main/widget/steps/simple";
        String type = context.getContentResolver().getType(Uri.parse("content://" + path));
        Log.i("StepUtils", "checkPathValid: " + path);
        return type != null;
    }

    public static void registerContentObserver(Context context, ContentObserver contentObserver, String path) {
        if (!isHealthProviderExist(context)) {
            return;
        }

        Uri uri = Uri.parse("content://com.mi.health.provider.main" + path);
        // notifyForDescendants is false, so only changes reported for this exact URI trigger the
        // observer.
        context.getContentResolver().registerContentObserver(uri, false, contentObserver);
    }

    @Nullable
    public static StepBean queryStep(Context context) {
        if (!isHealthProviderExist(context)) {
            return null;
        }

        Uri uri = Uri.parse("content://com.mi.health.provider.main/widget/steps/simple");
        String[] projection = new String[]{
                "code",
                "title",
                "content",
                "unit",
                "icon",
                "setup_uri",
                "privacy_grant_uri"
        };

        StepBean bean = null;
        // try-with-resources closes the cursor, and any exception, including one from reading an
        // empty cursor, is logged and leaves bean null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null) {

                bean = StepBean.createStepBean(cursor);
                Log.i("StepUtils", "queryStep: " + bean.toBeanString());
            } else {
                Log.e("StepUtils", "queryStep: cursor == null");
            }
        } catch (Exception ex) {
            Log.e("StepUtils", "queryStep: ", ex);
        }
        return bean;
    }

    @Nullable
    public static GoalLiveData.GoalBean queryStepGoal(Context context) {
        if (!isHealthProviderExist(context)) {
            return null;
        }

        GoalLiveData.GoalBean goalBean = null;
        Uri uri = Uri.parse("content://com.mi.health.provider.main/widget/steps/goal");
        String[] projection = new String[]{"goal"};
        // A null result comes from a missing provider, a null cursor, an exception or an
        // unparsable goal.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null) {
                goalBean = GoalLiveData.GoalBean.createGoalBean(cursor);
                Log.i("StepUtils", "queryStepGoal: " + (goalBean == null ? "null" : goalBean.goal));
            } else {
                Log.e("StepUtils", "queryStepGoal: cursor == null");
            }
        } catch (Exception ex) {
            Log.e("StepUtils", "queryStepGoal: ", ex);
        }

        return goalBean;
    }

    /**
     * Does nothing when the step data is already active (code "0"); otherwise it launches the
     * bean's privacy_grant_uri.
     */
    public static void startSetupUri(Context context, StepBean bean) {
        if (stepActive(bean)) {
            return;
        }

        try {
            if (bean != null) {
                String uri = bean.privacy_grant_uri;
                if (uri != null) {
                    Intent intent = Intent.parseUri(uri, Intent.URI_ANDROID_APP_SCHEME);
                    // NEW_TASK is needed because context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (URISyntaxException
                | ActivityNotFoundException
                | AndroidRuntimeException ex) {
            Log.e("StepUtils", "error...", ex);
        }
    }

    public static void startToInstall(Context context) {
        try {
            Uri localUri = Uri.parse("market://details?id=com.mi.health");
            Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
            // Restricting the intent to one store package means that if the package is absent,
            // startActivity throws, and the catch below logs it.
            localIntent.setPackage("com.xiaomi.market");
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
        } catch (Exception ex) {
            Log.e("StepUtils", "error...", ex);
        }
    }

    /**
     * The negative button adds no action of its own; onDismissRunnable runs on every dismissal,
     * whichever way the dialog closes.
     */
    public static void dealWithEnableStepComponent(Context context, Runnable firePositiveRunnable, Runnable onDismissRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.enable_step_widget);
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
        });
        builder.setPositiveButton(R.string.button_enable, (dialog, which) -> firePositiveRunnable.run());

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(drawitem -> onDismissRunnable.run());
        alertDialog.show();
    }

    /**
     * Same dialog shape as dealWithEnableStepComponent, only with the active_step_widget message.
     */
    public static void dealWithActiveComponent(Context context, Runnable firePositiveRunnable, Runnable onDismissRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.active_step_widget);
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
        });
        builder.setPositiveButton(R.string.button_enable, (dialog, which) -> firePositiveRunnable.run());

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(drawitem -> onDismissRunnable.run());
        alertDialog.show();
    }

    public static boolean stepActive(StepBean bean) {
        return bean != null && "0".equals(bean.code);
    }

    /**
     * Example: code "0", content "8500" and goal 8000 give true; goal -1, a non-"0" code, or
     * non-numeric or null content gives false.
     */
    static boolean hasAchieveTarget(StepBean step, GoalLiveData.GoalBean goal) {
        if (step == null || goal == null) {
            return false;
        }
        if (!"0".equals(step.code)) {
            return false;
        }

        boolean hasAchieveTarget = false;
        try {
            int stepNum = Integer.parseInt(step.content);
            if (goal.goal >= 0 && stepNum >= goal.goal) {
                hasAchieveTarget = true;
            }
        } catch (NumberFormatException ex) {
            Log.e("StepUtils", "error...", ex);
        }
        return hasAchieveTarget;
    }

    /**
     * Step features are turned off on international builds.
     */
    public static boolean supportStepComponent() {
        return !Build.IS_INTERNATIONAL_BUILD;
    }
}
