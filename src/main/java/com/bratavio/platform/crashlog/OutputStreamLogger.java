/*
 * Logcat listener that writes each received entry as one text line to the stream it was given;
 * flushing and closing that stream are left to its owner.
 */
package com.bratavio.platform.crashlog;

import com.bratavio.lib.logcat.reader.LogEntry;
import com.bratavio.lib.logcat.reader.LogListener;
import com.bratavio.lib.logcat.reader.LogcatReader;
import java.io.IOException;
import java.io.OutputStream;

class OutputStreamLogger implements LogListener {

    // region Fields

    final LogManager owner;
    final OutputStream stream;

    // endregion

    // region Constructor

    OutputStreamLogger(final LogManager owner, final OutputStream stream) {
        this.owner = owner;
        this.stream = stream;
    }

    // endregion

    // region Overrides

    @Override
    public void onNewLog(final LogcatReader reader, final LogEntry entry) {
        // An IOException drops only the current entry, and later entries are still written. The
        // text uses the platform default charset, and the newline is a separate write, so a
        // failure can leave a line without its terminator.
        try {
            stream.write(entry.toString().getBytes());
            stream.write('\n');
        } catch (final IOException e) {
            // ignore
        }
    }

    // endregion
}
