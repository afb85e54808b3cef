package com.bratavio.platform.optimization.ui.cards;

import java.util.Comparator;

/**
 * Compares application on the basis of app name.
 */
class AppNameComparator implements Comparator<AppItem> {

    @Override
    public int compare(AppItem lhs, AppItem rhs) {
        return compareByName(lhs, rhs);
    }

    /**
     * Case-insensitive order by name; neither name may be null.
     */
    public int compareByName(AppItem lhs, AppItem rhs) {
        return lhs.appName.compareToIgnoreCase(rhs.appName);
    }
}
