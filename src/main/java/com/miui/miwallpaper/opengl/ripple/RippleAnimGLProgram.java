/*
 * Draws a ripple effect on a glass wallpaper through GL uniforms and extra textures.
 * getImageGLWallpaper must run first because it creates the RippleAnimGLWallpaper whose uniform
 * handles every other method uses. onSurfaceCreated and onSurfaceChanged scale three ripple
 * circles from a 1080x2400 layout to the real screen. Per frame, the draw and texture hooks push
 * the progress and time, which the animator sets through animateRippleIOR and
 * animateRippleMoveSpeed, and bind four textures to units 1 to 4.
 */
package com.miui.miwallpaper.opengl.ripple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.Texture;
import miuix.mgl.Texture2D;

public class RippleAnimGLProgram extends GlassAnimGLProgram {

    /**
     * Ripple centres in pixels of a 1080x2400 portrait layout, mapped to the real screen in
     * onSurfaceCreated and onSurfaceChanged.
     */
    private float[] uRippleCenterPos1 = new float[]{205, 1906};
    private float[] uRippleCenterPos2 = new float[]{1149, 1854};
    private float[] uRippleCenterPos3 = new float[]{905, 303};

    private float uRippleRadius1 = 653;//水波半径
    private float uRippleRadius2 = 767;
    private float uRippleRadius3 = 1231;

    private Texture depthTex, normalTex, fbmTex, smoothstepTex;
    private RippleAnimGLWallpaper mRippleAnimGLWallpaper;
    private float mTime;

    public RippleAnimGLProgram(Context mContext) {
        super(mContext);
    }

    // Clamps the progress to [0, 1]
    public void animateRippleIOR(float ior) {
        // For example, 1.3 becomes 1 and -0.2 becomes 0.
        mProgress = Math.min(1, Math.max(0, ior));
    }

