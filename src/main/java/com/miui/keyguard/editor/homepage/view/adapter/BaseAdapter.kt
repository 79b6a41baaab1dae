/*
 * Generic RecyclerView adapter base that keeps a list of items, gives every holder it creates the
 * shared callback, and stamps each holder with grid coordinates when it is bound. Subclasses
 * supply only createMyViewHolder. onCreateViewHolder then injects the callback and calls
 * onViewHolderCreated once per holder. On bind, the orientation fixed at construction decides the
 * coordinates: horizontal (0) sets x from the position and y from setY, and vertical (1) sets only
 * y. Call setCallback before holders are created, because a holder keeps the callback it received
 * at creation.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R

/**
 * 父类数据适配器基类
 *
 * @constructor
 * @param orientation  ViewPager 加载的数据方向，0：水平，1：垂直
 */
abstract class BaseAdapter<DataType, Callback>(private val orientation: Int) :
    RecyclerView.Adapter<BaseViewHolder<DataType, Callback>>() {
    private var mCallback: Callback? = null
    protected val mData: MutableList<DataType> by lazy { ArrayList() }
    /**
     * Row index given to every holder in horizontal mode; it is -1 until setY is called.
     */
    private var mY: Int = -1
    private var mInflater: LayoutInflater? = null

    /**
     * The inflater is built from the first context passed in and reused after that, so later
     * contexts are ignored.
     */
    protected fun getLayoutInflater(context: Context): LayoutInflater {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context)
        }
        return mInflater!!
    }

    fun setCallback(callback: Callback?) {
        mCallback = callback
    }

    fun setY(y: Int) {
        mY = y
    }

    protected fun getY(): Int {
        return mY
    }

    /**
     * Empties the list first, so null or an empty list leaves no items and returns false.
     * Otherwise it returns the addAll result. RecyclerView is not notified.
     */
    fun setData(data: List<DataType>?): Boolean {
        mData.clear()
        return data?.isNotEmpty() == true && mData.addAll(data)
    }

    val data: List<DataType> get() = mData

    /**
     * Returns null instead of throwing for positions outside 0 until itemCount, such as -1 or
     * size.
     */
    open fun getItem(position: Int): DataType? {
        if (position in 0..<itemCount) {
            return mData[position]
        }
        return null
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItemRealCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<DataType, Callback> {
        return createMyViewHolder(parent, viewType).also {  newHolder ->
            newHolder.callback = mCallback
            val contentView: View = newHolder.itemView
            newHolder.onViewHolderCreated(contentView)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<DataType, Callback>, position: Int) {
        // Any other orientation value leaves x and y unchanged, which is -1 on a new holder.
        when (orientation) {
            // 水平
            0 -> {
                holder.x = position
                holder.y = getY()
            }

            // 垂直
            1 -> {
                holder.y = position
            }
        }
        // The holder is stored as a view tag so code that has only the item view can reach its
        // holder.
        holder.itemView.setTag(R.id.kg_template_holder, holder)
        holder.onViewHolderBound(getItem(position), position)
    }

    abstract fun createMyViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<DataType, Callback>
}
