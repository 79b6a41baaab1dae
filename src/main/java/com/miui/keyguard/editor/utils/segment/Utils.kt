/*
 * Runs suspend blocks on a chosen dispatcher with an optional time limit. runSyncWithTimeOut
 * blocks the calling thread around runWithTimeOut. runWithTimeOut races the block against a timer
 * on Default and returns whichever finishes first. Both coroutines are parented by two lazily
 * built SupervisorJobs that all calls share.
 */
package com.miui.keyguard.editor.utils.segment

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

/**
 * Each call makes a new scope on Main, and the SupervisorJob keeps one failed child from
 * cancelling its siblings.
 */
fun getDefaultCoroutineScope(): CoroutineScope {
    return CoroutineScope(Dispatchers.Main + SupervisorJob())
}

/**
 * Blocks the calling thread until this Deferred completes, and await rethrows any failure here.
 */
fun Deferred<*>.waitingFinish() {
    runBlocking {
        await()
    }
}

//中转挂起函数
fun runSyncWithTimeOut(
    dispatcher: CoroutineDispatcher, //运行的目标线程
    timeOut: Long, //超时时间MS，为0无限制
    defaultValue: Any?, //超时默认返回值（超时后返回的值）
    block: suspend () -> Any? //运行体
): Any? {
    // Blocks the calling thread until block returns or timeOut elapses.
    return runBlocking {
        runWithTimeOut(dispatcher, timeOut, defaultValue, block)
    }
}

suspend fun runWithTimeOut(
    dispatcher: CoroutineDispatcher, //运行的目标线程
    timeOut: Long, //超时时间MS，为0无限制
    defaultValue: Any?, //超时默认返回值（超时后返回的值）
    block: suspend () -> Any? //运行体
): Any? {
    return withContext(defaultWorkJob + dispatcher) {
        // Zero or any negative value runs block with no time limit.
        if (timeOut <= 0) return@withContext block()

        // This coroutine is parented by the shared SupervisorJob rather than this scope, so
        // withContext returns as soon as select picks a result, and block is not cancelled on
        // timeout. With timeOut 500 and a block needing 800 ms, defaultValue is returned near 500
        // ms while block keeps running.
        val workJob: Deferred<Any?> = async(defaultWorkJob + dispatcher) {
            block()
        }

        // The timer runs on Default, so the timeout still fires when the target dispatcher is busy
        // with block.
        val delayJob: Deferred<Any?> = async(defaultDelayJob) {
            delay(timeOut)
            Log.i("Keyguard-Editor-Editor", "runWithTimeOut: timed out")
            defaultValue
        }
        // When both are ready, select takes workJob because it is the first clause.
        val firstResult: Any? = select {
            workJob.onAwait { value ->
                value
            }
            delayJob.onAwait { value ->
                value
            }
        }

        // Stops the timer once the work wins, so no timeout is logged later.
        delayJob.cancel()
        firstResult

    }
}

//默认定时任务线程，如果设置了超时时间没有取消，也不会阻塞，会在等待时返回默认值
private val defaultDelayJob by lazy {
    SupervisorJob() + Dispatchers.Default + object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.w("Keyguard-Editor-Editor", "getDefaultDelayJob : ", exception)
        }
    }
}

//默认任务线程，不会出现意外问题阻止子任务
private val defaultWorkJob by lazy {
    // Built once and shared by every call to runWithTimeOut.
    SupervisorJob() + object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.w("Keyguard-Editor-Editor", "getDefaultWorkJob : ", exception)
        }
    }
}
