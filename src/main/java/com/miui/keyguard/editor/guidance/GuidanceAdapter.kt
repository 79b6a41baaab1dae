/*
 * Feeds guidance pages to a RecyclerView. Each created view is inflated from the guidance layout,
 * and its video container and rounded mask are sized before the view is wrapped in a
 * GuidanceViewHolder. Each bind hands the item at that position to the holder. Sizing runs once
 * per created view, not per bind, so a view keeps the orientation it had when it was created. The
 * item count and the bound items both come from the data list.
 */
package com.miui.keyguard.editor.guidance

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DeviceUtil
import miuix.smooth.SmoothFrameLayout2

class GuidanceAdapter : RecyclerView.Adapter<GuidanceViewHolder>() {

    private var data: List<GuidanceItem> = emptyList()
    /**
     * Factor applied to all five video dimensions in landscape, so a 400 px container width
     * becomes 352 px.
     */
    private var videoLandscapeScale = 0.88f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuidanceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg_layout_guidance_item, parent, false)
        setupVideoContainerSize(
            view.findViewById<FrameLayout>(R.id.video_container),
            view.findViewById<SmoothFrameLayout2>(R.id.video_mask)
        )
        return GuidanceViewHolder(view)
    }

    /**
     * Adjust container size and mask position.
     *
     * Sizes come from the dimension resources and are scaled by [videoLandscapeScale]
     * in landscape, except on J18 phones.
     */
    private fun setupVideoContainerSize(
        videoContainer: FrameLayout,
        videoMask: SmoothFrameLayout2,
    ) {
        with(videoContainer.resources) {
            var containerWidth = getDimension(R.dimen.kg_guidance_video_container_width)
            var containerHeight = getDimension(R.dimen.kg_guidance_video_container_height)
            var maskWidth = getDimension(R.dimen.kg_guidance_video_mask_width)
            var maskHeight = getDimension(R.dimen.kg_guidance_video_mask_height)
            var maskCorner = getDimension(R.dimen.kg_guidance_video_radius)

            // Scaling is skipped only when the device is both J18 and a phone; every other device
            // scales in landscape.
            if (!DeviceUtil.isJ18() || !DeviceUtil.isPhone()) {
                if (DeviceUtil.isLandScape(videoContainer.context)) {
                    containerWidth *= videoLandscapeScale
                    containerHeight *= videoLandscapeScale
                    maskWidth *= videoLandscapeScale
                    maskHeight *= videoLandscapeScale
                    maskCorner *= videoLandscapeScale
                }
            }

            videoMask.layoutParams.apply {
                width = maskWidth.toInt()
                height = maskHeight.toInt()
                // Reassigning the params makes the view request a new layout. toInt truncates, so
                // 352.8 px becomes 352.
                videoMask.layoutParams = this
            }
            videoMask.cornerRadius = maskCorner

            videoContainer.layoutParams.apply {
                width = containerWidth.toInt()
                height = containerHeight.toInt()
                videoContainer.layoutParams = this
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GuidanceViewHolder, position: Int) {
        holder.onBind(data[position])
    }


}
