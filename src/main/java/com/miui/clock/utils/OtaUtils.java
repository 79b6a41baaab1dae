/*
 * Rewrites fields of a ClockBean in place. The fields covered are the style and weight codes, the
 * classic text-area line codes, and the clock effect together with its blend colors. The four
 * static helpers are independent, and none reads a field that another writes.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.util.Log;

import com.miui.clock.module.ClockBean;

public class OtaUtils {
    static public void dealWithClassicPlusOTAFont(ClockBean clockBean) {
        // Styles 22 to 28 each map to a fixed style and weight, and every other style, including
        // 21, becomes style 21 with weight 305. The output styles fall inside the input range, so
        // a repeated call remaps again: 24 becomes 22/420 and then 21/250.
        switch (clockBean.getStyle()) {
            case 22:
                clockBean.setStyle(21);
                clockBean.setClockWeight(250);
                return;
            case 23:
                clockBean.setStyle(21);
                clockBean.setClockWeight(450);
                return;
            case 24:
                clockBean.setStyle(22);
                clockBean.setClockWeight(420);
                return;
            case 25:
                clockBean.setStyle(24);
                clockBean.setClockWeight(330);
                return;
            case 26:
                clockBean.setStyle(23);
                clockBean.setClockWeight(450);
                return;
            case 27:
                clockBean.setStyle(21);
                clockBean.setClockWeight(630);
                return;
            case 28:
                clockBean.setStyle(25);
                clockBean.setClockWeight(520);
                return;
            default:
                clockBean.setStyle(21);
                clockBean.setClockWeight(305);
                return;
        }
    }

    static public void dealWithClassicPlusOTATextArea(ClockBean clockBean) {
        int line3 = clockBean.getClassicLine3();
        // Only code 11 changes, to 100, and the setter is called either way.
        if (line3 == 11) {
            line3 = 100;
        }
        clockBean.setClassicLine3(line3);
    }

    static public void dealWithClassicOTATextArea(ClockBean clockBean) {
        int line1 = clockBean.getClassicLine1();
        if (line1 == 11) {
            // On a global ROM code 11 becomes 0; otherwise it becomes 101.
            line1 = DeviceConfig.isGlobalRom() ? 0 : 101;
        }
        clockBean.setClassicLine1(line1);
    }

    static public void dealWithClassicOTAColorEffect(Context context, ClockBean clockBean) {
        // The effect stays 0 without background blur support; with that support it starts at 1.
        int clockEffect = 0;
        if (DeviceConfig.supportBackgroundBlur(context)) {
            String templateId = clockBean.getTemplateId();
            clockEffect = 1;
            // templateId must be non-null because equals is called on it. For the two classic
            // templates the effect stays 1, and blend colors are copied from whichever color is
            // not auto. When both colors are auto, or neither is, nothing is copied.
            if (templateId.equals("classic_small") || templateId.equals("classic")) {
                if (clockBean.isAutoPrimaryColor() && clockBean.isAutoSecondaryColor()) {
                    Log.d("OtaUtils", "Auto primary color and auto second color");
                } else if (clockBean.isAutoPrimaryColor()) {
                    Log.d("OtaUtils", "Auto primary color");
                    clockBean.setSecondaryBlendColor(clockBean.getSecondaryColor());
                } else if (clockBean.isAutoSecondaryColor()) {
                    Log.d("OtaUtils", "Auto secondary color");
                    clockBean.setBlendColor(clockBean.getPrimaryColor());
                    clockBean.setSecondaryBlendColor(clockBean.getPrimaryColor());
                }
            } else if (!clockBean.isAutoPrimaryColor()) {
                clockEffect = 0;
            }
        }
        Log.d("OtaUtils", "dealWithClassicOTAColorEffect: " + clockEffect);
        clockBean.setClockEffect(clockEffect);
    }
}
