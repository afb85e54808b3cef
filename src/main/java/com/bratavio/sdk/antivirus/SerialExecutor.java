package com.bratavio.sdk.antivirus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the file-listing tasks of one scan run one after another on a single worker thread, while
 * the scanning thread drains their queues. start5() opens a run, stop2() ends it and drops tasks
 * not yet started.
 */
class SerialExecutor {
    private ExecutorService executor;

    public synchronized void start5() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void execute(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            start5();
        }
        executor.execute(task);
    }

    public synchronized void stop2() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
