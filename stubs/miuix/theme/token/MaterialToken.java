// Stand-in for the outside UI framework's miuix.theme.token.MaterialToken: a named material (level, mode, color blend,
// edge stroke and blur radii).
package miuix.theme.token;

public class MaterialToken {

    public final int level;
    public final String name;
    public final String mode;
    public final ColorBlendToken colorBlend;
    public final BloomStrokeToken bloomStroke;
    public final int elementBlur;
    public final int maskBlur;

    MaterialToken(Builder builder) {
        level = builder.mLevel;
        name = builder.mName;
        mode = builder.mMode;
        colorBlend = builder.mColorBlend;
        bloomStroke = builder.mBloomStroke;
        elementBlur = builder.mElementBlur;
        maskBlur = builder.mMaskBlur;
    }

    public static class Builder {
        private final int mLevel;
        private final String mName;
        private final String mMode;
        private ColorBlendToken mColorBlend;
        private BloomStrokeToken mBloomStroke;
        private int mElementBlur;
        private int mMaskBlur;

        public Builder(int level, String name, String mode) {
            mLevel = level;
            mName = name;
            mMode = mode;
        }

        public Builder setColorBlend(ColorBlendToken colorBlend) {
            mColorBlend = colorBlend;
            return this;
        }

        public Builder setBloomStroke(BloomStrokeToken bloomStroke) {
            mBloomStroke = bloomStroke;
            return this;
        }

        public Builder setElementBlur(int radius) {
            mElementBlur = radius;
            return this;
        }

        public Builder setMaskBlur(int radius) {
            mMaskBlur = radius;
            return this;
        }

        public MaterialToken build() {
            return new MaterialToken(this);
        }
    }
}