    //水波的移动，代表图片上所有颜色生成的坐标位置都会整体随着这个变量的变化而动态变化，其实也就是移动
    protected void animateRippleMoveSpeed(float time) {
        mTime = time;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);
        // The depth texture repeats, so shader lookups outside 0..1 wrap around instead of
        // clamping.
        depthTex = Texture2D.createFromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ripple_depth));
        depthTex.setWrapMod(Texture.TextureWrapMod.REPEAT);
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uLodThres_Fac_Shadow_Highlight, 1.2f/*uLodThres*/, 3.0f/*uFac*/, 0.45f/*uShadow*/, 1.0f);
        // The time component starts at 0 here and gets the real time in
        // glProgramDrawEffectUniform.
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uGlassScale_uInnerProgress_uTime, mMVPMatrix[0], mMVPMatrix[5], mProgress, 0);
        // whScale compares the longer screen side with 2400, and the offsets centre the 1080x2400
        // layout. On a 2400x1080 screen whScale is 1, and centre 1 moves from (205, 1906) to (205
        // + 660, 1906 - 660) = (865, 1246). On 1080x2400 the offsets are 0 and the positions stay
        // the same.
        float whSize = mScreenSize.width() > mScreenSize.height() ? mScreenSize.width() : mScreenSize.height();
        float whScale = whSize / 2400f;
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uRipplePosRadius1_uIOR, (uRippleCenterPos1[0] * whScale + (-1080 * whScale + mScreenSize.width()) / 2f),
                (uRippleCenterPos1[1] * whScale + (-2400 * whScale + mScreenSize.height()) / 2f), uRippleRadius1 * whScale, 1.20f/*uIOR*/);
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uRipplePosRadius2_uNormalScale, (uRippleCenterPos2[0] * whScale + (-1080 * whScale + mScreenSize.width()) / 2f),
                (uRippleCenterPos2[1] * whScale + (-2400 * whScale + mScreenSize.height()) / 2f), uRippleRadius2 * whScale, 1.0f/*uNormalScale*/);
        GLES30.glUniform3f(mRippleAnimGLWallpaper.uRipplePosRadius3, (uRippleCenterPos3[0] * whScale + (-1080 * whScale + mScreenSize.width()) / 2f),
                (uRippleCenterPos3[1] * whScale + (-2400 * whScale + mScreenSize.height()) / 2f), uRippleRadius3 * whScale);
    }


    @Override
    protected int getVertexShader() {
        // Passes both the plain vertex shader and the clamp-border variant, and
        // getNowShaderResourceID chooses between them.
        return getNowShaderResourceID(mContext, R.raw.vertex_shader, R.raw.vertex_clamp_border);
    }

    @Override
    protected int getFragmentShader() {
        return getNowShaderResourceID(mContext, R.raw.ripple, R.raw.ripple_clamp_border);
    }


    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Keeps the wallpaper so the uniform handles it looks up in setupUniforms can be reached
        // from here.
        mRippleAnimGLWallpaper = new RippleAnimGLWallpaper(this);
        return mRippleAnimGLWallpaper;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean useBlur, int currentBlurIncrease, boolean isHide) {
        super.glProgramDrawEffectUniform(useBlur, currentBlurIncrease, isHide);
        // The animator keeps time in [0, 50), so dividing by 50 gives the shader a value in [0,
        // 1).
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uGlassScale_uInnerProgress_uTime, mMVPMatrix[0], mMVPMatrix[5], mProgress, mTime / 50.0f);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        float whSize = mScreenSize.width() > mScreenSize.height() ? mScreenSize.width() : mScreenSize.height();
        float whScale = whSize / 2400f;
        // Binds the program first, because glUniform calls only affect the program that is
        // currently in use. The centres are computed again because the screen size may have
        // changed.
        useCreateGLProgram();
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uRipplePosRadius1_uIOR, (uRippleCenterPos1[0] * whScale + (-1080 * whScale + mScreenSize.width()) / 2f),
                (uRippleCenterPos1[1] * whScale + (-2400 * whScale + mScreenSize.height()) / 2f), uRippleRadius1 * whScale, 1.20f/*uIOR*/);
        GLES30.glUniform4f(mRippleAnimGLWallpaper.uRipplePosRadius2_uNormalScale, (uRippleCenterPos2[0] * whScale + (-1080 * whScale + mScreenSize.width()) / 2f),
                (uRippleCenterPos2[1] * whScale + (-2400 * whScale + mScreenSize.height()) / 2f), uRippleRadius2 * whScale, 1.0f/*uNormalScale*/);
        GLES30.glUniform3f(mRippleAnimGLWallpaper.uRipplePosRadius3, (uRippleCenterPos3[0] * whScale + (-1080 * whScale + mScreenSize.width()) / 2f),
                (uRippleCenterPos3[1] * whScale + (-2400 * whScale + mScreenSize.height()) / 2f), uRippleRadius3 * whScale);
    }

    @Override
    public void useTexture(int textureId, boolean isHide) {
        super.useTexture(textureId, isHide);
        // Each extra texture gets its own unit, 1 to 4, and its sampler uniform is set to that
        // same unit number.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, depthTex.getTextureID());
        GLES30.glUniform1i(mRippleAnimGLWallpaper.uDepthTex, 1);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, normalTex.getTextureID());
        GLES30.glUniform1i(mRippleAnimGLWallpaper.uNormalTex, 2);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, fbmTex.getTextureID());
        GLES30.glUniform1i(mRippleAnimGLWallpaper.uFbmTex, 3);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE4);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, smoothstepTex.getTextureID());
        GLES30.glUniform1i(mRippleAnimGLWallpaper.uSmoothstepTex, 4);
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        // The textures are deleted only when all four exist; if any is null, none of them is
        // deleted here.
        if (depthTex != null && normalTex != null && fbmTex != null && smoothstepTex != null) {
            GLES30.glDeleteTextures(4, new int[]{depthTex.getTextureID(), normalTex.getTextureID(), fbmTex.getTextureID(), smoothstepTex.getTextureID()}
                    , 0);
        }
    }
}
