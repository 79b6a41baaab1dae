/*
 * Backs a ViewPager2 whose pages each hold a lightness seek bar. It fakes an endless pager with
 * 10000 items, and initLightViewPager starts it in the middle at 5000. Only the page at the
 * pager's current item is set up from the selected filter: track colour, starting progress and
 * visibility. Every seek bar forwards progress changes to the listener.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.preset.FontFilterSelectInfo
import com.miui.keyguard.editor.edit.color.DefaultColorProgressDrawable
import com.miui.keyguard.editor.view.FontColorSelectItemCallback
import miuix.androidbasewidget.widget.SeekBar

class FontFilterColorLightPagerAdapter(
    private val viewPager: ViewPager2,
    private val currentSelectFilter: FontFilterSelectInfo,
    val listener: FontColorSelectItemCallback
) : RecyclerView.Adapter<FilterColorViewPagerViewHolder>() {
    companion object

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterColorViewPagerViewHolder {
        return FilterColorViewPagerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.kg_color_light_pager_item, parent, false).apply {
                // Seek bars start hidden, so pages other than the current one never show a bar.
                findViewById<SeekBar>(R.id.color_lightness).visibility = View.INVISIBLE
            }
        )
    }

    override fun onBindViewHolder(holder: FilterColorViewPagerViewHolder, position: Int) {
        val seekBar = holder.itemView.findViewById<SeekBar>(R.id.color_lightness)
        seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                listener.onColorLightChanged(progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
            }
        })
        if (position == viewPager.currentItem) {
            val currentFilterColor = currentSelectFilter.getCurrentFilterColor(currentSelectFilter.targetIndex)
            seekBar.visibility = View.INVISIBLE
            seekBar.progressDrawable = DefaultColorProgressDrawable(
                context = holder.itemView.context,
                progressColor = currentFilterColor?.progressColor ?: Color.RED
            )
            listener.onSelectColorLightViewPager(seekBar)
            // Index 2 is the HSL lightness in 0..1, so 0.45 gives progress 45. The listener
            // already has the bar at this point, and a programmatic change arrives with fromUser
            // false.
            seekBar.progress = (currentSelectFilter.getCurrentHslColor(currentSelectFilter.targetIndex)[2] * 100).toInt()
            seekBar.visibility = if (currentFilterColor?.mutable == true) View.VISIBLE else View.INVISIBLE

            listener.onMutableChanged(currentFilterColor?.mutable == true)
        }
    }

    override fun getItemCount() = 10000

    /**
     * Giving each position its own view type stops holders from being reused across positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun initLightViewPager() {
        viewPager.setCurrentItem(5000, false)
    }
}
