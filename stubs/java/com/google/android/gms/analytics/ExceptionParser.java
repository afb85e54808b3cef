/*
 * Stand-in for com.google.android.gms.analytics.ExceptionParser (Google Analytics for Android), which no
 * registry serves: turns an uncaught exception into the description ExceptionReporter sends.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
