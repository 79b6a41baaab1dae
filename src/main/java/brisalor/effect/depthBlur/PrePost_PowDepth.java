/*
 * Painter that only supplies R.raw.prepost_2_pow_depth as its fragment id, with no extra material
 * values.
 */
package brisalor.effect.depthBlur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;

public class PrePost_PowDepth extends BasePainter {
    @Override
    protected int getFragId() {
        return R.raw.prepost_2_pow_depth;
    }
}
