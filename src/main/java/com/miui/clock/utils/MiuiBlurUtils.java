/*
 * Applies blur, blend-colour, glow, gradient and difference effects to clock views by calling View
 * methods found by name through reflection. Every public helper ends in call(), which skips null
 * views and silently does nothing when the platform's View lacks the method. The helpers mostly
 * pair a blur mode on a container or member view with a list of blend colours. Each helper clears
 * the list before adding, so the colours never pile up across calls.
 */
package com.miui.clock.utils;

import android.util.Log;
import android.view.View;

import com.miui.clock.module.Effect;

import java.lang.reflect.Method;

/**
 * Blur, blend, glow, gradient and difference effects of the clock texts. They are rendering
 * features of the platform's View (the Mi* blur methods); this class calls them through
 * reflection where the platform has them and does nothing on other platforms (stand-in for the
 * platform's blur engine).
 */
public class MiuiBlurUtils {
    private static final String TAG = "ClockBlurUtils";

    /**
     * The method is looked up by exact name and parameter types on every call, with no caching.
     * Its absence is ignored, and any other reflective or runtime failure is only logged, so
     * callers never see an exception.
     */
    private static void call(View view, String name, Class<?>[] types, Object... args) {
        if (view == null) {
            return;
        }
        try {
            // getMethod finds only public methods, including inherited ones, and needs the exact
            // primitive types given in types.
            Method method = View.class.getMethod(name, types);
            method.invoke(view, args);
        } catch (NoSuchMethodException e) {
            // this platform has no such effect
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, name + " failed", e);
        }
    }

    public static void setBackgroundBlurMode(View view, int mode) {
        // The mode integer is passed through unchanged. The shown helpers use 0 to clear, and 1, 2
        // and 3 for blur, glow and difference containers.
        call(view, "setMiBackgroundBlurMode", new Class[]{int.class}, mode);
    }

    public static void setViewBlurMode(View view, int mode) {
        call(view, "setMiViewBlurMode", new Class[]{int.class}, mode);
    }

    public static void setMiViewBlurMode(View view, int mode) {
        setViewBlurMode(view, mode);
    }

    public static void setBackgroundBlur(View view, int radius) {
        // The blur mode is switched on before the radius is set, so the radius applies to an
        // active background blur.
        setBackgroundBlurMode(view, 1);
        call(view, "setMiBackgroundBlurRadius", new Class[]{int.class}, radius);
    }

    public static void clearBackgroundBlur(View view) {
        // Clearing turns the mode off and also drops any blend colours added earlier.
        setBackgroundBlurMode(view, 0);
        clearMemberBlendColor(view);
    }

    public static void addMiBackgroundBlendColor(View view, int color, int mode) {
        call(view, "addMiBackgroundBlendColor", new Class[]{int.class, int.class}, color, mode);
    }

    /** Makes the text blur through container when the platform supports background blur. */
    public static void chooseBackgroundBlurContainer(View view, View container) {
        if (view == null) {
            return;
        }
        // container is only checked for null, and the view's own blur mode becomes 1 or 0
        // depending on that and device support.
        if (container != null && DeviceConfig.supportBackgroundBlur(view.getContext())) {
            setViewBlurMode(view, 1);
        } else {
            setViewBlurMode(view, 0);
        }
    }

    public static void setContainerPassBlur(View container, int radius) {
        setContainerPassBlur(container, radius, true);
    }

    public static void setContainerPassBlur(View container, int radius, boolean enable) {
        // The pass-through flag is set before the blur mode and radius on the same container.
        call(container, "setPassWindowBlurEnabled", new Class[]{boolean.class}, enable);
        setBackgroundBlur(container, radius);
    }

    public static void clearContainerPassBlur(View container) {
        // This undoes setContainerPassBlur by turning the pass-through flag off and the blur mode
        // back to 0. The radius is left as it was.
        call(container, "setPassWindowBlurEnabled", new Class[]{boolean.class}, false);
        setBackgroundBlurMode(container, 0);
    }

    public static void setMemberBlendColor(View view, boolean dark, int color) {
        // Clearing first replaces rather than adds to the colours, so repeated calls leave exactly
        // one blend colour.
        clearMemberBlendColor(view);
        addMiBackgroundBlendColor(view, color, dark ? 3 : 1);
    }

    public static void setMemberBlendColors(View view, boolean dark, int color, int secondColor) {
        clearMemberBlendColor(view);
        addMiBackgroundBlendColor(view, color, dark ? 3 : 1);
        // A second layer is added with mode 106 after the first colour, in that order.
        addMiBackgroundBlendColor(view, secondColor, 106);
    }

    public static void setMemberBlendColors(View view, boolean dark, int color, int secondColor, int alpha) {
        // alpha is scaled from 0..255 to a fraction, so 255 passes 1.0 and 128 about 0.502, before
        // blending into color.
        setMemberBlendColors(view, dark, ColorUtils.blendColor(color, alpha / 255f), secondColor);
    }

    public static void setMemberBlendColors(View view, boolean dark, int color, int secondColor, int thirdColor,
                                            int fourthColor, boolean useFourth, int alpha) {
        // Only one of the two extra colours is used: fourthColor when useFourth is true, otherwise
        // secondColor. thirdColor is not passed on.
        setMemberBlendColors(view, dark, ColorUtils.blendColor(color, alpha / 255f), useFourth ? fourthColor : secondColor);
    }

    public static void setCameraBlendColors(View view, int color, int secondColor, int thirdColor, int fourthColor) {
        clearMemberBlendColor(view);
        // Four layers are added in order, alternating blend modes 1 and 106.
        addMiBackgroundBlendColor(view, color, 1);
        addMiBackgroundBlendColor(view, secondColor, 106);
        addMiBackgroundBlendColor(view, thirdColor, 1);
        addMiBackgroundBlendColor(view, fourthColor, 106);
    }

    public static void clearMemberBlendColor(View view) {
        // An empty parameter type array selects the no-argument overload.
        call(view, "clearMiBackgroundBlendColor", new Class[]{});
    }

    public static void setBackgroundBlendConfig(View view, int color, int mode) {
        clearMemberBlendColor(view);
        addMiBackgroundBlendColor(view, color, mode);
    }

    public static void setBackgroundOnlyBlur(View view, int radius) {
        setBackgroundBlur(view, radius);
    }

    public static void setGlowEffectContainer(View container) {
        setBackgroundBlurMode(container, 2);
    }

    public static void setGlowEffectMethod(View view, Effect.Glow glow, boolean aod, boolean fullAod) {
        // A null glow leaves the view untouched. Otherwise the view gets blur mode 2, matching
        // setGlowEffectContainer, plus the glow's colour and blend mode.
        if (glow == null) {
            return;
        }
        setViewBlurMode(view, 2);
        addMiBackgroundBlendColor(view, glow.srcColor, glow.viewBlendMode);
    }

    public static void setGradientBlurMethod(View view, float[] params) {
        setGradientBlurMethod(view, params, 1.0f);
    }

    public static void setGradientBlurMethod(View view, float[] params, float scale) {
        // Null params leave any existing gradient in place. clearGradientBlurMethod is the way to
        // remove it.
        if (params == null) {
            return;
        }
        call(view, "setMiBackgroundBlurGradient", new Class[]{float[].class, float.class}, params, scale);
    }

    public static void clearGradientBlurMethod(View view) {
        // Clearing passes the shared empty gradient with scale 1.0 rather than null.
        call(view, "setMiBackgroundBlurGradient", new Class[]{float[].class, float.class}, Effect.EMPTY_GRADIENT, 1.0f);
    }

    public static void setDiffEffectContainer(View container, boolean enable) {
        // Disabling sets container mode 0, the same value clearBackgroundBlur uses.
        setBackgroundBlurMode(container, enable ? 3 : 0);
    }

    public static void clearDiffEffectContainer(View container) {
        setDiffEffectContainer(container, false);
    }

    public static void setMemberDiffEffectColor(View view, int color) {
        clearMemberBlendColor(view);
        // The difference colour replaces all earlier blend colours and uses blend mode 18.
        addMiBackgroundBlendColor(view, color, 18);
    }

    public static void clearDiffEffectMethod(View view) {
        clearMemberBlendColor(view);
    }
}
