// Stand-in for the outside UI framework's miuix.theme.token.MaterialDayNightToken: a material's light and dark forms.
package miuix.theme.token;

public class MaterialDayNightToken {

    public final MaterialToken light;
    public final MaterialToken dark;

    public MaterialDayNightToken(MaterialToken light, MaterialToken dark) {
        this.light = light;
        this.dark = dark;
    }
}
