/*
 * Runs the home page side of the editor transition for the preview page at column x, row y of
 * MainFragment's pager. A forward transition hides that page and slides its neighbours out, and
 * onForwardTransitionEnd then hides the whole fragment. A backward transition ends by making the
 * page visible again. Each start and its matching end pass the same scenario id to IxviZoUtils.
 */
package com.miui.keyguard.editor.base

import android.graphics.Rect
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.homepage.view.adapter.PreviewHolder
import com.miui.keyguard.editor.utils.IxviZoUtils
import com.miui.keyguard.editor.utils.ViewUtil

/**
 * 供TransitionPerformerImpl操作MainFragment中当前预览页及其相邻页面
 */
class TransitionHost(private val host: MainFragment, private val x: Int, private val y: Int) {
    fun performForwardTransition(transitionPerformer: TransitionPerformer) {
        IxviZoUtils.setScenarioStateStart(444L)
        host.getCurrentFloorTitleDescController()?.performForwardTransition()
        val viewPaper = host.getViewPaper()
        // Hiding the page is posted to the pager's queue, so it happens later, while the slide-out
        // below starts at once.
        viewPaper.post {
            viewPaper.getViewHolder(x, y)?.itemView?.alpha = 0f
        }
        // The pages left and right of this one and the selected page of the floor below slide
        // away. (Inside the pager's scope x and y would be the view's own coordinates.)
        transitionPerformer.performSlideOut(
            viewPaper.getViewHolder(x - 1, y)?.itemView,
            viewPaper.getViewHolder(x + 1, y)?.itemView,
            viewPaper.getSelectedViewHolderForFloor(y + 1)?.itemView
        )
    }

    fun performBackwardTransition() {
        IxviZoUtils.setScenarioStateStart(445L)
        host.getCurrentFloorTitleDescController()?.performBackwardTransition()
    }

    fun onForwardTransitionEnd() {
        // The hide is skipped if the fragment is detached or its state is already saved, because
        // commitNow would then throw; the scenario end is not reported in that case.
        if (!host.isAdded || host.isDetached || host.parentFragmentManager.isStateSaved) {
            return
        }
        host.parentFragmentManager.beginTransaction().hide(host).commitNow()
        host.inEnterEditFragment = false
        IxviZoUtils.setScenarioStateEnd(444L)
    }

    fun onBackwardTransitionEnd() {
        host.getViewPaper().getViewHolder(x, y)?.itemView?.alpha = 1f
        IxviZoUtils.setScenarioStateEnd(445L)
    }

    fun getLockPreviewRect(): Rect {
        val rect = Rect()
        host.getViewPaper().getViewHolder(x, y)?.let {
            if (it is PreviewHolder) {
                // If the holder is not a PreviewHolder or has no lock preview, an empty Rect is
                // returned, never null.
                it.lockPreview?.getGlobalVisibleRect(rect)
            }
        }
        return rect
    }

    fun getHomePreviewRect(): Rect? {
        val rect = Rect()
        // Returns null when the holder is missing, is not a PreviewHolder, or has no home preview.
        val holder = host.getViewPaper().getViewHolder(x, y) as? PreviewHolder ?: return null
        ViewUtil.getShowRect(holder.homePreview ?: return null, rect)
        return rect
    }
}
