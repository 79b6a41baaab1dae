/*
 * Differs from the base painter only in using the prepost_4_final fragment shader.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

public class PrePost_DepthBlurPainter extends BasePainter {
    public PrePost_DepthBlurPainter() {
        super();

    }

    @Override
    protected int getFragId() {
        return R.raw.prepost_4_final;
    }
}
