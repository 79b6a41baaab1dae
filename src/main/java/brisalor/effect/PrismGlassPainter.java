/*
 * Picks one of two vertex shaders and one of four fragment shaders from mGlassId and
 * mIsTurnOnBlur, with prism and blur variants. MoruBlurDistanceEnum maps glass ids to blur
 * distances.
 */
package brisalor.effect;

import com.miui.miwallpaper.opengl.moru.MoruGlassParam;
import com.miui.wallpaperglassshader.jar.R;

public class PrismGlassPainter extends BasePainter {
    public PrismGlassPainter() {
        super();
    }

    @Override
    protected int getVertId() {
        // Runs inside the base constructor; through the no-arg constructor used here, mGlassId is
        // 0 and mIsTurnOnBlur is false at that point.
        if (mGlassId == MoruGlassParam.PRISM.index) {
            return R.raw.moru_prism_vertex_shader;
        } else {
            return R.raw.moru_vertex_shader;
        }
    }

    @Override
    protected int getFragId() {
        if (mGlassId == MoruGlassParam.PRISM.index) {
            if (mIsTurnOnBlur) {
                return R.raw.moru_prism_fragment_blur_shader;
            } else {
                return R.raw.moru_prism_fragment_shader;
            }
        } else {
            if (mIsTurnOnBlur) {
                return R.raw.moru_fragment_blur_shader;
            } else {
                return R.raw.moru_fragment_shader;
            }
        }
    }

    public enum MoruBlurDistanceEnum {
        PINSTRIPE(0.1f),
        THICK_STRIPE(0.2f),
        PRISM(0.0f),
        THIN_LINE(0.2f),
        CORRUGATION(0.1f),;

        final float mDistance;

        MoruBlurDistanceEnum(float distance) {
            this.mDistance = distance;
        }

        /**
         * Ids 0, 1, 3 and 4 map to their own entries; 2 and any other id fall to PRISM, with
         * distance 0.0.
         */
        static MoruBlurDistanceEnum getBlurDistanceById(int id) {
            switch (id) {
                case 0:
                    return PINSTRIPE;
                case 1:
                    return THICK_STRIPE;
                case 3:
                    return THIN_LINE;
                case 4:
                    return CORRUGATION;
                default:
                    return PRISM;
            }
        }
    }
}
