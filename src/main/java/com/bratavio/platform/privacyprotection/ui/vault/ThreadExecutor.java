/*
 * Executor that runs each submitted task on its own newly created thread, with no pooling or
 * queue.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import java.util.concurrent.Executor;

class ThreadExecutor implements Executor {
    final PrivateSmsLogsFragment owner;

    ThreadExecutor(PrivateSmsLogsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void execute(Runnable runnable) {
        new Thread(runnable).start();
    }
}
