/*
 * Shows the time-and-date entry with an arrow and opens the system date and time settings when
 * tapped. Every constructor chains to the three-argument one, which sets the icon's description
 * and the text's line spacing.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;

import miuix.device.DeviceUtils;

public class DualClockMessageView extends MessageArrowView {
    public DualClockMessageView(Context context) {
        this(context, null);
    }

    public DualClockMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DualClockMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageView.setContentDescription(getContext().getString(R.string.aod_time_date));
        TextView clockMessageView = findViewById(android.R.id.text1);
        Utils.setLineSpacing("DualClockMessageView", this, clockMessageView, true);
        setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On foldables and tablets the new-task flag is removed again, so the settings screen
            // opens within the current task on those devices.
            if (DeviceUtils.isFoldDevice() || DeviceUtils.isTablet(getContext())) {
                intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        });
    }
}
