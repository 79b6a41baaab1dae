/*
 * Describes a full-viewport quad for an ImageGLProgram and binds it. setup looks up the attribute
 * and sampler handles, and draw points the attributes at the quad again before drawing six
 * vertices. useTexture puts a texture on unit 0 for the sampler and needs the program to be
 * current when it sets the uniform.
 */
package com.miui.miwallpaper.opengl;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The geometry and the handles of one ImageGLProgram: a quad filling the viewport (two
 * triangles, position and texture coordinates) and the texture sampler.
 */
public class ImageGLWallpaper {
    private static final float[] VERTICES = {
            -1f, -1f, 1f, -1f, 1f, 1f,
            1f, 1f, -1f, 1f, -1f, -1f
    };
    /**
     * Texture v runs opposite to clip-space y: the bottom-left corner (-1, -1) samples (0, 1). A
     * bitmap is uploaded with its top row at v = 0, so the image appears upright.
     */
    private static final float[] TEXTURES = {
            0f, 1f, 1f, 1f, 1f, 0f,
            1f, 0f, 0f, 0f, 0f, 1f
    };
    private static final int VERTEX_COUNT = 6;

    protected final ImageGLProgram mProgram;
    private final FloatBuffer mVertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer mTextureBuffer = floatBuffer(TEXTURES);

    public int aPosition;
    public int aTextureCoordinates;
    public int uTexture;

    public ImageGLWallpaper(ImageGLProgram program) {
        mProgram = program;
    }

    private static FloatBuffer floatBuffer(float[] data) {
        // Four bytes per float; the buffer is direct and in native order because GL reads
        // client-side vertex data straight from it.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds after the put so that GL reads from the first value.
        buffer.put(data).position(0);
        return buffer;
    }

    public void setup() {
        setupAttributes();
        setupUniforms();
    }

    protected void setupAttributes() {
        aPosition = mProgram.getAttributeHandle("aPosition");
        aTextureCoordinates = mProgram.getAttributeHandle("aTextureCoordinates");
        // A handle of -1 means the shader has no such active attribute, so it is skipped.
        if (aPosition >= 0) {
            GLES30.glVertexAttribPointer(aPosition, 2, GLES30.GL_FLOAT, false, 0, mVertexBuffer);
            GLES30.glEnableVertexAttribArray(aPosition);
        }
        if (aTextureCoordinates >= 0) {
            GLES30.glVertexAttribPointer(aTextureCoordinates, 2, GLES30.GL_FLOAT, false, 0, mTextureBuffer);
            GLES30.glEnableVertexAttribArray(aTextureCoordinates);
        }
    }

    protected void setupUniforms() {
        uTexture = mProgram.getUniformHandle("uTexture");
    }

    public void draw() {
        // Attributes are re-pointed on every draw, so a draw by another program in between cannot
        // leave them pointing at other data.
        setupAttributes();
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, VERTEX_COUNT);
    }

    /** Binds textureId to texture unit 0 for the sampler. */
    public void useTexture(int textureId) {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        // Requires this program to be current, because glUniform1i sets the uniform of the program
        // in use.
        GLES30.glUniform1i(uTexture, 0);
    }
}
