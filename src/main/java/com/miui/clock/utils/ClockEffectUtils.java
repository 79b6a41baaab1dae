/*
 * Maps a clock style's integer effect code (0 solid, 1 blur mix, 2 difference, 4 gradual) to blur,
 * blend, difference, glow and gradient calls on views through MiuiBlurUtils, each gated by a
 * device capability check in DeviceConfig. Containers are set up with setClockEffectsContainer,
 * child views get their colours from setClockEffectsView, and gradual gradients come from
 * setClockGradualEffect. The clear methods undo these, and their forceClear variants keep
 * whichever effect the style currently uses. Most entry points return early when high text
 * contrast is enabled.
 */
package com.miui.clock.utils;

import android.util.Log;
import android.view.View;

import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;

public class ClockEffectUtils {
    public static float[] scaleGradientParams(float[] params, float scaleFactor) {
        return scaleGradientParams(params, scaleFactor, 0f, 0f);
    }

    // Params come in groups of five: the first two values get the offsets added, the fifth is left unscaled.
    public static float[] scaleGradientParams(float[] params, float scaleFactor, float offsetX, float offsetY) {
        // Writes into a new array of the same length, so the caller's params are not changed; for
        // example, with scaleFactor 2 and offsetX 10, params[0] of 3 becomes 3 * 2 + 10 = 16.
        float[] scaledParams = new float[params.length];
        // A zero or negative factor falls back to 1, so only the offsets are applied.
        if (scaleFactor <= 0) scaleFactor = 1f;

        // Only the first three groups (indexes 0 to 14) get special handling; any index from 15 on
        // takes the final branch and is scaled without offsets.
        for (int i = 0; i < params.length; i++) {
            if (i == 4 || i == 9 || i == 14) {
                scaledParams[i] = params[i];
            } else if (i == 0 || i == 5 || i == 10) {
                scaledParams[i] = params[i] * scaleFactor + offsetX;
            } else if (i == 1 || i == 6 || i == 11) {
                scaledParams[i] = params[i] * scaleFactor + offsetY;
            } else {
                scaledParams[i] = params[i] * scaleFactor;
            }
        }

        return scaledParams;
    }

    // Only the third value of each group of five (the radius) is scaled.
    public static float[] scaleGradientParamsRadius(float[] params, float scaleFactor) {
        float[] scaledParams = new float[params.length];
        // As above, a zero or negative factor leaves all values as they were.
        if (scaleFactor <= 0) scaleFactor = 1f;

        for (int i = 0; i < params.length; i++) {
            if (i == 2 || i == 7 || i == 12) {
                scaledParams[i] = params[i] * scaleFactor;
            } else {
                scaledParams[i] = params[i];
            }
        }

        return scaledParams;
    }

    /**
     * True for codes 0 and 4.
     */
    public static boolean needPickSolidColor(int clockEffect) {
        return isGradualType(clockEffect) || isSolidType(clockEffect);
    }

    public static boolean needPickSolidColor(int clockEffect, boolean isAod) {
        // Outside AOD, blur mix (code 1) also needs a solid colour; in AOD only codes 0 and 4 do.
        return needPickSolidColor(clockEffect) || (!isAod && isBlurMixType(clockEffect));
    }

    public static boolean isGlowType(int clockEffect) {
        return false;
    }

    public static boolean isSolidType(int clockEffect) {
        return clockEffect == 0;
    }

    public static boolean isBlurMixType(int clockEffect) {
        return clockEffect == 1;
    }

    public static boolean isDifferenceType(int clockEffect) {
        return clockEffect == 2;
    }

    public static boolean isGradualType(int clockEffect) {
        return clockEffect == 4;
    }

    public static boolean isLessThanOS2() {
        return false;
    }

    public static void setClockEffectsContainer(View container, int blurRadius, ClockStyleInfo info, boolean isUpdate, boolean isW400) {
        if (info == null) return;
        int clockEffect = info.getClockEffect();
        // Branches are tried in order and only the first match runs, so a code whose required
        // capability is missing gets no container effect.
        if (isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(container.getContext())) {
            if (!info.isDisableContainerPassBlur()) {
                // The pass blur can be suppressed per style with isDisableContainerPassBlur, even
                // on devices that support blur.
                MiuiBlurUtils.setContainerPassBlur(container, blurRadius,info.isMultiWindowBlur());
            }
        } else if (isDifferenceType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(container.getContext())) {
            // The difference container is set up only on the first call, not when isUpdate is
            // true.
            if (!isUpdate) {
                MiuiBlurUtils.setDiffEffectContainer(container,info.isMultiWindowBlur());
            }
        } else if (isGradualType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(container.getContext())) {
        } else if (isGlowType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(container.getContext())) {
            MiuiBlurUtils.setGlowEffectContainer(container);
        }
    }

    public static void setClockGradualEffect(
            float[] userAnimInfo,
            View container,
            ClockStyleInfo info,
            boolean isAod,
            boolean needBlurSolidColor
    ) {
        // Delegates with a scale factor of 1, so fallback gradient params are used unscaled.
        setClockGradualEffect(userAnimInfo, container, info, isAod, needBlurSolidColor, 1f);
    }

