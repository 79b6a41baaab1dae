/*
 * A pass-through screen that sets its title, opens the style categories screen and finishes at
 * once, starting the target in a new task on large screens or fold devices.
 */
package com.miui.aod.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.miui.aod.Utils;

import miuix.appcompat.app.AppCompatActivity;

public class AODStyleActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AodStyleCategoriesActivity.updateActivityTitle(this);
        Intent intent = new Intent(this, AodStyleCategoriesActivity.class);
        if (Utils.inLargeScreen(this) || Utils.isFoldDevice()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // Finishing right after startActivity keeps this screen off the back stack.
        finish();
    }
}
