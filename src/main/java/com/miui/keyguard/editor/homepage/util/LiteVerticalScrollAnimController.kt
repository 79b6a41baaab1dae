/*
 * Lite vertical scroll controller: it listens to the ScrollHelper set up by the base class and
 * drives custom button animations when the pager changes floors. A fling predicted to land on
 * another floor switches that floor's selected item home and fades in its custom button, unless
 * fade-ins are still pending there. When the selected floor changes, the floor being left is reset
 * and its selected item deselected. Both paths share lastSelectedPosition as the current floor.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log
import com.miui.keyguard.editor.homepage.view.CrossViewPager
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollCallback
import miuix.animation.Folme

class LiteVerticalScrollAnimController(crossViewPager: CrossViewPager) :
        BaseVerticalScrollAnimController(crossViewPager) {
    companion object {
        private const val TAG = "Keyguard-Editor-LiteVerticalScrollAnimController"
    }

    init {
        scrollHelper.setPageScrollCallback(object : ScrollCallback {
            override fun onPageScrolled(position: Int, positionOffset: Int, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(scrollState: Int) {
                super.onPageScrollStateChanged(scrollState)
                // Helper state 0 is reported to the callback as 2 and state 1 as 1; no other state
                // is forwarded.
                when (scrollState) {
                    0 -> {
                        onVerticalScrollStateChanged(2)
                    }

                    1 -> {
                        onVerticalScrollStateChanged(1)
                    }
                }
            }

            override fun onFling(velocityX: Int, velocityY: Int) {
                super.onFling(velocityX, velocityY)
                // A negative position means no floor switch is predicted, so nothing animates.
                val switchFloorPosition = switchFloor()
                if (switchFloorPosition < 0) {
                    return
                }
                val floorSelectViewHolder = crossViewPager.getFloorSelectViewHolder(switchFloorPosition)
                if (floorSelectViewHolder !is BaseItemViewHolder) {
                     Log.i(TAG, "onFling floorSelectViewHolder !is BaseItemViewHolder ,switchFloorPosition:$switchFloorPosition")
                     return
                }
                Log.i(TAG, "onFling switchFloorPosition:$switchFloorPosition")
                // A floor with pending fade-ins keeps its current animation; the home switch and a
                // second fade-in are skipped until the count returns to zero.
                val unScheduledAnimCount = floorHolderUnScheduledAnimCount.getOrDefault(switchFloorPosition, 0)
                if (unScheduledAnimCount > 0) {
                    Log.w(TAG, "floor $switchFloorPosition have $unScheduledAnimCount unScheduled Anim can not execute transformer anim !")
                    return
                }
                floorSelectViewHolder.switchHome(true)
                startCustomButtonAnimationForSnapCurrentPosition(switchFloorPosition, floorSelectViewHolder)
            }

            override fun onPageSelectChanged(position: Int) {
                super.onPageSelectChanged(position)
                Log.i(TAG, "position:$position lastSelectedPosition:$lastSelectedPosition")
                // Selecting the same floor again resets nothing.
                if (position == lastSelectedPosition) {
                    return
                }
                // lastSelectedPosition advances before the null checks, so it follows the pager
                // even when the old floor's holder cannot be found.
                val lastSelectFloor = lastSelectedPosition
                lastSelectedPosition = position
                val lastFloorViewHolder = crossViewPager.getFloorViewHolder(lastSelectFloor)
                if (lastFloorViewHolder == null) {
                    Log.w(TAG, "lastFloorViewHolder floorViewHolder == null")
                    return
                }
                val floorSelectViewHolder =
                        lastFloorViewHolder.getViewHolder(lastFloorViewHolder.selectedPosition)
                if (floorSelectViewHolder !is BaseItemViewHolder) {
                    Log.w(TAG, "floorSelectViewHolder  !is BaseItemViewHolder")
                    return
                }
                // Example: moving from floor 0 to floor 1 resets floor 0's selected item, hiding
                // its button and zeroing its pending count, then deselects it.
                lastSelectedPositionYForReset = lastSelectFloor
                resetFloor(lastSelectFloor, lastFloorViewHolder)
                floorSelectViewHolder.isSelected = false
            }
        })
    }

    /**
     * Returns the floor a vertical overlay scroll is predicted to snap to when that floor differs
     * from lastSelectedPosition, and -1 otherwise; a null layoutManager or a non-vertical scroll
     * also gives -1.
     */
    private fun switchFloor(): Int {
        if (layoutManager == null) {
            Log.w(TAG, " switchFloor : layoutManager = null")
            return -1
        }
        val overlayScrollVertically = scrollHelper.isOverlayScrollVertically()
        if (!overlayScrollVertically) {
            Log.i(TAG, "switchFloor failed: isOverlayScrollVertically = false")
            return -1
        }
        val snapTargetPosition = scrollHelper.predictSnapTargetPosition(layoutManager!!)
        Log.i(TAG, "switchFloor -> snapTargetPosition = $snapTargetPosition")
        if (snapTargetPosition != lastSelectedPosition) {
            Log.w(TAG, "switchFloor failed: snapTargetPosition = lastSelectedPosition.")
            return snapTargetPosition
        }
        return -1
    }

    /**
     * Resets only the floor's selected item, and only when it is a BaseItemViewHolder.
     */
    private fun resetFloor(position: Int, holder: FloorViewHolder<*>) {
        val selectHolder = holder.getViewHolder(holder.selectedPosition)
        if (selectHolder is BaseItemViewHolder) {
            resetCenterPageState(position, selectHolder)
        }
    }

    /**
     * Stops the item view's animations, switches the item away from home and hides its custom
     * button.
     */
    private fun resetCenterPageState(position: Int, holder: BaseItemViewHolder) {
        Folme.clean(holder.itemView)
        holder.switchHome(false)
        resetCustomButton(holder)
        // Zeroing rather than decrementing lets a later fling onto this floor start a fade-in,
        // whatever the earlier count was.
        floorHolderUnScheduledAnimCount[position] = 0
    }

}
