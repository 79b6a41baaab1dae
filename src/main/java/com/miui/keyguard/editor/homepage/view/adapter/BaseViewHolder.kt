/*
 * Base holder that records its grid position (x and y, both -1 until the adapter binds it), the
 * last bound item and the callback set by the adapter. onPageTransformed forwards page-scroll
 * progress to the callback only when that callback is a CrossViewPagerCallback, and it passes this
 * holder and its itemView along.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback

/**
 * 父类ViewHolder基类
 *
 * @constructor
 *
 * @param itemView  view实例
 */
abstract class BaseViewHolder<DataType, Callback>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var x: Int = -1
    var y: Int = -1
    var itemData: DataType? = null
        private set
    var callback: Callback? = null

    abstract fun onViewHolderCreated(itemView: View)

    /**
     * 更新数据
     *
     * @param data  更新的数据
     */
    open fun onViewHolderBound(data: DataType?, position: Int) {
        // Overrides must call super to keep itemData current.
        itemData = data
    }

    /**
     * The payload variant does nothing here, and BaseAdapter's bind calls only the two-argument
     * form.
     */
    open fun onViewHolderBound(data: DataType?, position: Int, payloads: List<Any?>) {}

    abstract val targetContentView: View?

    /**
     * 页面变换时，将变换回调给CrossViewPagerCallback
     */
    open fun onPageTransformed(
        position: Int, positionOffset: Float,
        positionOffsetPixels: Float, statusBarHeight: Int
    ) {
        if (callback is CrossViewPagerCallback) {
            (callback as? CrossViewPagerCallback)?.onPageTransformed(
                position,
                this,
                itemView, positionOffset, positionOffsetPixels, statusBarHeight
            )
        }
    }
}
