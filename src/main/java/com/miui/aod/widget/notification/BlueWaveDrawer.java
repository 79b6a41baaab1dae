/*
 * Wave drawer whose glow comes from the blue notification wave shader drawable.
 */
package com.miui.aod.widget.notification;

import android.content.Context;

import com.miui.aod.R;

public class BlueWaveDrawer extends WaveDrawer {

    public BlueWaveDrawer(Context context) {
        super(context, R.drawable.blue_notification_wave_shader);
    }
}
