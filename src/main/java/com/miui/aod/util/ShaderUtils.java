/*
 * Reads the gradient fill of the path named "gradient_vector_path" in a vector drawable through
 * cached reflection handles. It turns that fill into a LinearGradient stretched across given
 * bounds. It also runs a combined entrance animation that rotates view colors from -180 degrees of
 * hue back to none while fading views in. Each public entry point re-runs the lookup of any handle
 * that is still null. Hue filters are built on one shared ColorMatrix that adjustHue resets each
 * time.
 */
package com.miui.aod.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;
import android.view.View;

import com.miui.aod.widget.IGradientView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import miuix.view.animation.SineEaseInOutInterpolator;

/**
 * AOD ShaderUtil
 */

public final class ShaderUtils {

    private static final String TAG = "ShaderUtils";

    /**
     * Reflection handles cached for the process. Each stays null if its lookup failed, and a group
     * is retried only while its first handle is still null.
     */
    private static Class sVFullPathClass;
    private static Class sGradientColorClass;
    private static Method sVectorDrawableGetObjectMethod;
    private static Method sVectorDrawableCreateMethod;
    private static Method sGradientColorGetShaderMethod;
    private static Field sVFullPathFillColorField;
    private static Field sGradientColorsField;
    private static Field sGradientColorLongsField;
    private static Field sGradientPositionsField;

    static {
        initVectorDrawableCreateMethod();
    }

