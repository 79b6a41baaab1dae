/*
 * Painter for R.raw.prepost_1_gradual_depth_blur. It sets uBlur to 200 and uses the reverse-UV
 * default primitive from MaterialRepo instead of the base one.
 */
package brisalor.effect.depthBlur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;
import brisalor.utils.MaterialRepo;

public class PrePost_GradualBlurPainter extends BasePainter {
    @Override
    protected int getFragId() {
        return R.raw.prepost_1_gradual_depth_blur;
    }

    public PrePost_GradualBlurPainter() {
        material.setFloat("uBlur", 200);
        primitive = MaterialRepo.getInstance().getDefaultPrimitiveReverseUV();
    }
}
