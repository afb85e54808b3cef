package com.bratavio.sdk.blocker.model;

/**
 * Defines the model of a blocked series.
 *
 */
public class BlockedSeries extends ListItem {

    public BlockedSeries() {

    }

    /**
     * The type flag is stored as the blocked flag, and isBlocked is true only for 1.
     */
    public BlockedSeries(String value, int typeFlag, int enabledFlag) {
        setValue(value);
        setEnabled(enabledFlag);
        setBlocked(typeFlag);
    }
}
