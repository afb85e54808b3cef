package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.sdk.gallery.MediaProcessor;
import com.bratavio.sdk.media.info.LockMediaInfo;

/**
 * Passes MediaProcessor callbacks to a ProgressTask, publishing each processed item as progress.
 */
class TaskProgressListener implements MediaProcessor {

    final ProgressTask task;

    /**
     * Constructor<br/>
     * Create an instance of {@link TaskProgressListener}
     *
     * @param progressTask
     *            {@link ProgressTask}
     */
    TaskProgressListener(final ProgressTask progressTask) {
        task = progressTask;
    }

    /**
     * Is Ready<br/>
     * Reports whether the task is canceled
     *
     * @return boolean true if task is canceled; false otherwise
     */
    @Override
    public boolean isReady() {
        // A cancelled task reads as "ready", so the processor can stop early.
        return task.isCancelled();
    }

    /**
     * Process<br/>
     * Publishes {@link LockMediaInfo}
     *
     * @param info
     *            {@link LockMediaInfo}
     */
    @Override
    public void process(final LockMediaInfo info) {
        task.publishItem(info);
    }
}
