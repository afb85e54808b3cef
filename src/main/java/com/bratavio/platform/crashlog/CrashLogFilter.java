/*
 * Filename filter that accepts any entry whose name starts with "crash_", judging by the name
 * alone; it keeps a LogManager reference.
 */
package com.bratavio.platform.crashlog;

import java.io.File;
import java.io.FilenameFilter;

class CrashLogFilter implements FilenameFilter {

    // region Fields

    final LogManager owner;

    // endregion

    // region Constructor

    CrashLogFilter(final LogManager owner) {
        this.owner = owner;
    }

    // endregion

    // region Overrides

    @Override
    public boolean accept(final File dir, final String name) {
        // The prefix check is case-sensitive and the directory is never consulted, so "crash_1"
        // passes and "Crash_1" does not.
        return name.startsWith("crash_");
    }

    // endregion
}
