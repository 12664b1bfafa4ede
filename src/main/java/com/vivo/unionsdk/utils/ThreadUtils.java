/*
 * Shared threading helpers: a main-thread Handler posts, delays and cancels SafetyTask runnables,
 * and a thread pool runs them on workers. Worker threads are named with a prefix picked once at
 * class load plus a rising counter.
 */
package com.vivo.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

import dalvik.system.DexClassLoader;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    public static String THREAD_PREFIX;
    private static AtomicInteger sThreadCount = new AtomicInteger(0);
    /**
     * The counter starts at 0 and is incremented before use, so the first thread is named prefix +
     * "1". Threads are created only when tasks run, after the static block has set THREAD_PREFIX.
     */
    public static ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, THREAD_PREFIX + sThreadCount.incrementAndGet());
        }
    };
    /**
     * The SynchronousQueue hands each task straight to a thread. Once all 16 threads are busy, the
     * next execute is refused by the default policy, which throws. Threads beyond the single core
     * thread end after 60 seconds idle.
     */
    public static Executor sExecutor = new ThreadPoolExecutor(1, 16, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), sThreadFactory);
    private static Handler sMainHandler;

    static {
        // A dynamically loaded copy of the SDK names its threads differently
        if (ThreadUtils.class.getClassLoader() instanceof DexClassLoader) {
            THREAD_PREFIX = "vust-n-";
        } else {
            THREAD_PREFIX = "vust-";
        }
    }

    static {
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnUiThread(SafetyTask task) {
        sMainHandler.post(task);
    }

    public static void runOnUiThread(long delay, SafetyTask task) {
        sMainHandler.postDelayed(task, delay);
    }

    /**
     * Removes only pending posts of this same task instance; a task already running is not
     * affected.
     */
    public static void removeFromUiThread(SafetyTask task) {
        sMainHandler.removeCallbacks(task);
    }

    public static void runOnWorkerThread(SafetyTask task) {
        sExecutor.execute(task);
    }
}
