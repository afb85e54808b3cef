/*
 * A named entry with an enabled flag and a priority. Only the enabled flag can change after
 * construction, and NAME_COMPARATOR sorts by name alone, ignoring priority and enabled state.
 */
package com.bratavio.platform.settings.ui;

import java.util.Comparator;

public class SortableEntry {
    private boolean enabled;
    private String name;
    private int priority;
    public static Comparator<SortableEntry> NAME_COMPARATOR = new EntryNameComparator();

    public SortableEntry(String name, boolean enablity, int priority) {
        this.name = name;
        this.enabled = enablity;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPriority() {
        return priority;
    }
}
