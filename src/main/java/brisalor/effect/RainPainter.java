/*
 * Loads the rain shader with progress 1, zoom 2.61 and fixed speed, intensity, normal and
 * brightness values, and sets the blur, panning, post-processing and lightning flags to false.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.MaterialEnums;

public class RainPainter extends BasePainter {
    @Override
    protected int getFragId() {
        return R.raw.rain;
    }

    public RainPainter() {
        super();

        material.setFloat("uProgress", 1.0f);

        material.setBool("u_blur", false);
        material.setFloat("u_speed", 0.25f);
        material.setFloat("u_time", 0f);
        material.setFloat("u_intensity", 0.4f);
        material.setFloat("u_normal", 0.5f);
        material.setFloat("u_brightness", 1.f);
        material.setFloat("u_zoom", 2.61f);
        material.setBool("u_panning", false);
        material.setBool("u_post_processing", false);
        material.setBool("u_lightning", false);

        // A four-float value of {0, 0, 0, 1}.
        material.setFloatArray("u_mouse", MaterialEnums.UniformFloatType.FLOAT4, new float[] {0f,0f,0f,1f});
    }
}
