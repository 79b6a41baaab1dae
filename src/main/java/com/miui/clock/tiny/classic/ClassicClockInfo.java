/*
 * Builds the classic clock's style record from a TinyClockBean and chooses one of four layout
 * resources from the clock type and a layout selector. Any colour the bean leaves as
 * Color.TRANSPARENT is replaced by a fixed default. The wallpaper-darkness flags are stored before
 * the blend-colour fallbacks run, because those fallbacks read the same flags.
 */
package com.miui.clock.tiny.classic;

import android.graphics.Color;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;

public class ClassicClockInfo extends TinyClockInfo {
    private static final int DEFAULT_PRIMARY_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_BLEND_LIGHT_COLOR = Color.parseColor("#ABABAB");
    private static final int DEFAULT_BLEND_DARK_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_AOD_PRIMARY_COLOR = Color.parseColor("#D7D7D7");

    public ClassicClockInfo(TinyClockBean bean, int type) {
        super(bean, type);
        // 传过来的时间样式里面包含关于时钟的信息属性
        if (bean.getPrimaryColor() != Color.TRANSPARENT) {
            setPrimaryColor0(bean.getPrimaryColor());
        } else {
            setPrimaryColor0(DEFAULT_PRIMARY_COLOR);
        }
        if (bean.getPrimaryColor180() != Color.TRANSPARENT) {
            setPrimaryColor180(bean.getPrimaryColor180());
        } else {
            setPrimaryColor180(DEFAULT_PRIMARY_COLOR);
        }

        // A zero scale counts as unset and leaves the scale as the superclass constructor left it.
        if (bean.getScale() != 0) {
            setScale(bean.getScale());
        }

        boolean isWallpaperDark0 = bean.isWallpaperDark();
        setWallpaperDark0(isWallpaperDark0);
        boolean isWallpaperDark180 = bean.isWallpaperDark180();
        setWallpaperDark180(isWallpaperDark180);

        if (bean.getBlendColor() != Color.TRANSPARENT) {
            setBlendColor0(bean.getBlendColor());
        } else {
            // The fallback follows the darkness flag of the same orientation: a dark wallpaper
            // gives DEFAULT_BLEND_LIGHT_COLOR and a light one gives DEFAULT_BLEND_DARK_COLOR.
            setBlendColor0(isWallpaperDark0 ? DEFAULT_BLEND_LIGHT_COLOR : DEFAULT_BLEND_DARK_COLOR);
        }
        if (bean.getBlendColor180() != Color.TRANSPARENT) {
            setBlendColor180(bean.getBlendColor180());
        } else {
            setBlendColor180(isWallpaperDark180 ? DEFAULT_BLEND_LIGHT_COLOR : DEFAULT_BLEND_DARK_COLOR);
        }

        if (bean.getAodColor() != Color.TRANSPARENT) {
            setAODColor(bean.getAodColor());
        } else {
            setAODColor(DEFAULT_AOD_PRIMARY_COLOR);
        }
    }

    @Override
    public int getLayoutId(int type) {
        // type 1 is the AOD clock
        if (getType() != 1) {
            return getLayoutIDNormal(type);
        }

        return getLayoutIDAOD(type);
    }

    private int getLayoutIDNormal(int type) {
        // Any value other than 2, including 0 or a negative one, falls back to the left variant.
        if (type != 2) {
            return R.layout.layout_classic_clock_view_camera_left;
        }

        return R.layout.layout_classic_clock_view_camera_right;
    }

    private int getLayoutIDAOD(int type) {
        if (type != 2) {
            return R.layout.layout_classic_clock_view_aod_camera_left;
        }

        return R.layout.layout_classic_clock_view_aod_camera_right;
    }
}
