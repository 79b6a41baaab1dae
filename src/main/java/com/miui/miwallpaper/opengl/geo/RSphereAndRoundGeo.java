/*
 * Places a sphere lens and a capsule lens over the wallpaper and sends their parameters to the
 * shaders. Rendering goes into a result framebuffer sized to the screen or surface. The surface
 * callbacks rebuild that framebuffer, scale lens sizes to the screen's longer side and derive the
 * ratio and offset that map path coordinates to pixels. On each draw, the fraction from
 * animateGeoPos takes the lens positions from the first two shared polylines and the capsule
 * rotation from the capsule keyframe table. These are uploaded with the inner progress from
 * animateGeoIOR and the glass scale from the MVP matrix.
 */
package com.miui.miwallpaper.opengl.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class RSphereAndRoundGeo extends GlassAnimGLProgram {
    /**
     * Sphere radius; each surface callback replaces it with 470.5 times the screen scale.
     */
    private float sRad2Init = 470.5f;
    /**
     * Capsule width and height before screen scaling.
     */
    private float[] cSizeInit = new float[]{420, 1137};
    private float uPosT;

    private double[][] segmentsRotation = new double[1024][2];
    /**
     * Frame that path coordinates are given in: points are offset by x and y and scaled so the
     * 576.24 height spans the screen's longer side.
     */
    private double x = 85.57f;
    private double y = 111.01f;
    private double width = 259.31f;
    private double height = 576.24f;

    private float mGlassScaleX;
    private float mGlassScaleY;

    private float mRatio;
    private float[] mImageOffset;

    private double[][][] segmentsLocation;

    private GeometryAnimGLWallpaper mGeoAnimGLWallpaper;

    public RSphereAndRoundGeo(Context context) {
        super(context);
        segmentsLocation = GeoAnimatorPosData.polylines;
        segmentsRotation = GeoAnimatorPosData.rotationCapsule;
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap)  {
        super.onSurfaceCreated(mBitmap);

        // The previous framebuffer is destroyed before a new one replaces it, so only the newest
        // is kept.
        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        // Sized to the screen here, but to the reported surface size in onSurfaceChanged.
        mResultFBO = new FBO(mScreenSize.width(), mScreenSize.height(), true);

        float screenWidth = mScreenSize.width() > mScreenSize.height() ? mScreenSize.width() : mScreenSize.height();
        float screenScale = 1.0f * screenWidth / 2400.0f;

        // At scale 1.0 (longer side 2400) the capsule is 420 by 1137: half sizes 210 and 568.5,
        // and a rounding radius of half the smaller side, 210.
        float cWidth = cSizeInit[0] * screenScale;
        float cHeight = cSizeInit[1] * screenScale;
        float distance = screenScale * 674.0f;
        sRad2Init = screenScale * 470.5f;

        mImageOffset = new float[2];
        if (mScreenSize.width() > mScreenSize.height()) {
            mRatio = (float) (1.0f * mScreenSize.width() / height);
        } else {
            mRatio = (float) (1.0f * mScreenSize.height() / height);
        }
        mImageOffset[0] = (float) ((mScreenSize.width() - width * mRatio) * 0.5);
        mImageOffset[1] = (float) ((mScreenSize.height() - height * mRatio) * 0.5);

        GLES30.glUniform1f(mGeoAnimGLWallpaper.uDistance, distance);
        GLES20.glUniform4f(mGeoAnimGLWallpaper.uLodThres_Fac_Shadow_Highlight, 0.5f, 4, 0.08f, 0.36f);

        GLES30.glUniform3f(mGeoAnimGLWallpaper.uGlassScale_uInnerProgress, mGlassScaleX, mGlassScaleY, mProgress);
        // The fourth component is 0.06 here, while onSurfaceChanged sends 0.64.
        GLES20.glUniform4f(mGeoAnimGLWallpaper.uCapsuleLens_Size_NB, .5f * cWidth, .5f * cHeight, Math.min(cWidth, cHeight) * 0.5f, 0.06f);

    }

    @Override
    public void onSurfaceChanged(int surfaceWidth, int surfaceHeight) {
        super.onSurfaceChanged(surfaceWidth, surfaceHeight);

        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        mResultFBO = new FBO(surfaceWidth, surfaceHeight, true);

        float screenWidth = mScreenSize.width() > mScreenSize.height() ? mScreenSize.width() : mScreenSize.height();
        float screenScale = 1.0f * screenWidth / 2400.0f;

        float cWidth = cSizeInit[0] * screenScale;
        float cHeight = cSizeInit[1] * screenScale;
        float distance = screenScale * 674.0f;
        sRad2Init = screenScale * 470.5f;

        mImageOffset = new float[2];
        if (mScreenSize.width() > mScreenSize.height()) {
            mRatio = (float) (1.0f * mScreenSize.width() / height);
        } else {
            mRatio = (float) (1.0f * mScreenSize.height() / height);
        }
        mImageOffset[0] = (float) ((mScreenSize.width() - width * mRatio) * 0.5);
        mImageOffset[1] = (float) ((mScreenSize.height() - height * mRatio) * 0.5);

        // glUniform affects only the program in use, so useCreateGLProgram is called before these
        // uniforms are written.
        useCreateGLProgram();
        GLES20.glUniform4f(mGeoAnimGLWallpaper.uCapsuleLens_Size_NB, .5f * cWidth, .5f * cHeight, Math.min(cWidth, cHeight) * 0.5f, 0.64f);
        GLES30.glUniform1f(mGeoAnimGLWallpaper.uDistance, distance);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper()  {
        // Kept so the callbacks and draw code can read its uniform locations; onSurfaceCreated
        // would throw NullPointerException if this had not run first.
        mGeoAnimGLWallpaper = new GeometryAnimGLWallpaper(this);
        return mGeoAnimGLWallpaper;
    }

    @Override
    protected int getVertexShader() {
        // getNowShaderResourceID picks one of the two raw shader resources; the fragment shader is
        // chosen the same way.
        return getNowShaderResourceID(mContext, R.raw.geometry_capsule_vertex, R.raw.geometry_capsule_clamp_border_vertex);
    }

    @Override
    protected int getFragmentShader() {
        return getNowShaderResourceID(mContext, R.raw.geometry_capsule_frag, R.raw.geometry_capsule_clamp_border_frag);
    }

    public void animateGeoIOR(float ior)  {
        mProgress = ior;
    }

    public void animateGeoPos(float posT) {
        // 0 places each lens at its path's first point and 1 at its last.
        uPosT = posT;
    }


    @Override
    public void glProgramDrawEffectUniform(boolean srgb, int animGlassMode, boolean surfaceChanged) {
        super.glProgramDrawEffectUniform(srgb, animGlassMode, surfaceChanged);

        // Entries 0 and 1 of the shared polylines drive this class, while the sphere-and-box class
        // reads entries 2 and 3.
        double[][] points = getPointsAtFraction(uPosT, segmentsLocation);
        double rotateAngle = getRotationAtFraction(uPosT, segmentsRotation);

        // Example on a 1080x2400 screen: mRatio ≈ 4.165 and the offsets are near 0, so a path
        // point at (100, 200) maps to about (60.1, 370.6).
        float sphereX = (float) ((points[0][0] - x) * mRatio + mImageOffset[0]);
        float sphereY = (float) ((points[0][1] - y) * mRatio + mImageOffset[1]);
        float capsuleX = (float) ((points[1][0] - x) * mRatio + mImageOffset[0]);
        float capsuleY = (float) ((points[1][1] - y) * mRatio + mImageOffset[1]);

        GLES30.glUniform3f(mGeoAnimGLWallpaper.uGlassScale_uInnerProgress, mGlassScaleX, mGlassScaleY, mProgress);
        GLES20.glUniform4f(mGeoAnimGLWallpaper.uSphereLens2_Pos_Radius_NB, sphereX, sphereY, sRad2Init, 0.83f);
        // Rotation values are in degrees; the shader gets their cosine and sine.
        GLES20.glUniform4f(mGeoAnimGLWallpaper.uCapsuleLens_Pos_cosSin, capsuleX, capsuleY, (float) Math.cos(Math.toRadians(rotateAngle)), (float) Math.sin(Math.toRadians(rotateAngle)));

    }

    /**
     * Arc-length lookup for each polyline. Segments are skipped while the running length stays
     * under t times the total. The point is then interpolated within the segment reached,
     * extrapolating past the last one when t exceeds 1. Example: (0,0),(6,8),(6,18) has lengths 10
     * and 10; t=0.75 targets 15 and gives (6, 13).
     */
    private double[][] getPointsAtFraction(double t, double[][][] polylinePoints) {
        double[][] points = new double[polylinePoints.length][2];
        for (int i = 0; i < polylinePoints.length; i++) {
            double totalLength = 0;
            // Each polyline needs two or more points, or segmentLengths[0] is read from an empty
            // array.
            double[] segmentLengths = new double[polylinePoints[i].length - 1];
            for (int j = 0; j < polylinePoints[i].length - 1; j++) {
                double deltaX = polylinePoints[i][j + 1][0] - polylinePoints[i][j][0];
                double deltaY = polylinePoints[i][j + 1][1] - polylinePoints[i][j][1];
                double segmentLength = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                segmentLengths[j] = segmentLength;
                totalLength += segmentLength;
            }

            double fraction = t * totalLength;
            double accumulatedLength = 0;
            int index = 0;
            while (index < polylinePoints[i].length - 2 && accumulatedLength + segmentLengths[index] < fraction) {
                accumulatedLength += segmentLengths[index];
                index++;
            }

            double segmentT = (fraction - accumulatedLength) / segmentLengths[index];
            double x1 = polylinePoints[i][index][0];
            double y1 = polylinePoints[i][index][1];
            double x2 = polylinePoints[i][index + 1][0];
            double y2 = polylinePoints[i][index + 1][1];
            double x = x1 + segmentT * (x2 - x1);
            double y = y1 + segmentT * (y2 - y1);
            points[i][0] = x;
            points[i][1] = y;
        }
        return points;

    }

    /**
     * Treats rows as (position, angle) keyframes and interpolates the angle at fraction t of the
     * first column's span. Example: rows (0,0),(4,40),(8,0) with t=0.75 target 6, move to halfway
     * through the second segment and return 20.
     */
    private double getRotationAtFraction(double t, double[][] polylinePoints) {
        double totalWidth = 0;
        double[] segmentWidths = new double[polylinePoints.length - 1];

        for (int i = 0; i < polylinePoints.length - 1; i++) {
            double segmentWidth = polylinePoints[i + 1][0] - polylinePoints[i][0];
            segmentWidths[i] = segmentWidth;
            totalWidth += segmentWidth;
        }
        double targetWidth = t * totalWidth;
        double accumulatedWidth = 0;
        int index = 0;
        while (index < polylinePoints.length - 2 && accumulatedWidth + segmentWidths[index] < targetWidth) {
            accumulatedWidth += segmentWidths[index];
            index++;
        }

        double segmentT = (targetWidth - accumulatedWidth) / segmentWidths[index];

        double y1 = polylinePoints[index][1];
        double y2 = polylinePoints[index + 1][1];
        double rotation = y1 + segmentT * (y2 - y1);
        return rotation;
    }

    @Override
    public void updateMVPMatrix(int viewW, int viewH, Rect displayRect) {
        super.updateMVPMatrix(viewW, viewH, displayRect);
        // Elements 0 and 5 of the column-major 4x4 MVP matrix are its x and y diagonal terms;
        // until this runs both scales stay 0.
        mGlassScaleX = mMVPMatrix[0];
        mGlassScaleY = mMVPMatrix[5];
    }

}
