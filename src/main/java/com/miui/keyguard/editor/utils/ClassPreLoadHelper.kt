/*
 * Warms up the keyguard editor by forcing classes to load and run their static initialization
 * before the edit and main pages need them, so that cost is not paid while those pages are first
 * shown. Each page has its own volatile flag, and once a flag is set, later calls return at once.
 * A failed run leaves its flag false, so the next call starts over from the beginning. The edit
 * warm-up initializes classes through Class.forName and bare object references, then loads a few
 * drawables. The main warm-up only builds a lazily created array of class literals.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.util.Log

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.VectorEnabledTintResources
import androidx.appcompat.widget.ViewUtils
import androidx.emoji2.text.EmojiCompat

import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.CheckBoxStyle
import com.miui.keyguard.editor.edit.base.TemplateEditFrameController
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.GLES20ContextFactory
import com.miui.keyguard.editor.edit.wallpaper.GLTextureView
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperImageView
import com.miui.keyguard.editor.homepage.view.ClickHotAreaView
import com.miui.keyguard.editor.homepage.view.TemplatePreviewView
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.FloorAdapter
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.MyFloorViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.MyTemplateAdapter
import com.miui.keyguard.editor.homepage.view.adapter.MyTemplateViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.PreviewFloorViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.PreviewTemplateAdapter
import com.miui.keyguard.editor.homepage.view.adapter.TemplateAdapter
import com.miui.keyguard.editor.homepage.view.adapter.TemplatePreviewViewHolder
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.transformer.HorizontalScaleTransformer
import com.miui.keyguard.editor.homepage.view.viewpager.FloorHotspotDelegate
import com.miui.keyguard.editor.homepage.view.viewpager.HorizontalSpringTouchManager
import com.miui.keyguard.editor.utils.segment.ImageSegmentCache
import com.miui.keyguard.editor.view.KgFillVisualCheckBox
import com.miui.keyguard.editor.view.KgFrame
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.miwallpaper.opengl.ImageGLWallpaper
import com.miui.miwallpaper.opengl.PreviewGlassAnimRender
import com.miui.miwallpaper.util.EffectSystemSettingUtils

import miuix.animation.ValueTarget
import miuix.animation.controller.FolmeHover
import miuix.visual.check.BorderLayout
import miuix.visual.check.VisualCheckBox
import miuix.visual.check.VisualCheckedTextView

/**
 * Set only after every class in the edit warm-up has been initialized; volatile makes the write
 * visible to other threads, though two first calls that pass the check together can both run the
 * warm-up.
 */
@Volatile
private var isPreLoadEditFragmentRelateClassSuccess = false

/**
 * Set on the first call whose lazy array is built without an exception.
 */
@Volatile
private var isPreLoadMainFragmentRelateClassSuccess = false

