/*
 * Finishes the editor activity if the keyguard callback has not arrived within three seconds of
 * construction, unless cancel() runs first.
 */
package com.miui.keyguard.editor

import android.util.Log
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditorServiceWatchDog(private val activity: EditorActivity){

    private val TAG = "EditorServiceWatchDog"
    private val SERVICE_TIME_OUT = 3000L
    private var watchDogJob: Job?


    init {
        watchDogJob = EditorActivityViewModel.getCoroutineScope(activity)
            .launch{
                delay(SERVICE_TIME_OUT)
                // Readiness is read from the shared manager when the delay ends, so a callback set
                // just before the deadline still counts.
                if(!EditorServiceManager.getInstance().isKeyguardEditorCallbackReady){
                    Log.e(TAG,"keyguard callback not ready in ${SERVICE_TIME_OUT}ms")
                    activity.finishActivity()
                }
            }
    }

    fun cancel(){
        watchDogJob?.cancel()
    }

}
