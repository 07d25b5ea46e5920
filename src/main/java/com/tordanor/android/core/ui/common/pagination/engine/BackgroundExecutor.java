/*
 * Keeps a lazily built executor in a static field and hands the same one to every caller. If it
 * has been shut down, the next call builds a new one.
 */
package com.tordanor.android.core.ui.common.pagination.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one background thread the data base queue and the page loads run on, one task after another.
 */
public class BackgroundExecutor {

    private static ExecutorService safeBackgroundExecutor;

    /**
     * Synchronized so that two first callers cannot build two executors. A shut-down executor is
     * replaced rather than returned, since it would reject new tasks.
     */
    public static synchronized Executor getSafeBackgroundExecutor() {
        if (safeBackgroundExecutor == null || safeBackgroundExecutor.isShutdown()) {
            safeBackgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "tordanor-background");
                    // A daemon thread does not by itself keep the process's JVM from exiting.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return safeBackgroundExecutor;
    }
}
