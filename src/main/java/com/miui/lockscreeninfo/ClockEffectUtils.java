/*
 * Turns a SignatureInfo clock-effect code into effect checks and applies or clears matching
 * effects through VerticalTextViewUtils. Code 0 tests as solid and 1 as blur mix. Codes 2 and 4
 * count only on devices that support advanced visual effects, and glow never matches. The clear
 * methods remove every effect that is not the active one, or all of them when forced.
 * setClockEffectsContainer sets up at most one effect on the container.
 */
package com.miui.lockscreeninfo;

import android.view.View;

import com.miui.lockscreeninfo.model.SignatureInfo;

public class ClockEffectUtils {

    public static boolean isSolidType(int clockEffect) {
        return clockEffect == 0;
    }

    public static boolean isBlurMixType(int clockEffect) {
        return clockEffect == 1;
    }

    public static boolean isDifferenceType(int clockEffect) {
        // On a device without advanced effects, code 2 matches no type, so the clear methods
        // always remove the difference effect.
        return clockEffect == 2 && VerticalTextViewUtils.supportAdvanceVisualEffect();
    }

    public static boolean isGradualType(int clockEffect) {
        return clockEffect == 4 && VerticalTextViewUtils.supportAdvanceVisualEffect();
    }

    public static boolean isGlowType(int clockEffect) {
        // Always false, so every clear call removes glow and setGlowEffectContainer below is never
        // reached.
        return false;
    }

    /**
     * Clears container-level effects; a null info returns without clearing anything, even when
     * force is true.
     */
    public static void clearClockEffectsContainer(View container, SignatureInfo SignatureInfo, boolean force) {
        if (SignatureInfo == null){
            return;
        }
        int clockEffect = SignatureInfo.getClockEffect();
        if (force || !isBlurMixType(clockEffect)) {
            VerticalTextViewUtils.clearContainerPassBlur(container);
        }
        if (force || !isDifferenceType(clockEffect)) {
            VerticalTextViewUtils.clearDiffEffectContainer(container);
        }
        if (force || !isGlowType(clockEffect)) {
            VerticalTextViewUtils.clearGlowEffectContainer(container);
        }
    }

    /**
     * The view-level counterpart of the container clear above, with the same force and null rules.
     */
    public static void clearClockEffectsView(View container, SignatureInfo SignatureInfo, boolean force) {
        if (SignatureInfo == null){
            return;
        }
        int clockEffect = SignatureInfo.getClockEffect();
        if (force || !isBlurMixType(clockEffect)) {
            VerticalTextViewUtils.clearMemberBlendColor(container);
        }
        if (force || !isDifferenceType(clockEffect)) {
            VerticalTextViewUtils.clearDiffEffectMethod(container);
        }
        if (force || !isGlowType(clockEffect)) {
            VerticalTextViewUtils.clearGlowEffectMethod(container);
        }
    }

    /**
     * A blur-mix code also needs device blur to be enabled. A forced call skips the difference
     * setup, and solid or unknown codes set nothing up.
     */
    public static void setClockEffectsContainer(View container, int blurLevel, SignatureInfo info, boolean force) {
        if (info == null || container == null) {
            return;
        }
        int clockEffect = info.getClockEffect();
        if (isBlurMixType(clockEffect) && VerticalTextViewUtils.deviceBlurEnabled()) {
            VerticalTextViewUtils.setContainerPassBlur(container, blurLevel, info.isMultiWindowBlur());
        } else if (isDifferenceType(clockEffect) && VerticalTextViewUtils.supportAdvanceVisualEffect()) {
            if (!force) {
                VerticalTextViewUtils.setDiffEffectContainer(container, info.isMultiWindowBlur());
            }
        } else if (isGradualType(clockEffect) && VerticalTextViewUtils.supportAdvanceVisualEffect()) {
            // The gradual effect needs no container setup
        } else if (isGlowType(clockEffect) && VerticalTextViewUtils.supportAdvanceVisualEffect()) {
            VerticalTextViewUtils.setGlowEffectContainer(container);
        }
    }

}
