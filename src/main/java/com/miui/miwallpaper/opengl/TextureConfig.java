/*
 * An immutable set of four GLES20 sampling values that a texture is loaded with; the no-argument
 * form is the one makeFrosting passes for its scaled-down bitmap.
 */
package com.miui.miwallpaper.opengl;

import android.opengl.GLES20;

/** How a texture is sampled: minification and magnification filters, and wrapping in s and t. */
public class TextureConfig {
    public final int minFilter;
    public final int magFilter;
    public final int wrapS;
    public final int wrapT;

    /** Linear filtering, clamped to the edge. */
    public TextureConfig() {
        this(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Stores the given GLES20 constants as they are, without checking them.
     */
    public TextureConfig(int minFilter, int magFilter, int wrapS, int wrapT) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }
}
