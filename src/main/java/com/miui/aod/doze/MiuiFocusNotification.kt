/*
 * Decides, on the doze screen, whether a focus-notification container or a regular-notification
 * container is shown. On the INITIALIZED doze state it looks up both containers from the host and
 * registers a notification-icon listener that picks the visible container. It cross-fades them
 * with Folme autoAlpha animations, where one container's alpha follows one minus the other's
 * progress. SystemUI actions that carry the 0x800 bit go through dispatchFocusNotification to the
 * show, hide or update handlers. firstEnter records whether the focus container has yet been
 * passed to the doze request, and FINISH and preDestroyForChange release and empty that container.
 */
package com.miui.aod.doze

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.android.systemui.plugins.DozeServicePlugin
import com.miui.aod.DozeHost
import com.miui.aod.util.AlarmTimeout

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty

@Deprecated("")
class MiuiFocusNotification : DozeMachine.Part, MiuiSystemUiCallback,
    MiuiFocusNotificationCallback {

    /**
     * Stays true until the first icon-change callback passes the focus container to mRequestDoze
     * with true, and rebindForChange sets it back to true. FINISH reads it so that it does not
     * send a release for a container that was never requested.
     */
    private var firstEnter = true

    /**
     * Internal rather than private, so that FocusNotificationTransitionListener can fade and hide
     * this container.
     */
    internal var regularNotificationContainer: ViewGroup? = null

    private var focusNotificationContainer: ViewGroup? = null

    private lateinit var mDrawWakeLock: PowerManager.WakeLock
    private lateinit var mRequestDoze: DozeServicePlugin.RequestDoze
    private lateinit var mHost: DozeHost
    private lateinit var mChangeDozeTimeout: AlarmTimeout

    /**
     * Registering with systemUICallbacks is what routes SystemUI actions to onSystemUIAction. All
     * four lateinit fields are assigned here, so every later method can read them.
     */
    constructor(
        context: Context,
        wakeLock: PowerManager.WakeLock,
        host: DozeHost,
        changeDozeTimeout: AlarmTimeout,
        request: DozeServicePlugin.RequestDoze,
        systemUICallbacks: MiuiSystemUICallbacks
    ) {
        mDrawWakeLock = wakeLock
        mHost = host
        mChangeDozeTimeout = changeDozeTimeout
        mRequestDoze = request
        systemUICallbacks.registerCallback(this)
    }

    companion object {
        private const val TAG = "MiuiFocusNotification"
    }

    /**
     * Fades from the focus container to the regular one: the regular container starts at alpha 0
     * and animates autoAlpha to 1 after a 300 ms delay. The focus container's alpha tracks one
     * minus that progress, so a regular alpha of 0.4 gives a focus alpha of 0.6. At the end the
     * focus container becomes INVISIBLE, which keeps its layout space, instead of GONE.
     */
    private fun smartChangeRegularNotification() {
        regularNotificationContainer?.let { shot ->
            shot.alpha = 0f
            Folme.useAt(shot)
                .state()
                .add(ViewProperty.AUTO_ALPHA, 1)
                .to(
                    AnimConfig()
                        .apply {
                            delay = 300L
                            addListeners(object : TransitionListener() {
                                override fun onUpdate(
                                    toTag: Any?,
                                    updateList: MutableCollection<UpdateInfo>?
                                ) {
                                    val value = 1 - UpdateInfo.findByName(updateList, "autoAlpha").floatValue
                                    focusNotificationContainer?.apply {
                                        alpha = value
                                    }
                                }

                                override fun onComplete(toTag: Any?) {
                                    focusNotificationContainer?.apply {
                                        visibility = View.INVISIBLE
                                    }
                                }
                            })
                        })
        }
    }

    @Deprecated("")
    override fun preDestroyForChange() {
        // Unlike FINISH, this sends the release without checking firstEnter, and then empties the
        // container.
        focusNotificationContainer?.let {
            mRequestDoze.onRequestFocusNotification(it, false)
            it.removeAllViews()
        }
    }

    @Deprecated("")
    override fun rebindForChange() {
        // Looks up both containers again and resets firstEnter, so the next icon change requests
        // the focus container again.
        regularNotificationContainer = mHost.findRegularNotificationContainer()
        focusNotificationContainer = mHost.findFocusNotificationContainer()
        firstEnter = true
    }

    override fun transitionTo(oldState: DozeMachine.State, newState: DozeMachine.State) {
        when (newState) {
            DozeMachine.State.INITIALIZED -> {
                focusNotificationContainer = mHost.findFocusNotificationContainer()
                regularNotificationContainer = mHost.findRegularNotificationContainer()
                // The icon listener is registered only if the focus container exists at this
                // moment. If the host returns null, later icon changes get no handling from this
                // class.
                focusNotificationContainer?.let {
                    mHost.getAODView().setOnNotificationIconChanged { showAnim, animate ->
                        // Value before the flag is reset below
                        val isFirstEnter = firstEnter
                        if (isFirstEnter) {
                            firstEnter = false
                            // Runs on the first callback only. It requests the focus container,
                            // and if the icons are shown and a focus notification exists, it keeps
                            // that container INVISIBLE so it can be faded in later.
                            focusNotificationContainer?.let {
                                mRequestDoze.onRequestFocusNotification(it, true)
                                if (mHost.getAODView().isNotificationIconsShown()) {
                                    if (hasFocusNotification()) it.visibility = View.INVISIBLE
                                }
                            }
                        }
                        if (mHost.getAODView().isNotificationIconsShown()) {
                            Log.d(
                                TAG,
                                "focusNotificationContainer: ${hasFocusNotification()}"
                            )
                            // The wake lock times out after 1000 ms, long enough for the frame to
                            // be drawn without holding the device awake.
                            mDrawWakeLock.acquire(1000L)
                            if (hasFocusNotification()) {
                                // A supplied showAnim always takes priority. Without one, the
                                // regular fade runs only on later callbacks whose animate flag is
                                // false, so the first entry never triggers it.
                                if (showAnim != null) {
                                    showAnim.start()
                                } else if (!isFirstEnter && !animate) {
                                    smartChangeRegularNotification()
                                }
                                // The doze-change timeout is rearmed for 5000 ms on every icon
                                // change while a focus notification is present.
                                mChangeDozeTimeout.schedule(
                                    5000L,
                                    2
                                )
                            } else {
                                // With no focus notification, the regular container is made
                                // VISIBLE directly, and any showAnim still runs.
                                showAnim?.start()
                                regularNotificationContainer?.apply {
                                    visibility = View.VISIBLE
                                }
                            }
                        } else {
                            // When the icons are hidden, the regular container leaves the layout
                            // whether or not a focus notification exists.
                            regularNotificationContainer?.apply {
                                visibility = View.GONE
                            }
                        }
                    }
                }
            }

            DozeMachine.State.FINISH -> {
                focusNotificationContainer?.let {
                    // If firstEnter is still true, the container was never requested, so no
                    // release is sent. It is emptied either way.
                    if (!firstEnter) {
                        mRequestDoze.onRequestFocusNotification(it, false)
                    }
                    it.removeAllViews()
                }
            }

            else -> {}
        }
    }

    private fun hasFocusNotification(): Boolean {
        return mHost.hasFocusNotification()
    }

    override fun onSystemUIAction(action: Int, extra: Bundle?): Map<*, *>? {
        // Dispatch happens only when bit 0x800 is set, and then a null extra throws
        // NullPointerException. The return value always comes from the DozeMachine.Part default.
        if (action and 0x800 != 0) dispatchFocusNotification(extra!!)
        return super<DozeMachine.Part>.onSystemUIAction(
            action,
            extra
        )
    }

    fun dispatchFocusNotification(extra: Bundle) {
        // A missing key defaults to -1. Any value other than 0, 1 or 2 falls through the when and
        // is ignored.
        val callBits = extra.getInt("callBits", -1)
        when (callBits) {
            0 -> {
                Log.d(TAG, "dispatchFocusNotification: show")
                onShow()
            }

            1 -> {
                Log.d(TAG, "dispatchFocusNotification: hide")
                onHide()
            }

            2 -> {
                Log.d(TAG, "dispatchFocusNotification: update")
                onUpdate()
            }
        }
    }

    /**
     * Fades the focus container in by animating autoAlpha to 1. While the icons are shown, the
     * regular container's alpha follows one minus the progress, so 0.3 gives 0.7, and at
     * completion a VISIBLE regular container becomes GONE. When the focus container is null,
     * nothing happens, not even the wake lock.
     */
    fun onShow() {
        focusNotificationContainer?.let {
            mDrawWakeLock.acquire(1000L)
            Folme.useAt(it)
                .state()
                .add(ViewProperty.AUTO_ALPHA, 1)
                .to(
                    AnimConfig().apply {
                        addListeners(object : TransitionListener() {
                            override fun onUpdate(
                                toTag: Any?,
                                updateList: MutableCollection<UpdateInfo>?
                            ) {
                                if (mHost.getAODView().isNotificationIconsShown()) {
                                    val value =
                                        1 - UpdateInfo.findByName(updateList, "autoAlpha").floatValue
                                    regularNotificationContainer?.apply {
                                        alpha = value
                                    }
                                }
                            }

                            override fun onComplete(toTag: Any?) {
                                if (mHost.getAODView().isNotificationIconsShown()) {
                                    regularNotificationContainer?.apply {
                                        if (visibility == View.VISIBLE) visibility =
                                            View.GONE
                                    }
                                }
                            }
                        })
                    }
                )
        }

    }

    /**
     * Reverses onShow instantly, with no animation: the focus container becomes INVISIBLE, and the
     * regular container is restored only if it is GONE and the icons are shown.
     */
    fun onHide() {
        mDrawWakeLock.acquire(1000L)
        focusNotificationContainer?.visibility = View.INVISIBLE
        if (mHost.getAODView().isNotificationIconsShown()) {
            regularNotificationContainer?.let {
                if (it.visibility == View.GONE) it.visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * An update only keeps the screen awake for one second so it can redraw.
     */
    fun onUpdate() {
        mDrawWakeLock.acquire(1000L)
    }
}
