/*
 * Orders SortableEntry objects alphabetically by name with the case-sensitive String.compareTo;
 * SortableEntry.NAME_COMPARATOR uses it.
 */
package com.bratavio.platform.settings.ui;

import java.util.Comparator;

final class EntryNameComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        // The raw Comparator receives Objects, so any argument that is not a SortableEntry throws
        // ClassCastException.
        return compareEntries((SortableEntry) first, (SortableEntry) second);
    }

    // sort by alphabetical order
    public int compareEntries(SortableEntry o1, SortableEntry o2) {
        return o1.getName().compareTo(o2.getName());
    }
}
