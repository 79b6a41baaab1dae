/*
 * Runs person segmentation on a bitmap through one of two on-device engines and hands the result
 * to a consumer. segment tries SegmentAbility first when it reports support. Otherwise it falls
 * back to ImageSegmentManager, which init or checkInitialize must have connected and loaded models
 * into. The manager, its connection and the initialized flag are shared process-wide. A service
 * disconnect tears the manager down and reconnects in the background, and only the latest segment
 * request is delivered, matched by id.
 */
package com.miui.keyguard.editor.utils.segment

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.task.Task
import com.xiaomi.aicr.common.AiServiceConnection
import com.xiaomi.aicr.vision.imagesegment.ImageSegmentManager
import com.xiaomi.taiyi.api.segment.SegmentAbility

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

object ImageSegmentHandler {

    @Volatile
    private var segmentManager: ImageSegmentManager? = null

    @Volatile
    private var segmentAbility: SegmentAbility? = null

    /**
     * Every segment call overwrites this, so a result whose id belongs to an earlier call is
     * dropped rather than delivered.
     */
    private var resultConsumer: Pair<Long, Consumer<SegmentInfo>>? = null

    private var context: Application? = null

    /**
     * Becomes true only after initializeInternal has succeeded once; nothing here resets it, even
     * after a disconnect.
     */
    private val initialized = AtomicBoolean(false)

    fun segment(bitmap: Bitmap, consumer: Consumer<SegmentInfo>) {
        Log.i("ImageSegmentHandler", "begin segment")
        // Elapsed-realtime milliseconds serve as the request id and travel through the task into
        // SegmentInfo, so the callback can spot stale results.
        val id = SystemClock.elapsedRealtime()
        resultConsumer = Pair(id, consumer)
        Task.submit {
            context?.let {
                // The SegmentAbility is created once and reused; the support check below runs
                // whether or not it was just created.
                if(segmentAbility == null)
                    segmentAbility = SegmentAbility(it.applicationContext)
                    segmentAbility?.let { aiabability ->
                        if (aiabability.isSupport) {
                                Log.e("ImageSegmentHandler", "segment: segmentAbility support")
                                return@submit SegmentNewTask(segmentAbility, bitmap, id).get()
                        }
                    }

                if (checkInitialize()) {
                    Log.e("ImageSegmentHandler", "segment: segmentManager init")
                    return@submit SegmentTask(segmentManager, bitmap, id).get()
                } else {
                    Log.e("ImageSegmentHandler", "segment: not init")
                } }
            ?: Log.e("ImageSegmentHandler", "segment: context is null")
            // Any path that produced no result, including a null context, yields an empty
            // SegmentInfo that keeps the request id.
            return@submit SegmentInfo(id, null, null)
        }.let {
            Task.create {
                try {
                    // Caps the wait at 6 s; a timeout or exception also becomes an empty
                    // SegmentInfo with the same id, so the consumer still gets a reply.
                    return@create it.get(6000L, TimeUnit.MILLISECONDS) as SegmentInfo
                } catch (e: Exception) {
                    Log.e("ImageSegmentHandler", "segmentFuture get", e)
                    return@create SegmentInfo(id, null, null)
                }
            }
        }.post { result ->
            resultConsumer?.let {
                // Example: calls get ids 100 and 250; when 100 finishes, resultConsumer already
                // holds 250, so that result is only logged.
                if (result.id == it.first) {
                    it.second.accept(result)
                } else {
                    Log.e("ImageSegmentHandler", "task id not match")
                }
            } ?: Log.e("ImageSegmentHandler", "resultConsumer is null")
        }
    }

    fun init(context: Application) {
        // Both checks must pass; otherwise context stays null and later segment calls deliver
        // empty results.
        if ( !DeviceUtil.isSupportHierarchyDevices() || !Process.isKeyguardeditorProcess) {
            Log.i("ImageSegmentHandler", "init not support")
            return
        }
        this.context = context
        Task.run {
            // Runs off the caller's thread because initializeInternal refuses the main thread; a
            // false result leaves the flag unchanged.
            initialized.compareAndSet(false, initializeInternal())
        }
    }

