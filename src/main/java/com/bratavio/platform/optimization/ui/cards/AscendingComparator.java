/*
 * Orders AppItem entries by ascending lastUsed; compare delegates to compareItems, which returns
 * -1, 0 or 1 from explicit comparisons.
 */
package com.bratavio.platform.optimization.ui.cards;

import java.util.Comparator;

class AscendingComparator implements Comparator<AppItem> {
    public int compareItems(AppItem lhs, AppItem rhs) {
        return lhs.lastUsed < rhs.lastUsed ? -1 : (lhs.lastUsed == rhs.lastUsed ? 0 : 1);
    }

    @Override
    public int compare(AppItem lhs, AppItem rhs) {
        return compareItems(lhs, rhs);
    }
}
