/*
 * Orders news items by a high-priority flag and then by timestamp, through Comparable and a shared
 * static comparator.
 */
package com.bratavio.platform.news.newsdelivery;

import java.util.Comparator;

public class NewsItem implements Comparable {
    public static Comparator<NewsItem> comparator = new NewsComparator();
    public boolean highPriority;
    public long timestamp;

    @Override
    public int compareTo(Object obj) {
        // The cast means comparing with anything other than a NewsItem throws ClassCastException.
        return compareItems((NewsItem) obj);
    }

    // Items with the flag unset come first; with equal flags, newer timestamps come first.
    public int compareItems(NewsItem newsItem) {
        if (this.highPriority == newsItem.highPriority) {
            if (this.timestamp != newsItem.timestamp) {
                return this.timestamp < newsItem.timestamp ? 1 : -1;
            }
        } else if (!this.highPriority) {
            return -1;
        } else {
            if (!newsItem.highPriority) {
                return 1;
            }
        }
        // Reached only when both flag and timestamp match; for example, two unflagged items
        // stamped 500 compare equal.
        return 0;
    }
}
