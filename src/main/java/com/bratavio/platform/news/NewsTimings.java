/*
 * Derives two durations from string resources when this class is first loaded.
 */
package com.bratavio.platform.news;

import com.bratavio.platform.utils.ResourceUtils;

public class NewsTimings {
    private static final int oneMinuteResId = NewsStrings.one_minute;
    /**
     * A non-numeric string throws NumberFormatException, failing class initialization. Example:
     * "5" times "60000" gives 300000.
     */
    public static final long newsTimeoutMillis = Long.parseLong(ResourceUtils.getString(NewsStrings.news_timeout_in_minutes)) * Long.parseLong(ResourceUtils.getString(oneMinuteResId));
    public static final long refreshIntervalMillis = 15 * Long.parseLong(ResourceUtils.getString(oneMinuteResId));
}
