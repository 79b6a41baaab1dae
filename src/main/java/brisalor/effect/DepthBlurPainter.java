/*
 * Uses the blur fragment shader and creates an expand painter and a gradual-blur painter; orgWH
 * and expandWH are two-float buffers that start at zero.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.depthBlur.ExpandPainter;
import brisalor.effect.depthBlur.GradualBlurPainter;

public class DepthBlurPainter extends BasePainter {
    private ExpandPainter expandPainter;
    private GradualBlurPainter blurPainter;

    float[] orgWH = new float[2], expandWH = new float[2];

    public DepthBlurPainter() {
        super();

        expandPainter = new ExpandPainter();
        blurPainter = new GradualBlurPainter();
    }

    @Override
    protected int getFragId() {
        return R.raw.blur;
    }


}
