/*
 * Runs a full-screen effect pass: commonDraw makes the program current, sets the viewport to
 * mScreenSize, lets the subclass upload its uniforms, binds the texture and draws the quad.
 * onDrawFrame is a single pass of mTextureID onto the current target. onDrawFrameToFBO wraps that
 * pass in bind and unbind of mResultFBO so that later passes can sample the result. mScreenSize
 * starts at the screen size and follows the surface once onSurfaceChanged runs.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.ordinary.AnimImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.miwallpaper.util.ScreenUtils;

import brisalor.utils.FBO;

/**
 * Base of the glass effect programs: a pass draws a texture over the whole screen with the effect
 * uniforms of the subclass (glProgramDrawEffectUniform); passes chain through FBOs, and the last
 * one lands on the screen.
 */
public abstract class GlassAnimGLProgram extends AnimImageGLProgram {

    /** Size of the screen the passes render at. */
    protected Rect mScreenSize;
    /** Whether shaders that clamp their samples to the image border are used. */
    protected boolean mClampBorder;
    /** Progress of the effect's animation, 0..1. */
    protected volatile float mProgress;
    /** The target of onDrawFrameToFBO, made by the subclass that draws to it. */
    protected volatile FBO mResultFBO;

    public GlassAnimGLProgram(Context context) {
        super(context);
        // Until the surface reports its size, passes render at the full screen size.
        mScreenSize = ScreenUtils.getScreenRect(context);
    }

    /** clampBorder when the wallpaper is drawn with its border clamped, else normal. */
    protected int getNowShaderResourceID(Context context, int normal, int clampBorder) {
        return mClampBorder ? clampBorder : normal;
    }

    public void setClampBorder(boolean clampBorder) {
        mClampBorder = clampBorder;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        // From here on, passes render at the surface size instead of the screen's.
        mScreenSize = new Rect(0, 0, width, height);
    }

    /** The uniforms of a pass; subclasses add their effect's. */
    protected void glProgramDrawEffectUniform(boolean first, int textureID, boolean isFinal) {
        AnimImageGLWallpaper wallpaper = wallpaper();
        GLES30.glUniformMatrix4fv(wallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        // A scale of 0 or less, such as one never set, is sent as 1, so the shader never gets a
        // zero or negative scale.
        GLES30.glUniform4f(wallpaper.uScaleOffset, mScaleX <= 0 ? 1 : mScaleX, mScaleY <= 0 ? 1 : mScaleY,
                mTranslateX, mTranslateY);
        GLES30.glUniform2f(wallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        GLES30.glUniform1f(wallpaper.uReveal, mRevealValue);
    }

    /** Draws one pass of textureID: first is the first pass, isFinal the one onto the screen. */
    public void commonDraw(boolean first, int textureID, boolean isFinal) {
        // The program must be current before the uniforms are set, since glUniform calls act on
        // the program in use.
        useCreateGLProgram();
        // Set on every pass so that each pass, whether into an FBO or onto the screen, covers
        // mScreenSize.
        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());
        glProgramDrawEffectUniform(first, textureID, isFinal);
        useTexture(textureID, false);
        draw();
    }

    /** Binds textureID for the pass; isMain marks the wallpaper texture itself. */
    protected void useTexture(int textureID, boolean isMain) {
        if (wallpaper() != null) {
            wallpaper().useTexture(textureID);
        }
    }

    protected void draw() {
        if (wallpaper() != null) {
            wallpaper().draw();
        }
    }

    @Override
    public void onDrawFrame() {
        commonDraw(true, mTextureID, true);
    }

    /** Draws the frame into mResultFBO (when there is one) instead of the screen. */
    public void onDrawFrameToFBO() {
        if (mResultFBO == null) {
            onDrawFrame();
            return;
        }
        // Everything onDrawFrame draws between bind and unbind goes into mResultFBO; without one,
        // the frame goes to the current target.
        mResultFBO.bind();
        onDrawFrame();
        mResultFBO.unbind();
    }

    /** Sets how textureId wraps at its edges. */
    public void configTexture(int textureId, int wrapS, int wrapT) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, wrapS);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, wrapT);
        // Unbinds afterwards so the change leaves no texture bound to GL_TEXTURE_2D for later
        // code.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }

    /** The texture the last pass rendered into; 0 when it drew to the screen. */
    public int getFBOTexture() {
        return 0;
    }
}
