/*
 * Describes a wallpaper's placement as four bounds plus an optional flat matrix and extra optional
 * settings. Equality and hashCode look only at the bounds and matrix contents, so instances
 * differing only in useSquareArea, offset or orientation are equal. deepCopy duplicates just the
 * matrix array, while offset stays shared with the source.
 */
package com.miui.keyguard.editor.data.bean

data class WallpaperPositionInfo(
    var left: Float,
    var top: Float,
    var right: Float,
    var bottom: Float,

    var matrixArr: FloatArray?,
    var useSquareArea: Boolean? = null,
    var offset: Array<Float>? = null,
    var orientation: Int? = null
) {

    /**
     * Compares matrixArr by content; the generated data-class equals would compare the arrays by
     * reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WallpaperPositionInfo

        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        if (bottom != other.bottom) return false
        if (matrixArr != null) {
            if (other.matrixArr == null) return false
            if (!matrixArr.contentEquals(other.matrixArr)) return false
        } else if (other.matrixArr != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        result = 31 * result + (matrixArr?.contentHashCode() ?: 0)
        return result
    }

    /**
     * 并不是真正的深拷贝 仅修改 matrixArr 属性
     */
    fun deepCopy(): WallpaperPositionInfo {
        return this.copy().apply {
            this.matrixArr = this@WallpaperPositionInfo.matrixArr?.copyOf()
        }
    }


    /**
     * Hash over the bounds and a copy of the matrix whose translation is shifted by [offset]
     * and whose values are rounded to the nearest integer.
     */
    fun hashCodeWithPrecisionCorrection(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()

        // Without a matrix this returns the bounds-only hash, whereas hashCode would still mix in
        // 0.
        if (this.matrixArr == null) return result

        // Works on a copied array, so the shift and rounding never change this instance's matrix.
        return this.copy().apply {
            this.matrixArr = this@WallpaperPositionInfo.matrixArr?.copyOf()
        }.apply {
            matrixArr?.let { fs ->
                fs[2] += this@WallpaperPositionInfo.offset?.getOrNull(0) ?: 0f
                fs[5] += this@WallpaperPositionInfo.offset?.getOrNull(1) ?: 0f
                for (i in fs.indices) {
                    // round sends halves to even, so 2.5 becomes 2 and 3.4 becomes 3; entries that
                    // round to the same integer hash alike.
                    fs[i] = kotlin.math.round(fs[i])
                }
            }
        }.let {
            31 * result + it.matrixArr.contentHashCode()
        }
    }

    override fun toString(): String {
        return "WallpaperPositionInfo(left=$left, top=$top, right=$right, bottom=$bottom, matrixArr=${matrixArr?.contentToString()}, useSquareArea=$useSquareArea, offset=${offset?.contentToString()}, orientation=$orientation)"
    }


}
