/*
 * Hosts ShowModeFragment in a window that extends into the display cutout, with the activity's
 * context switched to device-protected storage so its storage use does not need the user to unlock
 * first. start launches it from any context without extras. The back key finishes the activity
 * directly.
 */
package com.miui.aod.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.aod.common.BaseActivity;

public class AodShowModeSettingActivity extends BaseActivity {
    @Override
    protected void attachBaseContext(Context base) {
        // Swapping the base context sends every storage access of this activity to
        // device-protected storage.
        base = injectContext(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, ShowModeFragment.newInstance());
        transaction.addToBackStack(null);
        // Because onBackPressed finishes the activity, back never pops this entry and leaves an
        // empty container.
        transaction.commit();
    }

    private Context injectContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity in one step instead of first popping the fragment back stack.
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AodShowModeSettingActivity.class);
        context.startActivity(intent);
    }
}
