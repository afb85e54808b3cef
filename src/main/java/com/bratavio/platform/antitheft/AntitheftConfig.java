/*
 * Public static fields that are not final, so any code can change these shared values at run time.
 */
package com.bratavio.platform.antitheft;

public class AntitheftConfig {
    public static int defaultState = 1;
    public static int retryLimit = 7;
    public static int trialDays = 29;
    public static int maxRetries = 7;
    public static int initialCount = 0;
    public static int startIndex = 0;
    public static int maxEntries = 9;
}
