/*
 * Wraps an OpenGL ES 3.0 framebuffer with one color texture so drawing can go offscreen and the
 * result can then be sampled through getFboTexture. Construction makes the texture with createRT,
 * attaches it as color attachment 0, and then binds the default framebuffer again. bind sends
 * later draws here and sets the viewport to the FBO size, and unbind returns to the default
 * framebuffer. recordLastViewPort and recoverLastViewPort let a caller save the viewport size
 * before bind and restore it after unbind. Every GL call here needs a current GL context on the
 * calling thread.
 */
package brisalor.utils;

import android.opengl.GLES30;

public class FBO {
    private int width;
    private int height;
    private boolean enableDepth = false;
    /**
     * One-element array because glGenFramebuffers fills an array; index 0 holds the framebuffer
     * name that bind and destroy use.
     */
    protected int[] mFboId = new int[1];
    protected int fboTexture;
    /**
     * Both stay 0 until recordLastViewPort runs, so calling recoverLastViewPort first sets a 0x0
     * viewport.
     */
    int lastViewPortWidth;
    int lastViewPortHeight;

    public FBO(int width, int height, boolean bMipMap) {
        this.width = width;
        this.height = height;
        init(bMipMap, false, GLES30.GL_RGBA);
    }

    public FBO(int _width, int _height, int _format) {
        this.width = _width;
        this.height = _height;
        init(false, false, _format);
    }
    private void init(boolean bMipMap, boolean _enableDepth, int _format) {
        this.enableDepth = _enableDepth;

        // createRT leaves the new texture bound to GL_TEXTURE_2D, and it returns 0 if no texture
        // name was generated.
        fboTexture = createRT(false, width, height, _format);

        GLES30.glGenFramebuffers(1, mFboId, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboId[0]);

        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, fboTexture, 0);
        // Binding 0 again means that building an FBO does not send the caller's later draws into
        // it.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

    }

    /**
     * Storage is allocated with null pixel data, so its contents are undefined until something is
     * rendered into it.
     */
    public int createRT(boolean bMipMap,int _width, int _height,int _format) {
        int[] textures = new int[1];
        GLES30.glGenTextures( 1, textures, 0 );
        int tex = textures[0];

        if(tex == 0)
            return 0;

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,tex);

        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, bMipMap? GLES30.GL_LINEAR_MIPMAP_LINEAR: GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, bMipMap? GLES30.GL_LINEAR_MIPMAP_LINEAR: GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
        // GL_R32F is a single-channel float format, so the upload uses GL_RED with GL_FLOAT; any
        // other format is passed as both the internal and the pixel format with unsigned bytes,
        // which fits unsized formats such as GL_RGBA.
        if (_format ==  GLES30.GL_R32F){
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0 , _format, _width, _height, 0, GLES30.GL_RED, GLES30.GL_FLOAT, null);
        }else {
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0 , _format, _width, _height, 0, _format, GLES30.GL_UNSIGNED_BYTE, null);
        }

        if (bMipMap)
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

        return textures[0];
    }

    public int getFboTexture() {
        return fboTexture;
    }

    /**
     * clear wipes only the color buffer, using the current clear color; a 512x256 FBO, for
     * example, gets glViewport(0,0,512,256).
     */
    public void bind(boolean clear) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboId[0]);
        if (clear)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glViewport(0,0, width, height);
    }

    public void bind() {
        bind(true);
    }

    public void unbind() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the framebuffer and its texture, so the texture id from getFboTexture is invalid
     * afterwards.
     */
    public void destroy() {
        GLES30.glDeleteFramebuffers(1, mFboId, 0);
        GLES30.glDeleteTextures(1, new int[]{fboTexture}, 0);
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    /**
     * GL_VIEWPORT returns x, y, width, height; only indices 2 and 3 are kept, so
     * recoverLastViewPort always restores the origin as 0,0.
     */
    public void recordLastViewPort(){
        int[] lastViewPort  = new int[4];
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, lastViewPort,0);
        lastViewPortWidth = lastViewPort[2];
        lastViewPortHeight = lastViewPort[3];
    }
    public void recoverLastViewPort(){
        GLES30.glViewport(0,0, lastViewPortWidth, lastViewPortHeight);
    }
}
