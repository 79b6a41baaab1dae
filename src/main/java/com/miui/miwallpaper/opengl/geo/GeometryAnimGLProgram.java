/*
 * Drives two glass geometries, a left one and a right one, as a single GlassAnimGLProgram. Each
 * lifecycle, animation and matrix call is forwarded to both children. In drawing they are chained:
 * the right geometry draws first from the wallpaper texture, and the left geometry then takes the
 * right one's FBO texture as its input. Transform state (translate, scale and the MVP matrix) is
 * read from and written to the right geometry only, so callers see a single transform.
 */
package com.miui.miwallpaper.opengl.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;

public class GeometryAnimGLProgram extends GlassAnimGLProgram {

    private final LSphereAndRoundGeo mLSphereAndRoundGeo;//左边

    private final RSphereAndRoundGeo mRSphereAndRoundGeo;//右边

    public GeometryAnimGLProgram(Context context) {
        super(context);
        mLSphereAndRoundGeo = new LSphereAndRoundGeo(context);
        mRSphereAndRoundGeo = new RSphereAndRoundGeo(context);
    }

    @Override
    public void setup(Bitmap srcBitmap, TextureConfig textureConfig) {
        // Both children are created in the constructor and are final, so this guard and the
        // matching ones below only return early if construction left a field unset.
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        // Each geometry gets its own TextureConfig: trilinear mipmapped minification, linear
        // magnification, and edges clamped on both axes.
        mLSphereAndRoundGeo.setup(srcBitmap, new TextureConfig(GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
        mRSphereAndRoundGeo.setup(srcBitmap, new TextureConfig(GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
    }

    @Override
    public void onSurfaceCreated(Bitmap miWallpaper) {
        super.onSurfaceCreated(miWallpaper);
        // The MVP is built from the screen size and the full bitmap bounds, for example 0,0 to
        // 1080,2400, before the children create their surfaces; updateMVPMatrix forwards it to
        // both children.
        updateMVPMatrix(mScreenSize.width(), mScreenSize.height(), new Rect(0, 0, miWallpaper.getWidth(), miWallpaper.getHeight()));
        mRSphereAndRoundGeo.onSurfaceCreated(miWallpaper);
        mLSphereAndRoundGeo.onSurfaceCreated(miWallpaper);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        mRSphereAndRoundGeo.onSurfaceChanged(width, height);
        mLSphereAndRoundGeo.onSurfaceChanged(width, height);
    }

    @Override
    public void useGLProgram() {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        mLSphereAndRoundGeo.useGLProgram();
        mRSphereAndRoundGeo.useGLProgram();
    }

    public void animateGeoPos(float mPos) {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        mLSphereAndRoundGeo.animateGeoPos(mPos);
        mRSphereAndRoundGeo.animateGeoPos(mPos);
    }

    public void animateGeoIOR(float progress) {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        // The progress is also kept in the inherited mProgress, so this object reflects the same
        // value that both geometries receive.
        mProgress = progress;
        mLSphereAndRoundGeo.animateGeoIOR(mProgress);
        mRSphereAndRoundGeo.animateGeoIOR(mProgress);
    }

    @Override
    public void commonDraw(boolean isLastEffect, int wpTexture, boolean nextEffectSphere) {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        // The right geometry renders into its FBO, which the left geometry then samples
        mRSphereAndRoundGeo.commonDraw(true, wpTexture, nextEffectSphere);
        mLSphereAndRoundGeo.commonDraw(isLastEffect, mRSphereAndRoundGeo.getFBOTexture(), true);
    }

    @Override
    public void updateMVPMatrix(int width, int height, Rect bounds) {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        mRSphereAndRoundGeo.updateMVPMatrix(width, height, bounds);
        mLSphereAndRoundGeo.updateMVPMatrix(width, height, bounds);
    }

    @Override
    public void disposeTexture() {
        if (mLSphereAndRoundGeo == null || mRSphereAndRoundGeo == null) {
            return;
        }
        mLSphereAndRoundGeo.disposeTexture();
        mRSphereAndRoundGeo.disposeTexture();
    }

    /**
     * Only the right geometry's translate and scale are reported. If it is null, the defaults are
     * no offset (0,0) here and unit scale (1,1) in getScaleXY.
     */
    public float[] getTranslateXY() {
        if (mRSphereAndRoundGeo != null) {
            return new float[]{mRSphereAndRoundGeo.mTranslateX, mRSphereAndRoundGeo.mTranslateY};
        }
        return new float[]{0, 0};
    }

    public float[] getScaleXY() {
        if (mRSphereAndRoundGeo != null) {
            return new float[]{mRSphereAndRoundGeo.mScaleX, mRSphereAndRoundGeo.mScaleY};
        }
        return new float[]{1, 1};
    }

    @Override
    public void setScale(float miScaleX, float miScaleY) {
        if (mRSphereAndRoundGeo != null) {
            mRSphereAndRoundGeo.setScale(miScaleX, miScaleY);
        }
    }

    @Override
    public void setTranslate(float translateX, float translateY) {
        if (mRSphereAndRoundGeo != null) {
            mRSphereAndRoundGeo.setTranslate(translateX, translateY);
        }
    }

    @Override
    public float[] getMVPMatrix() {
        // Falls back to the inherited mMVPMatrix only when the right geometry is absent.
        if (mRSphereAndRoundGeo != null) {
            return mRSphereAndRoundGeo.getMVPMatrix();
        }
        return mMVPMatrix;
    }

}
