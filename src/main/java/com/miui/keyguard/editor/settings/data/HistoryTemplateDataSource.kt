/*
 * Reads saved history templates from the template content provider, wraps them as list items and
 * loads their preview bitmaps. getHistoryTemplates makes the blocking provider call, and
 * getHistoryTemplatesFlow wraps it with retries and an empty-list fallback on the IO dispatcher. A
 * separate callback flow emits a string event each time the provider signals that histories were
 * deleted, so collectors can fetch again. deleteHistory and getHistoryTemplateBitmap are suspend
 * functions that switch to IO themselves.
 */
package com.miui.keyguard.editor.settings.data

import android.content.Context
import android.database.ContentObserver
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.util.Log
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retryWhen

class HistoryTemplateDataSource(val context: Context) {
    companion object {
        private const val TAG = "HistoryTemplateDataSource"
    }

    /**
     * Used only to build the loading drawable for each history item.
     */
    private val dataApi: TemplateApi = TemplateApi.getInstance(context)

    /**
     * Runs the cross-process call on the calling thread, which is why the flow variant moves it to
     * IO.
     */
    fun getHistoryTemplates(): List<TemplateItemBean> {
        Log.i(TAG, "allHistoryTemplatesTask start")
        val allHistoryTemplates = ArrayList<TemplateItemBean>()
        val bundle =
            context.contentResolver.call(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                "callGetHistoryTemplates",
                null,
                null
            )
        // Setting the class loader lets the parcelled TemplateHistoryConfig entries be
        // unmarshalled; without it, reading the list can fail to find the class.
        bundle?.classLoader = TemplateHistoryConfig::class.java.classLoader
        // A null bundle or a missing list both become RemoteException, the only failure the flow
        // variant retries.
        val historyTemplates = bundle?.getParcelableArrayList<TemplateHistoryConfig>("historyTemplates")
            ?: throw RemoteException("The keyEditor process has not yet been created")
        historyTemplates.forEach { historyTemplate ->
            // Video depth templates are skipped on devices that can't play them
            if (historyTemplate.magicType == 100000 && !FileUtil.isSupportVideoDepth()) {
                return@forEach
            }
            // Only entries that pass the filter get a drawable, built from their own loadingColor.
            historyTemplate.loadingDrawable = dataApi.getTemplateLoadingDrawable(historyTemplate.loadingColor)
            // Every item gets the same type, title and null argument; only the history config
            // differs.
            allHistoryTemplates.add(
                TemplateItemBean(
                    2,
                    0,
                    R.string.kg_template_title_mine_collocation,
                    null,
                    historyTemplate
                )
            )
        }
        Log.i(TAG, "allHistoryTemplatesTask completed, allHistoryTemplates.size = ${allHistoryTemplates.size}")
        return allHistoryTemplates
    }

    /**
     * Collectors never see an exception, because any final failure becomes an empty list.
     */
    fun getHistoryTemplatesFlow(): Flow<List<TemplateItemBean>> {
        return flow {
            emit(getHistoryTemplates())
        }.retryWhen { cause, attempt ->
            Log.e(TAG, "allHistoryTemplatesTask cause: $cause, attempt: $attempt")
            // The delay runs before the retry decision, so even a non-retryable error waits one
            // second before the empty list is emitted.
            delay(1000L)
            // attempt starts at 0: failures at attempts 0, 1 and 2 retry, and the failure at
            // attempt 3 goes to catch, so there are at most four calls.
            cause is RemoteException && attempt < 3
        }.catch { throwable ->
            Log.e(TAG, "allHistoryTemplatesTask error: $throwable")
            emit(emptyList<TemplateItemBean>())
        }.flowOn(Dispatchers.IO)
    }

