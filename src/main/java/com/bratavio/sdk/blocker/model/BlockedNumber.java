package com.bratavio.sdk.blocker.model;

/**
 * Defines the model of a black listed number.
 *
 */
public class BlockedNumber extends ListItem {

    public BlockedNumber() {

    }


    /**
     * Argument order is value, blocked flag, enabled flag; only a flag of exactly 1 counts as set.
     */
    public BlockedNumber(String value, int blockedFlag, int enabledFlag) {
        setValue(value);
        setEnabled(enabledFlag);
        setBlocked(blockedFlag);
    }
}
