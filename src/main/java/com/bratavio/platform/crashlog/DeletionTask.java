package com.bratavio.platform.crashlog;

import com.bratavio.lib.logging.LogHelper;
import java.util.TimerTask;

/**
 * The Timer runs this task on its own thread, so the log files are deleted away from the thread
 * that scheduled it.
 */
class DeletionTask extends TimerTask {

    // region Fields

    final LogManager owner;

    // endregion

    // region Constructor

    DeletionTask(final LogManager owner) {
        super();

        this.owner = owner;
    }

    // endregion

    // region Overrides

    /** Logs the start of the deletion and deletes the log files. */
    @Override
    public void run() {
        LogHelper.log("ACTIVATION", 1, "Began Deletion");

        owner.deleteLogFiles();
    }

    // endregion
}
