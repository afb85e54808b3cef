/*
 * Stores the given type in the field named kind, which getType returns, while getKind always
 * returns the constant 0; the resource id is kept for getResourceId.
 */
package com.bratavio.platform.dashboard;

/**
 * A {@link DashboardEntry} referring to a resource id.
 */
public class DashboardResourceEntry extends DashboardEntry {

    private int kind;
    private int resourceId;

    public DashboardResourceEntry(int type, int resourceId) {
        this.kind = type;
        this.resourceId = resourceId;
    }

    @Override
    public int getKind() {
        return 0;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public int getType() {
        return kind;
    }
}
