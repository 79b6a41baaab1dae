/*
 * A full-size loading overlay with a progress bar and a caption beneath it, over a colored
 * background. Every constructor runs initView, which builds both children, makes the overlay
 * consume clicks and keeps the screen on. showLoading reveals the children. hideLoading fades them
 * with a Folme value animation, then fades the whole view and runs the caller's callback. The two
 * visibility overrides keep keepScreenOn in step with visibility.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DensityUtils
import com.miui.keyguard.editor.utils.alphaTo
import miuix.androidbasewidget.widget.ProgressBar
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.utils.EaseManager

class EditorLoadingView : RelativeLayout {
    private var progressBar: ProgressBar? = null
    private var titleView: TextView? = null
    /**
     * Color resource for the background. Only the constructor that takes an id replaces the
     * default, and it must do so before initView reads it.
     */
    private var backgroundColorId:Int = R.color.kg_black_30
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)

    }

    /**
     * Property initializers run before this body, so the id assigned here overrides the default
     * before initView uses it. Both children start hidden until showLoading is called.
     */
    constructor(context: Context, backgroundColorId:Int): super(context){
        this.backgroundColorId = backgroundColorId
        initView(context,false)
    }

    private fun initView(context: Context, visible:Boolean = true) {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(context.resources.getColor(backgroundColorId))
        progressBar = ProgressBar(context)
        progressBar!!.setId(R.id.kg_hierarchy_loading)
        val progressSize = R.dimen.kg_hierarchy_loading_icon_size
        var param = LayoutParams(
                context.getResources().getDimensionPixelSize(progressSize),
                context.getResources().getDimensionPixelSize(progressSize))
        param.addRule(CENTER_IN_PARENT)
        param.addRule(RIGHT_OF)
        progressBar!!.setLayoutParams(param)
        titleView = TextView(context)
        titleView!!.setId(R.id.kg_hierarchy_loading_text)
        param = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // BELOW refers to the bar's id, so the bar needs its id assigned before this rule takes
        // effect.
        param.addRule(BELOW, progressBar!!.getId())
        param.topMargin = DensityUtils.dp2Px(8)
        param.addRule(CENTER_IN_PARENT)
        param.addRule(RIGHT_OF)
        titleView!!.setLayoutParams(param)
        titleView!!.setText(context.getResources().getString(R.string.kg_hierarchy_loading_tip))
        titleView!!.setTextColor(context.getResources().getColor(R.color.kg_white_100))
        // If this family is not available, Typeface.create falls back to the default typeface.
        val font = Typeface.create("mipro-regular", Typeface.NORMAL)
        titleView!!.setTypeface(font)
        // The 14 dp value is converted to pixels and applied as pixels, so the caption size does
        // not follow the user's font scale the way an sp size would.
        titleView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2Px(14).toFloat())
        if (visible){
            progressBar!!.setVisibility(VISIBLE)
            titleView!!.setVisibility(VISIBLE)
        }else{
            progressBar!!.setVisibility(GONE)
            titleView!!.setVisibility(GONE)
        }

        addView(progressBar)
        addView(titleView)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // Even an empty listener makes the view clickable, so taps on the overlay are consumed
        // instead of reaching the views behind it.
        setOnClickListener { }

        keepScreenOn = true
    }

    /**
     * This changes visibility only; any alpha that hideLoading left at 0 on the children or the
     * view is not restored here.
     */
    fun showLoading() {
        progressBar?.visibility = VISIBLE
        titleView?.visibility = VISIBLE
    }

    fun hideLoading(callback: () -> Unit) {
        val targetValue = 0f
        // Animates a named value, not a view property, from 1 to 0; the listener copies each step
        // onto both children.
        Folme.useValue().setTo("loading_alpha", 1f)
            .to(
                "loading_alpha",
                targetValue,
                AnimConfig()
                    .setEase(
                        EaseManager.getStyle(
                            -2,
                            0.95f,
                            0.35f
                        )
                    )
                    .addListeners(
                        object : TransitionListener() {
                            override fun onUpdate(
                                toTag: Any?,
                                propertyValues: MutableCollection<UpdateInfo>?
                            ) {
                                super.onUpdate(toTag, propertyValues)
                                // Clamped into 0..1, since an eased value may overshoot its
                                // target.
                                val alpha =
                                    UpdateInfo.findByName(
                                        propertyValues,
                                        "loading_alpha"
                                    ).floatValue.coerceAtLeast(
                                        0f
                                    ).coerceAtMost(
                                        1f
                                    )
                                progressBar?.setAlpha(alpha)
                                titleView?.setAlpha(alpha)
                            }

                            // Cancel and complete both fade the whole view out and then call
                            // callback, so the caller is notified either way.
                            override fun onCancel(toTag: Any?) {
                                this@EditorLoadingView.alphaTo(0f) {
                                    callback()
                                }
                            }

                            override fun onComplete(toTag: Any?) {
                                this@EditorLoadingView.alphaTo(0f) {
                                    callback()
                                }
                            }
                        })
            )
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This also fires when an ancestor's visibility changes, because changedView may be that
        // ancestor; the flag then follows that visibility.
        keepScreenOn = visibility == VISIBLE
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        keepScreenOn = visibility == VISIBLE
    }


}
