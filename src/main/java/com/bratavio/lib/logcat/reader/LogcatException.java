/*
 * Checked exception that wraps failures in starting or reading a logcat process.
 */
package com.bratavio.lib.logcat.reader;

public class LogcatException extends Exception {
    public LogcatException() {
    }

    public LogcatException(Throwable e) {
        super(e);
    }
}
