/*
 * Records packed enter and exit timestamps per method in a large ring of longs, and reports
 * main-looper messages that ran longer than 16 ms. start allocates the ring and launches a thread
 * that refreshes a shared millisecond clock every 2 ms. It also registers a looper listener that
 * resumes that clock when a message starts and pauses it when the message ends. For slow messages,
 * the records between the two sIndex snapshots are copied out, each exit is paired with its enter
 * into a cost record, and records under 4 ms are dropped. The rest are handed to the listener as
 * packed ints.
 */
package com.miui.performance.tracer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.miui.performance.tools.MainLooperPrinter;

public class MethodTracer {
    private static long[] sBuffers = new long[0];
    private static final long MAIN_THREAD_ID = Looper.getMainLooper().getThread().getId();
    private static boolean ENABLED = false;
    /**
     * Captured at class load; sCurrentDiffTime is measured in milliseconds from this point.
     */
    private static final long BASE_TIME = SystemClock.uptimeMillis();

    // a background thread refreshes sCurrentDiffTime unless paused; LOCK wakes it up again
    private static final Object LOCK = new Object();
    private static volatile long sCurrentDiffTime = 0L;
    private static volatile boolean sPauseUpdateTime = false;

    private static void prepareStart() {
        sCurrentDiffTime = SystemClock.uptimeMillis() - BASE_TIME;
        ENABLED = true;
        // Every call allocates a fresh ring of 1048576 entries and starts another updater thread.
        sBuffers = new long[1 << 20];

        HandlerThread handlerThread = new HandlerThread("perf.time_diff", 3);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(() -> {
           // The loop never exits. While paused, it blocks on LOCK until dispatchStart calls
           // notify; an interrupted or failed wait is logged and the loop continues.
           while (true) {
               if (!sPauseUpdateTime) {
                   sCurrentDiffTime = SystemClock.uptimeMillis() - BASE_TIME;
                   SystemClock.sleep(2);
               } else {
                   synchronized (LOCK) {
                       try {
                           LOCK.wait();
                       } catch (Exception e) {
                           Log.e("MethodTracer", "updateTimeLock", e);
                       }
                   }
               }
           }
        });
    }

    public interface EvilMethodListener {

        default void report(long dispatchTimeMillis, long costTimeMillis, int[] methodTrace) {
        }

    }

    private static int sIndex = 0;
    private static int[] genMethodTrace(long[] bufArrays) {
        int count = 0;

        for (int i = 0, length = bufArrays.length - 1; i < length; i++) {
            if (!isEnter(bufArrays[i])) {
                // Scans backward for the nearest earlier enter record with the same method id, and
                // merges this exit into it as a cost record. The exit slot is then cleared whether
                // or not a match was found.
                for (int j = i - 1; j > 0; j--) {
                    if (isEnter(bufArrays[j]) && isSameMethod(bufArrays[j], bufArrays[i])) {
                        bufArrays[j] = genTraceBuffer(bufArrays[j], bufArrays[i]);
                        break;
                    }
                }
                bufArrays[i] = 0L;
            }
        }
        // Enter records still flagged here had no matching exit and are dropped. Merged records
        // keep only their cost and are kept at 4 ms or more.
        for (int i = 0; i < bufArrays.length; i++) {
            if (bufArrays[i] != 0L) {
                if (isEnter(bufArrays[i])) {
                    bufArrays[i] = 0L;
                } else if (getCostTime(bufArrays[i]) < 4) {
                    bufArrays[i] = 0L;
                } else {
                    count++;
                }
            }
        }

        int[] methodTraces = new int[count];
        int index = 0;
        for (long buf : bufArrays) {
            if (buf != 0L) {
                methodTraces[index++] = trimTraceBuffer(buf);
            }
        }
        return methodTraces;
    }

    private static long[] genMethodBuffers(int start, int end) {
        long[] out;
        // Both indices are inclusive. When the range wraps, with start 1048570 and end 5, the
        // output holds 12 entries: six from the tail, then six from the head.
        if (start <= end) {
            int length = end - start + 1;
            out = new long[length];
            System.arraycopy(sBuffers, start, out, 0, length);
        } else {
            out = new long[sBuffers.length - start + end + 1];
            System.arraycopy(sBuffers, start, out, 0, sBuffers.length - start);
            System.arraycopy(sBuffers, 0, out, sBuffers.length - start, end + 1);
        }
        return out;
    }

    public static void start(EvilMethodListener listener) {
        prepareStart();
        if (listener != null) {
            MainLooperPrinter.INSTANCE.addListener(new MainLooperPrinter.DispatchListener() {
                private long uptimeMillis = 0;
                private long dispatchTimeMillis = 0;
                private int start = 0;

                @Override
                public void dispatchStart(String message) {
                    MethodTracer.dispatchStart();
                    // Wall-clock time is what gets reported, while the cost is measured on uptime
                    // so clock changes cannot skew it.
                    dispatchTimeMillis = System.currentTimeMillis();
                    uptimeMillis = SystemClock.uptimeMillis();
                    start = sIndex;
                }

                @Override
                public void dispatchEnd(String message) {
                    MethodTracer.dispatchEnd();
                    int end = sIndex;
                    long costTimeMillis = SystemClock.uptimeMillis() - uptimeMillis;
                    // Only messages over 16 ms pay for the copy and pairing work.
                    if (costTimeMillis > 16) {
                        long[] bufferArrays = genMethodBuffers(start, end);
                        int[] methodTrace = genMethodTrace(bufferArrays);
                        listener.report(dispatchTimeMillis, costTimeMillis, methodTrace);
                    }
                }

            });
        }
    }

    private static void dispatchStart() {
        sCurrentDiffTime = SystemClock.uptimeMillis() - BASE_TIME;
        // The clock is set directly before the thread is woken, so records made at the very start
        // of a message do not carry the value frozen at the previous end.
        sPauseUpdateTime = false;
        synchronized (LOCK) {
            LOCK.notify();
        }
    }

    private static void dispatchEnd() {
        // Takes effect on the updater's next iteration, after which the clock stays frozen until
        // the next dispatchStart.
        sPauseUpdateTime = true;
    }

    // Buffer layout: method id in the top 16 bits, enter flag in bit 47,
    // timestamp in the low 47 bits. The merged record keeps the method id
    // of the enter record and stores the cost time in the low 15 bits.
    public static long genTraceBuffer(long enter, long exit) {
        // Keeps the top 16 bits of enter, which drops the enter flag in bit 47. It stores the
        // 47-bit timestamp difference modulo 32768. For id 5, enter at 1000 and exit at 1010, the
        // result is (5 << 48) | 10.
        return ((~0L << 48) & enter)
                | (((1L << 15) - 1) & ((exit & ((1L << 47) - 1)) - (enter & ((1L << 47) - 1))));
    }

    public static boolean isEnter(long buffer) {
        return (buffer & (1L << 47)) >> 47 == 1;
    }

    public static int getCostTime(long buffer) {
        // Subtraction binds tighter than &, so the mask is 32767: the low 15 bits holding the
        // cost.
        return (int) (buffer & (1 << 15) - 1);
    }

    public static boolean isSameMethod(long v1, long v2) {
        return (v1 & (~0L << 48)) == (v2 & (~0L << 48));
    }

    public static int trimTraceBuffer(long buffer) {
        // Moves the 16-bit method id into bits 16 to 31 of the int and keeps the cost in the low
        // 15 bits. Id 5 with cost 10 gives 327690.
        return (int) (buffer & ((1 << 15) - 1))
                | (int) ((buffer & (~0L << 48)) >> 32);
    }
}
