/*
 * Tracks the full-screen AOD setting and publishes whether a style preview should be shown.
 * observe() must be called first. It reads the same-to-lock flag, registers this as a content
 * observer on the secure setting and as a lifecycle observer, and forwards preview changes to the
 * caller's observer. On create and on each setting change, the current template is loaded if the
 * same-to-lock check passes. onDestroy unregisters the content observer.
 */
package com.miui.aod.stylelist

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.miui.aod.AODApplication
import com.miui.aod.Utils
import com.miui.aod.template.CurrentTemplateApi

/**
 * A main-looper Handler makes onChange run on the main thread, which assigning LiveData.value
 * requires.
 */
class FsAodViewModel(private val context: Context) : ContentObserver(Handler(Looper.getMainLooper())),
    DefaultLifecycleObserver {
    private val fsAodPreview = MutableLiveData<Boolean>()
    private val fsSameToLockFlag = MutableLiveData<Boolean>()

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        if(Utils.isFsAodSameToLock(context)) {
            loadFsAodStyle()
        }else{
            // Only loadFsAodStyle turns the preview on, so it is cleared here when the setting no
            // longer matches.
            fsAodPreview.value = false
        }
        fsSameToLockFlag.value = Utils.isFsAodSameToLock(context)
    }

    fun observe(lifecycleOwner: LifecycleOwner, preViewObserver: Observer<Boolean>) {
        //查询是否开启开关
        fsSameToLockFlag.value = Utils.isFsAodSameToLock(context)
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor("full_screen_aod_on"),
            false, this
        )
        // If the owner is already created, adding the observer delivers onCreate at once, which
        // starts the first style load.
        lifecycleOwner.lifecycle.addObserver(this)
        fsAodPreview.observe(lifecycleOwner, preViewObserver)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if(Utils.isFsAodSameToLock(context)) {
            loadFsAodStyle()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        context.contentResolver.unregisterContentObserver(this)
    }

    fun loadFsAodStyle() {
        val config = CurrentTemplateApi(AODApplication.aodSettingDensityContext).getCurrentTemplateConfig()
        Log.i("FsAodViewModel","loadFsAodStyle config=$config")
        // A null config, clockInfo or templateId, or an empty templateId, leaves the preview value
        // as it was, because this never sets false.
        if(!config?.clockInfo?.templateId.isNullOrEmpty()) {
            fsAodPreview.value = true
        }
    }
}
