/*
 * Holds the settings for the top pet clock variant. It takes its style and an optional positive
 * scale from the bean, and it always uses the normal top layout, choosing the left or right camera
 * version by rotation. Its info color is fixed at white.
 */
package com.miui.clock.tiny.pets;

import android.graphics.Color;
import android.view.Surface;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;

import java.util.ArrayList;
import java.util.List;

public class PetsClockTopInfo extends TinyClockInfo {

    /**
     * This is a raw static list created with a single white/white PetStyle when the class loads.
     */
    private static final List mStyleList = new ArrayList();
    private int mInfoColor = Color.WHITE;

    static {
        mStyleList.add(new PetStyle(Color.WHITE, Color.WHITE));
    }

    public PetsClockTopInfo(TinyClockBean timeClock, int type) {
        super(timeClock, type);
        setClockStyle(timeClock.getStyle());
        float scale = timeClock.getScale();
        if (scale > 0f) {
            setScale(scale);
        }
    }

    /**
     * The clock type is not checked here, so AOD and normal types get the same top layouts.
     */
    @Override
    public int getLayoutId(int position) {
        int id;
        id = getLayoutIDNormal(position);
        return id;
    }

    /**
     * Only Surface.ROTATION_180 selects the camera_right top layout; every other rotation uses
     * camera_left.
     */
    private int getLayoutIDNormal(int position) {
        int id = R.layout.layout_pets_clock_top_view_camera_left;
        if (position == Surface.ROTATION_180) {
            id = R.layout.layout_pets_clock_top_view_camera_right;
        }
        return id;
    }

    public int getInfoColor() {
        return mInfoColor;
    }

}
