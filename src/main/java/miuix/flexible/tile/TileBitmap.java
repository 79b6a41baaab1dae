package miuix.flexible.tile;

/**
 * Tile的Bitmap方式<br>
 */
public class TileBitmap {

}
