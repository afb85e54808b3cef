/*
 * Orders AppItem entries by sizeBytes from largest to smallest; equal sizes compare as 0, so a
 * stable sort keeps their order.
 */
package com.bratavio.platform.optimization.ui.cards;

import java.util.Comparator;

class DescendingComparator implements Comparator<AppItem> {
    public int compareItems(AppItem lhs, AppItem rhs) {
        return lhs.sizeBytes > rhs.sizeBytes ? -1 : (lhs.sizeBytes == rhs.sizeBytes ? 0 : 1);
    }

    @Override
    public int compare(AppItem lhs, AppItem rhs) {
        return compareItems(lhs, rhs);
    }
}