// Loads and initializes the edit page classes and drawables ahead of time
fun preloadEditFragmentRelateRes(context: Context?) {
    if (isPreLoadEditFragmentRelateClassSuccess) {
        return
    }
    try {
        // Bare expressions like this one, KgVisualCheckBox or TemplateEditFrameController are
        // evaluated only to trigger static initialization of what they reference; their values are
        // discarded.
        CheckBoxStyle.BORDER
        // The one-argument Class.forName both loads and initializes the class; a
        // ClassNotFoundException goes to the catch below and leaves the flag false.
        Class.forName(VisualCheckBox::class.java.name)
        KgVisualCheckBox
        Class.forName(KgFillVisualCheckBox::class.java.name)
        Class.forName(BorderLayout::class.java.name)
        Class.forName(FolmeHover::class.java.name)
        Class.forName(AppCompatTextView::class.java.name)
        Class.forName(VisualCheckedTextView::class.java.name)
        // Class names given as strings are not checked at compile time, so a renamed class shows
        // up only as a ClassNotFoundException here.
        Class.forName("androidx.appcompat.widget.AppCompatEmojiTextHelper")
        Class.forName(EmojiCompat::class.java.name)
        Class.forName("androidx.appcompat.widget.AppCompatTextViewAutoSizeHelper")
        Class.forName(ValueTarget::class.java.name)
        IWallpaperLayer
        Class.forName(CombinedWallpaperView::class.java.name)
        Class.forName(WallpaperImageView::class.java.name)
        Class.forName(VectorEnabledTintResources::class.java.name)
        Class.forName(ResourceManagerInternal::class.java.name)
        Class.forName(MiuiClockView::class.java.name)
        HierarchyImageView
        Class.forName(LinearLayoutCompat::class.java.name)
        KgFrame
        ImageSegmentCache
        Class.forName("androidx.emoji2.viewsintegration.EmojiInputFilter")
        Class.forName("androidx.appcompat.widget.AppCompatTextHelper")
        Class.forName(ViewUtils::class.java.name)
        Class.forName(GLTextureView::class.java.name)
        Class.forName(GLES20ContextFactory::class.java.name)
        Class.forName(PreviewGlassAnimRender::class.java.name)
        // The escaped dollar sign keeps the JVM binary name of the nested GLThread class inside
        // GLTextureView.
        Class.forName("com.miui.keyguard.editor.edit.wallpaper.GLTextureView\$GLThread")
        Class.forName("com.miui.keyguard.editor.base.ForwardTransitionConsumer")

        TemplateEditFrameController
        // Reading this static value forces its owning class to initialize.
        EffectSystemSettingUtils.IS_FOLD_DEVICE
        Class.forName(ImageGLWallpaper::class.java.name)

        // The flag is set before the drawables load, so a getDrawable failure is logged but still
        // counts as success and is not retried.
        isPreLoadEditFragmentRelateClassSuccess = true
        Log.i("Keyguard-Editor-ClassPreLoadHelper", "preloadEditFragmentRelateClass success")

        // Results are discarded; only the act of loading matters. The safe call skips all three
        // when the context is null.
        context?.getDrawable(R.drawable.kg_function_button_icon_wallpaper)
        context?.getDrawable(R.drawable.kg_function_button_icon_filter)
        context?.getDrawable(R.drawable.kg_function_button_border)
    } catch (e: Exception) {
        Log.e("Keyguard-Editor-ClassPreLoadHelper", "preloadEditFragmentRelateClass failure ${e.message ?: ""}")
    }
}

/**
 * The class literals listed here are resolved only when the lazy block first runs, which happens
 * inside preloadMainFragmentRelateRes.
 */
private val MAIN_FRAGMENT_CLASS by lazy {
    arrayOf(
        FloorAdapter::class,
        BaseViewHolder::class,
        FloorViewHolder::class,
        MyFloorViewHolder::class,
        HorizontalScaleTransformer::class,
        TemplateAdapter::class,
        MyTemplateAdapter::class,
        HorizontalSpringTouchManager::class,
        FloorHotspotDelegate::class,
        BaseItemViewFactoryImpl::class,
        BaseItemViewHolder::class,
        MyTemplateViewHolder::class,
        ClickHotAreaView::class,
        PreviewFloorViewHolder::class,
        PreviewTemplateAdapter::class,
        TemplatePreviewViewHolder::class,
        TemplatePreviewView::class
    )
}

fun preloadMainFragmentRelateRes() {
    if (isPreLoadMainFragmentRelateClassSuccess) {
        return
    }
    Log.d("Keyguard-Editor-ClassPreLoadHelper", "preloadMainFragmentRelateRes: ")
    try {
        // Calling last() forces the lazy array to be built; that side effect is the warm-up, and
        // the log gives the value a use.
        Log.d("Keyguard-Editor-ClassPreLoadHelper", "preloadMainFragmentRelateRes: lastCls=${MAIN_FRAGMENT_CLASS.last()}")
        isPreLoadMainFragmentRelateClassSuccess = true
    } catch (e: Exception) {
        Log.e("Keyguard-Editor-ClassPreLoadHelper", "preloadMainFragmentRelateRes failure $e")
    }
}