    public static void setClockGradualEffect(
            float[] userAnimInfo,
            View container,
            ClockStyleInfo info,
            boolean isAod,
            boolean needBlurSolidColor,
            float scaleFactor
    ) {
        if (info == null) return;
        // With high text contrast on, no gradient is applied.
        if (container != null && container.getContext() != null) {
            if (DeviceConfig.isHighTextContrastEnabled(container.getContext())) {
                return;
            }
        }
        if (isGradualType(info.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(container.getContext())) {
            if (userAnimInfo != null) {
                // Caller-supplied animation params are passed as they are, without scaling.
                MiuiBlurUtils.setGradientBlurMethod(container, userAnimInfo);
            } else {
                Log.d(("ClockEffectUtils"), "userAnimInfo is null");
                // Without animation params, the style's AOD or lock screen gradient is chosen by
                // isAod and scaled by scaleFactor with no offset.
                float[] gradualSize = scaleGradientParams(isAod ? info.getAodGradientParams() : info.getLockGradientParams(), scaleFactor);
                MiuiBlurUtils.setGradientBlurMethod(container, gradualSize);
            }
        }
    }

    public static void setClockEffectsView(View view, ClockStyleInfo info, boolean reverse, int color, int secondColor, boolean isUpdate, boolean updateBlurRadius) {
        // Alpha defaults to 0 in this overload.
        setClockEffectsView(view, info, reverse, color, secondColor, 0, isUpdate, updateBlurRadius);
    }

    public static void setClockEffectsView(View view, ClockStyleInfo info, boolean reverse, int color, int secondColor, int alpha, boolean isUpdate, boolean updateBlurRadius) {
        // High text contrast skips every member effect.
        if (view != null && view.getContext() != null && DeviceConfig.isHighTextContrastEnabled(view.getContext())) {
            return;
        }
        if (info != null) {
            int clockEffect = info.getClockEffect();
                if (isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(view.getContext())) {
                    // Blends color and secondColor on the view, with reverse and alpha passed
                    // through.
                    MiuiBlurUtils.setMemberBlendColors(view, reverse, color, secondColor, alpha);
                } else if (isDifferenceType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(view.getContext())) {
                    if (!isUpdate) {
                        // The difference colour is set only on the first call, as with the
                        // container in setClockEffectsContainer.
                        MiuiBlurUtils.setMemberDiffEffectColor(view, color);
                    }
                } else if (isGlowType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(view.getContext())) {
                    MiuiBlurUtils.setGlowEffectMethod(view, Effect.GlowEffect.getGlowParam(color), isUpdate, updateBlurRadius);
                } else if (isGradualType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(view.getContext())) {
                }
        }
    }

    /**
     * Works like the overload above, except that the blur mix branch also passes 255,
     * textDarkAlpha and true to setMemberBlendColors.
     */
    public static void setClockEffectsView(View view, ClockStyleInfo info, boolean reverse, int color, int secondColor, int alpha, boolean isUpdate, boolean updateBlurRadius, int textDarkAlpha) {
        if (view != null && view.getContext() != null && DeviceConfig.isHighTextContrastEnabled(view.getContext())) {
            return;
        }
        if (info != null) {
            int clockEffect = info.getClockEffect();
            if (isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(view.getContext())) {
                MiuiBlurUtils.setMemberBlendColors(view, reverse, color, 255, textDarkAlpha, secondColor, true, alpha);
            } else if (isDifferenceType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(view.getContext())) {
                if (!isUpdate) {
                    MiuiBlurUtils.setMemberDiffEffectColor(view, color);
                }
            } else if (isGlowType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(view.getContext())) {
                MiuiBlurUtils.setGlowEffectMethod(view, Effect.GlowEffect.getGlowParam(color), isUpdate, updateBlurRadius);
            } else if (isGradualType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(view.getContext())) {
            }
        }
    }

    public static void clearClockEffectsContainer(View container, ClockStyleInfo info) {
        // Clears both the pass blur and the difference effect no matter which effect the style
        // uses.
        MiuiBlurUtils.clearContainerPassBlur(container);
        MiuiBlurUtils.clearDiffEffectContainer(container);
    }

    public static void clearClockEffectsContainer(View container, ClockStyleInfo info, boolean forceClear) {
        // info must be non-null, since its effect code is read directly.
        int clockEffect = info.getClockEffect();
        // Without forceClear the effect the style currently uses stays in place; for code 1, the
        // pass blur is kept and the difference container is cleared.
        if (forceClear || !isBlurMixType(clockEffect)) {
            MiuiBlurUtils.clearContainerPassBlur(container);
        }
        if (forceClear || !isDifferenceType(clockEffect)) {
            MiuiBlurUtils.clearDiffEffectContainer(container);
        }
    }

    public static void clearClockEffectsView(View view, ClockStyleInfo info, boolean forceClear) {
        int clockEffect = info.getClockEffect();
        // Same rule for member views: the blend colour survives only for blur mix, and the
        // difference effect only for code 2, unless forceClear is set.
        if (forceClear || !isBlurMixType(clockEffect))
            MiuiBlurUtils.clearMemberBlendColor(view);
        if (forceClear || !isDifferenceType(clockEffect))
            MiuiBlurUtils.clearDiffEffectMethod(view);
    }

    public static void clearClockGradualEffect(View view, ClockStyleInfo info, boolean forceClear) {
        int clockEffect = info.getClockEffect();
        // The gradient is kept only while the style is gradual (code 4) and forceClear is false.
        if (forceClear || !isGradualType(clockEffect))
            MiuiBlurUtils.clearGradientBlurMethod(view);
    }
}
