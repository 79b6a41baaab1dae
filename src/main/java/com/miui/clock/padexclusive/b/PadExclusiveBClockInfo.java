/*
 * Describes the pad-exclusive B clock style. The constructor copies the template id, colors,
 * effect and blur flags from a ClockBean. Gradient parameters come from portrait or land B tables
 * chosen by mGradientIndex and are then passed through ClockEffectUtils.scaleGradientParams before
 * being returned.
 */
package com.miui.clock.padexclusive.b;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClockEffectUtils;

public class PadExclusiveBClockInfo extends ClockStyleInfo {

    private String templateId;

    public void setTemplateId(String newTemplateId) {
        this.templateId = newTemplateId;
    }

    public PadExclusiveBClockInfo(ClockBean clockBean) {
        // With a null bean the constructor returns early, leaving templateId null and all colors
        // and flags at their defaults.
        if (clockBean == null) {
            return;
        }
        setTemplateId(clockBean.getTemplateId());
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    @Override
    public float[] getLockGradientParams() {
        // Land gradient mode delegates entirely, so only the land scaling below applies in that
        // case.
        if (this.getGradientType() == Effect.LAND_GRADIENT) {
            return getLockLandGradientParams();
        }
        float[] result;
        // Indices 1 to 3 select their table; any other value falls back to PARAMS_0.
        if (this.mGradientIndex == 1) {
            result = Effect.PadExclusiveBEffect.Gradient_NORMAL_PARAMS_1;
        } else if (this.mGradientIndex == 2) {
            result = Effect.PadExclusiveBEffect.Gradient_NORMAL_PARAMS_2;
        } else if (this.mGradientIndex == 3) {
            result = Effect.PadExclusiveBEffect.Gradient_NORMAL_PARAMS_3;
        } else {
            result = Effect.PadExclusiveBEffect.Gradient_NORMAL_PARAMS_0;
        }
        // The portrait table is scaled with arguments 1.0, 133.5 and 0.0; the land path passes
        // 193.0 in the middle position instead.
        return ClockEffectUtils.scaleGradientParams(result, 1.0f, 133.5f, 0.0f);
    }

    @Override
    public float[] getLockLandGradientParams() {
        float[] result;
        // Uses the same index fallback as the portrait path, but reads the land tables.
        if (this.mGradientIndex == 1) {
            result = Effect.PadExclusiveBLandEffect.Gradient_NORMAL_PARAMS_1;
        } else if (this.mGradientIndex == 2) {
            result = Effect.PadExclusiveBLandEffect.Gradient_NORMAL_PARAMS_2;
        } else if (this.mGradientIndex == 3) {
            result = Effect.PadExclusiveBLandEffect.Gradient_NORMAL_PARAMS_3;
        } else {
            result = Effect.PadExclusiveBLandEffect.Gradient_NORMAL_PARAMS_0;
        }
        return ClockEffectUtils.scaleGradientParams(result, 1.0f, 193.0f, 0.0f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_miui_clock_pad_exclusive_b;
    }
}
