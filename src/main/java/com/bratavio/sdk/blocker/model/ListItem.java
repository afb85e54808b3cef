package com.bratavio.sdk.blocker.model;

/**
 * This class defines the custom [user-defined] list items of any type.
 */
public abstract class ListItem {

    /**
     * Independent of enabledFlag; an item can be blocked while disabled.
     */
    private int blockedFlag;

    private int enabledFlag;

    private String value;

    /**
     * Gets the value of the list item. Here "value" can contain any text as a string.
     *
     * @return Value of the list item
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the list item.
     *
     * @param value Value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the status of the list item's enable/disable. Returns true if the list item is
     * enabled or false in case of disabled.
     *
     * @return The status of the list item's enable/disable
     */
    public boolean isEnabled() {
        // Only 1 means enabled; any other value counts as disabled.
        return enabledFlag == 1;
    }

    /**
     * Sets the status of the list item's enable/disable.
     *
     * @param enabledFlag [ 1 - enabled, otherwise disabled ]
     */
    public void setEnabled(int enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    /**
     * Checks whether the list item is to be used in the block list.
     *
     * @return true if the blocked flag is 1
     */
    public boolean isBlocked() {
        // Only 1 means blocked; any other value counts as not blocked.
        return blockedFlag == 1;
    }

    /**
     * Sets the blocked flag. 1 - the item is to be used in the block list.
     *
     * @param blockedFlag Blocked flag of the list item.
     */
    public void setBlocked(int blockedFlag) {
        this.blockedFlag = blockedFlag;
    }
}