    fun getHistoryTemplatesChangedEventFlow(): Flow<String> {
        return callbackFlow {
            // A main-looper handler means onChange runs on the main thread whatever dispatcher the
            // flow uses.
            val handler = Handler(Looper.getMainLooper())
            val historyTemplatesChangedListener =
                object : ContentObserver(handler) {
                    override fun onChange(selfChange: Boolean, uri: Uri?) {
                        super.onChange(selfChange, uri)
                        Log.i(TAG, "history templates has changed, need to notify to refresh")
                        // The result of trySend is ignored, so an event that can't be sent is
                        // dropped.
                        trySend("history_templates_changed")
                    }
                }
            // With notifyForDescendants set to false, only changes to this exact URI trigger the
            // observer.
            context.contentResolver.registerContentObserver(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider/notify_delete_histories"),
                false,
                historyTemplatesChangedListener
            )
            // Keeps the flow open until the collector cancels and then unregisters the observer;
            // callbackFlow needs this call or it fails.
            awaitClose {
                context.contentResolver.unregisterContentObserver(historyTemplatesChangedListener)
            }
        }.catch { e ->
            Log.e(TAG, "getSettingsConfigChangedEventFlow error", e)
        }.flowOn(Dispatchers.IO)
    }

    suspend fun deleteHistory(bean: TemplateItemBean?): Boolean {
        return withContext(Dispatchers.IO) {
            // A null bean or history sends entityId 0 to the provider.
            val configId = bean?.history?.id ?: 0L
            val extras = Bundle().apply {
                putLong("entityId", configId)
            }
            // Retries only while the provider gives no response
            for (i in 0..3) {
                // Any exception ends the loop at once, so the method returns false without
                // retrying.
                try {
                    var result: Boolean = true
                    val response =
                        context.contentResolver.call(
                            Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                            "callDeleteHistoryTemplate",
                            null,
                            extras
                        )
                    Log.i(TAG, "deleteTemplateByProvider i=$i, result:$response")
                    if (response == null) {
                        continue
                    }
                    // On editor versions of 50 or below, any non-null response counts as success;
                    // newer versions report the real outcome.
                    if (DeviceUtil.getEditorVersion(context) > 50) {
                        result = response.getBoolean("resultDeleteTemplate")
                    }
                    Log.i(TAG, "deleteTemplateByProvider deleteResult:$result")
                    return@withContext result
                } catch (remoteException: Exception) {
                    Log.e(TAG, "externalCallback@onPageDeleted failed: $remoteException")
                    break
                }
            }
            // Reached after four null responses or after an exception.
            false
        }
    }

    /**
     * Returns null when the bean has no history; otherwise either bitmap in the pair can still be
     * null. The context parameter shadows the class property.
     */
    suspend fun getHistoryTemplateBitmap(context: Context, bean: TemplateItemBean, previewWidth: Int, previewHeight: Int): Pair<Bitmap?, Bitmap?>? {
        val history = bean.history ?: return null
        return withContext(Dispatchers.IO) {
            var homeBitmap: Bitmap? = null
            var lockBitmap: Bitmap? = null
            // The screen status picks which screenshot URIs the history config returns.
            val currentScreenStatus: Int = DeviceUtil.getScreenStatus(context)

            homeBitmap = TemplateDataUtil.getTemplateBitmapByProvider(
                context,
                history.getCurrentScreenshotUri(currentScreenStatus),
                previewWidth,
                previewHeight
            )

            lockBitmap = TemplateDataUtil.getTemplateBitmapByProvider(
                context,
                history.getCurrentWallpaperScreenshotUri(currentScreenStatus),
                previewWidth,
                previewHeight
            )
            // Only the lock bitmap has a fallback; a missing home bitmap stays null.
            if (lockBitmap == null) {
                val args = Bundle().apply {
                    putString("configUri", history.configUri)
                    putInt("hideFlag", history.hideFlag)
                }
                val response = context.contentResolver.call(
                    Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                    "callGetHistoryWallpaper",
                    null,
                    args
                )

                // A null response or a missing descriptor leaves lockBitmap null.
                response?.getParcelable<ParcelFileDescriptor>("parcelFileDescriptor")?.let {
                    lockBitmap = BitmapUtil.parcelFileDescriptorToBitmap(it, previewWidth, previewHeight)
                }
                Log.d(TAG, "home screenshot is null, use origin wallpaper homeBitmap=$lockBitmap")
            }

            Pair(homeBitmap, lockBitmap)
        }
    }
}
