// Stand-in for the outside UI framework's miuix.theme.token.ContainerToken: the page padding steps in dp.
package miuix.theme.token;

public class ContainerToken {

    public static final float PADDING_BASE_DP = 4f;
    public static final float PADDING_HORIZONTAL_COMMON = PADDING_BASE_DP * 4;
}
