/*
 * A RecyclerView list adapter for edit-history items with two row layouts. View type 1 builds
 * live, scaled previews of the current lock screen and home templates from a deep copy of the
 * item's config; the other types show stored screenshots or a third-party preview image, loaded
 * with Glide. onCreateViewHolder sets the shared corner-radius fields that onBind reads later, and
 * onBind works out the preview cell size again from the display on every call. After the clock
 * view is initialized, the live previews are passed to the CrossViewPagerCallback for a
 * screenshot, and click and long-click events are sent with the bound position to lambdas the host
 * registers.
 */
package com.miui.keyguard.editor.history

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.databinding.KgLayoutHistoryTemplateItemBinding
import com.miui.keyguard.editor.databinding.KgLayoutMyTemplateItemBinding
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.history.bean.HistoryItemBean
import com.miui.keyguard.editor.history.common.clickNoRepeat
import com.miui.keyguard.editor.history.common.getDefaultDiff
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.settings.util.isActivityInvalid
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel

class HistoryAdapter(
    private val viewModel: EditHistoryViewModel
) : ListAdapter<HistoryItemBean, RecyclerView.ViewHolder>(getDefaultDiff()) {
    private val TAG = "Keyguard-Editor-HistoryAdapter"
    /**
     * One-shot flag that is cleared after a type-1 bind rebuilds its previews; it stays set if
     * that bind returns early because the current config is null.
     */
    private var forceUpdate = false
    private var itemRadius = 0f
    /**
     * Pixel radius chosen per device class in onCreateViewHolder, used both for container corners
     * and for Glide's RoundedCorners on screenshots.
     */
    private var itemChildRadius = 0
    private var itemChildRoundoutline: RoundOutlineProvider? = null
    /**
     * Ratio of the preview cell to the real screen size, for example a 250 px cell on a 1080 px
     * wide screen gives about 0.231.
     */
    private var templateScaleX = 1f
    private var templateScaleY = 1f
    /**
     * Assigned only on the type-1 rebuild path, just before the template factories read it.
     */
    private lateinit var layoutPramsForTemplate: FrameLayout.LayoutParams
    /**
     * Recomputed at the start of every onBind, so all rows share the size from the latest bind.
     */
    private var itemDeskWidth: Int = 0
    private var itemDeskHeight: Int = 0

    private var mCallBack: CrossViewPagerCallback? = null
    private var onItemClickListener: ((position: Int, view : View) -> Unit)? = null

    private var onItemChildClickListener: ((position: Int, view : View) -> Unit)? = null

    private var onItemLongClickListener: ((position: Int, view : View) -> Boolean)? = null

    /**
     * Only sets the flag and notifies nothing, so the caller must trigger a rebind for it to take
     * effect.
     */
    fun setForceUpdate(forceUpdate: Boolean) {
        this.forceUpdate = forceUpdate
    }

    fun setCallBack(callback: CrossViewPagerCallback) {
        this.mCallBack = callback
    }

    fun setOnItemClickListener(listener: ((position: Int, view : View) -> Unit)) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: ((position: Int, view : View) -> Unit)) {
        onItemChildClickListener = listener
    }

    fun setOnItemLongClickListener(listener: ((position: Int, view : View) -> Boolean)) {
        onItemLongClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Read again on every holder creation and written to adapter-wide fields, so every holder
        // uses the most recently read values.
        itemRadius = parent.resources.getDimensionPixelSize(R.dimen.kg_editor_history_item_radius).toFloat()
        itemChildRadius = parent.resources.getDimensionPixelSize(
            if (DeviceUtil.isPhone()) {
                R.dimen.kg_editor_history_item_desk_radius
            } else {
                R.dimen.kg_editor_history_pad_and_fold_item_desk_radius
            }
        )
        itemChildRoundoutline = RoundOutlineProvider(itemChildRadius.toFloat())
        // Type 1 inflates the my-template layout and any other type the history layout; both wrap
        // only the root, and onBind gets the binding back through DataBindingUtil.getBinding.
        return if (viewType == 1) {
            val binding: KgLayoutMyTemplateItemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.kg_layout_my_template_item,
                parent,
                false
            )
            ListViewHolder(binding.root)
        } else {
            val binding: KgLayoutHistoryTemplateItemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.kg_layout_history_template_item,
                parent,
                false
            )
            ListViewHolder(binding.root)
        }
    }

    override fun getItemId(position: Int): Long {
        // An out-of-range position or a null bean gives id 0.
        return currentList.getOrNull(position)?.id ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Falls back to 2 when the position is out of range or the bean or template is null, so
        // such rows use the history layout.
        return currentList.getOrNull(position)?.templateItemBean?.itemType ?: 2
    }

    override fun submitList(list: MutableList<HistoryItemBean>?) {
        // A null list is submitted as an empty ArrayList, so the diff always runs against a
        // non-null list.
        super.submitList(list ?: ArrayList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBind(holder, position)
    }

    fun onBind(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        // The width is taken from the given context and the aspect ratio from the application
        // context's display. The cell is a quarter of that width minus the non-wallpaper space,
        // and its height keeps the screen's aspect ratio.
        val scWidth: Int = DeviceUtil.currentDisplaySize(context).width()
        val screenSize = DeviceUtil.currentDisplaySize(context.applicationContext)
        val screenWidth: Int = screenSize.width()
        val screenHeight: Int = screenSize.height()
        val resources = holder.itemView.resources
        // Example: scWidth 1080 and a 20 px dimen give 250 px; on a 1080x2400 screen the height is
        // 250*2400/1080 = 555 with integer division.
        itemDeskWidth = scWidth / 4 - resources.getDimensionPixelSize(R.dimen.kg_editor_history_item_except_wallpaper_width)
        itemDeskHeight = itemDeskWidth * screenHeight / screenWidth
        Log.i(TAG, "onBind---position:$position ---columnScreenWidth:$scWidth---screenWidth:$screenWidth")

        val dataBean: HistoryItemBean? = currentList.getOrNull(position)
        when (holder.itemViewType) {
            1 -> {
                val binding = DataBindingUtil.getBinding<KgLayoutMyTemplateItemBinding>(holder.itemView)
                binding?.dataBean = dataBean
                binding?.vm = viewModel
                binding?.executePendingBindings()

                val current = dataBean?.templateItemBean?.current
                // Kotlin precedence makes this (current != null && !isUpdated) || forceUpdate, so
                // a forced update enters even with a null current and then returns at the null
                // check below.
                if (current != null && !current.isUpdated || forceUpdate) {
                    // Recycled holders keep their old previews, so they are removed before new
                    // ones are added to stop them stacking.
                    binding?.keyguardContainer?.removeAllViews()
                    binding?.deskContainer?.removeAllViews()
                    // The wallpaper resets below act on this copy, so the stored config keeps its
                    // position info.
                    val copyCommonConfig = current?.deepCopy()
                    if (copyCommonConfig == null) {
                        Log.w(TAG, "onViewHolderBound failed: current == null, position = $position")
                        return
                    }
                    DataUtil.resetWallpaperInfoMagicType(
                        copyCommonConfig.lockscreenInfo.wallpaperInfo,
                        copyCommonConfig.lockscreenInfo.wallpaperInfo,
                        context
                    )
                    copyCommonConfig.lockscreenInfo.wallpaperInfo?.positionInfo = null
                    copyCommonConfig.homeInfo.wallpaperInfo?.positionInfo = null

                    val realSize = ResourcesProvider.provideRealSize(context)
                    val previewWidth = itemDeskWidth
                    val previewHeight = itemDeskHeight
                    // Falls back to the display metrics when the real size reports zero or less.
                    val width = if (realSize.x > 0) realSize.x else resources.displayMetrics.widthPixels
                    val height = if (realSize.y > 0) realSize.y else resources.displayMetrics.heightPixels
                    // Template views are laid out at full screen size and scaled by templateScaleX
                    // and templateScaleY to fit the cell.
                    layoutPramsForTemplate = FrameLayout.LayoutParams(width, height)
                    templateScaleX = 1f * previewWidth / width
                    templateScaleY = 1f * previewHeight / height
                    binding?.keyguardContainer?.layoutParams?.let {
                        it.width = itemDeskWidth
                        it.height = itemDeskHeight
                    }
                    binding?.deskContainer?.layoutParams?.let {
                        it.width = itemDeskWidth
                        it.height = itemDeskHeight
                    }
                    // May return null, in which case the desk container stays empty but the lock
                    // preview is still built.
                    val homeTemplateView = TemplateViewFactory.createScaledPreviewHomeTemplateView(
                        context,
                        layoutPramsForTemplate,
                        templateScaleX,
                        templateScaleY
                    )
                    if (homeTemplateView != null) {
                        homeTemplateView.setTemplateSource(-1)
                        homeTemplateView.setExtraParameters(copyCommonConfig.lockscreenInfo.clockExtras)
                        homeTemplateView.loadTemplate(copyCommonConfig)
                        homeTemplateView.clipToOutline = true
                        ViewUtil.setSmoothCornerEnabled(homeTemplateView, true)
                        binding?.deskContainer?.addView(homeTemplateView)
                    }

                    val lockTemplateView = TemplateViewFactory.createScaledPreviewTemplateView(
                        context,
                        copyCommonConfig.lockscreenInfo.clockInfo.templateId,
                        layoutPramsForTemplate,
                        templateScaleX,
                        templateScaleY
                    )
                    if (lockTemplateView != null) {
                        lockTemplateView.setTemplateSource(-1)
                        lockTemplateView.setExtraParameters(copyCommonConfig.lockscreenInfo.clockExtras)
                        lockTemplateView.loadTemplate(copyCommonConfig)
                        lockTemplateView.clipToOutline = true
                        ViewUtil.setSmoothCornerEnabled(lockTemplateView, true)
                        binding?.keyguardContainer?.addView(lockTemplateView)
                        // Screenshot the previews shortly after the clock view has been initialized
                        lockTemplateView.addMiuiClockViewInitListener {
                            // Waits 140 ms after clock initialization, then passes the original
                            // current config, not the deep copy, to the screenshot step.
                            lockTemplateView.postDelayed(
                                {
                                    takeScreenshotForCurrentTemplate(context, lockTemplateView, homeTemplateView, dataBean?.templateItemBean?.current!!)
                                },
                                140
                            )
                        }
                    }
                    // Marks the config as rendered, so later binds of this item keep the existing
                    // views unless forceUpdate is set.
                    current?.isUpdated = true
                    forceUpdate = false
                }
                // Radii and click handlers are applied on every bind, even when the rebuild is
                // skipped, and each lambda captures this bind's position.
                binding?.keyguardContainer?.setRadius(itemChildRadius.toFloat())
                binding?.deskContainer?.setRadius(itemChildRadius.toFloat())
                binding?.keyguardContainer?.clickNoRepeat {
                    onItemChildClickListener?.invoke(position, binding.keyguardContainer)
                }
                binding?.deskClickView?.clickNoRepeat {
                    onItemChildClickListener?.invoke(position, binding.deskClickView)
                }
                binding?.tvTemplateState?.clickNoRepeat {
                    onItemChildClickListener?.invoke(position, binding.tvTemplateState)
                }
            }
            else -> {
                val binding = DataBindingUtil.getBinding<KgLayoutHistoryTemplateItemBinding>(holder.itemView)
                binding?.dataBean = dataBean
                binding?.vm = viewModel
                binding?.executePendingBindings()

                // Unlike type 1, these containers are cleared on every bind, so images are
                // reloaded each time.
                binding?.ivLockscreen?.removeAllViews()
                binding?.ivDesk?.removeAllViews()

                val template = dataBean?.templateItemBean
                // For itemType 4, both containers show the same third-party preview, without the
                // rounded-corner transform used for screenshots.
                if (template?.itemType == 4) {
                    // Third-party theme: both previews show its preview image
                    binding?.ivLockscreen?.let {
                        val orImageView = ImageView(holder.itemView.context)
                        Glide.with(orImageView).load(template.thirdPartyThemePreview).into(orImageView)
                        it.addView(orImageView)
                    }

                    binding?.ivDesk?.let {
                        val orImageView = ImageView(holder.itemView.context)
                        Glide.with(orImageView).load(template.thirdPartyThemePreview).into(orImageView)
                        it.addView(orImageView)
                    }
                } else {
                    dataBean?.templateItemBean?.let {
                        // Only itemType 2 loads screenshots; any other type except 4 leaves both
                        // containers empty.
                        if (it.itemType == 2) {
                            // The screen orientation selects which stored screenshot URIs are read
                            // from the history.
                            val orientation = DeviceUtil.getScreenStatus(holder.itemView.context.applicationContext)
                            val the = it.history?.getCurrentScreenshotUri(orientation)
                            val wallpaperFile = it.history?.getCurrentWallpaperScreenshotUri(orientation)
                            binding?.ivLockscreen?.let { itemBean ->
                                val orImageView = ImageView(holder.itemView.context)
                                Glide.with(orImageView)
                                    .load(the)
                                    .transform(RoundedCorners(itemChildRadius))
                                    .into(orImageView)
                                itemBean.addView(orImageView)
                            }

                            // The desk preview falls back to the lockscreen screenshot
                            binding?.ivDesk?.let { itemBean ->
                                val orImageView = ImageView(holder.itemView.context)
                                Glide.with(orImageView)
                                    .load(wallpaperFile ?: the)
                                    .transform(RoundedCorners(itemChildRadius))
                                    .into(orImageView)
                                itemBean.addView(orImageView)
                            }
                        }
                    }
                }

                // Sizing is applied after the content is added and follows the cell size computed
                // at the top of this bind.
                binding?.ivLockscreen?.setRadius(itemChildRadius.toFloat())
                binding?.ivDesk?.setRadius(itemChildRadius.toFloat())

                binding?.ivLockscreen?.layoutParams?.let {
                    it.width = itemDeskWidth
                    it.height = itemDeskHeight
                }

                binding?.ivDesk?.layoutParams?.let {
                    it.width = itemDeskWidth
                    it.height = itemDeskHeight
                }

                // A tap on the root goes to the item listener, while taps on the preview and state
                // views go to the child listener. Type-1 rows register neither a root click nor
                // any long-click.
                binding?.root?.clickNoRepeat {
                    onItemClickListener?.invoke(position, binding.root)
                }

                binding?.ivLockscreen?.clickNoRepeat {
                    onItemChildClickListener?.invoke(position, binding.ivLockscreen)
                }

                binding?.ivDesk?.clickNoRepeat {
                    onItemChildClickListener?.invoke(position, binding.ivDesk)
                }

                binding?.tvTemplateState?.clickNoRepeat {
                    onItemChildClickListener?.invoke(position, binding.tvTemplateState)
                }

                // Returns the listener's result, or false when no listener is set, so the
                // long-press is then not consumed.
                binding?.root?.setOnLongClickListener {
                    onItemLongClickListener?.invoke(position, binding.root) ?: false
                }

                binding?.ivLockscreen?.setOnLongClickListener {
                    onItemLongClickListener?.invoke(position, binding.ivLockscreen) ?: false
                }

                binding?.ivDesk?.setOnLongClickListener {
                    onItemLongClickListener?.invoke(position, binding.ivDesk) ?: false
                }

                binding?.tvTemplateState?.setOnLongClickListener {
                    onItemLongClickListener?.invoke(position, binding.tvTemplateState) ?: false
                }
            }
        }
    }

    private fun takeScreenshotForCurrentTemplate(context: Context, lockTemplateView: BaseTemplateView?, deskTemplateView: BaseTemplateView?, currentConfig: CommonConfig) {
        // Returns without calling the callback when the context's activity is reported invalid.
        if (context.isActivityInvalid()) {
            return
        }
        // Posting puts the callback on the view's message queue, so it runs on the UI thread after
        // the work already queued there.
        lockTemplateView?.post {
            mCallBack?.onCurrentTemplateScreenshot(lockTemplateView, deskTemplateView, currentConfig)
        }
    }

    /**
     * A plain holder; onBind reaches its views through the data binding attached to itemView.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
