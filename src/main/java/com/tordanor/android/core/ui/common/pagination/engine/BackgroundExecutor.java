package com.tordanor.android.core.ui.common.pagination.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor of the background work (pagination requests, data base queue).
 */
public final class BackgroundExecutor {

    private static ExecutorService backgroundExecutor;

    private BackgroundExecutor() {
    }

    /**
     * @return the shared background executor, created again if it was shut down
     */
    public static synchronized ExecutorService getSafeBackgroundExecutor() {
        if (backgroundExecutor == null || backgroundExecutor.isShutdown()) {
            backgroundExecutor = Executors.newCachedThreadPool();
        }
        return backgroundExecutor;
    }
}
