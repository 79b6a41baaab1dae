/*
 * Builds a blurred copy of the wallpaper texture each frame by chaining four sub-programs. A clip
 * pass renders the bitmap texture, with the current matrix, scale and offset, into a screen-sized
 * buffer. A down-sampling pass shrinks it, a two-pass Gaussian blur runs at that reduced size, and
 * an up-sampling pass draws the result. setRadius uses getSampleCount to choose how many halvings
 * (0 to 4) to apply, and the shared mSampleCount then decides which buffers the down and blur
 * passes write into. Lifecycle calls fan out to every sub-program, and a surface callback must
 * have created the buffers before onDrawFrame runs.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES30;

public class BlurGlassAnimGLProgram extends GlassAnimGLProgram {

    /**
     * Two full-size buffers: mFBO0 receives the clip pass and mFBO1 the unscaled down pass, and
     * with no down-sampling the blur alternates between them.
     */
    private volatile FBO mFBO0;
    private volatile FBO mFBO1;
    private ClipAnimGLProgram mClipAnimGLProgram;
    private DownSamplingAnimGLProgram mDownSamplingAnimGLProgram;
    private UpSamplingAnimGLProgram mUpSamplingAnimGLProgram;
    private GuassAnimGLProgram mGuassAnimGLProgram;
    /**
     * Number of halvings set by getSampleCount, from 0 to 4; downSampling and blur read it to pick
     * their target buffers.
     */
    private volatile int mSampleCount = 0;
    /**
     * Four reduction levels, level i being 1/2^(i+1) of the full size; each level holds two
     * buffers so a blur pass never reads and writes the same one.
     */
    private volatile FBO[][] downFBOViews = new FBO[4][2];
    /**
     * Texture loaded from the bitmap in onSurfaceCreated; the clip pass reads it every frame.
     */
    private int mMainTextureId;
    private int originBitmapWidth;
    private int originBitmapHeight;
    private boolean isKeyguardPictorialChangeClose;

    public BlurGlassAnimGLProgram(Context context, int width, int height, boolean isPictorial) {
        super(context);
        mClipAnimGLProgram = new ClipAnimGLProgram(context);
        mDownSamplingAnimGLProgram = new DownSamplingAnimGLProgram(context);
        mUpSamplingAnimGLProgram = new UpSamplingAnimGLProgram(context);
        mGuassAnimGLProgram = new GuassAnimGLProgram(context);
        originBitmapWidth = width;
        originBitmapHeight = height;
        isKeyguardPictorialChangeClose = isPictorial;
    }

    @Override
    public void useGLProgram() {
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.useGLProgram();
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.useGLProgram();
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.useGLProgram();
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.useGLProgram();
        }
    }

    @Override
    public void setup(Bitmap bitmap, TextureConfig textureConfig) {
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setup(bitmap, textureConfig);
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.setup(bitmap, textureConfig);
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.setup(bitmap, textureConfig);
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.setup(bitmap, textureConfig);
        }
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mFBO0 != null) mFBO0.destroy();
        if (mFBO1 != null) mFBO1.destroy();
        // Buffers follow mScreenSize here, while onSurfaceChanged sizes them from its arguments;
        // the old ones are destroyed before being replaced.
        mFBO0 = new FBO(mScreenSize.width(), mScreenSize.height(), false);
        mFBO1 = new FBO(mScreenSize.width(), mScreenSize.height(), false);
        mFBO0.recordLastViewPort();
        // Level buffers are derived from the new full-size buffers, so this must follow their
        // creation.
        calculateDownSampleFBO(mFBO0, mFBO1);
        mMainTextureId = loadTexture(bitmap);
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.onSurfaceCreated(bitmap);
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.onSurfaceCreated(bitmap);
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.onSurfaceCreated(bitmap);
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.onSurfaceCreated(bitmap);
        }
        //init radius config
        float radius = 76;
        // Starts at the largest radius, which gives mSampleCount 4 (see getSampleCount).
        setRadius(radius);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);

        if (mFBO0 != null) mFBO0.destroy();
        if (mFBO1 != null) mFBO1.destroy();
        mFBO0 = new FBO(width, height, false);
        mFBO1 = new FBO(width, height, false);
        mFBO0.recordLastViewPort();

        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.onSurfaceChanged(width, height);
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.onSurfaceChanged(width, height);
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.onSurfaceChanged(width, height);
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.onSurfaceChanged(width, height);
        }
        // Recomputed last, from the new width and height now held by mFBO0 and mFBO1.
        calculateDownSampleFBO(mFBO0, mFBO1);
    }

    /**
     * Clamps the radius to 1..76, converts it into a reduced value while updating mSampleCount,
     * and hands that value to the Gaussian program; synchronized like the per-pass methods that
     * read mSampleCount.
     */
    public synchronized void setRadius(float value) {
        if (value > 76) value = 76;
        if (value < 1) value = 1;
        float res = getSampleCount(value);
        mGuassAnimGLProgram.getRadiusFromSigma(res);
    }

    /**
     * @param sigma 模糊半径
     * @return 按降采样次数调整后的参数，同时更新 mSampleCount
     */
    private synchronized float getSampleCount(float sigma) {
        mSampleCount = 0;
        float samples = sigma * sigma;
        // The threshold depends on the original squared value, not on the reduced one.
        float threshold = samples > 100 ? 30.25f : 12.599999f;
        // Each step divides the squared sigma by an area factor (64, 16 or 4) and subtracts a
        // constant. Example sigma 76: 5776 > 400 gives 90.109375 and count 3; that is below 90.25,
        // so step two is skipped; the threshold is 30.25, so step three gives 21.77071875 and
        // count 4.
        if (samples > 400) {
            samples = samples / 64 - 0.140625f;
            mSampleCount = 3;
        }
        // Because sigma is capped at 76, step one leaves at most 90.109375, so this step runs only
        // when step one did not. Sigma 10: 100 becomes 5.77734375 with count 2, and 5.777 is below
        // the 12.599999 threshold.
        if (samples >= 90.25f) {
            samples = samples / 16 - 0.47265625f;
            mSampleCount = 2;
        }
        // Adds one more halving. Sigma 4: 16 ≥ 12.599999 gives 3.243375 and count 1, while sigma 3
        // returns 9 with count 0.
        if (samples >= threshold) {
            samples = samples / 4 - 0.756625f;
            if (mSampleCount >= 1) {
                mSampleCount += 1;
            } else {
                mSampleCount = 1;
            }
        }
        return samples;
    }

    private void calculateDownSampleFBO(FBO clipViewPort, FBO mainViewPort) {

        int width = clipViewPort.getWidth();
        // Width comes from the first buffer and height from the second; both callers build them
        // with the same size.
        int height = mainViewPort.getHeight();
        for (int index0 = 0; index0 < downFBOViews.length; index0++) {
            if (downFBOViews[index0][0] != null)
                downFBOViews[index0][0].destroy();

            if (downFBOViews[index0][1] != null)
                downFBOViews[index0][1].destroy();
        }


        for (int i = 0; i < downFBOViews.length; i++) {
            // Level i is divided by 2^(i+1) and rounded up: width 1080 gives 540, 270, 135 and 68.
            double pow = Math.pow(2, i + 1);
            downFBOViews[i][0] = new FBO((int) Math.ceil((double) (width / pow)), (int) Math.ceil((double) (height / pow)), false);
            downFBOViews[i][1] = new FBO((int) Math.ceil((double) (width / pow)), (int) Math.ceil((double) (height / pow)), false);
        }
    }

    /**
     * 对屏幕纹理的尺寸处理到View相同
     */
    private synchronized int clipBeforeDown() {
        // Renders the bitmap texture into mFBO0 and returns that buffer's texture as the input of
        // downSampling.
        mClipAnimGLProgram.configTexture(mMainTextureId, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE);
        mClipAnimGLProgram.setFBO(mFBO0);
        mClipAnimGLProgram.commonDraw();
        return mClipAnimGLProgram.getFBOTexture();
    }

    /**
     * 对屏幕纹理进行重采样（降采样）
     */
    private synchronized int downSampling(int inputTexture) {
        int outTexture = 0;
        mDownSamplingAnimGLProgram.configTexture(inputTexture, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE);
        // Count 0 copies at scale 1 into mFBO1, keeping the full size.
        if (mSampleCount == 0) {
            mDownSamplingAnimGLProgram.setScale(1);
            mDownSamplingAnimGLProgram.setFBO(mFBO1);
            mDownSamplingAnimGLProgram.commonDraw();
            outTexture = mDownSamplingAnimGLProgram.getFBOTexture();
        } else if (mSampleCount < 4) {
            mDownSamplingAnimGLProgram.setScale((float) Math.pow(2, mSampleCount));
            mDownSamplingAnimGLProgram.setFBO(downFBOViews[mSampleCount - 1][0]);
            mDownSamplingAnimGLProgram.commonDraw();
            outTexture = mDownSamplingAnimGLProgram.getFBOTexture();
        } else if (mSampleCount == 4) {
            mDownSamplingAnimGLProgram.setScale((float) 8);
            mDownSamplingAnimGLProgram.setFBO(downFBOViews[2][0]);
            mDownSamplingAnimGLProgram.commonDraw();
            int texture4 = mDownSamplingAnimGLProgram.getFBOTexture();

            mDownSamplingAnimGLProgram.configTexture(texture4, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE);
            mDownSamplingAnimGLProgram.setScale((float) 2);
            mDownSamplingAnimGLProgram.setFBO(downFBOViews[3][0]);
            mDownSamplingAnimGLProgram.commonDraw();
            outTexture = mDownSamplingAnimGLProgram.getFBOTexture();
        }

        return outTexture;
    }

    /**
     * @param inputTex 纹理
     */
    synchronized int blur(int inputTex) {

        // The first pass writes to the level's second buffer and the second pass writes back into
        // its first buffer, whose texture the first pass has already read; at count 0, mFBO0 and
        // mFBO1 alternate the same way.
        mGuassAnimGLProgram.configTexture(inputTex, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE);
        if (mSampleCount == 0) {
            mGuassAnimGLProgram.setFBO(mFBO0);
        } else if (mSampleCount >= 1) {
            mGuassAnimGLProgram.setFBO(downFBOViews[mSampleCount - 1][1]);
        }
        // Pass 0 runs first, and pass 1 reads its output texture.
        int tpmTex = mGuassAnimGLProgram.draw(0, inputTex, false, true);
        mGuassAnimGLProgram.configTexture(tpmTex, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE);
        if (mSampleCount == 0) {
            mGuassAnimGLProgram.setFBO(mFBO1);
            if (mFBO0 != null) {
                // Restores the viewport saved by recordLastViewPort before the second full-size
                // pass.
                mFBO0.recoverLastViewPort();
            }
        } else {
            mGuassAnimGLProgram.setFBO(downFBOViews[mSampleCount - 1][0]);
        }
        tpmTex = mGuassAnimGLProgram.draw(1, tpmTex, false, true);
        return tpmTex;
    }

    /**
     * Restores the recorded viewport, then draws the blurred texture through the up-sampling
     * program, which is given no FBO here.
     */
    synchronized void upSampling(int inputTexture) {
        if (mFBO0 != null) {
            mFBO0.recoverLastViewPort();
        }
        mUpSamplingAnimGLProgram.configTexture(inputTexture, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE);
        mUpSamplingAnimGLProgram.commonDraw();
    }


    @Override
    public void onDrawFrame() {
        // Order matters: each pass consumes the previous texture, and the down and blur passes
        // must see the same mSampleCount.
        int lastImageTexture = clipBeforeDown();
        int blurImageTexture = downSampling(lastImageTexture);
        blurImageTexture = blur(blurImageTexture);
        upSampling(blurImageTexture);
    }

    @Override
    public void updateMVPMatrix(int width, int height, Rect rect) {
        // Only the clip pass receives the width, height and rect transform; the later passes,
        // which read from offscreen buffers, are set to identity.
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.updateMVPMatrix(width, height, rect);
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.setIdentityMVPMatrix();
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.setIdentityMVPMatrix();
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.setIdentityMVPMatrix();
        }
    }

    @Override
    public void disposeTexture() {
        // Releases both full-size buffers, every level buffer and then each sub-program's
        // textures.
        super.disposeTexture();
        if (mFBO0 != null) mFBO0.destroy();
        if (mFBO1 != null) mFBO1.destroy();
        for (int index0 = 0; index0 < downFBOViews.length; index0++) {
            if (downFBOViews[index0][0] != null)
                downFBOViews[index0][0].destroy();

            if (downFBOViews[index0][1] != null)
                downFBOViews[index0][1].destroy();
        }
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.disposeTexture();
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.disposeTexture();
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.disposeTexture();
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.disposeTexture();
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        // Scale and offset affect only the clip pass; getScaleXY and getTranslateXY read them
        // back.
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setScale(scaleX, scaleY);
        }
    }

    @Override
    public void setTranslate(float x, float y) {
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setTranslate(x, y);
        }
    }

    /**
     * Returns the clip pass's matrix, falling back to this program's own.
     */
    public float[] getMatrix() {
        if (mClipAnimGLProgram != null) {
            return mClipAnimGLProgram.getMVPMatrix();
        }

        return mMVPMatrix;
    }

    @Override
    public void useTexture() {
        // Texture binding and drawing go to the up-sampling program, the last stage of the chain.
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.useTexture();
        } else {
            super.useTexture();
        }
    }

    @Override
    public void draw() {
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.draw();
        }
    }

    public float[] getScaleXY() {
        if (mClipAnimGLProgram != null) {
            return new float[]{mClipAnimGLProgram.mScaleX, mClipAnimGLProgram.mScaleY};
        }
        // Without a clip program, the result is the identity scale 1,1; getTranslateXY likewise
        // returns offset 0,0.
        return new float[]{1f, 1f};
    }

    public float[] getTranslateXY() {
        if (mClipAnimGLProgram != null) {
            return new float[]{mClipAnimGLProgram.mTranslateX, mClipAnimGLProgram.mTranslateY};
        }
        return new float[]{0f, 0f};
    }
}
