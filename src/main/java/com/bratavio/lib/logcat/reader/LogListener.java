package com.bratavio.lib.logcat.reader;

/**
 * An interface for log messages
 */
public interface LogListener {
    /**
     * Called once per parsed entry, on the thread reading logcat output.
     */
    void onNewLog(LogcatReader logcatReader, LogEntry logEntry);
}
