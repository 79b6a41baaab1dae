/*
 * Process-wide singleton that owns a scheduled thread pool for concurrent work and a lazily
 * started HandlerThread whose looper backs Task's serial background handler. getInstance must be
 * used to reach either one.
 */
package com.miui.clock.tiny.utils

import android.os.HandlerThread
import android.os.Looper

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger

class TaskManager private constructor() {

    private val pool: ScheduledExecutorService

    init {
        // The pool keeps CPU_COUNT * 2 + 1 core threads; with 4 processors that gives 9.
        pool = Executors.newScheduledThreadPool(CORE_POOL_SIZE, ::newThread)
    }

    fun execute(runnable: Runnable?) {
        pool.execute(runnable)
    }

    /**
     * The thread is started before its looper is read, because an unstarted HandlerThread returns
     * a null looper.
     */
    fun getBgHandlerLooper(): Looper {
        if (handlerThread == null) {
            handlerThread = HandlerThread("TMiuiClockBg")
            handlerThread!!.start()
        }
        return handlerThread!!.looper
    }

    companion object {

        /**
         * This lives in the companion, so it is shared no matter which instance asks for it.
         */
        private var handlerThread: HandlerThread? = null

        @Volatile
        private var sManager: TaskManager? = null

        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        private val CORE_POOL_SIZE = CPU_COUNT * 2 + 1
        private val idAtomicInteger = AtomicInteger(1)

        /**
         * Names each pool thread with an increasing counter, such as "TMiuiClock #1", then "#2".
         */
        private fun newThread(runnable: Runnable): Thread {
            return Thread(runnable,"TMiuiClock #" + idAtomicInteger.getAndIncrement())
        }

        fun getInstance(): TaskManager {
            if (sManager == null) {
                synchronized(TaskManager::class.java) {
                    if (sManager == null) {
                        sManager = TaskManager()
                    }
                }
            }
            return sManager!!
        }
    }
}
