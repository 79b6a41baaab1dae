/*
 * Holds the splicing clock's settings. The constructor takes its colours and scale from the bean,
 * with 0 meaning unset, and getLayoutId maps clock type and rotation to one of four layouts.
 */
package com.miui.clock.tiny.splicing;

import android.graphics.Color;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;

public class SplicingClockInfo extends TinyClockInfo {
    private final static int DEFAULT_PRIMARY_COLOR = Color.parseColor("#000000");
    private final static int DEFAULT_AOD_PRIMARY_COLOR = Color.parseColor("#D7D7D7");

    public SplicingClockInfo(TinyClockBean bean, int type) {
        super(bean, type);
        // A bean colour of 0 counts as missing, so opaque black is used instead.
        if (bean.getPrimaryColor() != 0) {
            setPrimaryColor(bean.getPrimaryColor());
        } else {
            setPrimaryColor(DEFAULT_PRIMARY_COLOR);
        }
        // A scale of 0 keeps whatever the superclass set.
        if (bean.getScale() != 0) {
            setScale(bean.getScale());
        }
        if (bean.getAodColor() != 0) {
            setAODColor(bean.getAodColor());
        } else {
            setAODColor(DEFAULT_AOD_PRIMARY_COLOR);
        }
    }

    @Override
    public int getLayoutId(int rotation) {
        // Type 1 selects the AOD layouts; every other type uses the normal ones.
        if (getType() != 1) {
            return getLayoutIDNormal(rotation);
        }
        return getLayoutIDAOD(rotation);
    }

    private int getLayoutIDNormal(int rotation) {
        // Only rotation 2 selects the camera-right layout; every other value selects camera-left.
        if (rotation != 2) {
            return R.layout.layout_splicing_clock_view_camera_left;
        }
        return R.layout.layout_splicing_clock_view_camera_right;
    }

    private int getLayoutIDAOD(int rotation) {
        if (rotation != 2) {
            return R.layout.layout_splicing_clock_view_aod_camera_left;
        }
        return R.layout.layout_splicing_clock_view_aod_camera_right;
    }
}
