/*
 * Base type for dashboard entries, each identified by an integer type and a kind that every
 * subclass fixes (resource 0, action 1, label 2). Static factories build each subclass, and
 * getCategory groups types into categories.
 */
package com.bratavio.platform.dashboard;

import android.content.Intent;
import android.os.Bundle;

public abstract class DashboardEntry {

    public abstract int getType();

    public abstract int getKind();

    // Maps the entry type to its category; -1 for types without one.
    public int getCategory() {
        // Types 1 to 4 map to themselves, 6 to 9 give 5 and 17 to 21 give 6; for example type 8
        // returns 5, while type 5 or 10 falls to the default.
        switch (getType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;

            case 6:
            case 7:
            case 8:
            case 9:
                return 5;

            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return 6;

            default:
                return -1;
        }
    }

    /**
     * Compares only getType, so entries of different subclasses with the same type are equal, e.g.
     * a label entry and an action entry both of type 3.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof DashboardEntry) && getType() == ((DashboardEntry)obj).getType());
    }

    public static DashboardEntry createResource(int type, int resourceId) {
        return new DashboardResourceEntry(type, resourceId);
    }

    public static DashboardEntry createLabel(int type, String label) {
        return new DashboardLabelEntry(type, label);
    }

    /**
     * Builds a disabled action with null extras.
     */
    public static DashboardActionEntry createAction(int type, int titleResId,
            int subtitleResId, int iconResId, int backgroundResId,
            String[] labels, Intent intent) {
        return new DashboardActionEntry(type, titleResId, subtitleResId, iconResId,
                backgroundResId, labels, intent, false, null);

    }

    public static DashboardActionEntry createAction(int type, int titleResId,
            int subtitleResId, int iconResId, int backgroundResId,
            String[] labels, Intent intent, boolean enabled) {
        return new DashboardActionEntry(type, titleResId, subtitleResId, iconResId,
                backgroundResId, labels, intent, enabled, null);
    }

    public static DashboardActionEntry createAction(int type, int titleResId,
            int subtitleResId, int iconResId, int backgroundResId,
            String[] labels, Intent intent, boolean enabled, Bundle extras) {
        return new DashboardActionEntry(type, titleResId, subtitleResId, iconResId,
                backgroundResId, labels, intent, enabled, extras);
    }

    /**
     * Uses the string constructor, so the resource-id fields and labels keep their defaults.
     */
    public static DashboardActionEntry createAction(int type, String title, int subtitleResId,
            String summary, String IconName, Intent intent, boolean enabled, Bundle extras) {
        return new DashboardActionEntry(type, title, subtitleResId, summary, IconName,intent, enabled,
                extras);
    }
}
