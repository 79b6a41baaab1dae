/*
 * Preloads four pieces of editor data in background tasks and hands each one to a single consumer.
 * Each task publishes a fresh SynchronousQueue in a volatile field and computes its value. It then
 * offers a PreloadWrapper through handOver until a take method receives it or the field stops
 * pointing at that queue. Each take method polls for up to 300 ms and then nulls the field, so a
 * value is consumed at most once.
 */
package com.miui.keyguard.editor.homepage.model

import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.os.Trace
import android.util.Log
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateApiImpl
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.utils.task.Task
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit

class CrossListPreloader(val context: Application) : CrossListDataProvider(context) {

    /**
     * Each field holds the queue of the latest run of its task; while it is null, the matching
     * take method returns null without waiting.
     */
    @Volatile
    private var thirdPartyThemeTemplateBean: SynchronousQueue<Any>? = null
    @Volatile
    private var currentTemplateBean: SynchronousQueue<Any>? = null
    @Volatile
    private var allHistoryTemplatesBean: SynchronousQueue<Any>? = null
    @Volatile
    private var allPresetTemplatesBean: SynchronousQueue<Any>? = null

    /**
     * Lazy, so every preload call reuses one Runnable; each run installs a new queue, and an older
     * run still offering then sees a different queue and stops.
     */
    private val thirdPartyThemeTask: Runnable by lazy {
        Runnable {
            Trace.beginSection("Keyguard-Editor-CrossListPreloader.thirdPartyThemeTask")
            val queue = SynchronousQueue<Any>(true)
            // Published before the supplier runs, so a take that starts during the fetch waits on
            // this queue instead of finding null.
            thirdPartyThemeTemplateBean = queue
            try {
                Log.i(TAG, "thirdPartyThemeTask preload start")
                val thirdPartyThemeTemplate = thirdPartyThemeSupplier.get() as TemplateItemBean?
                if (thirdPartyThemeTemplate != null) {
                    // Waits for a take call while this queue is still the current one.
                    handOver(queue, PreloadWrapper(thirdPartyThemeTemplate)) { thirdPartyThemeTemplateBean }
                } else {
                    // An empty wrapper is offered rather than nothing, so a waiting taker gets a
                    // null answer at once instead of sitting out its 300 ms poll.
                    handOver(queue, empty<Any>()) { thirdPartyThemeTemplateBean }
                }
            } catch (e: Exception) {
                // On failure an empty wrapper is handed over, which releases a waiting taker with
                // a null result.
                handOver(queue, empty<Any>()) { thirdPartyThemeTemplateBean }
                Log.e(TAG, "thirdPartyThemeTask preload error $e")
            } finally {
                Log.i(TAG, "thirdPartyThemeTask preload completed")
            }
        }
    }

    private val currentTemplateTask: Runnable by lazy {
        Runnable {
            val queue = SynchronousQueue<Any>()
            currentTemplateBean = queue
            try {
                Log.i(TAG, "currentTemplateTask preload start")
                val currentTemplate = currentTemplateSupplier.get() as TemplateItemBean?
                if (currentTemplate != null) {
                    Log.d(TAG, "put new current config")
                    TemplateApi.getInstance(context).enableGetCurrentLockWallpaperFromWM()
                    handOver(queue, PreloadWrapper(currentTemplate)) { currentTemplateBean }
                } else {
                    Log.d(TAG, "put empty current config")
                    handOver(queue, empty<Any>()) { currentTemplateBean }
                }
            } catch (e: Exception) {
                handOver(queue, empty<Any>()) { currentTemplateBean }
                Log.e(TAG, "currentTemplateTask preload error: $e")
            } finally {
                Log.i(TAG, "currentTemplateTask preload completed")
            }
        }
    }

    private val allHistoryTemplatesTask: Runnable by lazy {
        Runnable {
            val queue = SynchronousQueue<Any>()
            allHistoryTemplatesBean = queue
            try {
                Log.i(TAG, "allHistoryTemplatesTask preload start")
                // A null list is still wrapped, so the taker receives null data without waiting.
                val allHistoryTemplates = allHistoryTemplatesSupplier.get() as List<Any>?
                handOver(queue, PreloadWrapper(allHistoryTemplates)) { allHistoryTemplatesBean }
            } catch (e: Exception) {
                handOver(queue, empty<Any>()) { allHistoryTemplatesBean }
                Log.e(TAG, "allHistoryTemplatesTask preload error: $e")
            } finally {
                Log.i(TAG, "allHistoryTemplatesTask preload completed")
            }
        }
    }

