/*
 * Loads the native flexible library once, when the class is first initialized.
 */
package miuix.flexible.tile;

/**
 * Tile的Bitmap的Native实现类<br>
 */
public class TileBitmapNative {
    static {
        System.loadLibrary("flexible");
    }

}
