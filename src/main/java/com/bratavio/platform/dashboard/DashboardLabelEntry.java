/*
 * Stores a type and a label string; getKind always returns 2, which tells label entries apart from
 * action (1) and resource (0) entries.
 */
package com.bratavio.platform.dashboard;

/**
 * A {@link DashboardEntry} holding a text label.
 */
public class DashboardLabelEntry extends DashboardEntry {

    private int type;
    private String label;

    public DashboardLabelEntry(int type, String label) {
        this.type = type;
        this.label = label;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getKind() {
        return 2;
    }

    public String getLabel() {
        return label;
    }
}
