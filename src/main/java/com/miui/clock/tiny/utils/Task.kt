/*
 * Gives static entry points for running work, either serially on the shared background looper
 * thread from TaskManager or concurrently on its thread pool.
 */
package com.miui.clock.tiny.utils

import android.os.Handler

class Task {

    companion object {

        private var mBgHandler: Handler? = null

        /**
         * The handler is created on first use and bound to the TaskManager background looper.
         * Every later post goes to that same single thread, in order.
         */
        fun postBgTask(runnable: Runnable) {
            if (mBgHandler == null) {
                mBgHandler = Handler(TaskManager.getInstance().getBgHandlerLooper())
            }
            mBgHandler!!.post(runnable)
        }

        /**
         * This also creates the handler if needed, so a removal before any post still works and
         * simply finds nothing to remove.
         */
        fun removeBgTask(runnable: Runnable) {
            if (mBgHandler == null) {
                mBgHandler = Handler(TaskManager.getInstance().getBgHandlerLooper())
            }
            mBgHandler!!.removeCallbacks(runnable)
        }

        /**
         * Goes to the pool, so tasks may run concurrently and in any order.
         */
        fun run(runnable: Runnable?) {
            TaskManager.getInstance().execute(runnable)
        }
    }
}
