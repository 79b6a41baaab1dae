/*
 * Creates the lock screen editing view, the clock view for a template id, and non-editable
 * previews. Clock views come from one map from template id to constructor. Both the clock lookup
 * and the lock preview builder check that map, so an id missing from it gives null from either.
 * Both preview builders mark the view non-editable and then run the same scaling step. That step
 * copies the caller's layout params and scales the view from its top-left corner.
 */
package com.miui.keyguard.editor.base

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.EffectsTemplateView
import com.miui.keyguard.editor.edit.base.HomeTemplateView
import com.miui.keyguard.editor.edit.classicclock.ClassicMaxTemplateView
import com.miui.keyguard.editor.edit.classicclock.ClassicTemplateView
import com.miui.keyguard.editor.edit.doodleclock.DoodleTemplateView
import com.miui.keyguard.editor.edit.easternartclock.EasternArtATemplateView
import com.miui.keyguard.editor.edit.easternartclock.EasternArtBTemplateView
import com.miui.keyguard.editor.edit.easternartclock.TraditionalChinaTemplateView
import com.miui.keyguard.editor.edit.frameclock.FrameTemplateView
import com.miui.keyguard.editor.edit.magazineclock.MagazineATemplateView
import com.miui.keyguard.editor.edit.magazineclock.MagazineBTemplateView
import com.miui.keyguard.editor.edit.magazineclock.MagazineCTemplateView
import com.miui.keyguard.editor.edit.oversizeclock.OversizeATemplateView
import com.miui.keyguard.editor.edit.oversizeclock.OversizeBTemplateView
import com.miui.keyguard.editor.edit.padclock.PadATemplateView
import com.miui.keyguard.editor.edit.padclock.PadBTemplateView
import com.miui.keyguard.editor.edit.padclock.PadCTemplateView
import com.miui.keyguard.editor.edit.petsclock.PetsTemplateView
import com.miui.keyguard.editor.edit.rhombusclock.RhombusTemplateView

/**
 * Builds the template views: the lock screen template that edits, its clock view by template id,
 * and previews scaled down from the real screen size.
 */
object TemplateViewFactory {
    private const val TAG = "Keyguard-Editor-TemplateViewFactory"

    /**
     * Each value is a constructor, so every lookup builds a new view. Two ids may build the same
     * class: classic and classic_plus both give ClassicTemplateView. A new template needs an entry
     * here, because both the clock lookup and the lock preview builder check this map.
     */
    private val clockViews: Map<String, (Context) -> BaseClockView> = mapOf(
        "rhombus" to { c -> RhombusTemplateView(c) },
        "classic" to { c -> ClassicTemplateView(c) },
        "classic_plus" to { c -> ClassicTemplateView(c) },
        "classic_max" to { c -> ClassicMaxTemplateView(c) },
        "magazine_a" to { c -> MagazineATemplateView(c) },
        "magazine_b" to { c -> MagazineBTemplateView(c) },
        "magazine_c" to { c -> MagazineCTemplateView(c) },
        "smart_frame" to { c -> FrameTemplateView(c) },
        "eastern_a" to { c -> EasternArtATemplateView(c) },
        "eastern_b" to { c -> EasternArtBTemplateView(c) },
        "eastern_c" to { c -> TraditionalChinaTemplateView(c) },
        "oversize_a" to { c -> OversizeATemplateView(c) },
        "oversize_b" to { c -> OversizeBTemplateView(c) },
        "pad_exclusive_a" to { c -> PadATemplateView(c) },
        "pad_exclusive_b" to { c -> PadBTemplateView(c) },
        "pad_exclusive_c" to { c -> PadCTemplateView(c) },
        "doodle" to { c -> DoodleTemplateView(c) },
        "depth_pets" to { c -> PetsTemplateView(c) },
    )

    /**
     * The lock screen template view.
     */
    fun create(context: Context): BaseTemplateView? = EffectsTemplateView(context)

    /**
     * The clock view of a template id; null for an unknown id.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseClockView?> create(context: Context, templateId: String?): T? {
        // Looking up a null id also misses, so a null templateId takes the null path too.
        val factory = clockViews[templateId]
        if (factory == null) {
            Log.w(TAG, "no clock view for template $templateId")
            return null
        }
        // The cast is unchecked because T is picked by the caller. If T does not match the class
        // that was built, no error is raised here; a ClassCastException comes later, where the
        // result is used as T.
        return factory(context) as T?
    }

    /**
     * A lock screen preview that does not edit, laid out at the given size and scaled down.
     */
    fun createScaledPreviewTemplateView(
        context: Context,
        templateId: String?,
        layoutParams: FrameLayout.LayoutParams,
        scaleX: Float,
        scaleY: Float,
        isAnimLayer: Boolean = false,
    ): BaseTemplateView? {
        // The id is only checked for being known. Every known id gets the same EffectsTemplateView
        // below.
        if (templateId == null || !clockViews.containsKey(templateId)) {
            Log.w(TAG, "createScaledPreviewTemplateView: unknown template $templateId")
            return null
        }
        return EffectsTemplateView(context).also {
            it.editable = false
            it.isAnimLayer = isAnimLayer
            scale(it, layoutParams, scaleX, scaleY)
        }
    }

    fun createScaledPreviewHomeTemplateView(
        context: Context,
        layoutParams: FrameLayout.LayoutParams,
        scaleX: Float,
        scaleY: Float,
    ): HomeTemplateView = HomeTemplateView(context).also {
        // No template id is checked here, so unlike the lock preview this never returns null.
        it.editable = false
        scale(it, layoutParams, scaleX, scaleY)
    }

    private fun scale(view: BaseTemplateView, layoutParams: FrameLayout.LayoutParams, scaleX: Float, scaleY: Float) {
        // The params are copied, so the view does not share one LayoutParams object with the
        // caller or with other previews.
        view.layoutParams = FrameLayout.LayoutParams(layoutParams)
        // A zero pivot scales toward the top-left corner, so the view stays at its layout origin.
        // For example, a 1080-pixel-wide layout with scaleX 0.3 draws 324 pixels wide from its
        // left edge, while the default center pivot would shift it inward.
        view.pivotX = 0f
        view.pivotY = 0f
        view.scaleX = scaleX
        view.scaleY = scaleY
    }
}
