/*
 * Painter for R.raw.gradual_depth_blur. It sets uMaxBlur and uMinDepth and replaces the base
 * primitive with the reverse-UV default from the MaterialRepo singleton.
 */
package brisalor.effect.depthBlur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;
import brisalor.utils.MaterialRepo;

public class GradualBlurPainter extends BasePainter {


    public GradualBlurPainter() {
        material.setFloat("uMaxBlur", 20);
        material.setFloat("uMinDepth", 0.3f);
        // This assignment replaces whatever primitive the base constructor set.
        primitive = MaterialRepo.getInstance().getDefaultPrimitiveReverseUV();
    }

    @Override
    protected int getFragId() {
        return R.raw.gradual_depth_blur;
    }

    /**
     * 16 floats is the size of a 4x4 matrix.
     */
    public float[] modelMatrix = new float[16];
}
