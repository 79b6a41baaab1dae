/*
 * Builds a GL program from two shader raw resources and gives it a geometry object. useGLProgram
 * compiles and links on its first call, keeps the handle, makes the program current and then
 * creates a fresh ImageGLWallpaper. setUpUniformAndAttr then looks up the handles through
 * getUniformHandle and getAttributeHandle. Subclasses change the effect by overriding
 * getVertexShader, getFragmentShader or getImageGLWallpaper. Every GL call here needs the current
 * GL context, so these methods belong on the renderer's thread.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import com.miui.wallpaperglassshader.jar.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A GL program made of the vertex and fragment shaders the subclass names (raw resources), with
 * the handle lookups, texture loading and the wallpaper (geometry) it draws with.
 */
public class ImageGLProgram {
    private static final String TAG = "ImageGLProgram";

    public final Context mContext;
    protected int mProgramHandle;
    protected ImageGLWallpaper mImageGLWallpaper;

    public ImageGLProgram(Context context) {
        mContext = context;
    }

    /** The vertex shader (raw resource); the plain full-screen pass unless overridden. */
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    /** The fragment shader (raw resource); the plain animated wallpaper unless overridden. */
    protected int getFragmentShader() {
        return R.raw.anim_fragment_shader;
    }

    public ImageGLWallpaper getImageGLWallpaper() {
        return new ImageGLWallpaper(this);
    }

    /** Compiles and links the shaders (once) and makes the wallpaper that draws with them. */
    public void useGLProgram() {
        // A handle of 0 means the program is not built yet; a program that failed to link still
        // has a non-zero handle, so it is not rebuilt.
        if (mProgramHandle == 0) {
            mProgramHandle = createProgram(readShader(getVertexShader()), readShader(getFragmentShader()));
        }
        useCreateGLProgram();
        // A new wallpaper object is made on every call, which drops the handles an earlier setup
        // found; setUpUniformAndAttr must run again afterwards.
        mImageGLWallpaper = getImageGLWallpaper();
    }

    public void useCreateGLProgram() {
        GLES30.glUseProgram(mProgramHandle);
    }

    public void setUpUniformAndAttr() {
        // Before useGLProgram there is no wallpaper, so nothing is set up.
        if (mImageGLWallpaper != null) {
            useCreateGLProgram();
            mImageGLWallpaper.setup();
        }
    }

    public int getUniformHandle(String name) {
        // Returns -1 when the name is not active in the linked program, for example a uniform the
        // compiler removed as unused.
        return GLES30.glGetUniformLocation(mProgramHandle, name);
    }

    public int getAttributeHandle(String name) {
        return GLES30.glGetAttribLocation(mProgramHandle, name);
    }

    /** Uploads bitmap to a new texture with config; returns its name (0 on failure). */
    public static int loadTexture(Bitmap bitmap, TextureConfig config) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, config.minFilter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, config.magFilter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, config.wrapS);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, config.wrapT);
        // GLUtils.texImage2D takes the format and type from the bitmap; level 0 is the full-size
        // image.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        // Mipmap levels are built only when the min filter is GL_LINEAR_MIPMAP_LINEAR.
        if (config.minFilter == GLES30.GL_LINEAR_MIPMAP_LINEAR) {
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
        }
        // Unbinds so that later texture calls don't change this texture by accident.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, new TextureConfig());
    }

    public static void deleteTexture(int texture) {
        // 0 is never a generated texture name, so it is skipped.
        if (texture != 0) {
            GLES30.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    protected String readShader(int resId) {
        try (InputStream in = mContext.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder source = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends; putting them back keeps directives such as #version
                // and line comments on their own lines.
                source.append(line).append('\n');
            }
            return source.toString();
        } catch (IOException e) {
            Log.e(TAG, "cannot read shader " + resId, e);
            // An unreadable shader gives empty source, which then fails to compile and shows up
            // only in the log.
            return "";
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compileShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        int fragment = compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertex);
        GLES30.glAttachShader(program, fragment);
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            // Link errors are only logged; the handle is returned either way.
            Log.e(TAG, "link failed: " + GLES30.glGetProgramInfoLog(program));
        }
        // Attached shaders can be deleted right after linking; GL frees them only once the program
        // itself is deleted.
        GLES30.glDeleteShader(vertex);
        GLES30.glDeleteShader(fragment);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES30.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
