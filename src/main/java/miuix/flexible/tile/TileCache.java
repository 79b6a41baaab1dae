/*
 * Packs a tile's x, y, width and height into one long, using 22, 22, 10 and 10 bits from high to
 * low.
 */
package miuix.flexible.tile;

public class TileCache {

    public static long makeItemSpec(int x, int y, int width, int height){
        long xx = (x&0x3fffffL)<<(10+10+22);
        long yy = (y&0x3fffffL)<<(10+10);
        // Bits above the mask are cut off, so width 1025 packs as 1.
        long w = (width&0x3ff)<<10;
        long h = height&0x3ff;
        return xx | yy |w |h;
    }

    public interface TileParamsGetter {
    }

}
