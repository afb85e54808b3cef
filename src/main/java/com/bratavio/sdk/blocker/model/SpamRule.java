package com.bratavio.sdk.blocker.model;

/**
 * Defines the model of a call spam rule.
 *
 */
public class SpamRule {

    private String pattern;

    private boolean active;

    /**
     * Exact and partial flags are independent, so a rule may report both, either or neither.
     */
    private int exactFlag;

    private int partialFlag;

    public SpamRule(String pattern, int exact, int partial, boolean active) {
        this.pattern = pattern;
        this.active = active;
        exactFlag = exact;
        partialFlag = partial;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Checks whether SpamRule matching should be exact.
     *
     * @return true if the exact flag is 1
     */
    public boolean isExact() {
        // Only 1 counts; any other value reads as false.
        return exactFlag == 1;
    }

    /**
     * Checks whether SpamRule matching should be partial.
     *
     * @return true if the partial flag is 1
     */
    public boolean isPartial() {
        // Only 1 counts; any other value reads as false.
        return partialFlag == 1;
    }

    /**
     * Checks whether SpamRule is currently active or not.
     *
     * @return true for active, false for inactive
     */
    public boolean isActive() {
        // Unlike the match flags, activity is a plain boolean.
        return active;
    }
}
