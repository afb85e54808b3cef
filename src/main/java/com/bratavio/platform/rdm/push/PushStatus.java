package com.bratavio.platform.rdm.push;

/**
 * Each constant's label is the same text as its name.
 */
public enum PushStatus {
    NOTIFIED("NOTIFIED"),
    IN_PROGRESS("IN_PROGRESS"),
    SUCCESS("SUCCESS"),
    FAILED("FAILED");


    private String label;

    private PushStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
