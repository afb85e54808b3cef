/*
 * Orders NewsItem objects for raw-typed sorting by casting both arguments and delegating to
 * NewsItem.compareItems.
 */
package com.bratavio.platform.news.newsdelivery;

import java.util.Comparator;

final class NewsComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Either argument that is not a NewsItem throws ClassCastException here.
        NewsItem n1 = (NewsItem) o1;
        NewsItem n2 = (NewsItem) o2;
        return compareEntries(n1, n2);
    }

    public int compareEntries(NewsItem n1, NewsItem n2)

    {
        int t = n1.compareItems(n2);
        return t;
    }
}
