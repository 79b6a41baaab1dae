/*
 * Builds the view tree for one template page in code, giving each part a fixed ID that callers
 * look up later. Preset pages may come from a shared cache filled by initBaseItemCache. Every
 * other request, and any request made while the cache is empty, builds a new tree. The cache lives
 * in the companion, so all factory instances share it, and access to it is synchronized on the
 * deque itself. generateDeleteLayer adds one more layer, sized like the template container of a
 * page already built.
 */
package com.miui.keyguard.editor.homepage.view.generator

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.ClickHotAreaView
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.homepage.view.DeleteLayer

/**
 * Builds a template page of the browser: the template container, the area that takes clicks, the
 * customize button and the depth video and gallery loop marks. Preset pages are built ahead into
 * a cache that the browser takes from.
 */
class BaseItemViewFactoryImpl(
    private val context: Context,
    private val myFloor: Boolean = false
) {
    /**
     * Shared across instances, so a page built with one factory's context can be handed out by
     * another.
     */
    companion object {
        /**
         * The number of preset pages built by each initBaseItemCache call.
         */
        private const val CACHE_SIZE = 3
        private val cache = ArrayDeque<View>()

        /**
         * Drops every cached page. Later preset requests build new pages until the cache is filled
         * again.
         */
        fun clearCache() {
            synchronized(cache) { cache.clear() }
        }
    }

    /**
     * Fills the cache of preset pages.
     */
    fun initBaseItemCache() {
        // Pages are built outside the lock, so the lock is held only while the cache contents are
        // swapped.
        val views = List(CACHE_SIZE) { build(FactoryParams(true)) }
        synchronized(cache) {
            // The cache is replaced rather than appended to, so one fill never leaves more than
            // CACHE_SIZE pages.
            cache.clear()
            cache.addAll(views)
        }
    }

    fun create(params: FactoryParams): View {
        // Only preset requests on a factory that is not myFloor use the cache. The cached pages
        // were built as presets, so their container height matches.
        if (params.isPreset && !myFloor) {
            // removeFirstOrNull gives null when the cache is empty, which falls through to a new
            // build. Each cached view is handed out once.
            synchronized(cache) { cache.removeFirstOrNull() }?.let { return it }
        }
        return build(params)
    }

    private fun build(params: FactoryParams): View {
        val containerWidth = ResourcesProvider.provideTemplateContainerWidth(context).toInt()
        // The height depends on params, so preset pages and other pages can have different
        // container heights.
        val containerHeight = ResourcesProvider.provideTemplateContainerHeight(context, params).toInt()
        return FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // With clipChildren false, child views may draw outside their own bounds.
            clipChildren = false
            addView(FrameLayout(context).apply {
                id = R.id.kg_template_container
                clipChildren = false
            }, FrameLayout.LayoutParams(containerWidth, containerHeight, Gravity.CENTER))
            // The click area has the same size and gravity as the container and is added after it.
            // It therefore lies exactly over the container and gets touches first.
            addView(ClickHotAreaView(context).apply {
                id = R.id.kg_template_click_area
            }, FrameLayout.LayoutParams(containerWidth, containerHeight, Gravity.CENTER))
            addView(CustomButtonView(context).apply {
                id = R.id.kg_tv_custom
                setText(R.string.kg_main_item_custom_button_text)
                gravity = Gravity.CENTER
            }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM).apply {
                bottomMargin = resources.getDimensionPixelSize(R.dimen.kg_main_item_custom_button_margin_bottom)
            })
            // Starts GONE; code outside this factory must make it visible.
            addView(ImageView(context).apply {
                id = R.id.kg_depth_video_custom
                visibility = View.GONE
                setImageResource(R.drawable.kg_icon_depth_video)
            }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
            // Starts GONE like the depth video mark, and sits in the opposite top corner.
            addView(ImageView(context).apply {
                id = R.id.kg_loop_flag_icon
                visibility = View.GONE
                setImageResource(R.drawable.kg_icon_loop_flag)
            }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.START))
        }
    }

    /**
     * The layer over a page of the user's own templates that offers to delete it.
     */
    fun generateDeleteLayer(rootView: View): DeleteLayer {
        val layer = DeleteLayer(context).apply {
            id = R.id.kg_delete_layer
            visibility = View.GONE
        }
        // If the root has no template container, the layer falls back to matching the root's size.
        val container = rootView.findViewById<View>(R.id.kg_template_container)
        (rootView as? ViewGroup)?.addView(
            layer,
            FrameLayout.LayoutParams(
                container?.layoutParams?.width ?: MATCH_PARENT,
                container?.layoutParams?.height ?: MATCH_PARENT,
                Gravity.CENTER
            )
        )
        // The layer is added last, so it sits above every other child, and it starts hidden. If
        // rootView is not a ViewGroup, the layer is returned without being attached.
        return layer
    }
}
