// Stand-in for the outside UI framework's miuix.core.util.MaterialConfig: what a material token asks of a view (blur
// radius, color blend, stroke, shadow).
package miuix.core.util;

import miuix.theme.token.MaterialToken;

public class MaterialConfig {

    public static class BlurConfig {
        public final float blurRadius;

        public BlurConfig(float blurRadius) {
            this.blurRadius = blurRadius;
        }
    }

    public static class ColorBlendConfig {
        public final int[] blendColors;
        public final int[] blendModes;

        public ColorBlendConfig(int[] blendColors, int[] blendModes) {
            this.blendColors = blendColors;
            this.blendModes = blendModes;
        }
    }

    public static class ShadowConfig {
        public final int color;
        public final float offsetX;
        public final float offsetY;
        public final float radius;
        public final float dispersion;

        public ShadowConfig(int color, float offsetX, float offsetY, float radius, float dispersion) {
            this.color = color;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.radius = radius;
            this.dispersion = dispersion;
        }
    }

    public final MaterialToken token;
    public final BlurConfig blurConfig;
    public final ColorBlendConfig colorBlendConfig;

    MaterialConfig(MaterialToken token) {
        this.token = token;
        this.blurConfig = new BlurConfig(Math.max(token.elementBlur, token.maskBlur));
        this.colorBlendConfig = token.colorBlend == null ? null
                : new ColorBlendConfig(token.colorBlend.colors.clone(), token.colorBlend.modes.clone());
    }

    /** The config of a token, or null without one. */
    public static MaterialConfig create(MaterialToken token) {
        return token == null ? null : new MaterialConfig(token);
    }
}
