/*
 * Loads drawable resources into a View background, into a caller-supplied Glide CustomTarget, or
 * into an ImageView. In the AOD process, per Utils.isAodProcess(), the load goes through Glide.
 * Otherwise, or when the Glide call throws, a fallback reads the drawable synchronously from
 * DrawableCache or ResourcesCompat and feeds the same target or view. The useCache and tint
 * arguments only affect that fallback path; Glide receives just the resource id and, for images,
 * the requested size.
 */
package com.miui.aod.util

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.miui.aod.Utils
import com.miui.aod.resource.DrawableCache

object ImageUtils {
    private const val TAG = "ImageUtils"
    private const val DEBUG = false

    @JvmStatic
    fun loadAsBackground(view: View?, resId: Int, tint: Int) {
        loadAsBackground(view, resId, true, tint)
    }

    @JvmStatic
    fun loadAsBackground(targetView: View?, resId: Int, useCache: Boolean, tint: Int) {
        if (targetView == null) return

        // The background is cleared when a load starts or is cleared, and set when a drawable
        // arrives. onLoadFailed is not overridden, so a failed load leaves the background null.
        loadDrawable(
            targetView,
            resId,
            useCache,
            tint,
            object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    targetView.background = resource
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    targetView.background = null
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    targetView.background = null
                }
            }
        )
    }

    @JvmStatic
    fun loadDrawable(
        view: View?,
        resId: Int,
        useCache: Boolean,
        tint: Int,
        callBack: CustomTarget<Drawable>
    ) {
        if (view == null) {
            return
        }
        // Only exceptions thrown synchronously by the Glide call reach this catch and are retried
        // through the fallback; failures Glide reports later go to the target instead.
        try {
            if (Utils.isAodProcess()) {
                Glide.with(view.context).load(resId).into(callBack)
            } else {
                loadDrawableFallBack(view, resId, useCache, tint, callBack)
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadDrawable error for $view", e)
            loadDrawableFallBack(view, resId, useCache, tint, callBack)
        }
    }

    private fun loadDrawableFallBack(
        view: View?,
        resId: Int,
        useCache: Boolean,
        tint: Int,
        target: CustomTarget<Drawable>
    ) {
        if (view == null) {
            return
        }
        // Signals a start before the synchronous lookup so a background target clears its old
        // drawable first. A null result or an exception then calls onLoadFailed, which leaves it
        // cleared.
        target.onLoadStarted(null)
        try {
            val input = if (useCache)
                DrawableCache.getInstance(view.context).getDrawable(resId, tint)
            else ResourcesCompat.getDrawable(view.context.resources, resId, null)
            if (input != null) {
                target.onResourceReady(input, null)
            } else {
                target.onLoadFailed(null)
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadDrawableFallBack error for $view", e)
            target.onLoadFailed(null)
        }
    }

    @JvmStatic
    fun loadIntoImage(view: ImageView?, resId: Int) {
        loadIntoImage(
            view,
            resId,
            -1,
            -1,
            true,
            1
        )
    }

    @JvmStatic
    fun loadIntoImage(view: ImageView?, resId: Int, scale: Int) {
        loadIntoImage(
            view,
            resId,
            -1,
            -1,
            true,
            scale
        )
    }

    @JvmStatic
    fun loadIntoImage(
        view: ImageView?,
        resId: Int,
        width: Int,
        height: Int,
        useCache: Boolean,
        tint: Int
    ) {
        if (view == null) return
        // A resId of 0 clears the image and skips loading entirely; the warning is only logged
        // when DEBUG is true.
        if (resId == 0) {
            if (DEBUG) {
                Log.w(TAG, "loadImage error for $view, resId is 0")
            }
            view.setImageDrawable(null)
            return
        }
        try {
            if (Utils.isAodProcess()) {
                // override passes width and height to Glide unchanged, including the -1 values
                // that the shorter overloads supply.
                Glide.with(view.context)
                    .load(resId)
                    .override(width, height)
                    .into(view)
            } else {
                loadIntoImageFallBack(view, resId, useCache, tint)
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadImage error for $view", e)
            loadIntoImageFallBack(view, resId, useCache, tint)
        }
    }

    private fun loadIntoImageFallBack(
        view: ImageView?,
        resId: Int,
        useCache: Boolean,
        tint: Int
    ) {
        if (view == null) return

        try {
            // A null drawable from either source is still set, which clears the image, and an
            // exception clears it too.
            val drawable =
                if (useCache) DrawableCache.getInstance(view.context).getDrawable(resId, tint)
                else ResourcesCompat.getDrawable(view.context.resources, resId, null)
            view.setImageDrawable(drawable)
        } catch (e: Exception) {
            Log.e(TAG, "loadIntoImageFallBack error for $view", e)
            view.setImageDrawable(null)
        }
    }
}
