/*
 * Draws with the crop-image vertex shader and the anim fragment shader, keeping the base defaults
 * for glass id and blur flag.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

public class OrdinaryPainter extends BasePainter {

    @Override
    protected int getVertId() {
        return R.raw.crop_image_wallpaper_vertex_shader;
    }

    @Override
    protected int getFragId() {
        return R.raw.anim_fragment_shader;
    }
}
