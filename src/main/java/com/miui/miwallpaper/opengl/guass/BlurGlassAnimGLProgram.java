/*
 * Blurs the wallpaper by chaining four child GL programs: a clip pass that applies the caller's
 * scale, translation and MVP matrix, a downsample pass, a two-pass Gaussian blur and an upsample
 * pass. setRadius turns the blur radius into a downsampling level (mSampleCount) and a leftover
 * blur amount for the Gaussian program. The draw path then uses that level to pick its
 * framebuffers. Two full-size FBOs and four pyramid levels of FBO pairs are rebuilt on surface
 * creation and change, and the passes read one FBO while writing another. Lifecycle calls are
 * forwarded to every child.
 */
package com.miui.miwallpaper.opengl.guass;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class BlurGlassAnimGLProgram extends GlassAnimGLProgram {
    /**
     * Full-size target of the clip pass. With no downsampling it also receives the horizontal
     * blur, because the clip result has already been read by then.
     */
    private volatile FBO mFBO0;
    /**
     * Full-size target of the scale-1 downsample and, with no downsampling, of the vertical blur.
     */
    private volatile FBO mFBO1;
    /**
     * Texture loaded from the bitmap in onSurfaceCreated; clip and downsample read it instead of
     * the passed texture when notNeedCleanUp is false.
     */
    private int mMainTextureId;
    /**
     * Level i is 1/2^(i+1) of full size. Slot 0 holds the downsample and the vertical blur result,
     * and slot 1 holds the horizontal blur.
     */
    private volatile FBO[][] downFBOViews = new FBO[4][2];  // 四级下采样 每级两个FBO
    /**
     * Raw value passed to setRadius, not clamped; commonDraw and getFBOTexture take the blur path
     * only when it is at least 1.
     */
    private volatile float mBlurRadius;
    // 模糊半径
    private final int MAX_BLUR_RADIUS = 76;
    /**
     * How many times the image is halved before blurring, from 0 to 4, as set by getSampleCount; a
     * value n selects downFBOViews[n - 1].
     */
    private volatile int mSampleCount = 0;

    private ClipAnimGLProgram mClipAnimGLProgram;
    private DownSamplingAnimGLProgram mDownSamplingAnimGLProgram;
    private UpSamplingAnimGLProgram mUpSamplingAnimGLProgram;
    private GuassAnimGLProgram mGuassAnimGLProgram;

    private int originBitmapWidth;
    private int originBitmapHeight;
    private boolean isKeyguardPictorialChangeClose;

    /**
     * The child programs must exist before setRadius runs, because setRadius hands the leftover
     * amount to the Gaussian program. Starting at the maximum radius gives four downsample levels.
     */
    public BlurGlassAnimGLProgram(Context context, int originBitmapWidth, int originBitmapHeight,
                                  boolean isKeyguardPictorialChangeClose) {
        super(context);
        mClipAnimGLProgram = new ClipAnimGLProgram(context);
        mDownSamplingAnimGLProgram = new DownSamplingAnimGLProgram(context);
        mUpSamplingAnimGLProgram = new UpSamplingAnimGLProgram(context);
        mGuassAnimGLProgram = new GuassAnimGLProgram(context);
        this.originBitmapWidth = originBitmapWidth;
        this.originBitmapHeight = originBitmapHeight;
        this.isKeyguardPictorialChangeClose = isKeyguardPictorialChangeClose;
        setRadius(MAX_BLUR_RADIUS);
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
    public void setup(Bitmap bitmap, TextureConfig mTextureConfig) {
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setUpUniformAndAttr();
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.setUpUniformAndAttr();
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.setUpUniformAndAttr();
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.setUpUniformAndAttr();
        }
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        if (mFBO0 != null) {
            mFBO0.destroy();
        }
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
        // 按屏幕尺寸创建两个全尺寸FBO
        mFBO0 = new FBO(mScreenSize.width(), mScreenSize.height(), false);
        mFBO1 = new FBO(mScreenSize.width(), mScreenSize.height(), false);
        // Records the current viewport on mFBO0 so that blur and upSampling can call
        // recoverLastViewPort later.
        mFBO0.recordLastViewPort();
        // 创建下采样采样所需的FBO
        calculateDownSampleFBO(mFBO0, mFBO1);
        // 生成主纹理
        mMainTextureId = loadTexture(mBitmap);
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.onSurfaceCreated(mBitmap);
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.onSurfaceCreated(mBitmap);
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.onSurfaceCreated(mBitmap);
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.onSurfaceCreated(mBitmap);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        if (mFBO0 != null) {
            mFBO0.destroy();
        }
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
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
        calculateDownSampleFBO(mFBO0, mFBO1);
    }

    public synchronized void setRadius(float radius) {
        mBlurRadius = radius;
        // 半径限制在 1 ~ MAX_BLUR_RADIUS 之间
        float targetRadius = Math.max(Math.min(MAX_BLUR_RADIUS, radius), 1);
        // Example: radius 76 gives mSampleCount 4 and about 21.77 for the Gaussian program; radius
        // 1 gives 1 with no downsampling.
        float newRadius = getSampleCount(targetRadius);
        mGuassAnimGLProgram.getRadiusFromSigma(newRadius);
    }

    // 根据半径确定下采样级数 并返回剩余的模糊量
    private synchronized float getSampleCount(float radius) {
        mSampleCount = 0;
        // Works on the square of the radius. Each halving divides it by 4 and subtracts a fixed
        // term, so the 8x step divides by 64 and the 4x step by 16.
        float newRadius = radius * radius;
        float flag = 12.599999F;
        // Radii above 10 raise the threshold for the last 2x step from about 12.6 to 30.25.
        if (newRadius > 100F) {
            flag = 30.25F;
        }
        if (newRadius > 400F) {
            newRadius /= 64;
            newRadius -= 0.140625F;
            // Example: radius 76 gives 5776 / 64 - 0.140625 = 90.109375, which is below 90.25, so
            // the 4x branch is skipped. The 2x branch then yields 21.77071875 and mSampleCount 4.
            mSampleCount = 3;
        }
        if (newRadius >= 90.25F) {
            newRadius /= 16;
            newRadius -= 0.47265625F;
            // Example: radius 10 gives 100, which is not above 400, so this branch yields 100 / 16
            // - 0.47265625 = 5.77734375 and mSampleCount 2. That is under 12.6, so no further step
            // applies.
            mSampleCount = 2;
        }
        if (newRadius >= flag) {
            newRadius /= 4;
            newRadius -= 0.756625F;
            // Adds one level to any level set above, or starts at 1.
            mSampleCount = (mSampleCount >= 1) ? ++mSampleCount:1;
        }
        return newRadius;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.blur;
    }
    // 计算下采样FBO
    private void calculateDownSampleFBO(FBO noFilterFBO, FBO filterFBO) {
        // 下采样这边 根据缩放比例  创建FBO viewPort
        int tmpWith = noFilterFBO.getWidth();
        // Width is taken from the first FBO and height from the second; both callers create the
        // two FBOs at the same size.
        int tmpHeight = filterFBO.getHeight();
        int currWidth;
        int currHeight;
        int tmpScale;
        // 保证长宽比例 就拿屏幕来进行缩放
        // 需要把FBO存起来以便draw的时候使用
        // 注意 这里保护一下 不要有FBO资源残留
        for (int i = 0; i < downFBOViews.length; i++) {
            if (downFBOViews[i][0] != null) {
                downFBOViews[i][0].destroy();
            }
            if (downFBOViews[i][1] != null) {
                downFBOViews[i][1].destroy();
            }
        }
        for (int i = 0; i < downFBOViews.length; i++) {
            // Each level is scaled by 2^(i+1) and rounded up, so a 1080 x 2400 source gives 540 x
            // 1200, 270 x 600, 135 x 300 and 68 x 150.
            tmpScale = (int) Math.pow(2, i + 1);
            currHeight = (int) Math.ceil(tmpHeight / (tmpScale * 1.0));
            currWidth = (int) Math.ceil(tmpWith / (tmpScale * 1.0));
            // Two FBOs of the same size per level, so each blur pass can read one and write the
            // other.
            downFBOViews[i][0] = new FBO(currWidth, currHeight, false);
            downFBOViews[i][1] = new FBO(currWidth, currHeight, false);

        }
    }

    // 裁剪到mFBO0 返回裁剪后的纹理 供下采样使用
    private synchronized int clipBeforeDown(boolean needCacheTexture, int textureId, boolean
            notNeedCleanUp) {
        // notNeedCleanUp picks the input: the passed texture when true, the main bitmap texture
        // when false. The same flag is handed on to the draw call.
        if (notNeedCleanUp) {
            mClipAnimGLProgram.configTexture(textureId, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        } else {
            mClipAnimGLProgram.configTexture(mMainTextureId, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        }
        mClipAnimGLProgram.setFBO(mFBO0);
        mClipAnimGLProgram.commonDraw(needCacheTexture, textureId, notNeedCleanUp);
        return mClipAnimGLProgram.getFBOTexture();
    }
    // 进行下采样
    private synchronized int downSampling(boolean needCacheTexture, int textureId, boolean
            notNeedCleanUp) {
        int dsTexture = 0;
        if (notNeedCleanUp) {
            mDownSamplingAnimGLProgram.configTexture(textureId, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        } else {
            mDownSamplingAnimGLProgram.configTexture(mMainTextureId, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        }
        // With no downsampling, the clip result is copied at scale 1 into the full-size mFBO1,
        // apart from mFBO0, which holds the input.
        if (mSampleCount == 0) {
            mDownSamplingAnimGLProgram.setScale(1);//除以1，采样一次
            mDownSamplingAnimGLProgram.setFBO(mFBO1);
            mDownSamplingAnimGLProgram.commonDraw(needCacheTexture, textureId, notNeedCleanUp);
            dsTexture = mDownSamplingAnimGLProgram.getFBOTexture();
        } else if (mSampleCount < 4) {
            // The scale 2^n matches the target: level n - 1 of the pyramid is 1/2^n of full size.
            mDownSamplingAnimGLProgram.setScale((float) Math.pow(2, mSampleCount));
            mDownSamplingAnimGLProgram.setFBO(downFBOViews[mSampleCount - 1][0]);
            mDownSamplingAnimGLProgram.commonDraw(needCacheTexture, textureId, notNeedCleanUp);
            dsTexture = mDownSamplingAnimGLProgram.getFBOTexture();
        } else if (mSampleCount == 4) {
            // 先做8倍下采样 再做一次2倍下采样
            mDownSamplingAnimGLProgram.setScale(8f);
            mDownSamplingAnimGLProgram.setFBO(downFBOViews[2][0]);
            // Passes true for the cache flag whatever the caller gave, since the next pass reads
            // this eighth-size result.
            mDownSamplingAnimGLProgram.commonDraw(true, textureId, notNeedCleanUp);
            // 拿到8倍采样后的纹理 重新配置 然后draw
            int tmpTexture = mDownSamplingAnimGLProgram.getFBOTexture();
            mDownSamplingAnimGLProgram.configTexture(tmpTexture, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
            mDownSamplingAnimGLProgram.setScale(2f);
            mDownSamplingAnimGLProgram.setFBO(downFBOViews[3][0]);
            // The final 2x pass lands in the sixteenth-size level, which is the level mSampleCount
            // 4 points to.
            mDownSamplingAnimGLProgram.commonDraw(needCacheTexture, tmpTexture, notNeedCleanUp);
            dsTexture = mDownSamplingAnimGLProgram.getFBOTexture();
        }
        // Stays 0 when mSampleCount is outside 0 to 4.
        return dsTexture;
    }
    // 进行高斯模糊
    synchronized int blur(int textId) {
        // Each pass reads one FBO and writes the other: horizontal into slot 1 (or mFBO0), then
        // vertical back into slot 0 (or mFBO1). The result therefore ends where the downsample was
        // written.
        mGuassAnimGLProgram.configTexture(textId, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        if (mSampleCount == 0) {
            mGuassAnimGLProgram.setFBO(mFBO0);
        } else if (mSampleCount >= 1) {
            mGuassAnimGLProgram.setFBO(downFBOViews[mSampleCount - 1][1]);
        }
        int texture1 = mGuassAnimGLProgram.draw(0, textId, false, true);//横向高斯模糊

        mGuassAnimGLProgram.configTexture(texture1, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        if (mSampleCount == 0) {
            mGuassAnimGLProgram.setFBO(mFBO1);
            // On the full-size path the viewport recorded on mFBO0 is recovered before the
            // vertical pass; the pyramid path skips this.
            if (mFBO0 != null) {
                mFBO0.recoverLastViewPort();
            }
        } else {
            mGuassAnimGLProgram.setFBO(downFBOViews[mSampleCount - 1][0]);
        }

        int texture2 = mGuassAnimGLProgram.draw(1, texture1, false, true);//纵向高斯模糊
        return texture2;
    }
    synchronized void upSampling(boolean needCacheTexture, int textureId, boolean
            notNeedCleanUp) {
        // Recovers the viewport recorded on mFBO0 before drawing. No FBO is set here, so the
        // upsample program draws into the one it already holds.
        if (mFBO0 != null) {
            mFBO0.recoverLastViewPort();
        }
        mUpSamplingAnimGLProgram.configTexture(textureId, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        mUpSamplingAnimGLProgram.commonDraw(needCacheTexture, textureId, notNeedCleanUp);
    }
    // 裁剪
    // 下采样
    // 高斯模糊
    // 上采样
    @Override
    public void commonDraw(boolean cacheTexture, int textureId, boolean
            notNeedCleanUp) {
        // 分两种情况
        if (mBlurRadius >= 1) {
            // Blur path: downsampling gets notNeedCleanUp true, so it reads the clip result rather
            // than the main texture. The intermediate passes always cache, and only the final
            // upsample uses the caller's cache flag.
            mClipAnimGLProgram.setIsNeedReverse(true);
            int tmp1 = clipBeforeDown(true, textureId, notNeedCleanUp);
            int tmp2 = downSampling(true, tmp1, true);
            int tmp3 = blur(tmp2);
            upSampling(cacheTexture, tmp3, false);
        } else {
            // 不模糊时只做裁剪 反转标识跟随上采样
            mClipAnimGLProgram.setIsNeedReverse(mUpSamplingAnimGLProgram.isNeedReverse());
            // The result stays in the clip program's FBO, which getFBOTexture returns in this
            // case.
            clipBeforeDown(cacheTexture, textureId, notNeedCleanUp);
        }
    }

    @Override
    public void updateMVPMatrix(int widthOfScreen, int heightOfScreen, Rect
            rect) {
        // 只有裁剪使用传入的矩阵 其他都设置为单位矩阵
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.updateMVPMatrix(widthOfScreen, heightOfScreen, rect);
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
    public int getFBOTexture() {
        // Uses the same radius test as commonDraw, so the texture returned is from the last pass
        // actually drawn.
        if (mBlurRadius >= 1) {
            return mUpSamplingAnimGLProgram != null? mUpSamplingAnimGLProgram.getFBOTexture() : 0;
        } else {
            return mClipAnimGLProgram != null ? mClipAnimGLProgram.getFBOTexture() : 0;
        }
    }

    @Override
    public void disposeTexture() {
        // Destroys the full-size and pyramid FBOs, then lets each child dispose of its own
        // textures.
        super.disposeTexture();
        if (mFBO0 != null) {
            mFBO0.destroy();
        }
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
        for (int i = 0; i < downFBOViews.length; i++) {
            if (downFBOViews[i][0] != null) {
                downFBOViews[i][0].destroy();
            }
            if (downFBOViews[i][1] != null) {
                downFBOViews[i][1].destroy();
            }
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
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setScale(scaleX, scaleY);
        }
    }

    @Override
    public void setTranslate(float translateX, float translateY) {
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setTranslate(translateX, translateY);
        }
    }

    @Override
    public void setIdentityMVPMatrix() {
        if (mClipAnimGLProgram != null) {
            mClipAnimGLProgram.setIdentityMVPMatrix();
        }
        if (mDownSamplingAnimGLProgram != null) {
            mDownSamplingAnimGLProgram.setIdentityMVPMatrix();
        }
        if (mGuassAnimGLProgram != null) {
            mGuassAnimGLProgram.setIdentityMVPMatrix();
        }
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.setIdentityMVPMatrix();
        }
    }

    public float[] getScaleXY() {
        // Returns a new array on each call, with 1, 1 when there is no clip program.
        return mClipAnimGLProgram != null ? new float[]{mClipAnimGLProgram.mScaleX,
                mClipAnimGLProgram.mScaleY} : new float[]{1f, 1f};
    }

    public float[] getTranslateXY() {
        // Returns a new array on each call, with 0, 0 when there is no clip program.
        return mClipAnimGLProgram != null ? new float[]{mClipAnimGLProgram.mTranslateX,
                mClipAnimGLProgram.mTranslateY} : new float[]{0f, 0f};
    }

    /**
     * The shadow ratio goes to the upsample program, which draws last on the blur path.
     */
    public void setShadowRatio(float mShadowRatio) {
        if (mUpSamplingAnimGLProgram != null) {
            mUpSamplingAnimGLProgram.setShadowRatio(mShadowRatio);
        }
    }

    @Override
    public float[] getMVPMatrix() {
        // Reports the clip program's matrix, since only the clip pass receives the matrix from
        // updateMVPMatrix.
        return mClipAnimGLProgram != null? mClipAnimGLProgram.getMVPMatrix() : mMVPMatrix;
    }

}
