/*
 * Builds a static table of five SparseIntArray groups that map keys to tile width-and-height specs
 * packed into ints.
 */
package miuix.flexible.tile;

import android.util.SparseIntArray;

/**
 * 默认元素块的大小策略。<br>
 */
public class DefaultTileSizeStrategy {
    /**
     * 各组中的元素块规格
     */
    private static final SparseIntArray[] SIZE_DATA3 = new SparseIntArray[5];

    static {
        for (int i = 0; i < SIZE_DATA3.length; i++) {
            SIZE_DATA3[i] = new SparseIntArray();
        }

        //高度为2或者1
        int i = 0;
        SIZE_DATA3[i].put(0, makeSize(3, 2));
        // The index jumps fill groups 0, 1, 3 and 4, so group 2 stays empty.
        SIZE_DATA3[i+=1].put(0,makeSize(2, 1));

        //高度为2
        SIZE_DATA3[i+=2].put(3, makeSize(3, 2));
        //高度为1
        SIZE_DATA3[i+=1].put(3, makeSize(2, 1));

    }

    //将宽与高转换成元素块规格
    private static int makeSize(int w, int h){
        long wh = TileCache.makeItemSpec(0,0, w, h);
        // With x and y zero, only the low 20 bits are set, so the int cast keeps them: 3x2 gives
        // 3074.
        return (int) wh;
    }

}