    /**
     * Every lookup logs and continues on failure, so callers must cope with any handle being null.
     */
    private static void initVectorDrawableCreateMethod() {
        if (sVectorDrawableGetObjectMethod == null) {
            try {
                // getTargetByName is declared, not public, hence getDeclaredMethod plus
                // setAccessible.
                sVectorDrawableGetObjectMethod = VectorDrawable.class.getDeclaredMethod(
                        "getTargetByName", new Class[]{String.class});
                sVectorDrawableGetObjectMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "error...", e);
            }
        }
        if (sVectorDrawableCreateMethod == null) {
            try {
                sVectorDrawableCreateMethod = VectorDrawable.class.getMethod("create",
                        new Class[]{Resources.class, int.class});
                sVectorDrawableCreateMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "error...", e);
            }
        }
        if (sVFullPathClass == null) {
            try {
                // Class.forName needs the binary name of the nested class, which uses '$' after
                // the outer canonical name.
                sVFullPathClass = Class.forName(
                        VectorDrawable.class.getCanonicalName() + "$VFullPath");
                sVFullPathFillColorField = sVFullPathClass.getDeclaredField("mFillColors");
                sVFullPathFillColorField.setAccessible(true);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                Log.e(TAG, "error...", e);
            }
        }
        if (sGradientColorClass == null) {
            try {
                sGradientColorClass = Class.forName("android.content.res.GradientColor");
                sGradientColorGetShaderMethod = sGradientColorClass.getMethod("getShader");
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                Log.e(TAG, "error...", e);
            }
        }
        // Only resolves the mColorLongs field handle; it reads no colors.
        getColors();
        if (sGradientPositionsField == null) {
            try {
                sGradientPositionsField = LinearGradient.class.getDeclaredField("mPositions");
                sGradientPositionsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "error...", e);
            }
        }
    }

    /**
     * Builds the config from the drawable resource, then delegates; returns null when no colors
     * could be extracted.
     */
    public static LinearGradient getShader(Context context, int res, Rect bounds) {
        initVectorDrawableCreateMethod();
        ShaderConfig config = getShaderConfig(context, res);
        return getShader(config, bounds);
    }

    /**
     * Despite its name, this caches the LinearGradient mColorLongs field handle and nothing else.
     */
    private static void getColors() {
        try {
            if (sGradientColorLongsField == null) {
                sGradientColorLongsField = LinearGradient.class.getDeclaredField("mColorLongs");
                sGradientColorLongsField.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "error...", e);
        }
    }

    public static LinearGradient getShader(ShaderConfig config, Rect bounds) {
        // No colors means no gradient; callers get null rather than an empty shader.
        if (config == null || config.mColors == null || config.mColors.length <= 0) {
            return null;
        }
        // The gradient runs from the top-right to the bottom-left corner, so bounds (0,0,100,200)
        // give a line from (100,0) to (0,200). CLAMP repeats the end colors outside it.
        return new LinearGradient(bounds.right, bounds.top, bounds.left, bounds.bottom,
                config.mColors, config.mPositions,
                android.graphics.Shader.TileMode.CLAMP);
    }

    /**
     * Always returns a config, but mColors and mPositions stay null unless every reflective step
     * succeeds. Only IllegalAccessException and InvocationTargetException are caught; other
     * exceptions reach the caller.
     */
    public static ShaderConfig getShaderConfig(Context context, int res) {
        initVectorDrawableCreateMethod();
        ShaderConfig config = new ShaderConfig();
        try {
            // create is static, so the receiver passed to invoke is null.
            VectorDrawable drawable = (VectorDrawable) sVectorDrawableCreateMethod.invoke(null,
                    context.getResources(), res);
            // The drawable must contain a target with this exact name for a fill to be found.
            Object object = sVectorDrawableGetObjectMethod.invoke(drawable, "gradient_vector_path");
            if (sVFullPathFillColorField != null) {
                // The path's fill color object is handed to GradientColor.getShader; only a
                // LinearGradient result is used further.
                Shader shader = (Shader) sGradientColorGetShaderMethod.invoke(
                        sVFullPathFillColorField.get(object), new Object[]{});
                if (shader instanceof LinearGradient) {
                    int[] colors = new int[]{};
                    long[] mColorlongs = new long[]{};
                    if (sGradientColorsField != null) {
                        colors = (int[]) sGradientColorsField.get(shader);
                    }
                    if (sGradientColorLongsField != null) {
                        mColorlongs = (long[]) sGradientColorLongsField.get(shader);
                    }
                    // Fall back to the long colors when no int colors are stored.
                    if (mColorlongs != null && mColorlongs.length > 0
                            && (colors == null || colors.length == 0)) {
                        // Each long color is converted to an sRGB ARGB int through
                        // Color.valueOf(long).toArgb().
                        colors = new int[mColorlongs.length];
                        for (int i = 0; i < colors.length; i++) {
                            colors[i] = Color.valueOf(mColorlongs[i]).toArgb();
                        }
                    }
                    if (colors != null && colors.length > 0) {
                        config.mColors = colors;
                        // Positions are copied only together with colors. A null positions array
                        // makes LinearGradient space the colors evenly.
                        config.mPositions = (float[]) sGradientPositionsField.get(shader);
                    }
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "error...", e);
        }
        return config;
    }

    /**
     * Shared by every hue filter built here; adjustHue resets it first, so no rotation carries
     * over between calls.
     */
    private static final ColorMatrix sColorMatrix = new ColorMatrix();

    /**
     * Clamps the angle to [-180, 180] degrees and converts it to radians. For example 90 gives
     * pi/2, so cos 0 and sin 1, and 250 is clamped to 180 first. An angle of 0 returns an identity
     * filter without building the rotation.
     */
    public static ColorMatrixColorFilter adjustHue(ColorMatrix cm, float value) {
        cm.reset();
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value == 0f) {
            return new ColorMatrixColorFilter(cm);
        }
        final float cosVal = (float) Math.cos(value);
        final float sinVal = (float) Math.sin(value);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;

        // A 4x5 hue-rotation matrix that keeps luminance, using weights 0.213, 0.715 and 0.072 for
        // red, green and blue. The rows are R, G, B and A; the offset column is zero and alpha
        // passes through unchanged.
        float[] mat = new float[]{lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal
                * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                lumR + cosVal * (-lumR) + sinVal * 0.143f, lumG + cosVal * (1 - lumG) + sinVal
                * 0.140f, lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0, lumR + cosVal
                * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * lumG,
                lumB + cosVal * (1 - lumB) + sinVal * lumB, 0, 0, 0f, 0f, 0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f,};
        ColorMatrix hueMatrix = new ColorMatrix(mat);
        // cm was just reset to identity, so the result equals the hue matrix alone.
        cm.postConcat(hueMatrix);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Clamps to [-limit, limit]; cleanValue(250, 180) is 180 and cleanValue(-300, 180) is -180.
     */
    protected static float cleanValue(float value, float limit) {
        return Math.min(limit, Math.max(-limit, value));
    }

    public @interface IShaderMode {
    }

    public static Animator hueAnimateIn(AnimatorListenerAdapter listener,
            final View... views) {
        // Uses mode 1, the gradient-overlay path.
        return hueAnimateIn(listener, 1, views);
    }

    public static Animator hueAnimateIn(AnimatorListenerAdapter listener,
            @IShaderMode final int shaderMode, final View... views) {
        // Each view gets the default ViewConfig: a 1500 ms fade with no delay.
        ViewConfig[] viewConfigs = new ViewConfig[views.length];
        for (int i = 0; i < views.length; i++) {
            viewConfigs[i] = new ViewConfig(views[i]);
        }
        return hueAnimateIn(listener, shaderMode, viewConfigs);
    }

    public static Animator hueAnimateIn(AnimatorListenerAdapter listener,
            @IShaderMode final int shaderMode, final ViewConfig... viewConfigs) {
        // The hue runs from -180 to 0, so views start fully color-rotated and end with their own
        // colors.
        ValueAnimator hue = ValueAnimator.ofFloat(-180, 0f);
        hue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // One try covers the whole loop, so an exception on one view skips the remaining
                // views for that frame only.
                try {
                    for (ViewConfig mConfig : viewConfigs) {
                        // Mode 1 tints the gradient overlay drawable, any other mode the view's paint.
                        switch (shaderMode) {
                            case 1:
                                Drawable drawable = null;
                                if (mConfig.view instanceof IGradientView) {
                                    drawable = ((IGradientView) mConfig.view).getGradientOverlayDrawable();
                                }
                                if (drawable != null) {
                                    drawable.setColorFilter(
                                            adjustHue(sColorMatrix, value));
                                    // In mode 1 the view is redrawn only when it has an overlay
                                    // drawable; the default path below always invalidates.
                                    mConfig.view.invalidate();
                                }
                                break;
                            default:
                                // The paint is fetched reflectively, so any view exposing a
                                // getPaint method works, for example a text view.
                                Paint paint = (Paint) ReflectUtil.callObjectMethod2(mConfig.view,
                                        "getPaint", new Class[0]);
                                if (paint != null) {
                                    paint.setColorFilter(adjustHue(sColorMatrix, value));
                                }
                                mConfig.view.invalidate();
                                break;
                        }
                    }
                } catch (Exception e) { // ReflectUtil rethrows the reflective call's exceptions unchecked
                    Log.e(TAG, "error...", e);
                }
            }
        });
        hue.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        // Hue timing comes from static fields and is shared by every call; only the fades are per
        // view.
        hue.setStartDelay(ViewConfig.sHueStartDelay);
        hue.setDuration(ViewConfig.sHueDuration);

        Collection<Animator> animators = new ArrayList<>();
        animators.add(hue);
        for (ViewConfig mConfig : viewConfigs) {
            if (mConfig.view != null) {
                // Alpha is zeroed before the set starts so a view with a fade delay stays hidden
                // until its fade begins.
                mConfig.view.setAlpha(0);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(mConfig.view, "alpha", 0f, 1f);
            animator.setDuration(mConfig.alphaDuration);
            animator.setStartDelay(mConfig.alphaStartDelay);
            animators.add(animator);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The set's interpolator is applied to every child animator, both the hue and the fades.
        set.setInterpolator(new SineEaseInOutInterpolator());
        if (listener != null) {
            set.addListener(listener);
        }
        // The set starts at once and is returned so the caller can cancel it or add listeners.
        set.start();
        return set;
    }

    /**
     * Per-view fade timing; the default constructor gives a 1500 ms fade that starts immediately.
     */
    public static class ViewConfig {
        public long alphaDuration;
        public long alphaStartDelay;
        public View view;

        /**
         * Mutable statics: changing them alters the hue timing of every later animation.
         */
        public static long sHueDuration = 2000;
        public static long sHueStartDelay = 0;

        public ViewConfig(View v) {
            view = v;
            alphaDuration = 1500;
            alphaStartDelay = 0;
        }

        public ViewConfig(View v, long startDelay, long duration) {
            view = v;
            alphaDuration = duration;
            alphaStartDelay = startDelay;
        }
    }

    /**
     * Colors and matching positions extracted from a drawable. Both stay null until extraction
     * succeeds.
     */
    public static class ShaderConfig {
        public int[] mColors;
        public float[] mPositions;
    }
}
