// Stand-in for the outside UI framework's miuix.theme.token.BloomStrokeToken: named edge strokes of a material (width
// in dp and color).
package miuix.theme.token;

public class BloomStrokeToken {

    public static final BloomStrokeToken Glass_Stroke_Small_Light = new BloomStrokeToken(1f, 0x66FFFFFF);
    public static final BloomStrokeToken Glass_Stroke_Big_Light = new BloomStrokeToken(1.5f, 0x80FFFFFF);
    public static final BloomStrokeToken Glass_Stroke_Big_Dark = new BloomStrokeToken(1.5f, 0x33FFFFFF);

    public final float widthDp;
    public final int color;

    public BloomStrokeToken(float widthDp, int color) {
        this.widthDp = widthDp;
        this.color = color;
    }
}
