/*
 * Looks up the uniform locations used by the ripple shader, once the parent has set up its own.
 * RippleAnimGLProgram reads these handles when it sets uniforms and binds textures.
 */
package com.miui.miwallpaper.opengl.ripple;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class RippleAnimGLWallpaper extends AnimImageGLWallpaper {

    /**
     * Uniform locations, named after the packed vec3 and vec4 shader uniforms they point to, as
     * the name strings in setupUniforms show.
     */
    protected int uDepthTex, uNormalTex, uFbmTex, uSmoothstepTex, uRipplePosRadius1_uIOR,
            uRipplePosRadius2_uNormalScale, uRipplePosRadius3, uLodThres_Fac_Shadow_Highlight, uGlassScale_uInnerProgress_uTime;

    public RippleAnimGLWallpaper(ImageGLProgram mProgram) {
        super(mProgram);
    }

    @Override
    protected void setupUniforms() {
        // The parent's handles are set up first, and the ripple handles are added after them.
        super.setupUniforms();
        uDepthTex = mProgram.getUniformHandle("uDepthTex");
        uNormalTex = mProgram.getUniformHandle("uNormalTex");
        uFbmTex = mProgram.getUniformHandle("uFbmTex");
        uSmoothstepTex = mProgram.getUniformHandle("uSmoothstepTex");
        uRipplePosRadius1_uIOR = mProgram.getUniformHandle("uRipplePosRadius1_uIOR");
        uRipplePosRadius2_uNormalScale = mProgram.getUniformHandle("uRipplePosRadius2_uNormalScale");
        uRipplePosRadius3 = mProgram.getUniformHandle("uRipplePosRadius3");
        uLodThres_Fac_Shadow_Highlight = mProgram.getUniformHandle("uLodThres_Fac_Shadow_Highlight");
        uGlassScale_uInnerProgress_uTime = mProgram.getUniformHandle("uGlassScale_uInnerProgress_uTime");
    }
}
