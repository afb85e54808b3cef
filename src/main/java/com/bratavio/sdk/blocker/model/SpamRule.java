package com.bratavio.sdk.blocker.model;

/**
 * Defines the model of a call spam rule.
 *
 */
public class SpamRule {

    private String pattern;

    private boolean startsWith;

    /**
     * Call and SMS block flags are independent, so a rule may report both, either or neither.
     */
    private int callBlockFlag;

    private int smsBlockFlag;

    public SpamRule(String pattern, int callBlock, int smsBlock, boolean startsWith) {
        this.pattern = pattern;
        this.startsWith = startsWith;
        callBlockFlag = callBlock;
        smsBlockFlag = smsBlock;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Checks whether calls matching this SpamRule are blocked.
     *
     * @return true if the call block flag is 1
     */
    public boolean isCallBlock() {
        // Only 1 counts; any other value reads as false.
        return callBlockFlag == 1;
    }

    /**
     * Checks whether SMS matching this SpamRule are blocked.
     *
     * @return true if the SMS block flag is 1
     */
    public boolean isSmsBlock() {
        // Only 1 counts; any other value reads as false.
        return smsBlockFlag == 1;
    }

    /**
     * Checks whether the pattern is matched at the start or at the end of a number.
     *
     * @return true for a prefix, false for a suffix
     */
    public boolean isStartsWith() {
        // Unlike the block flags, this is a plain boolean.
        return startsWith;
    }
}
