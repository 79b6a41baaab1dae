/*
 * Wave drawer whose glow comes from the red notification wave shader drawable.
 */
package com.miui.aod.widget.notification;

import android.content.Context;

import com.miui.aod.R;

public class RedWaveDrawer extends WaveDrawer {

    public RedWaveDrawer(Context context) {
        super(context, R.drawable.red_notification_wave_shader);
    }
}
