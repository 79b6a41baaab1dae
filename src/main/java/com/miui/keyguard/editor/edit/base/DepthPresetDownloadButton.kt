/*
 * Drives a rounded pill button that downloads a depth preset through a DepthPresetDownloadManager
 * and reflects the download as an icon, a spinner and a label. Clicks and the manager's posted
 * callback both move an integer status through changeStatus, which updates the views and tells the
 * registered DownloadButtonClickCallBack about the downloading and finished states. Downloading
 * only starts once the manager reports a connection, otherwise a theme CTA check runs and may bind
 * the manager. The owner is expected to call onAddToBar with a config before clicks, so the
 * manager has a template to read, and detaching unbinds the manager and drops the click callback.
 */
package com.miui.keyguard.editor.edit.base

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import java.lang.ref.WeakReference
import miuix.androidbasewidget.widget.ProgressBar

/**
 * Builds its child views in code rather than from a layout, so every size, color and string comes
 * from resources in init.
 */
class DepthPresetDownloadButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val TAG = "Keyguard-Editor-" + javaClass.simpleName
    /**
     * Holds one of the companion STATUS_ values; FINISH and DOWNLOADING_FINISH swap on each click
     * once the video is done.
     */
    var status = STATUS_DEFAULT
    /**
     * Highest percentage seen so far; changeProgressStatus never lowers it.
     */
    var progress = 0

    private var clickCallback:DownloadButtonClickCallBack? = null
    val downloadManager:DepthPresetDownloadManager
    /**
     * Set when the user is sent to the theme CTA screen, so the owner can recheck on return.
     */
    var needCheck = false
    private var videoFinished = false
    val content: LinearLayout = LinearLayout(context)
    val icon: ImageView
    val progressBar: ProgressBar
    val textView: TextView
    /**
     * Kept in a field because the manager only holds it through a WeakReference, so this button
     * keeps it alive. Every event is posted so view changes run on the UI thread.
     */
    private val downloadCallback: DownloadButtonCallback = object : DownloadButtonCallback {
        override fun onChanged(changeType: Int, process: Int) {
            post {
                when(changeType) {
                    // download progress update
                    1002 -> {
                        // A progress event can arrive before any click changed the state, so the
                        // button switches to downloading first.
                        if(status == STATUS_DEFAULT) changeStatus(STATUS_DOWNLOADING)
                        changeProgressStatus(1002, process)
                    }

                    // download or unzip failure
                    1006, 1008 -> {
                        if (status == STATUS_DOWNLOADING){
                            // changeStatus resets the label to the download text, so the
                            // network-fail icon and text must be set after it to stay visible.
                            changeStatus(STATUS_DEFAULT)
                            icon.setImageResource(R.drawable.kg_function_icon_no_network)
                            textView.text = getContext().getResources().getString(R.string.kg_depth_preset_network_fail)
                        }
                    }

                    // Only reverts a download in progress; events in other states are ignored.
                    1004 -> {
                        if (status == STATUS_DOWNLOADING){
                            changeStatus(STATUS_DEFAULT)
                        }
                    }
                    1005 -> {
                        checkVideoFinish()
                    }
                }
            }
        }
    }
    /**
     * White tint shared by the spinner and exposed through getColor.
     */
    private val color: ColorStateList
    /**
     * Time of the last accepted click, used for the 300 ms debounce below.
     */
    private var lastClickTime:Long = 0

    init {
        content.clipChildren = false
        content.setPadding(
            content.getResources()
                .getDimensionPixelSize(R.dimen.kg_function_depth_preset_padding_start),
            0,
            content.getResources()
                .getDimensionPixelSize(R.dimen.kg_function_depth_preset_padding_end), 0
        )
        content.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            content.getResources().getDimensionPixelSize(R.dimen.kg_function_depth_preset_height)
        )
        content.gravity = Gravity.CENTER_VERTICAL

        icon = ImageView(context)
        icon.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        icon.setImageResource(R.drawable.kg_function_icon_cloud_download)

        textView = TextView(context)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.marginStart = textView.getResources()
            .getDimensionPixelSize(R.dimen.kg_function_depth_preset_text_margin_start)
        textView.setLayoutParams(layoutParams)
        textView.setMaxWidth(
            textView.getResources()
                .getDimensionPixelSize(R.dimen.kg_function_depth_preset_text_max_width)
        )
        textView.setMaxLines(1)
        textView.setEllipsize(TextUtils.TruncateAt.END)
        textView.setTextColor(context.getColor(R.color.kg_white_100))
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, textView.getResources()
                .getDimension(R.dimen.kg_function_depth_preset_text_size)
        )
        textView.text = context.resources.getString(R.string.kg_depth_preset_button_download)

        color = ColorStateList.valueOf(context.getColor(R.color.kg_white_100))

        progressBar = ProgressBar(context)
        val progressBarWidth = progressBar.getResources()
            .getDimensionPixelSize(R.dimen.kg_function_process_bar_width)
        progressBar.setLayoutParams(FrameLayout.LayoutParams(progressBarWidth, progressBarWidth))
        progressBar.setIndeterminateTintList(color)
        progressBar.setVisibility(View.GONE)

        id = R.id.kg_depth_download_button
        content.addView(icon)
        content.addView(progressBar)
        content.addView(textView)
        addView(content)

        this.setOnClickListener(OnClickListener {
            // A second click within 300 ms of the last accepted one is only logged, for example
            // clicks at 1000 and 1200 ms run once.
            if(System.currentTimeMillis() - lastClickTime > 300){
                lastClickTime = System.currentTimeMillis()
                // Live photo wallpapers take a separate path that may refuse the download with a
                // toast.
                if (Wallpaper.isLivePhotoResource(downloadManager.templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)){
                    onLivePhotoClick()
                }else
                    onClick()
            } else Log.w(TAG,"the interval between clicks is too short")
        })

        // Created last, but the click listener reads downloadManager only when clicked, after init
        // has finished.
        downloadManager = DepthPresetDownloadManager(WeakReference(context), WeakReference(downloadCallback))
    }

    /**
     * Uses the shared editButtonLock so only one edit button handles a gesture at a time. DOWN
     * claims the lock only if it is free, UP releases it and clicks only if this button held it,
     * and CANCEL releases it without clicking. If another button owns the lock, this button
     * consumes the events and does nothing; after UP the lock is free again, so the click comes
     * from the explicit performClick, not from super.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            ClickUtil.editButtonLock.compareAndSet(
                ClickUtil.BUTTON_FREE, id
            )
        } else if (event?.action == MotionEvent.ACTION_UP) {
            if (ClickUtil.editButtonLock.compareAndSet(
                    id, ClickUtil.BUTTON_FREE
                )
            ) {
                performClick()
            }
        } else if (event?.action == MotionEvent.ACTION_CANCEL) {
            ClickUtil.editButtonLock.compareAndSet(
                id, ClickUtil.BUTTON_FREE
            )
        }
        return if (ClickUtil.editButtonLock.get() != id) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    fun getColor(): ColorStateList{
        return color
    }

    fun getClickCallback(): DownloadButtonClickCallBack? {
        return clickCallback
    }

    fun setClickCallback(callback: DownloadButtonClickCallBack?) {
        this.clickCallback = callback
    }

    /**
     * Applies the frosted look, hands the config to the manager, then checks whether the video is
     * already done so the button can show the finished state at once.
     */
    fun onAddToBar(config:CommonConfig) {
        setDecorate()
        downloadManager.templateConfig = config
        checkVideoFinish()
    }

    fun refreshConfig(config:CommonConfig){
        downloadManager.templateConfig = config
    }


    /**
     * When the manager reports the video done, a visible activity moves to FINISH and notifies the
     * callback. Otherwise the status is stored as DOWNLOADING_FINISH without any callback, so the
     * next click moves it to FINISH. The context must be an Activity for the cast.
     */
    fun checkVideoFinish(){
        if (downloadManager.checkVideoFinish()){
            Log.i(TAG,"checkVideoFinish true")
            videoFinished = true
            if (CommonUtils.activityVisible(getContext() as Activity))
            {
                Log.i(TAG,"checkVideoFinish activityVisible true")
                changeStatus(STATUS_FINISH)
            }
            else {
                Log.i(TAG,"checkVideoFinish activityVisible false")
                status = STATUS_DOWNLOADING_FINISH
            }

        }
    }

    fun setDecorate() {
        val radius: Float = ResourcesProvider.provideCustomButtonRadius(context)
        with(ViewUtil) {
            decorateFrostedPured(
                radius,
                false,
                ResourcesProvider.provideCustomButtonBackgroundColor(context)
            )
        }
    }

    /**
     * Only normal live photos go on to the status handling; other live photos show a toast and
     * leave the status unchanged.
     */
    private fun onLivePhotoClick(){
        if (Wallpaper.isNormalLivePhotoResource(downloadManager.templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)){
            updateDownloadStatus(status)
        }else
        {
            ToastUtil.showText(R.string.kg_live_photo_land_tips, 0)
        }
    }

    fun onClick(){
        Log.i(TAG,"onClick: $status")
        updateDownloadStatus(status)
    }

    /**
     * Maps a click to the next state: default starts a download, downloading pauses it and returns
     * to default, and the two finished states swap.
     */
    fun updateDownloadStatus(status:Int){
        when (status) {
            STATUS_DEFAULT -> {
                startDownload()
            }
            STATUS_DOWNLOADING -> {
                changeStatus(STATUS_DEFAULT)
                downloadManager.pauseDownload()
            }
            STATUS_DOWNLOADING_FINISH -> {
                changeStatus(STATUS_FINISH)
            }
            STATUS_FINISH -> {
                changeStatus(STATUS_DOWNLOADING_FINISH)
            }
            else -> {}
        }
    }

    /**
     * Without a connection the download does not start here; the CTA check decides whether to bind
     * or to open the CTA screen.
     */
    fun startDownload(){
        if (downloadManager.connectStatus){
            changeStatus(STATUS_DOWNLOADING)
            downloadManager.startDownload()
        }else{
            checkThemeCTA()
        }
    }

    /**
     * Keeps the larger of the stored and reported values, so a report of 30 after 40 still shows
     * "40%". Only type 1002 changes the views.
     */
    fun changeProgressStatus(type:Int,process:Int){
        if (progress < process) {
            progress = process
        }
        when(type)
        {
            1002 ->{
                icon.visibility = View.GONE
                icon.setImageResource(R.drawable.kg_function_icon_cloud_download)
                progressBar.visibility = View.VISIBLE
                textView.text = "$progress%"
            }
            else -> {

            }
        }
    }

    /**
     * The callback flag only affects DOWNLOADING; FINISH and DOWNLOADING_FINISH change no views
     * here and just notify the click callback.
     */
    fun changeStatus(status: Int,callback:Boolean = true) {
        this.status = status
        when (status) {

            STATUS_DEFAULT -> {
                icon.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                textView.text = getResources().getString(R.string.kg_depth_preset_button_download)
            }
            STATUS_DOWNLOADING -> {
                icon.visibility = View.GONE
                icon.setImageResource(R.drawable.kg_function_icon_cloud_download)
                progressBar.visibility = View.VISIBLE
                textView.text =
                    getResources().getString(R.string.kg_depth_preset_button_downloading)
                if (callback) {
                    clickCallback?.onClick(STATUS_DOWNLOADING)
                }
            }

            STATUS_FINISH -> {
                clickCallback?.onClick(STATUS_FINISH)
            }

            STATUS_DOWNLOADING_FINISH -> {
                clickCallback?.onClick(STATUS_DOWNLOADING_FINISH)
            }
        }
    }

    /**
     * Binds if the manager's CTA check passes; otherwise it records needCheck and opens the CTA
     * screen.
     */
    fun checkThemeCTA()
    {

        if(downloadManager.checkThemeCTA())
        {
            bind()
        }else
        {
            needCheck = true
            downloadManager.jumpToThemeCta()

        }
    }

    /**
     * Switches to downloading before binding, which notifies the click callback even if binding
     * then fails and the status is set back to default.
     */
    fun bind() {
        changeStatus(STATUS_DOWNLOADING)
        if (!downloadManager.bind()) {
            Log.w(TAG, "downloadManager bind failed")
            changeStatus(STATUS_DEFAULT)
        }
    }

    /**
     * Unbinds the manager and drops the click callback so neither is used after the view leaves
     * the window.
     */
    override fun onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: ")
        super.onDetachedFromWindow()
        downloadManager.unbind()
        clickCallback = null
    }

    /**
     * The numeric order is not the flow order: FINISH is 2 and DOWNLOADING_FINISH is 3.
     */
    companion object
    {
        private const val STATUS_DEFAULT: Int = 0
        private const val STATUS_DOWNLOADING: Int = 1
        private const val STATUS_DOWNLOADING_FINISH: Int = 3
        private const val STATUS_FINISH: Int = 2
    }

}
