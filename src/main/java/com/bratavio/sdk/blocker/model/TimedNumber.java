package com.bratavio.sdk.blocker.model;

/**
 * Defines the timed model of a phone number.
 *
 */
public class TimedNumber {

    private long timestamp;
    private String number;

    /**
     * Both values are fixed at construction; no setters exist.
     */
    public TimedNumber(long timestamp, String number) {
        this.timestamp = timestamp;
        this.number = number;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNumber() {
        return number;
    }
}
