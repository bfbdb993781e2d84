/*
 * Posts runnables to three handlers: the main looper's, a shared work thread's, and a single
 * thread's. The two background threads start lazily and are never quit by this class. Within one
 * handler, tasks run in posting order on that thread. A remove call only cancels a runnable still
 * waiting in that same handler.
 */
package com.obvirio.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs tasks on the main thread, on one shared work thread, or on a single thread that takes
 * banner loads one at a time, in the order they were added.
 */
public class BaseHelper {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: each thread starts on its first use.
     */
    private static class WorkThread {
        /**
         * WorkThread is loaded on first access, so its thread starts then. JVM class
         * initialization makes this start-up thread-safe and once-only.
         */
        private static final Handler HANDLER = newThreadHandler("AmSdk-work");
    }

    private static class SingleThread {
        private static final Handler HANDLER = newThreadHandler("AmSdk-single");
    }

    public static boolean isUIThread() {
        // True only on the main thread. A thread with no looper gets null here, so it returns
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeOnMainThread(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    public static void runOnWorkThread(Runnable runnable) {
        WorkThread.HANDLER.post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        WorkThread.HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeOnWorkThread(Runnable runnable) {
        WorkThread.HANDLER.removeCallbacks(runnable);
    }

    /**
     * This class offers no way to remove a task from this queue, so a posted runnable always runs,
     * after every earlier one.
     */
    public static void addToSingleThread(Runnable runnable) {
        SingleThread.HANDLER.post(runnable);
    }

    private static Handler newThreadHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
