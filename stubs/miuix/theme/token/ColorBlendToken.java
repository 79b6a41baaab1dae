// Stand-in for the outside UI framework's miuix.theme.token.ColorBlendToken: named color blends of a material (the
// colors laid over the blurred background and their blend modes, android.graphics.BlendMode ordinals).
package miuix.theme.token;

import android.graphics.BlendMode;

public class ColorBlendToken {

    public static final ColorBlendToken Pured_Regular_Light = new ColorBlendToken(0xB3F7F7F7);
    public static final ColorBlendToken Pured_Extra_Thin_Dark = new ColorBlendToken(0x4D1A1A1A);
    public static final ColorBlendToken Pured_Thick_Light = new ColorBlendToken(0xE6F7F7F7);
    public static final ColorBlendToken Pured_Thick_Dark = new ColorBlendToken(0xE61A1A1A);
    public static final ColorBlendToken Colored_Extra_Thin_Light = new ColorBlendToken(0x33FFFFFF);
    public static final ColorBlendToken Colored_Thin_Dark = new ColorBlendToken(0x4D000000);

    public final int[] colors;
    public final int[] modes;

    public ColorBlendToken(int color) {
        this.colors = new int[]{color};
        this.modes = new int[]{BlendMode.SRC_OVER.ordinal()};
    }
}
