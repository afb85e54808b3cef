/*
 * Holds one parsed logcat line as a priority character, tag and message. toString joins them with
 * single spaces.
 */
package com.bratavio.lib.logcat.reader;

public class LogEntry {
    public final char priority;
    public final String tag;
    public final String message;

    public LogEntry(char priority, String tag, String message) {
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public String toString() {
        // The capacity covers tag and message plus the priority and two spaces. A null tag or
        // message throws a NullPointerException here.
        StringBuilder builder = new StringBuilder(this.tag.length() + this.message.length() + 3);
        builder.append(this.priority).append(' ').append(this.tag).append(' ').append(this.message);
        return builder.toString();
    }
}