    /**
     * 通过[AtomicBoolean]来确保一个进程只初始化一次
     */
    private fun checkInitialize(): Boolean {
        if (initialized.get()) {
            return true
        }
        // Lets segment and depthSegment connect on demand when the background init has not
        // finished or has failed.
        return initializeInternal() && initialized.compareAndSet(false, true)
    }
    private val mAiServiceConnection: AiServiceConnection by lazy {
        object : AiServiceConnection {
            override fun onServiceConnected(connectStatus: Int) {
                super.onServiceConnected(connectStatus)
                Log.i("ImageSegmentHandler", "onServiceConnected connectStatus=" + connectStatus)
            }

            override fun onServiceDisconnected() {
                super.onServiceDisconnected()
                Log.i("ImageSegmentHandler", "onServiceDisconnected")
                Task.run{
                    segmentManager?.releaseConnect()
                    segmentManager = null
                    var count = 0
                    // Each failed attempt drops the manager so the next one builds a fresh
                    // connection. With CONNECT_MAX_COUNT at 60 the loop makes up to 61 attempts,
                    // each waiting up to 5 s plus a 1 s sleep.
                    while (!initializeInternal()) {
                        if (count >= CONNECT_MAX_COUNT){
                            break
                        }
                        segmentManager?.releaseConnect()
                        segmentManager = null
                        count++;
                        Thread.sleep(1000) //sleep 1s
                    }
                    Log.i("ImageSegmentHandler", "onServiceDisconnected retryConnext count:" + count)
                }
            }
        }
    }
    private const val CONNECT_MAX_COUNT = 60
    /**
     * 实际执行的初始化方法
     */
    private fun initializeInternal(): Boolean {
        if (!DeviceUtil.isSupportHierarchyDevices()) {
            Log.i("ImageSegmentHandler", "initializeInternal not supported")
            return false
        }
        // An already connected manager returns early, so calls after the first success cost
        // little.
        if (segmentManager != null && segmentManager!!.isConnected) {
            Log.d("ImageSegmentHandler", "segmentManager != null and isConnected")
            return true
        }

        // Connecting blocks in waitForConnection, so a main-thread caller gets false instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Log.e(
                "ImageSegmentHandler",
                " aicr cannot init in mainthread"
            )
            return false
        }
        // The class lock stops concurrent callers from creating two managers.
        synchronized(ImageSegmentHandler::class.java) {
            if (segmentManager == null) {
                segmentManager = ImageSegmentManager(context, mAiServiceConnection)
            }
        }

        if (!segmentManager!!.isConnected) {
            segmentManager!!.waitForConnection(5000L)
        }
        Log.i("ImageSegmentHandler", "isConnected " + segmentManager!!.isConnected)
        if (!segmentManager!!.isConnected) {
            return false
        }

        Log.i("ImageSegmentHandler", "start initAlgorithmCachePath")
        // Models load only after a confirmed connection: the cache path first, then the person and
        // sky models.
        segmentManager!!.initAlgorithmCachePath()
        Log.i("ImageSegmentHandler", "initAlgorithmCachePath end")

        Log.i("ImageSegmentHandler", "start initPersonModel")
        segmentManager!!.initPersonModel()
        Log.i("ImageSegmentHandler", "initPersonModel end")

        Log.i("ImageSegmentHandler", "start initSkyModel")
        segmentManager!!.initSkyModel()
        Log.i("ImageSegmentHandler", "initSkyModel end")

        Log.i("ImageSegmentHandler", "depth_initAlgorithmCachePath end")

        Log.i("ImageSegmentHandler", "depth_initDepthModel end")

        return true
    }

    /**
     * Runs synchronously on the caller's thread. It returns null unless the manager already
     * exists, initialization holds and the engine reports a depth version.
     */
    fun depthSegment(source: Bitmap): Bitmap? {
        return if (segmentManager == null) {
            null
        } else if (!checkInitialize()) {
            Log.i("ImageSegmentHandler", "depthSegment: init failed")
            null
        } else if (segmentManager!!.depth_getSegmentMainFuncVersion() == null) {
            Log.w("ImageSegmentHandler", "depthSegment: error not support")
            null
        } else segmentManager!!.depth_segmentMainFunc(source)
    }
}