    private val allPresetTemplateTask: Runnable by lazy {
        Runnable {
            val queue = SynchronousQueue<Any>()
            allPresetTemplatesBean = queue
            try {
                Log.i(TAG, "allPresetTemplateTask preload start")
                val allPresetTemplates = allPresetTemplateSupplier.get() as List<Any>?
                handOver(queue, PreloadWrapper(allPresetTemplates)) { allPresetTemplatesBean }
            } catch (e: Exception) {
                handOver(queue, empty<Any>()) { allPresetTemplatesBean }
                Log.e(TAG, "allPresetTemplateTask preload error: ", e)
            } finally {
                Log.i(TAG, "allPresetTemplateTask preload completed")
            }
        }
    }


    /**
     * Offers the value until a take receives it or the queue is no longer the current one.
     */
    private fun handOver(queue: SynchronousQueue<Any>, value: Any, current: () -> SynchronousQueue<Any>?) {
        // Each offer blocks for at most 300 ms before ownership is checked again. For example, a
        // value ready at t=0 and taken at t=1 s needs three timed-out offers before the fourth
        // succeeds. A field nulled at t=0.5 s ends the loop after the second offer.
        while (current() === queue && !queue.offer(value, 300, TimeUnit.MILLISECONDS)) {
            // Keeps waiting for a taker while this queue is still in use.
        }
    }

    fun invalidData(reason: String) {
        Log.d(TAG, "invalid data for: $reason")
        // Nulling the field ends the producer's loop at its next check, and takeCurrentTemplate
        // then returns null without polling.
        currentTemplateBean?.clear()
        currentTemplateBean = null
        currentTemplateApi = null
    }

    fun preload() {
        Task.run {
            Log.i(TAG, "preload start")
            // True only when the service is a KeyguardManager that reports the keyguard as locked;
            // a missing service counts as unlocked.
            val isLocked = (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked == true
            TemplateApiImpl.setWaitFlushConfig(isLocked)
            Task.run(thirdPartyThemeTask)
            Task.run(currentTemplateTask)
            Task.run(allHistoryTemplatesTask)
            Task.run(allPresetTemplateTask)
            // These gallery calls publish no queue, so no take method waits on them.
            Task.run {
                FashionGalleryHelper.obtainFashionGalleryOpened(context)
                FashionGalleryHelper.getGalleryStatus(context)
            }
        }
    }

    fun takeThirdPartyThemeTemplate(): TemplateItemBean? {
        Log.e(TAG, "takeThirdPartyThemeTemplate")
        // Null if the task has not yet published its queue or if nothing is offered within 300 ms.
        val thirdPartyThemeTemplate = thirdPartyThemeTemplateBean?.poll(300, TimeUnit.MILLISECONDS)
        // Cleared whether the poll succeeded or timed out, so the producer stops and a repeated
        // take returns null.
        thirdPartyThemeTemplateBean = null
        return (thirdPartyThemeTemplate as PreloadWrapper<*>?)?.data as TemplateItemBean?
    }

    fun takeCurrentTemplate(): TemplateItemBean? {
        Log.e(TAG, "takeCurrentTemplate currentTemplateBean=${currentTemplateBean?.size}")
        val currentTemplate = currentTemplateBean?.poll(300, TimeUnit.MILLISECONDS)
        currentTemplateBean = null
        currentTemplateApi = null
        return (currentTemplate as PreloadWrapper<*>?)?.data as TemplateItemBean?
    }

    @Suppress("UNCHECKED_CAST")
    fun takeAllHistoryTemplates(): List<TemplateItemBean>? {
        val allHistoryTemplates = allHistoryTemplatesBean?.poll(300, TimeUnit.MILLISECONDS)
        allHistoryTemplatesBean = null
        return (allHistoryTemplates as PreloadWrapper<*>?)?.data as List<TemplateItemBean>?
    }

    @Suppress("UNCHECKED_CAST")
    fun takePresetTemplates(): List<FloorItemBean>? {
        val allPresetTemplates = allPresetTemplatesBean?.poll(300, TimeUnit.MILLISECONDS)
        allPresetTemplatesBean = null
        return (allPresetTemplates as PreloadWrapper<*>?)?.data as List<FloorItemBean>?
    }

    fun clear() {
        Log.i(TAG, "clear preload cache")
        // With every field null, each producer stops once its current offer times out, and any
        // unclaimed value is dropped.
        thirdPartyThemeTemplateBean = null
        currentTemplateBean = null
        allHistoryTemplatesBean = null
        allPresetTemplatesBean = null
    }

    companion object {
        private const val TAG = "Keyguard-Editor-CrossListPreloader"
    }

}
