/*
 * Painter with fragment id R.raw.zoomblur whose material starts with uProgress at 1.0 and uCenter
 * at the middle of the UV square.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.MaterialEnums;

public class ZoomBlurPainter extends BasePainter {
    @Override
    protected int getFragId() {
        return R.raw.zoomblur;
    }

    public ZoomBlurPainter() {
        material.setFloat("uProgress", 1.0f);
        // The point 0.5, 0.5 is the middle of a 0 to 1 coordinate range.
        material.setFloatArray("uCenter", MaterialEnums.UniformFloatType.FLOAT2, new float[]{0.5f, 0.5f});
    }

}
