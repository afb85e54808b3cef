/*
 * Holds mutable static tuning values; autoCleanIntervalMs defaults to 120000 ms, two minutes.
 */
package com.bratavio.platform.cleancache;

public class CacheConfig {
    public static long autoCleanIntervalMs = 120000;
    public static int maxRetry = 2;
    public static int logPriority = 1;
}
